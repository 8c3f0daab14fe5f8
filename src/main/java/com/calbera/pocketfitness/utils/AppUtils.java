/*
 * Static helpers for an Android app: toasts, formatting a millisecond duration, reading a JSON
 * asset, MD5 hex digests of strings and streams, a file cache under the app's files directory,
 * package version lookups, store links, drawable loading and tinting, and pound/kilogram
 * conversion. The class holds no state. getCacheFile builds file names with the string md5 and
 * places them in getFilesDirectory, and clearFilesDirectory empties that same directory
 * recursively. Several methods return a fallback (null, 0, an empty object, "Unknown") instead of
 * throwing when the context is null or a lookup fails.
 */
package com.calbera.pocketfitness.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Fixed factor between pounds and kilograms used by lbsToKg and kgToLbs.
     */
    public static final float SCALE = 0.5f;

    /**
     * Private so the class is only used through its static methods.
     */
    private AppUtils() {
        /* cannot be instantiated */
    }

    /**
     * Unlike the resource-id overload, this one shows a long toast and does not check the context
     * for null.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns silently on a null context; the id is resolved to text through the context and shown
     * as a short toast.
     */
    public static void showToast(Context context, int resourceId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds "[h:]mm:ss" from milliseconds; the hour part appears only when nonzero and is not
     * padded, and any remainder below one second is dropped. Example: 3725000 gives hour 1,
     * remainder 125000, minute 2, second 5, so "1:02:05"; 65000 gives "01:05".
     */
    public static String formatTime(int millis) {
        int hour = 0, minute, second, m, s;
        String result = "";

        // Whole hours come first; m keeps the part below one hour, from which minutes and seconds
        // are taken.
        hour = (int) (millis / (60 * 60 * 1000));

        m = millis % (60 * 60 * 1000);

        minute = (m / (60 * 1000));
        s = m % (60 * 1000);
        second = s / 1000;

        if (hour > 0)
            result = hour + ":";
        if (minute >= 0) {
            if (minute > 9) {
                result += minute + ":";
            } else {
                result += "0" + minute + ":";
            }
        }
        if (second > 9) {
            result += second;
        } else {
            result += "0" + second;
        }

        return result;
    }

    /**
     * Reads the asset line by line, joining lines without separators, then parses the text. A null
     * context, a read error or invalid JSON all yield an empty JSONObject, so a missing file
     * cannot be told apart from an empty one.
     */
    public static JSONObject readJsonFromAssets(Context context, String fileName) {
        if (context == null) {
            return new JSONObject();
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));

            String str = null;
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the asset stream even when opening or readLine throws
            // partway.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    // do nothing
                }
            }
        }

        JSONObject data = null;
        try {
            data = new JSONObject(sb.toString());
        } catch (JSONException e) {
            data = new JSONObject();
        }
        return data;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or "" when MD5 is unavailable.
     */
    public static String md5(String value) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(value.getBytes());
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns the signed byte into 0..255 so %02x always gives two
                // digits; byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xFF));
            }
            value = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            value = "";
        }
        return value;
    }

    @Nullable
    public static File getCacheFile(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url) || !url.contains(".")) {
            return null;
        }
        String fileName = md5(url) + url.substring(url.lastIndexOf("."));

        return new File(getFilesDirectory(context), fileName);
    }

    public static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    public static void clearFilesDirectory(Context context) {
        if (context != null) {
            deleteDirectory(getFilesDirectory(context));
        }
    }

    /**
     * Recursively deletes the files inside the directory and inside each subdirectory; the
     * directories themselves, including the given one, are left in place and delete results are
     * ignored. A null, missing or non-directory argument does nothing.
     */
    public static void deleteDirectory(File directory) {
        File[] files;

        if (directory != null && directory.exists() && directory.isDirectory()) {
            files = directory.listFiles();

            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteDirectory(f);
                }
            }
        }
    }

    /**
     * Throws when the file does not exist; otherwise the digest comes from md5(InputStream), which
     * closes the stream after reading it.
     */
    public static String fileMd5(File file) throws Exception {
        if (!file.exists()) {
            throw new Exception("file not found");
        }
        return md5(new FileInputStream(file));
    }

    /**
     * Feeds the stream through MD5 in 2048-byte chunks and returns lowercase hex; a null stream
     * gives "".
     */
    public static String md5(InputStream in) throws Exception {
        MessageDigest digester = MessageDigest.getInstance("MD5");
        digester.reset();
        if (in == null) {
            return "";
        }

        byte[] bytes = new byte[2048];
        int byteCount;
        while ((byteCount = in.read(bytes)) > 0) {
            digester.update(bytes, 0, byteCount);
        }

        in.close();
        bytes = digester.digest();
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return "";
        }
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is written as its high four bits then its low four bits, one hex digit
            // each, matching the %02x form; 0x0A becomes "0a".
            sb.append(Integer.toHexString((bytes[i] >> 4) & 0x0f));
            sb.append(Integer.toHexString(bytes[i] & 0x0f));
        }
        return sb.toString();
    }

    /**
     * Returns this app's versionCode from PackageManager, or 0 when the context is null or the
     * package lookup fails.
     */
    public static int getVersionCode(Context context) {
        PackageInfo packInfo = null;
        PackageManager pm = null;
        int versionCode = 0;
        if (context == null) {
            return versionCode;
        }
        pm = context.getPackageManager();
        try {
            packInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo != null) {
            versionCode = packInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * Both the day of year and the year must match in the default time zone; the day of year alone
     * would match the same date in different years.
     */
    public static boolean isSameDay(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2);

        return c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    /**
     * Copies the stream into dst in 4096-byte chunks after creating missing parent directories. A
     * null dst or null stream returns false, and with a null stream no file is opened. Read or
     * write errors propagate as IOException; the finally block closes the input, then flushes and
     * closes the output.
     */
    public static boolean writeStreamToFile(InputStream in, File dst) throws IOException {
        if (dst == null) {
            return false;
        }
        final File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        if (in != null) {
            FileOutputStream outputStream = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[4096];
                int readLen;
                while ((readLen = in.read(buf)) != -1) {
                    outputStream.write(buf, 0, readLen);
                }
                return true;
            } finally {
                try {
                    in.close();
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns this app's versionName, or "Unknown" when any exception occurs, including one from a
     * null context.
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Unknown";
    }

    /**
     * Opens the store's details page through the market scheme; if no activity handles that
     * scheme, the same page is opened as an https link instead. A null activity or empty package
     * name does nothing.
     */
    public static void openAppMarket(Activity context, String packageName) {
        if (context == null) return;

        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(webIntent);
        }
    }

    /**
     * True for null, "" or the text "null" in any letter case, such as "NULL".
     */
    public static boolean isNullOrEmptyString(String input) {
        return TextUtils.isEmpty(input) || "null".equalsIgnoreCase(input.toLowerCase());
    }

    /**
     * Returns null for a null drawable and the drawable unchanged when the tint list is null.
     * Otherwise it wraps the drawable and tints a mutated instance, so the tint does not spread to
     * other drawables sharing the same constant state.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList) {
        if (drawable == null) {
            return null;
        }
        if (colorStateList == null) {
            return drawable;
        }
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable.mutate(), colorStateList);
        return drawable;
    }

    /**
     * Uses the theme-aware getDrawable on API 22 and above and the one-argument form below that; a
     * null context gives null.
     */
    public static Drawable getDrawable(Context context, int id) {
        Drawable drawable = null;
        if (context == null) {
            return drawable;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            drawable = context.getResources().getDrawable(id, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(id);
        }
        return drawable;
    }

    public static int lbsToKg(int lbs) {
        // The result is truncated: lbsToKg(10) is 5 and lbsToKg(3) is 1.
        return (int) (lbs * SCALE);
    }

    /**
     * Inverse of lbsToKg through the same factor: kgToLbs(5) is 10. Only even pound counts survive
     * a round trip, since 3 lbs becomes 1 kg and then 2 lbs.
     */
    public static int kgToLbs(int kg) {
        return (int) (kg / SCALE);
    }
}
