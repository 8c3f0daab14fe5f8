/*
 * Static checks on form text, plus a helper that reports a problem by replacing an EditText's hint
 * with an accent-coloured message.
 */
package com.calbera.pocketfitness.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.calbera.pocketfitness.R;

public class InputValidator {

    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        // Only the presence of '@' is checked, so "a@" passes.
        return email.contains("@");
    }

    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        // Null or empty fails, and otherwise six or more characters pass: "abc12" fails and
        // "abc123" passes.
        return password.length() >= 6;
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static void showHint(Context context, EditText editText, String message) {
        if (editText == null || TextUtils.isEmpty(message) || context == null) {
            return;
        }
        editText.setHintTextColor(context.getResources().getColor(R.color.colorAccent));
        editText.setHint(message);
        editText.clearFocus();
    }
}
