// Stand-in for Umeng share (com.umeng.socialize.weixin.view.WXCallbackActivity), written for this project.
// WeChat hands its sign-in/share answers to this activity; with no WeChat and no sign-in service in this build
// there is nothing to hand on, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
