/*
 * Builds a video panel that stacks an XMVideoView, an XMMediaController overlay, a centred loading
 * spinner and an inflated gesture overlay. The panel is the video view's prepared, completion,
 * open-video and surface callback and the controller's full-screen listener, so it hides the
 * spinner and starts playback once the video is prepared, and saves the position when the surface
 * goes away. Touches pass through an android GestureDetector: a vertical drag sets the music
 * volume at once, while a horizontal drag only previews a seek target, which endDrag applies on
 * release.
 */
package org.ralrefen.library.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

import org.ralrefen.library.R;

public class XMVideoPanel extends RelativeLayout implements
		XMMediaController.OnFullScreenListener,
		MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
		MediaPlayer.OnCompletionListener, XMVideoView.OnOpenVideoListener {
	private static final String TAG = "VideoViewSingle";
	private Context mContext;
	private XMVideoView mVideoView;
	private XMMediaController mController;
	private ProgressBar mProgressBar;
	private XMMediaController.OnFullScreenListener mFullScreenListener;
	/**
	 * Saved in surfaceDestroyed or given through setCurrentPosition; onPrepared resumes here, and
	 * getCurrentPlayTime returns it while the player is unprepared.
	 */
	private int mCurrentPosition;
	/**
	 * Height from before full screen, restored on leaving it. A MATCH_PARENT or WRAP_CONTENT
	 * height is negative, so it is simply captured again on the next entry and yields the same
	 * value.
	 */
	private int mVideoHeight;
	private boolean complete;
	/**
	 * True from onPrepared until surfaceDestroyed or setVideoPath.
	 */
	private boolean prepared;

	public XMVideoPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public XMVideoPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XMVideoPanel(Context context) {
		this(context, null);
	}

	/**
	 * Children are added in drawing order, with the gesture overlay on top. The overlay must be
	 * added before initGestrue, which finds play_icon, play_time and play_progressBar through this
	 * panel's own findViewById.
	 */
	private void init() {
		mVideoView = new XMVideoView(mContext);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnOpenVideoListener(this);
		mVideoView.getHolder().addCallback(this);
		mController = new XMMediaController(mContext);
		mController.setOnFullScreenListener(this);
		mVideoView.setMediaController(mController);
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(mVideoView, params);
		addView(mController, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mController.setVisibility(View.GONE);
		mProgressBar = new ProgressBar(mContext);
		LayoutParams paramsProgress = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsProgress.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(mProgressBar, paramsProgress);
		// With a null root the layout's own root parameters are dropped, so the addView below
		// supplies MATCH_PARENT.
		mGestureView = inflate(mContext, R.layout.video_gesture_layout, null);
		addView(mGestureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		requestFocus();
		initGestrue();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideoView.toggleControlsVisiblity();
			}
		});
	}

	/**************************** gesture *******************************/
	private static final int WHAT_HIDE_GESTURE_VIEW = 1;
	private View mGestureView;
	private View mGestrueVolumeView;
	private View mGestruePlayView;
	private GestureDetector mGestureDetector;
	private AudioManager mAudioManager;
	private int mMaxVolume;
	/**
	 * -1 means no volume drag is under way, so the next onVolumeSlide captures the current stream
	 * volume.
	 */
	private int mVolume = -1;
	private int mWindowHeight;
	private int mSeekStartPosition = -1;
	/**
	 * Set by onSeek and applied by endDrag; -1 means there is no target. Only stopDrag resets it.
	 */
	private int mTragetPosition = -1;
	private TextView mVolumePercent;
	private ImageView mVolumeIcon;
	private ImageView mPlayIcon;
	private TextView mPlayTime;
	private ProgressBar mPlayProgressBar;
	private int mTouchSlop;
	private boolean mIsBeingDragged;
	private boolean isDragVolume;

	private void initGestrue() {
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		ViewConfiguration configuration = ViewConfiguration.get(mContext);
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mWindowHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		mGestureDetector = new GestureDetector(mContext,
				new MyGestureListener());
		mGestrueVolumeView = mGestureView.findViewById(R.id.gesture_volume);
		mGestruePlayView = mGestureView.findViewById(R.id.gesture_play);
		mVolumeIcon = (ImageView) mGestureView.findViewById(R.id.volume_icon);
		mVolumePercent = (TextView) mGestureView
				.findViewById(R.id.volume_percent);
		mPlayIcon = (ImageView) findViewById(R.id.play_icon);
		mPlayTime = (TextView) findViewById(R.id.play_time);
		mPlayProgressBar = (ProgressBar) findViewById(R.id.play_progressBar);
		mGestrueVolumeView.setVisibility(View.GONE);
		mGestruePlayView.setVisibility(View.GONE);
	}

	/****************************end***********************************/
	public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
		mController.setPrevNextListeners(next, prev);
	}

	public XMVideoView getVideoView() {
		return mVideoView;
	}

	/**
	 * mCurrentPosition is kept, so onPrepared seeks the new video there if it lies inside its
	 * duration; call setCurrentPosition first to choose another start.
	 */
	public void setVideoPath(String path) {
		mVideoView.setVideoPath(path);
		mProgressBar.setVisibility(View.VISIBLE);
		mController.hide();
		complete = false;
		prepared = false;
	}

	/**
	 * 设置开始播放时间
	 */
	public void setStartTime(long startTime) {
		mVideoView.setStartTime(startTime);
	}
	
	public void setLive(boolean live) {
		mVideoView.setLive(live);
	}

	/**
	 * 设置结束播放时间
	 */
	public void setEndTime(long endTime) {
		mVideoView.setEndTime(endTime);
	}

	/**
	 * 设置当前播放时间
	 */
	public void setCurrentTime(long currentTime) {
		mVideoView.setCurrentTime(currentTime);
	}

	public boolean isEnabledFullScreen() {
		return mController.isEnabledFullScreen();
	}

	public void setEnabledFullScreen(boolean enabledFullScreen) {
		mController.setEnabledFullScreen(enabledFullScreen);
	}

	/**
	 * The key action is not checked, so the first BACK event of either kind while in full screen
	 * leaves full screen and is consumed; later events go to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mController.isFullScreen()
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& mController.isEnabledFullScreen()) {
			mController.setFullScreen(false);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public void setFullScreen(boolean isFullScreen) {
		mController.setFullScreen(isFullScreen);
	}

	/********************** 监听 *******************************/

	@Override
	public void onFullScreen(boolean isFullScreen) {
		if (mFullScreenListener != null) {
			mFullScreenListener.onFullScreen(isFullScreen);
		}
		if (mContext instanceof Activity) {
			Activity mActivity = (Activity) mContext;
			final ViewGroup.LayoutParams mLayoutParams = getLayoutParams();
			if (isFullScreen) {
				// Capturing only while below 1 keeps the real height if full screen is requested
				// twice, when the height would already be MATCH_PARENT.
				if (mVideoHeight < 1) {
					mVideoHeight = mLayoutParams.height;
				}
				mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				setLayoutParams(mLayoutParams);
				mActivity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				mLayoutParams.height = mVideoHeight;
				setLayoutParams(mLayoutParams);
				Window window = mActivity.getWindow();
				WindowManager.LayoutParams attrs = window.getAttributes();
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				window.setAttributes(attrs);
				window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}
	}

	@Override
	public void onOpenVideo() {
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mProgressBar.setVisibility(View.GONE);
		// Resumes only strictly inside the duration and never for live streams: with a duration of
		// 120000, a saved 30000 seeks there, while 0 or 120000 skips the seek. stopDrag then drops
		// any gesture state that began before the player was ready.
		if(mCurrentPosition > 0 && mCurrentPosition < mVideoView.getDuration() && !mVideoView.isLive()) {
			mVideoView.seekTo(mCurrentPosition);
		}
		mVideoView.start();
		prepared = true;
		stopDrag();
		Log.d(TAG, "onPrepared");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mProgressBar.setVisibility(View.VISIBLE);
		Log.d(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Lets getCurrentPlayTime keep reporting this value and lets the next onPrepared resume
		// from it.
		mCurrentPosition = mController.getCurrentPosition();
		prepared = false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mController.nextVideo();
		complete = true;
	}

	public void setCurrentPosition(int currentPostion) {
		mCurrentPosition = currentPostion;
	}

	/**
	 * While prepared, a position at or past the duration, or any position after completion, reads
	 * as 0: with a duration of 120000, 120000 gives 0 and 60000 gives 60000.
	 */
	public int getCurrentPlayTime() {
		int currentTime = 0;
		if (prepared) {
			currentTime = mVideoView.getCurrentPosition();
			if (complete || currentTime >= mVideoView.getDuration()) {
				currentTime = 0;
			}
		} else {
			currentTime = mCurrentPosition;
		}
		return currentTime;
	}

	public void addPluginView(PluginView v, LayoutParams layoutParams) {
		mController.addPluginView(v, layoutParams);
	}

	public void setOnFullScreenListener(XMMediaController.OnFullScreenListener mListener) {
		this.mFullScreenListener = mListener;
	}

	public void showController() {
		mController.show();
	}

	public void setTitle(String title) {
		mController.setTitle(title);
	}

	public void setDiffTime(long diffTime) {
		mVideoView.setDiffTime(diffTime);
	}

	public void destroyController() {
		mController.destroy();
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
		mVideoView.setOnErrorListener(onErrorListener);
	}

	public void setOnOpenVideoListener(XMVideoView.OnOpenVideoListener listener) {
		mVideoView.setOnOpenVideoListener(listener);
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		// 单击
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			mVideoView.toggleControlsVisiblity();
			return true;
		}

		// 滑动
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				final float distanceX, float distanceY) {
			// Uses the total displacement since the down event e1, not the per-step distances:
			// value is positive when the finger moved left, value2 when it moved up. Returning
			// false lets MOVE events reach super.onTouchEvent too.
			float y1 = e1.getY();
			float x1 = e1.getX();
			int y2 = (int) e2.getY();
			int x2 = (int) e2.getX();
			int value = (int) (x1 - x2);
			int value2 = (int) (y1 - y2);
			if (!mIsBeingDragged) {
				int f1 = Math.abs(value);
				int f2 = Math.abs(value2);
				// The drag is classified once per gesture, as soon as either axis passes the slop,
				// and it counts as a volume drag only if the vertical distance is larger.
				if (f1 > mTouchSlop || f2 > mTouchSlop) {
					isDragVolume = f2 > f1;
					mIsBeingDragged = true;
					mHandler.removeMessages(WHAT_HIDE_GESTURE_VIEW);
					hideGestureView();
				}
			}
			if (mIsBeingDragged) {
				if (isDragVolume) {
					float percent = ((float) value2) / mWindowHeight;
					onVolumeSlide(percent);
				} else if (mVideoView.isInPlaybackState()){
					// Negated so that rightward movement seeks forward.
					onSeek(-value);
				}
			}
			return false;
		}

	}

	/**
	 * For a horizontal drag with a target, seeks there and starts playback if it is stopped in a
	 * playback state; volume was already applied during the drag. The overlays stay visible for
	 * 300 ms before the handler hides them.
	 */
	public void endDrag() {
		mVolume = -1;
		mSeekStartPosition = -1;
		if(mIsBeingDragged && !isDragVolume && mTragetPosition != -1) {
			mVideoView.seekTo(mTragetPosition);
			if(mVideoView.isInPlaybackState() && !mVideoView.isPlaying()) {
				mVideoView.start();
			}
		}
		mHandler.sendEmptyMessageDelayed(WHAT_HIDE_GESTURE_VIEW, 300);
		mIsBeingDragged = false;
	}

	/**
	 * Unlike endDrag, drops all drag state and hides the overlays at once, without seeking.
	 */
	public void stopDrag() {
		mVolume = -1;
		mSeekStartPosition = -1;
		mTragetPosition = -1;
		mIsBeingDragged = false;
		hideGestureView();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Read before endDrag clears it, so an UP or CANCEL that ends a drag is consumed and never
		// reaches super.onTouchEvent, and the drag does not also count as a click.
		boolean dragged = mIsBeingDragged;
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			endDrag();
			if (dragged) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Built with the default constructor, so it runs on the looper of the thread that constructs
	 * the panel.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_HIDE_GESTURE_VIEW:
				hideGestureView();
				break;

			default:
				break;
			}
		}
	};

	
	// 更新声音
	private void onVolumeSlide(float percent) {
		Log.d(TAG, " percent " + percent);
		// Only the first call of a drag captures the volume; later calls measure from that start
		// value, because percent is the total displacement.
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0) {
				mVolume = 0;
			}
			mGestrueVolumeView.setVisibility(View.VISIBLE); // 打开音量view
		}
		// Example: with mMaxVolume 15 and a start of 6, percent 1/3 gives 11.0, so the volume
		// becomes 11 and the text reads 73%. The shown percentage comes from the unclamped float
		// and is clamped to 0..100 on its own.
		float tragetVolume = mVolume + (mMaxVolume * percent);
		int tragetVolumeInt = (int) tragetVolume;
		if (tragetVolumeInt > mMaxVolume) {
			tragetVolumeInt = mMaxVolume;
		} else if (tragetVolumeInt < 0) {
			tragetVolumeInt = 0;
		}
		int percentInt = (int) (((double) tragetVolume / mMaxVolume) * 100.0);
		if (percentInt > 100) {
			percentInt = 100;
		} else if (percentInt < 0) {
			percentInt = 0;
		}
		mVolumeIcon.setImageResource(percentInt != 0 ? R.drawable.v_play_gesture_volume
				: R.drawable.v_play_gesture_volume_no); // 更新声音icon 显示状态
		mVolumePercent.setText(String.format("%d%%", percentInt));
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				tragetVolumeInt, 0);
	}

	/**
	 * The argument is the rightward displacement in pixels and is multiplied by 100, so from a
	 * start of 10000 a move of +200 pixels gives a target of 30000.
	 */
	private void onSeek(int percent) {
		final int duration = mVideoView.getDuration();
		if (mSeekStartPosition == -1) { // 首次拖动时初始化
			mSeekStartPosition = mVideoView.getCurrentPosition();
			mPlayProgressBar.setMax(duration);
			mGestruePlayView.setVisibility(View.VISIBLE);// 打开 view
		}
		percent *= 100;
		mPlayIcon
				.setImageResource(percent >= 0 ? R.drawable.v_play_gesture_forward
						: R.drawable.v_play_gesture_rewind); // 设置快进或后退 icon
		int target = mSeekStartPosition + percent;
		// A target past the end is pulled back to one second before the end: with a duration of
		// 60000, a target of 70000 becomes 59000.
		if (target < 0) {
			target = 0;
		} else if (target > duration) {
			target = duration - 1000;
		}
		mTragetPosition = target;
		mPlayProgressBar.setProgress(target);
		mPlayTime.setText(stringForTime(target).concat("/")
				.concat(stringForTime(duration)));
	}

	public void hideGestureView() {
		mGestruePlayView.setVisibility(View.GONE);
		mGestrueVolumeView.setVisibility(View.GONE);
	}

	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;

	/**
	 * Example: 3725000 ms formats as 1:02:05 and 65000 ms as 01:05. The builder is emptied first
	 * because the shared Formatter appends to it.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}
	
}
