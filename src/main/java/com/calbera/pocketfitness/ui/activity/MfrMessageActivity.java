/*
 * Receives notification clicks that arrive through Umeng's UmengNotifyClick. The launch intent
 * reaches the listener from onCreate, and any later intent from onNewIntent. onMessage switches to
 * the UI thread, navigates to the "router" extra when one is present, writes the raw message body
 * into the text view and finishes.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.utils.AppRouter;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class MfrMessageActivity extends FitBaseActivity {

    private static final String TAG = "MfrMessageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfr_message_layout);
        notifyClickListener.onCreate(this, getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notifyClickListener.onNewIntent(intent);
    }

    /**
     * Initialized when the activity is constructed, so it exists before onCreate hands it the
     * launch intent.
     */
    private final UmengNotifyClick notifyClickListener = new UmengNotifyClick() {
        @Override
        public void onMessage(UMessage message) {
            String body = message.getRaw().toString();
            Log.d("UMENG_PUSH", "body: " + body);


            // The message work touches views, so it runs on the UI thread.
            MfrMessageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> extra = message.getExtra();
                    if (!extra.isEmpty()) {
                        String router = extra.get("router");
                        if (!TextUtils.isEmpty(router)) {
                            // initRouter is called before navigateToUrl, and only when extra "router" is
                            // non-empty.
                            AppRouter.initRouter(getApplication());
                            AppRouter.navigateToUrl(MfrMessageActivity.this, router);
                        }
                    }

                    ((TextView) MfrMessageActivity.this.findViewById(R.id.tv)).setText(body);

                    // Finishes right after routing, so the body text is shown only briefly.
                    MfrMessageActivity.this.finish();
                }
            });


        }
    };
}
