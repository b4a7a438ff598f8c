/*
 * Builds the controls in code and drives them from the attached XMVideoView. show() makes them
 * visible, starts a once-per-second progress refresh and schedules hide(), and each further show()
 * pushes that deadline back. Taps on buttons and the end of a seek-bar drag call show() again,
 * which keeps the controls up while they are used. During a drag the pending hide is cancelled and
 * hide() returns early. The seek bar works on a fixed 0-1000 scale, mapped onto the video's
 * duration or, for live, onto the program's start-to-end span.
 */
package org.ralrefen.library.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Controls laid over an XMVideoView: a title bar, and a bottom bar with previous, play/pause,
 * next, the time, a seek bar and a full-screen switch. Shown controls hide again after three
 * seconds. For a live stream the time is the program's clock and the bar shows how far the
 * program has run; seeking is off.
 */
public class XMMediaController extends FrameLayout {

	public interface OnFullScreenListener {
		void onFullScreen(boolean isFullScreen);
	}

	/**
	 * Delay in ms from the latest show() until hide() runs.
	 */
	private static final int SHOW_TIMEOUT = 3000;
	private static final int PROGRESS_INTERVAL = 1000;

	private XMVideoView mPlayer;
	private OnFullScreenListener mOnFullScreenListener;
	private View.OnClickListener mNextListener;
	private boolean mShowing;
	private boolean mFullScreen;
	private boolean mEnabledFullScreen = true;
	/**
	 * True while the user drags the seek bar; hide() and updateProgress() do nothing meanwhile, so
	 * the bar is neither hidden nor moved under the finger.
	 */
	private boolean mDragging;

