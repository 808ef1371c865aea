/*
 * Callback pair receiving a request's success text or its failed response.
 */
package cn.selbelor.carebed.nohttp;

import com.yanzhenjie.nohttp.rest.Response;

public interface HttpListener {

    void onSucceed(int what, String response);

    void onFailed(int what, Response<String> response);

}
