package com.telratix.livevideo.realplay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezviz.sdk.EZLivePlayer;
import com.gardano.app.R;
import com.telratix.lib.base.BaseActivity;
import com.telratix.lib.util.ToastUtils;

import java.util.Locale;

/**
 * Shows the live picture of a class's camera while the lesson runs. The extras say which camera
 * ("token", "cameraid", "cameraname"), the picture level ("level") and how many seconds of the
 * lesson are left ("playtime"); when they run out the screen closes.
 */
public class EZRealPlayActivity extends BaseActivity {

	private EZLivePlayer player;
	private ImageView videoView;
	private TextView timeView;
	private long endAt;
	private final Handler handler = new Handler();

	private final Runnable countdown = new Runnable() {
		@Override
		public void run() {
			if (showTimeLeft()) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ezrealplay);
		setupViews();
	}

	@Override
	protected void setupViews() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		String cameraName = extras.getString("cameraname");
		endAt = SystemClock.elapsedRealtime() + extras.getLong("playtime") * 1000;
		player = new EZLivePlayer(extras.getString("token"), extras.getString("cameraid"), cameraName,
				extras.getInt("level"));

		((TextView) findViewById(R.id.realplay_tv_title)).setText(cameraName);
		videoView = (ImageView) findViewById(R.id.realplay_iv_video);
		timeView = (TextView) findViewById(R.id.realplay_tv_time);
		findViewById(R.id.realplay_iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** Shows the time left to the lesson's end; once it has run out, closes the screen and answers false. */
	private boolean showTimeLeft() {
		long secondsLeft = (endAt - SystemClock.elapsedRealtime() + 999) / 1000;
		if (secondsLeft <= 0) {
			ToastUtils.show("课程已结束");
			finish();
			return false;
		}
		timeView.setText(String.format(Locale.CHINA, "距离下课 %02d:%02d:%02d",
				secondsLeft / 3600, secondsLeft / 60 % 60, secondsLeft % 60));
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!showTimeLeft()) {
			return;
		}
		boolean playing = player.startRealPlay(new EZLivePlayer.FrameListener() {
			@Override
			public void onFrame(Bitmap frame) {
				videoView.setImageBitmap(frame);
			}
		});
		if (!playing) {
			ToastUtils.show("无法播放该课堂的视频");
			finish();
			return;
		}
		handler.postDelayed(countdown, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		player.stopRealPlay();
		handler.removeCallbacks(countdown);
	}
}
