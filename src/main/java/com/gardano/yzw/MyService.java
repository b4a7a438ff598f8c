package com.gardano.yzw;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by BaseTitleActivity each time a title screen is destroyed. Its caller hands it no
 * work, so each start is handled by stopping the service again.
 */
public class MyService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
