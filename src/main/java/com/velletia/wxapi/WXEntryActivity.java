/*
 * Adds nothing of its own; all callback behaviour comes from WXCallbackActivity.
 */
package com.velletia.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    //微信第三方登录与微信分享的回调Activity
}
