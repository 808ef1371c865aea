/*
 * Holds a URL, method, form fields and headers, and perform() sends them with HttpURLConnection on
 * the calling thread. For GET the fields go into the query string; for POST they go into a
 * urlencoded body, or into a multipart body once any value is a File.
 */
package com.yanzhenjie.nohttp.rest;

// Stand-in for NoHttp's Request: url, method, form fields, headers and cancel flag; perform()
// runs it with HttpURLConnection (query string for GET, urlencoded or multipart body for POST).

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final MultiValueMap<String, Object> params = new MultiValueMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private volatile boolean canceled;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void add(String key, String value) {
        params.add(key, value);
    }

    public void add(String key, int value) {
        params.add(key, value);
    }

    public void add(String key, File file) {
        params.add(key, file);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public MultiValueMap<String, Object> getParamKeyValues() {
        return params;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    @SuppressWarnings("unchecked")
    Response<T> perform() {
        int code = -1;
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            boolean multipart = false;
            for (String key : params.keySet()) {
                for (Object value : params.getValues(key)) {
                    if (value instanceof File) { multipart = true; continue; }
                    if (query.length() > 0) query.append('&');
                    query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
            String target = url;
            if (method == RequestMethod.GET && query.length() > 0)
                target += (url.contains("?") ? "&" : "?") + query;
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod(method.name());
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            for (Map.Entry<String, String> header : headers.entrySet())
                conn.setRequestProperty(header.getKey(), header.getValue());
            if (method == RequestMethod.POST) {
                conn.setDoOutput(true);
                String boundary = "----NoHttpStandIn" + System.nanoTime();
                conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
                        : "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                if (multipart) writeMultipart(out, boundary);
                else out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // The body is always read as UTF-8 text and cast to T. An HTTP error status still
            // gives a Response with no exception.
            return new Response<>((T) (in == null ? "" : new String(readAll(in), "UTF-8")), code, null);
        } catch (Exception e) {
            return new Response<>(null, code, e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void writeMultipart(OutputStream out, String boundary) throws Exception {
        for (String key : params.keySet()) {
            for (Object value : params.getValues(key)) {
                StringBuilder head = new StringBuilder("--").append(boundary)
                        .append("\r\nContent-Disposition: form-data; name=\"").append(key).append('"');
                if (value instanceof File) {
                    File file = (File) value;
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: ")
                            .append(type == null ? "application/octet-stream" : type);
                }
                out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
                if (value instanceof File) {
                    out.write(readAll(new FileInputStream((File) value)));
                } else {
                    out.write(String.valueOf(value).getBytes("UTF-8"));
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }
}
