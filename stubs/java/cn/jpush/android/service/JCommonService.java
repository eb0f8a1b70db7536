// Stand-in for the JPush Android SDK's service, which no Java registry here serves: the push
// service it would talk to can't be had, so it binds to nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
