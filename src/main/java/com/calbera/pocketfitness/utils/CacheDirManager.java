/*
 * Picks a directory the app can create files in, falling back through several locations. refresh()
 * samples the external storage state into readable and writable. getWritableCacheDir() then uses
 * writable to decide whether the external cache is tried first. Each candidate is created with
 * ensureDir() and probed with canWriteTo(). Because both flags start false, external storage is
 * skipped unless refresh() has run before getWritableCacheDir().
 */
package com.calbera.pocketfitness.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheDirManager {

    private Context context;
    boolean readable = false;
    public boolean writable = false;

    public CacheDirManager(Context context) {
        this.context = context;
    }

    public void refresh() {
        checkExternalStorage();
    }
    /**
     * Sets both flags from the mount state: mounted gives both true, mounted read-only gives
     * readable only, and any other state gives neither.
     */
    private void checkExternalStorage() {
        String status = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(status)) {
            //有外部存储，并可读可写
            writable = true;
            readable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
            //外部存储有，但是只能读
            readable = true;
            writable = false;
        } else {
            // 无外部存储
            readable = false;
            writable = false;
        }

        if (writable) {
            //状态为可写但取不到外部目录时视为不可用
            File dataDir = null;
            // An exception here is swallowed and leaves dataDir null, so it is handled the same
            // way as a null return below.
            try {
                dataDir = context.getExternalFilesDir(null);
            } catch (Exception e) {

            }
            if (dataDir == null) {
                readable = false;
                writable = false;
            }
        }

        LogUtils.logOther(String.format("external storage available: %s, external storage writeable: %s ", readable, writable));
    }

    private void ensureDir(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Probes the directory by opening a stream to journal.tmp inside path: success returns true,
     * and a FileNotFoundException (missing directory, no permission) returns false. The file is
     * created or truncated and left in place, and the finally block closes the stream in both
     * cases.
     */
    public boolean canWriteTo(File path) {
        File tmp = new File(path, "journal.tmp");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmp);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Tries the external cache dir (only when writable is true), then the internal cache dir, the
     * database path named "fitness", /data/local/tmp and files/cache, returning the first that
     * passes canWriteTo(). Every failed candidate resets dir to null, so each later dir == null
     * check is true and the next candidate is always tried.
     */
    public File getWritableCacheDir() {
        File dir = null;

        if (writable) {
            dir = context.getExternalCacheDir();
            ensureDir(dir);
            if (canWriteTo(dir)) {
                return dir;
            }
            dir = null;
        }

        if (dir == null || !dir.exists()) {
            dir = context.getCacheDir();
            ensureDir(dir);
            if (canWriteTo(dir)) {
                return dir;
            }
            dir = null;
        }

        if (dir == null || !dir.exists()) {
            dir = context.getDatabasePath("fitness");
            ensureDir(dir);
            if (canWriteTo(dir)) {
                return dir;
            }
            dir = null;
        }

        if (dir == null || !dir.exists()) {
            dir = new File("/data/local/tmp");
            ensureDir(dir);
            if (canWriteTo(dir)) {
                return dir;
            }
            dir = null;
        }



        if (dir == null || !dir.exists()) {
            dir = new File(context.getFilesDir(), "cache");
            ensureDir(dir);
            if (canWriteTo(dir)) {
                return dir;
            }
        }

        // Reached only after the files/cache probe fails, and that directory is returned anyway,
        // so the result is never null but may not be writable.
        return dir;
    }
}
