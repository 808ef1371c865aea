package com.yanzhenjie.nohttp.download;

// Stand-in for NoHttp's DownloadQueue: the app only creates one (CallServer.getDownloadInstance).
public class DownloadQueue {
}
