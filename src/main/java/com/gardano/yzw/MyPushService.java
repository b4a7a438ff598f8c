package com.gardano.yzw;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service MyPushReceiver starts when it finds none running: it resumes the push
 * connection (PushManager) and stays started so pushes keep arriving.
 */
public class MyPushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushManager.resume(getApplicationContext());
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
