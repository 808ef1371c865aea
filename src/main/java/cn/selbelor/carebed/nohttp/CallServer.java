/*
 * Funnels all NoHttp requests through one shared RequestQueue held by a lazily created singleton,
 * with a separate lazily created static DownloadQueue. Callers get the instance from
 * getRequestInstance and submit requests through one of the add overloads. Each overload wraps the
 * caller's HttpListener in an HttpResponseListener, which manages a wait dialog and forwards
 * results. The two overloads without a what argument also attach a stored access token as the
 * Authorization header and log the request parameters before queuing. Cancelling and stopping act
 * on the whole shared queue.
 */
package cn.selbelor.carebed.nohttp;

import android.content.Context;
import android.text.TextUtils;

import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.io.File;
import java.util.Set;

public class CallServer {

    private static CallServer callServer;
    private RequestQueue requestQueue;
    private static DownloadQueue downloadQueue;

    private CallServer() {
        requestQueue = NoHttp.newRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls build only one CallServer, and hence only one
     * RequestQueue.
     */
    public static synchronized CallServer getRequestInstance() {
        if (callServer == null)
            callServer = new CallServer();
        return callServer;
    }

    public static DownloadQueue getDownloadInstance() {
        if (downloadQueue == null)
            downloadQueue = NoHttp.newDownloadQueue();
        return downloadQueue;
    }

    /**
     * Queues with what fixed at 0 and a cancelable dialog. If the token lookup or the parameter
     * logging throws, the exception is printed and the request is still queued.
     */
    public <T> void add(Context context, Request<T> request, HttpListener httpListener, boolean isLoading) {
        MultiValueMap<String, Object> body = request.getParamKeyValues();
        Set<String> keys = body.keySet();
        try {
            String token = SpUtils.getString(context, "access_TOKEN", "");
            if (!TextUtils.isEmpty(token)) {
                request.addHeader("Authorization", token);
            }

            for (String key : keys) {
                if (!(body.getValue(key, 0) instanceof File)) {
                    MyUtils.log(key + "==" + body.getValue(key, 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestQueue.add(0, request, new HttpResponseListener<>(context, request, httpListener, true, isLoading));
    }

    /**
     * Same header and logging steps as the boolean overload, but the dialog is always requested
     * and shows content as its text.
     */
    public <T> void add(Context context, Request<T> request, HttpListener httpListener, String content) {
        MultiValueMap<String, Object> body = request.getParamKeyValues();
        Set<String> keys = body.keySet();
        try {
            String token = SpUtils.getString(context, "access_TOKEN", "");
            if (!TextUtils.isEmpty(token)) {
                request.addHeader("Authorization", token);
            }

            for (String key : keys) {
                if (!(body.getValue(key, 0) instanceof File)) {
                    MyUtils.log(key + "==" + body.getValue(key, 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestQueue.add(0, request, new HttpResponseListener<>(context, request, httpListener, true, true, content));
    }

    /**
     * Adds no Authorization header and logs nothing; the caller chooses what and whether the
     * dialog can be cancelled.
     */
    public <T> void add(Context context, int what, Request<T> request, HttpListener callback, boolean canCancel, boolean isLoading) {
        requestQueue.add(what, request, new HttpResponseListener<>(context, request, callback, canCancel, isLoading));
    }

    public void cancelBySign(Object sign) {
        requestQueue.cancelBySign(sign);
    }

    public void cancelAll() {
        requestQueue.cancelAll();
    }

    public void stopAll() {
        requestQueue.stop();
    }

}
