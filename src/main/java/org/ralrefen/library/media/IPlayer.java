/*
 * Media player contract whose methods copy the signatures of android.media.MediaPlayer, including
 * its checked exceptions and listener interfaces, so an implementation backed by a MediaPlayer can
 * pass each call straight through. The methods cover MediaPlayer's usual sequence: a setDataSource
 * overload, then prepare or prepareAsync, then start, pause, seekTo and stop, with reset and
 * release at the end.
 */
package org.ralrefen.library.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

public interface IPlayer {
	public abstract void prepareAsync() throws IllegalStateException;

	/**
	 * The overloads take a content Uri resolved with a Context, a FileDescriptor range given by
	 * offset and length, a whole FileDescriptor, or a path string; every one declares IOException.
	 */
	public abstract void setDataSource(Context mContext, Uri uri)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException;

	public abstract void setDataSource(FileDescriptor fd, long offset,
			long length) 
			throws IOException, IllegalArgumentException,
			IllegalStateException;

	public abstract void setDataSource(FileDescriptor fd) throws IOException,
			IllegalArgumentException, IllegalStateException;

	public abstract void setDataSource(String path) throws IOException,
			IllegalArgumentException, IllegalStateException;

	public abstract void setOnCompletionListener(
			MediaPlayer.OnCompletionListener onCompletionListener);

	public abstract void setAudioStreamType(int type);

	public abstract void setWakeMode(Context context, int createVideoWakeLock);

	public abstract void setScreenOnWhilePlaying(boolean screenOnWhilePlaying);

	public abstract void setOnPreparedListener(
			MediaPlayer.OnPreparedListener onPreparedListener);

	public abstract void setOnVideoSizeChangedListener(
			MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener);

	public abstract void setDisplay(SurfaceHolder mSurfaceHolder);

	public abstract int getCurrentPosition();

	public abstract void setOnSeekCompleteListener(
			MediaPlayer.OnSeekCompleteListener onSeekCompleteListener);

	public abstract void setOnBufferingUpdateListener(
			MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener);

	public abstract void setOnErrorListener(
			MediaPlayer.OnErrorListener onErrorListener);

	public abstract boolean isPlaying();

	public abstract void setLooping(boolean looping);

	public abstract void seekTo(int msec) throws IllegalStateException;

	public abstract int getVideoWidth();

	public abstract int getDuration();

	public abstract int getVideoHeight();

	public abstract void release();

	public abstract void reset();

	public abstract void pause() throws IllegalStateException;

	public abstract void stop() throws IllegalStateException;

	public abstract void start() throws IllegalStateException;

	/**
	 * Blocking counterpart of prepareAsync, and unlike it declares IOException.
	 */
	public abstract void prepare() throws IOException, IllegalStateException;

	public abstract void setOnInfoListener(
			MediaPlayer.OnInfoListener onInfoListener);

}
