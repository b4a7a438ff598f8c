/*
 * Stand-in for the Ezviz cloud camera SDK's live player. The classroom camera is a device this
 * machine does not have, so the player makes the stream itself: once a second a frame showing the
 * camera's name, the picture level and the time, handed to the listener on the main thread.
 */
package com.ezviz.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EZLivePlayer {

    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    private final String accessToken;
    private final String cameraId;
    private final String cameraName;
    private final int level;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameListener listener;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            listener.onFrame(drawFrame());
            handler.postDelayed(this, 1000);
        }
    };

    /** level is the picture quality: 0 smooth, 1 balanced, 2 high definition. */
    public EZLivePlayer(String accessToken, String cameraId, String cameraName, int level) {
        this.accessToken = accessToken;
        this.cameraId = cameraId;
        this.cameraName = cameraName;
        this.level = Math.max(0, Math.min(level, 2));
    }

    /** Starts the stream; false, and no frames, without an access token and a camera id. */
    public boolean startRealPlay(FrameListener listener) {
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(cameraId)) {
            return false;
        }
        this.listener = listener;
        handler.removeCallbacks(nextFrame);
        handler.post(nextFrame);
        return true;
    }

    public void stopRealPlay() {
        handler.removeCallbacks(nextFrame);
    }

    private Bitmap drawFrame() {
        int width = 320 << level;
        int height = width * 9 / 16;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 10f);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        canvas.drawText((cameraName == null ? cameraId : cameraName) + "  L" + level, height / 10f, height / 5f, paint);
        canvas.drawText(time, height / 10f, height - height / 10f, paint);
        return frame;
    }
}
