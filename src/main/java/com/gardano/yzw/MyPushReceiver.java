/*
 * Restarts the push service when it is not running, checked on every system time-tick broadcast,
 * which the platform sends once a minute. On each tick the flag is cleared, every service the
 * activity manager reports as running is scanned for one fixed class name, and MyPushService is
 * started only when no match is found.
 */
package com.gardano.yzw;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.gardano.app.YZApplication;

/**
 * 每分钟检查一次推送服务，未运行时启动MyPushService
 */
public class MyPushReceiver extends BroadcastReceiver {

    boolean isServiceRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {

       
        // Any other broadcast action is ignored, so the check runs only on time ticks.
        if (intent.getAction().equals("android.intent.action.TIME_TICK")) {

            // The flag is a field shared across broadcasts, so it must be reset here or a match
            // from an earlier tick would stop the restart.
            isServiceRunning = false;
            ActivityManager manager = (ActivityManager) YZApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service with no cap on the list size.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("so.xxxx.xxxxService".equals(service.service.getClassName())) {
                    isServiceRunning = true;
                }
            }
            if (!isServiceRunning) {
                Intent i = new Intent(context, MyPushService.class);
                context.startService(i);
            }
        }
    }
}
