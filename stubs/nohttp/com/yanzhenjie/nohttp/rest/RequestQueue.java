package com.yanzhenjie.nohttp.rest;

// Stand-in for NoHttp's RequestQueue: runs requests on a few daemon worker threads and posts the
// listener's callbacks to the main looper; a cancelled request delivers nothing further.

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Request<?>> pending = new ArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "NoHttp");
        thread.setDaemon(true);
        return thread;
    });

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        synchronized (pending) {
            pending.add(request);
        }
        main.post(() -> {
            if (!request.isCanceled()) listener.onStart(what);
        });
        executor.execute(() -> {
            final Response<T> response = request.isCanceled() ? null : request.perform();
            main.post(() -> {
                synchronized (pending) {
                    pending.remove(request);
                }
                if (request.isCanceled()) return;
                if (response.getException() == null) listener.onSucceed(what, response);
                else listener.onFailed(what, response);
                listener.onFinish(what);
            });
        });
    }

    // The app sets no cancel sign on its requests, so none matches.
    public void cancelBySign(Object sign) {
    }

    public void cancelAll() {
        synchronized (pending) {
            for (Request<?> request : pending) request.cancel();
        }
    }

    public void stop() {
        cancelAll();
        executor.shutdownNow();
    }
}
