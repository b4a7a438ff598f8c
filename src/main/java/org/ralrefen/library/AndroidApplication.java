/*
 * Application entry point that keeps a static reference to itself, picks a disk cache directory on
 * startup, and keeps that choice current as external storage is mounted or ejected. The cache
 * directory is also where uncaught exceptions on the startup thread are appended as a log before
 * being passed to the default handler. A storage mount additionally triggers a rebuild of the
 * shared bitmap disk cache.
 */
package org.ralrefen.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import greendroid.app.GDApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import com.telratix.lib.util.StorageUtil;

import org.ralrefen.library.imagecache.BitmapManager;

public class AndroidApplication extends GDApplication {
    public static AndroidApplication   instance;
    private String             cacheDirPath;

    public void onCreate() {
        super.onCreate();
        // Set before cache() so getInstance() returns this object for any code that runs from here
        // on.
        instance = this;
        cache();



    }

    public static AndroidApplication getInstance() {
        return instance;
    }

    private void cache() {
        // Runs first because the crash handler below writes into cacheDirPath.
        initCacheDirPath();
        registerSdCardRecvier();
        // Applies only to the thread running onCreate, normally the main thread; other threads
        // keep their own handlers.
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                FileOutputStream fos = null;
                try {
                    File file = new File(cacheDirPath, "yzw.log");
                    fos = new FileOutputStream(file, true);
                    fos.write(new StringBuilder(new Date().toLocaleString()).append("\n").toString().getBytes());
                    String error = ex != null ? Log.getStackTraceString(ex) : "";
                    fos.write(error.getBytes());
                    fos.write("\n\n".getBytes());
                    fos.flush();
                    // The crash is handed on to the process-wide default handler after logging, so
                    // normal crash handling still takes place.
                    Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    exceptionHandler.uncaughtException(thread, ex);
                } catch (IOException e) {} finally {
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {}
                }
            }
        });
    }

    public String getCacheDirPath() {
        return cacheDirPath;
    }

    private void initCacheDirPath() {
        // Uses the external cache when media is mounted or storage cannot be removed, and
        // otherwise falls back to the app's internal cache directory.
        cacheDirPath = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !StorageUtil.isExternalStorageRemovable()) ? StorageUtil
                .getDiskCacheDir(this).getPath() : getCacheDir().getPath();
    }

    private void registerSdCardRecvier() {
        BroadcastReceiver mbr = new SdCardBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.setPriority(Integer.MAX_VALUE);
        // Media broadcasts carry file URIs, so without a "file" data scheme the filter would match
        // none of them.
        intentFilter.addDataScheme("file");
        registerReceiver(mbr, intentFilter);
    }

    private class SdCardBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAvailable = false;
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                Log.d("AndroidAppliction", "SD 不可用");
                isAvailable = false;
            }
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                Log.d("AndroidAppliction", "SD 可用");
                isAvailable = true;
            }
            // The path is recomputed for both actions, so after an eject it moves to internal
            // storage.
            initCacheDirPath();
            onSdcardMount(isAvailable);
        }
    }

    /**
     * Protected hook that subclasses can override; by default only a mount rebuilds the bitmap
     * disk cache.
     */
    protected void onSdcardMount(boolean isAvailable) {
        if (isAvailable) {
            BitmapManager.getInstance(this).reInitDiskCache();
        }

    }

}