	private final RelativeLayout mRoot;
	private final TextView mTitle;
	private final ImageButton mPrevButton;
	private final ImageButton mPauseButton;
	private final ImageButton mNextButton;
	private final TextView mTime;
	private final SeekBar mSeekBar;
	private final TextView mFullScreenButton;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mHideTask = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	/**
	 * Reschedules itself only while mShowing is set, so hide(), which clears it and removes the
	 * callback, ends the loop.
	 */
	private final Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (mShowing) {
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public XMMediaController(Context context) {
		this(context, null);
	}

	public XMMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Title, bottom bar and any plugin views all sit inside this one full-size layout.
		mRoot = new RelativeLayout(context);
		addView(mRoot, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setBackgroundColor(0x99000000);
		mTitle.setPadding(dp(12), dp(8), dp(12), dp(8));
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRoot.addView(mTitle, titleParams);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x99000000);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRoot.addView(bar, barParams);

		mPrevButton = addButton(bar, android.R.drawable.ic_media_previous);
		mPauseButton = addButton(bar, android.R.drawable.ic_media_pause);
		mNextButton = addButton(bar, android.R.drawable.ic_media_next);
		mTime = new TextView(context);
		mTime.setTextColor(Color.WHITE);
		mTime.setPadding(dp(4), 0, dp(4), 0);
		bar.addView(mTime);
		mSeekBar = new SeekBar(context);
		bar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mFullScreenButton = new TextView(context);
		mFullScreenButton.setTextColor(Color.WHITE);
		mFullScreenButton.setPadding(dp(8), dp(8), dp(8), dp(8));
		mFullScreenButton.setText("全屏");
		bar.addView(mFullScreenButton);

		// Prev and next stay hidden until setPrevNextListeners gives them a listener.
		mPrevButton.setVisibility(GONE);
		mNextButton.setVisibility(GONE);
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) {
					return;
				}
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				// The icon is taken from the player's real state after the call, and show()
				// restarts the hide countdown.
				updatePausePlay();
				show();
			}
		});
		mFullScreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFullScreen(!mFullScreen);
				show();
			}
		});
		// onProgressChanged maps this 0-1000 scale to ms, e.g. 250 on a 120000 ms video seeks to
		// 30000 ms.
		mSeekBar.setMax(1000);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mDragging = true;
				// Without this the hide could fire in the middle of a drag.
				mHandler.removeCallbacks(mHideTask);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && mPlayer != null && !mPlayer.isLive() && mPlayer.getDuration() > 0) {
					// The long cast keeps duration times progress from overflowing int on long
					// videos.
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mDragging = false;
				// Restarts the hide countdown and the progress refresh that the drag suspended.
				show();
			}
		});
		// Starts hidden; nothing shows the controls until show() is called.
		setVisibility(GONE);
	}

	private ImageButton addButton(LinearLayout bar, int icon) {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(icon);
		button.setBackgroundColor(Color.TRANSPARENT);
		bar.addView(button);
		return button;
	}

	private int dp(int value) {
		// Truncates to whole pixels, e.g. 12 dp at density 1.5 gives 18 px.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/**
	 * Called from XMVideoView.setMediaController, which passes itself.
	 */
	void setMediaPlayer(XMVideoView player) {
		mPlayer = player;
		updatePausePlay();
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * The plugin's view is laid out on the controls with the given parameters.
	 */
	public void addPluginView(PluginView pluginView, RelativeLayout.LayoutParams layoutParams) {
		mRoot.addView(pluginView.getView(), layoutParams);
	}

	/**
	 * next and prev run when their buttons are tapped; a button without a listener is hidden.
	 */
	public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
		// Kept so nextVideo() can run the same listener without a tap.
		mNextListener = next;
		mNextButton.setOnClickListener(next);
		mPrevButton.setOnClickListener(prev);
		mNextButton.setVisibility(next != null ? VISIBLE : GONE);
		mPrevButton.setVisibility(prev != null ? VISIBLE : GONE);
	}

	/**
	 * Moves on to the next video when a next listener is set.
	 */
	public void nextVideo() {
		if (mNextListener != null) {
			// The next button is passed as the clicked view, as on a real tap.
			mNextListener.onClick(mNextButton);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void show() {
		mShowing = true;
		setVisibility(VISIBLE);
		updatePausePlay();
		// Removing before posting keeps at most one copy of each task queued, however often show()
		// is called.
		mHandler.removeCallbacks(mProgressTask);
		mHandler.post(mProgressTask);
		mHandler.removeCallbacks(mHideTask);
		mHandler.postDelayed(mHideTask, SHOW_TIMEOUT);
	}

	public void hide() {
		// A hide during a drag is dropped; onStopTrackingTouch calls show(), which schedules a
		// fresh one.
		if (mDragging) {
			return;
		}
		mShowing = false;
		setVisibility(GONE);
		mHandler.removeCallbacks(mProgressTask);
		mHandler.removeCallbacks(mHideTask);
	}

	public int getCurrentPosition() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	public boolean isEnabledFullScreen() {
		return mEnabledFullScreen;
	}

	public void setEnabledFullScreen(boolean enabledFullScreen) {
		mEnabledFullScreen = enabledFullScreen;
		mFullScreenButton.setVisibility(enabledFullScreen ? VISIBLE : GONE);
	}

	public boolean isFullScreen() {
		return mFullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		// While full screen is disabled, the state, the label and the listener are all left
		// unchanged.
		if (!mEnabledFullScreen) {
			return;
		}
		mFullScreen = fullScreen;
		mFullScreenButton.setText(fullScreen ? "退出全屏" : "全屏");
		if (mOnFullScreenListener != null) {
			mOnFullScreenListener.onFullScreen(fullScreen);
		}
	}

	public void setOnFullScreenListener(OnFullScreenListener listener) {
		mOnFullScreenListener = listener;
	}

	/**
	 * Stops the timers; the controller is not used after this.
	 */
	public void destroy() {
		mShowing = false;
		// A null token removes every pending callback, the hide and progress tasks included.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void updatePausePlay() {
		// Without a player the play icon is shown.
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	private void updateProgress() {
		if (mPlayer == null || mDragging) {
			return;
		}
		if (mPlayer.isLive()) {
			long now = mPlayer.getProgramTime();
			// Formatted in the device's default time zone and locale.
			mTime.setText(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(now)));
			long length = mPlayer.getEndTime() - mPlayer.getStartTime();
			mSeekBar.setEnabled(false);
			// Elapsed share of the program, clamped to 0-1000; e.g. start 0, end 3600000 and now
			// 900000 give 250. A non-positive length gives 0.
			mSeekBar.setProgress(length > 0 ? (int) Math.max(0, Math.min(1000, (now - mPlayer.getStartTime()) * 1000 / length)) : 0);
		} else {
			int position = mPlayer.getCurrentPosition();
			int duration = mPlayer.getDuration();
			// getDuration() returns -1 before the player is prepared, which disables the bar, and
			// Math.max below turns the total into 00:00.
			mSeekBar.setEnabled(duration > 0);
			// e.g. position 30000 of duration 120000 gives 250.
			mSeekBar.setProgress(duration > 0 ? (int) ((long) position * 1000 / duration) : 0);
			mTime.setText(formatTime(position) + "/" + formatTime(Math.max(duration, 0)));
		}
	}

	/**
	 * Drops the sub-second part and shows hours only when there is at least one: 3725000 ms gives
	 * 1:02:05, 65000 ms gives 01:05.
	 */
	private static String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, (totalSeconds / 60) % 60, totalSeconds % 60);
		}
		return String.format(Locale.getDefault(), "%02d:%02d", (totalSeconds / 60) % 60, totalSeconds % 60);
	}
}
