/*
 * Adapts NoHttp's OnResponseListener to the app's HttpListener, showing a WaitDialog while a
 * request runs when loading is requested and a context exists. onStart shows the dialog, onFinish
 * dismisses it, and the dismiss listener cancels the request. Any dismissal therefore calls
 * cancel, whether it comes from onFinish or from the user. Success bodies are logged and passed on
 * as a String.
 */
package cn.selbelor.carebed.nohttp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import cn.selbelor.carebed.dialog.WaitDialog;
import cn.selbelor.carebed.utils.MyUtils;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

public class HttpResponseListener<T> implements OnResponseListener<T> {

    private Context context;
    private HttpListener callback;
    private Request<?> mRequest;
    private WaitDialog mdialog;
    private boolean isLoading;

    public HttpResponseListener(Context context, Request<?> request, HttpListener httpCallback, boolean canCancel, boolean isLoading) {
        mRequest = request;
        this.context = context;
        // Without a context, or with isLoading false, no dialog is built, so mdialog stays null
        // and the show and dismiss steps are skipped.
        if (context != null && isLoading) {
            mdialog = new WaitDialog(context);
            mdialog.setCancelable(canCancel);
            mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mRequest.cancel();
                }
            });
        }
        this.callback = httpCallback;
        this.isLoading = isLoading;
    }

    public HttpResponseListener(Context context, Request<?> request, HttpListener httpCallback, boolean canCancel, boolean isLoading, String content) {
        mRequest = request;
        this.context = context;
        if (context != null && isLoading) {
            mdialog = new WaitDialog(context);
            mdialog.setCancelable(canCancel);
            mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mRequest.cancel();
                }
            });
            mdialog.setText(content);
        }
        this.callback = httpCallback;
        this.isLoading = isLoading;
    }

    @Override
    public void onStart(int what) {
        // Skips showing the dialog once the Activity is finishing or destroyed, since its window
        // can no longer host it.
        if (context instanceof Activity) {
            if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                return;
            }
        }

        if (isLoading)
            if (mdialog != null && !mdialog.isShowing()) {
                mdialog.show();
            }
    }

    @Override
    public void onFinish(int what) {
        if (isLoading)
            if (mdialog != null && mdialog.isShowing()) {
                mdialog.dismiss();
            }
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        if (callback != null) {
            // Requires the response body to be a String; any other body type makes this cast throw
            // ClassCastException.
            String result = ((String) response.get());
            MyUtils.log(result);
            callback.onSucceed(what, result);
        }
    }

    @Override
    public void onFailed(int what, Response<T> response) {
        if (callback != null) {
            // The raw cast hands the response over as Response<String> without checking its body
            // type.
            callback.onFailed(what, (Response) response);
        }
    }

}
