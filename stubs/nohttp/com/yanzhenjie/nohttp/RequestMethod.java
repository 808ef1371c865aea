package com.yanzhenjie.nohttp;

// Stand-in for NoHttp's RequestMethod: the HTTP methods the app uses.
public enum RequestMethod {
    /**
     * Only two constants here; NoHttp also has PUT, DELETE, HEAD and others.
     */
    GET, POST
}
