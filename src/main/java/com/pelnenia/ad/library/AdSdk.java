/*
 * Static entry point for the host app. init starts the AnyThink SDK once and keeps the
 * Application; enableDebug turns on AnyThink test tooling and AdLogger and needs a successful init
 * first. The remaining statics hold an ad-enabled flag and an optional image loader that loadImage
 * delegates to.
 */
package com.pelnenia.ad.library;

import android.app.Application;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.anythink.core.api.ATDebuggerConfig;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.DeviceInfoCallback;
import com.pelnenia.ad.library.logging.AdLogger;

import org.jetbrains.annotations.NotNull;

public class AdSdk {
    /**
     * adEnabled starts true. initialized becomes true only after ATSDK.init returns.
     */
    private static boolean initialized , adEnabled = true;
    public static ImageLoader imageLoader ;
    public static Application application ;

    public static final void init(@NotNull final Application application , @NotNull String appId , @NotNull String appKey) throws Throwable {
        // Empty ids are rejected before the once-only guard, so this throws even after a
        // successful init.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey))
            throw new IllegalArgumentException("appId or appKey cannot empty");
        if (!initialized) {
            // Stored before ATSDK.init, so it stays set even when init fails.
            AdSdk.application = application ;
            try {
                ATSDK.init(application , appId , appKey);
                initialized = true ;
            }catch (Throwable th){
                initialized = false ;
            }
        }
    }

    public static final void enableDebug(boolean debug , @NotNull String[] unitIds , int configId) throws Throwable{
        if (!initialized)
            throw new Exception("please execute the init method first");
        // Passing false does nothing, and it does not switch logging off again.
        if (debug){

            ATSDK.setNetworkLogDebug(true);
            AdLogger.setEnabled(true);
            // An empty unitIds array skips the per-unit setup but still runs the checks below.
            for (String id : unitIds) {
                // configId -1 passes a null config for each unit; any other value builds a config
                // from it.
                if (configId != -1)
                    ATSDK.setDebuggerConfig(application.getApplicationContext(), id
                        , new ATDebuggerConfig.Builder(configId).build());
                else
                    ATSDK.setDebuggerConfig(application.getApplicationContext() , id , (ATDebuggerConfig) null);
            }
            ATSDK.integrationChecking(application.getApplicationContext());
            ATSDK.testModeDeviceInfo(application.getApplicationContext(), new DeviceInfoCallback() {
                @Override
                public void deviceInfo(String info) {
                    AdLogger.debug("ad device info " + info + ", enable debug = " + debug);
                }
            });

        }
    }

    /**
     * Only stores the flag; nothing shown here reads it except isAdEnabled.
     */
    public static void setAdEnabled(boolean adEnabled) {
        AdSdk.adEnabled = adEnabled;
    }

    public static boolean isAdEnabled() {
        return adEnabled;
    }

    public static void loadImage(ImageView imageView , String url, @DrawableRes int placeholderResId){
        // Quietly does nothing without a loader, a view or a non-empty url.
        if (imageLoader != null && imageView != null && !TextUtils.isEmpty(url)){
            imageLoader.load(imageView , url , placeholderResId);
        }
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        AdSdk.imageLoader = imageLoader;
    }

    public interface ImageLoader{
        void load(ImageView imageView , String url, @DrawableRes int placeholderResId);
    }

}
