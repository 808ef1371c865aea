package com.yanzhenjie.nohttp.rest;

// Stand-in for NoHttp's Response: the body, the HTTP code (-1 if none arrived) and the exception
// of a failed request.
public class Response<T> {

    /**
     * Only body, code and exception; NoHttp's Response also offers isSucceed and headers.
     */
    private final T result;
    private final int code;
    private final Exception exception;

    Response(T result, int code, Exception exception) {
        this.result = result;
        this.code = code;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public int responseCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }
}
