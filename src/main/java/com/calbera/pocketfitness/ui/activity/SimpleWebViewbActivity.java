/*
 * Shows a remote HTML page as rich text. It reads a URL and a title from the intent, downloads the
 * page with HtmlHttpClient and renders it in an HtmlTextView, loading images over HTTP. Tapping a
 * link copies the link's text to the clipboard instead of opening it, and the toolbar's navigation
 * button closes the screen.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.http.HtmlHttpClient;
import com.calbera.pocketfitness.http.responsehandler.StringResponseHandler;
import com.calbera.pocketfitness.utils.PushHelper;
import com.gyf.immersionbar.ImmersionBar;

import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.sufficientlysecure.htmltextview.OnClickATagListener;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;

/**
 * Callers should open this screen through start(), so that both extras use the keys it reads.
 */
public class SimpleWebViewbActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "ARG_URL";
    public static final String EXTRA_URL_TITLE = "ARG_URL_TITLE";
    public String url;
    public String urlTitle;

    private TextView titleView;
    private HtmlTextView htmlTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_webview);

        // Makes the status bar transparent, with dark icons, and lets the content draw under it.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .fitsSystemWindows(false)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(true, 0.2f)
                .init();
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tvTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));

        htmlTextView = findViewById(R.id.html_text);
        // Returning true marks the tap as handled; a tap on a link with empty text copies nothing.
        htmlTextView.setOnClickATagListener(new OnClickATagListener() {
            @Override
            public boolean onClick(View widget, String spannedText, @Nullable String href) {
                Log.d("devlog", "spanned text: " + spannedText + "  href: " + href);
                if (!TextUtils.isEmpty(spannedText)) {
                    PushHelper.copyToClipboardWithLabel(SimpleWebViewbActivity.this, spannedText, "copy");
                }
                return true;
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(EXTRA_URL);
            urlTitle = intent.getStringExtra(EXTRA_URL_TITLE);
            // finish() only schedules the close, so onCreate keeps going; loadContent then skips
            // the download because of its own check for an empty url.
            if (TextUtils.isEmpty(url)) {
                finish();
            }
        }
        loadContent();
    }

    protected void showTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the intent with the two extra keys that onCreate reads.
     */
    public static void start(Context context, String url, String urlTitle) {
        final Intent intent = new Intent(context, SimpleWebViewbActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_URL_TITLE, urlTitle);
        context.startActivity(intent);
    }

    /**
     * The title is shown only when one was passed; otherwise the title view keeps its layout
     * visibility.
     */
    private void loadContent() {
        if (!TextUtils.isEmpty(urlTitle)) {
            showTitle(urlTitle);
        }

        if (htmlTextView != null && !TextUtils.isEmpty(url)) {
            Log.e("devlog", url);
            HtmlHttpClient.getInstance().get(url, new StringResponseHandler() {
                @Override
                public void onFailure(int pageCode, Throwable throwable) {
                    // A failed download is only logged, so the page stays empty and no message is
                    // shown to the user.
                    Log.e("devlog", pageCode + " , " + throwable.getMessage());
                }

                @Override
                public void onSuccess(String content) {
                    Log.e("devlog", content);
                    // The view is checked again because the response arrives asynchronously.
                    if (htmlTextView != null) {
                        htmlTextView.setHtml(content, new HtmlHttpImageGetter(htmlTextView));
                    }
                }
            });
        }
    }
}
