/*
 * Gates Android logcat output and toast messages behind one process-wide switch in the companion
 * object, so nothing is shown until setEnabled(true) is called. Most companion methods log under a
 * fixed literal tag rather than reading the TAG field, so assigning TAG does not change their
 * output. The WithTag variants take the tag from the caller instead. The instance method
 * logException ignores the switch.
 */
package com.pelnenia.ad.library.logging

import android.content.Context
import android.util.Log
import android.widget.Toast

/**
 * 广告SDK日志管理器
 * 实现动态开关功能，支持在集成方宿主中启用调试日志
 */
class AdLogger {
    
    companion object {
        // 默认TAG
        @JvmField
        var TAG = "YMM_ADSDK"

        // 日志开关，默认关闭
        private var enabled = false
        
        /**
         * 设置日志开关
         * @param isEnabled 是否开启日志
         */
        @JvmStatic
        fun setEnabled(isEnabled: Boolean) {
            // Every gated method reads this one flag, so a single call turns logging and toasts on
            // or off together.
            enabled = isEnabled
        }
        
        /**
         * 调试日志
         */
        @JvmStatic
        fun debug(message: String?) {
            if (enabled) {
                Log.d("YMM_ADSDK", message)
            }
        }

        
        /**
         * 详细日志
         */
        @JvmStatic
        fun verbose(message: String?) {
            if (enabled) Log.v("YMM_ADSDK", message)
        }
        
        /**
         * 错误日志
         */
        @JvmStatic
        fun error(message: String?) {
            if (enabled) Log.e("YMM_ADSDK", message)
        }
        
        /**
         * 信息日志
         */
        @JvmStatic
        fun info(message: String?) {
            if (enabled) {
                // With logging on, a null message throws NullPointerException from the non-null
                // assertion, whereas debug, verbose and error pass null straight to Log.
                Log.i("YMM_ADSDK", message!!)
            }
        }
        
        /**
         * 调试日志（自定义TAG）
         */
        @JvmStatic
        fun debugWithTag(tag: String?, message: String?) {
            // Both tag and message go to Log unchanged, so callers choose the tag for each line.
            if (enabled) Log.d(tag, message)
        }
        
        /**
         * 详细日志（自定义TAG）
         */
        @JvmStatic
        fun verboseWithTag(tag: String?, message: String?) {
            if (enabled) Log.v(tag, message)
        }
        
        /**
         * 错误日志（自定义TAG）
         */
        @JvmStatic
        fun errorWithTag(tag: String?, message: String?) {
            if (enabled) Log.e(tag, message)
        }
        
        /**
         * 警告日志（自定义TAG）
         */
        @JvmStatic
        fun warnWithTag(tag: String?, message: String?) {
            if (enabled) Log.w(tag, message)
        }
        
        /**
         * 信息日志（自定义TAG）
         */
        @JvmStatic
        fun infoWithTag(tag: String?, message: String?) {
            if (enabled) Log.i(tag, message)
        }
        
        /**
         * 显示Toast提示（仅在开关开启时显示）
         */
        @JvmStatic
        fun showToast(context: Context?, message: String?) {
            if (enabled) {
                try {
                    // Any exception from creating or showing the toast is caught and dropped, so a
                    // toast failure never reaches the caller.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    // Toast显示失败时不做处理
                }
            }
        }
        
        /**
         * 显示短时间Toast提示（仅在开关开启时显示）
         */
        @JvmStatic
        fun showShortToast(context: Context?, message: String?) {
            if (enabled) {
                try {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    // Toast显示失败时不做处理
                }
            }
        }
    }
    
    /**
     * 异常日志
     */
    fun logException(e: Throwable?) {
        // Logs an empty message under its own tag with the throwable attached so the stack trace
        // is printed, and does so whether or not the switch is on.
        Log.e("language.chat.meet", "", e)
    }
    
    /**
     * 警告日志
     */
    fun warn(message: String?) {
        // Like info, a null message throws here only when logging is enabled.
        if (enabled) {
            Log.w("YMM_ADSDK", message!!)
        }
    }
}
