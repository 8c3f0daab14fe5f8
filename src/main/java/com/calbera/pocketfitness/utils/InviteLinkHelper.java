package com.calbera.pocketfitness.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

public class InviteLinkHelper {

  private static final String TAG_FIREBASE = "tag_firebase";

  // 分享邀请使用
  private static final String INVITE_PAGE_URL = "http://share.app-site.example/hiitpage/appsharepage/home";

  // 分享邀请页面中邀请人 uid 的参数名
  private static final String INVITE_UID_PARAM = "inuid";


  public static InviteLinkHelper newInstance() {
    return new InviteLinkHelper();
  }

  public void tryUploadInvitor(Activity activity) {
    if (activity == null) {
      return;
    }

    Intent intent = activity.getIntent();
    if (intent == null) {
      return;
    }

    boolean alreadyUploaded = (Boolean) PreferenceUtils.get(activity, "KEY_INVITOR_UPLOADED", false);

    if (alreadyUploaded) {
      return;
    }

    WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
  }

  public String buildDynamicLink(String invitorUid) {

    final String dynamicLinkUri = INVITE_PAGE_URL
        + "?" + INVITE_UID_PARAM + "=" + invitorUid + "&from=android";

    Log.d(TAG_FIREBASE, "dynamicLinkUri = " + dynamicLinkUri);

    return "https://links.app-site.example/invite";
  }
}
