/*
 * Keeps a MediaPlayer beside a state held in mCurrentState. openVideo runs when a path is set and
 * when the surface is created, but acts only once both exist, first releasing any earlier player.
 * Preparation is asynchronous: a start() that comes before it ends only sets mStartWhenPrepared,
 * and onPrepared starts playback then. Outside a playback state, duration and position return -1
 * and 0 instead of asking the player. Completion shows the attached controller and errors hide it,
 * before the caller's listeners run.
 */
package org.ralrefen.library.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * SurfaceView that plays one video with a MediaPlayer. The player is opened once both a path and
 * the surface exist, and released when the surface goes. For a live stream the times of the
 * program (start, end, the stream's current time and the server's clock offset) are kept for the
 * controller's display.
 */
public class XMVideoView extends SurfaceView {

	public interface OnOpenVideoListener {
		void onOpenVideo();
	}

	private static final String TAG = "XMVideoView";

	/**
	 * Of these, only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED pass isInPlaybackState, so
	 * only they let calls reach the player.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private String mPath;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private int mCurrentState = STATE_IDLE;
	/** Set by start() before the player is prepared, so playback begins once it is. */
	private boolean mStartWhenPrepared;

	private XMMediaController mMediaController;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private OnOpenVideoListener mOnOpenVideoListener;

	private boolean mLive;
	private long mStartTime;
	private long mEndTime;
	private long mCurrentTime;
	private long mDiffTime;

	public XMVideoView(Context context) {
		this(context, null);
	}

	public XMVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mSurfaceHolder = holder;
				// A path set before the surface existed is opened now.
				openVideo();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mSurfaceHolder = null;
				// The player draws on this surface, so it goes with it; a new surface reopens the
				// same path.
				release();
			}
		});
	}

	public void setVideoPath(String path) {
		mPath = path;
		// Cleared so a start() made for the previous path does not also start this one.
		mStartWhenPrepared = false;
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo() {
		if (mPath == null || mSurfaceHolder == null) {
			return;
		}
		// The earlier player is reset and released before a new one is made.
		release();
		if (mOnOpenVideoListener != null) {
			mOnOpenVideoListener.onOpenVideo();
		}
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mCurrentState = STATE_PREPARED;
					if (mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared(mp);
					}
					// isInPlaybackState is now true, so start() plays at once instead of deferring
					// again.
					if (mStartWhenPrepared) {
						start();
					}
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mCurrentState = STATE_PLAYBACK_COMPLETED;
					if (mMediaController != null) {
						mMediaController.show();
					}
					if (mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion(mp);
					}
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mCurrentState = STATE_ERROR;
					if (mMediaController != null) {
						mMediaController.hide();
					}
					// Returning false when no listener handles the error lets MediaPlayer go on to
					// call the completion listener.
					return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
				}
			});
			mMediaPlayer.setDataSource(mPath);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			Log.w(TAG, "Unable to open " + mPath, e);
			mCurrentState = STATE_ERROR;
			if (mOnErrorListener != null) {
				// The caller's listener hears of the failure, but the controller is not hidden on
				// this path.
				mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			// The state returns to idle only when a player was actually released.
			mCurrentState = STATE_IDLE;
		}
	}

	public boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		} else {
			// Deferred: onPrepared calls start() again once preparation finishes.
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		// Also cancels a deferred start, so a pause during preparation keeps the video from
		// starting.
		mStartWhenPrepared = false;
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	public int getDuration() {
		// -1 means unknown; the controller then disables the seek bar.
		return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public void setMediaController(XMMediaController controller) {
		mMediaController = controller;
		// Linked both ways so the controller can query and drive this view.
		controller.setMediaPlayer(this);
	}

	public void toggleControlsVisiblity() {
		if (mMediaController == null) {
			return;
		}
		if (mMediaController.isShowing()) {
			mMediaController.hide();
		} else {
			mMediaController.show();
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnOpenVideoListener(OnOpenVideoListener listener) {
		mOnOpenVideoListener = listener;
	}

	public boolean isLive() {
		return mLive;
	}

	public void setLive(boolean live) {
		mLive = live;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setEndTime(long endTime) {
		mEndTime = endTime;
	}

	/**
	 * The program time (ms since the epoch) the stream shows at its start.
	 */
	public void setCurrentTime(long currentTime) {
		mCurrentTime = currentTime;
	}

	/**
	 * Server clock minus the device's clock, in ms.
	 */
	public void setDiffTime(long diffTime) {
		mDiffTime = diffTime;
	}

	/**
	 * The program time now shown: the stream's start time plus the time played, or, when that
	 * is not known, the server's clock.
	 */
	public long getProgramTime() {
		// Zero or less means no stream start time was given, so the device clock shifted by
		// mDiffTime is used; otherwise, e.g., a start of 36000000 with 5000 ms played gives
		// 36005000.
		if (mCurrentTime > 0) {
			return mCurrentTime + getCurrentPosition();
		}
		return System.currentTimeMillis() + mDiffTime;
	}
}
