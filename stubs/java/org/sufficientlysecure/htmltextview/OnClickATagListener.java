// Stand-in for HtmlTextView (org.sufficientlysecure.htmltextview), written for this project.
package org.sufficientlysecure.htmltextview;

import android.view.View;

import androidx.annotation.Nullable;

public interface OnClickATagListener {
    /** Returns true when the tap is handled; false lets the link open as usual. */
    boolean onClick(View widget, String spannedText, @Nullable String href);
}
