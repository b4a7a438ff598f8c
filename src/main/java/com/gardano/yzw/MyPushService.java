package com.gardano.yzw;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gardano.app.YZApplication;

/**
 * The push service MyPushReceiver starts when it finds none running: while a user is logged in it
 * resumes the push connection (PushManager), and it stays started so pushes keep arriving.
 */
public class MyPushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (YZApplication.getInstance().isLoggedIn()) {
			PushManager.resume(getApplicationContext());
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
