package cn.jpush.android.service;

// Stand-in for JPush's JCommonService: a plain service that does nothing.

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
