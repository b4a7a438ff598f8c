package com.gardano.yzw.scancode.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telratix.lib.base.PrefsUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the phone's camera (a device): the frame it hands the scanner is the picture stored
 * at the path that the setting "camera_picture" names; with no picture set the camera sees nothing.
 */
public final class CameraManager {

    public static final String KEY_PICTURE = "camera_picture";

    private final Context context;

    public CameraManager(Context context) {
        this.context = context;
    }

    /** The frame the camera sees now, or null. */
    public Bitmap takeFrame() {
        String path = PrefsUtil.getPrefs(context).getString(KEY_PICTURE, null);
        if (path == null) {
            return null;
        }
        try {
            byte[] picture = Files.readAllBytes(new File(path).toPath());
            return BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (IOException e) {
            return null;
        }
    }
}
