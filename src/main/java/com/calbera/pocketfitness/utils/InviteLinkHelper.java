/*
 * Handles invite links. tryUploadInvitor reads the inviter's uid from the data of the Intent that
 * launched the activity and reports it to the server until a success is stored. buildDynamicLink
 * produces the share link that carries the uid under the same parameter name.
 */
package com.calbera.pocketfitness.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.HttpResult;
import com.calbera.pocketfitness.http.ResultCallback;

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

    // Set only after the server confirms, so a failed or missing reply lets the next launch try
    // again.
    boolean alreadyUploaded = (Boolean) PreferenceUtils.get(activity, PreferenceUtils.invitorUploaded, false);

    if (alreadyUploaded) {
      return;
    }

    // The application context outlives the splash screen, which finishes before the reply.
    final Context appContext = activity.getApplicationContext();
    // The invite link (see buildDynamicLink) carries the inviter's uid as the inuid parameter.
    Uri link = intent.getData();
    // getQueryParameter throws on opaque URIs such as mailto:, so only hierarchical ones are
    // parsed.
    String invitorUid = link != null && link.isHierarchical() ? link.getQueryParameter(INVITE_UID_PARAM) : null;
    if (TextUtils.isEmpty(invitorUid)) {
      return;
    }
    ApiClient.getInstance().uploadInvition(activity, invitorUid, new ResultCallback<HttpResult>() {
      @Override
      public void onSuccess(HttpResult result) {
        if (result != null && result.isRight()) {
          PreferenceUtils.put(appContext, PreferenceUtils.invitorUploaded, true);
        }
      }
    });
  }

  public String buildDynamicLink(String invitorUid) {

    // The uid is appended as given; e.g. uid 42 yields the page URL followed by
    // ?inuid=42&from=android.
    final String dynamicLinkUri = INVITE_PAGE_URL
        + "?" + INVITE_UID_PARAM + "=" + invitorUid + "&from=android";

    Log.d(TAG_FIREBASE, "dynamicLinkUri = " + dynamicLinkUri);

    return dynamicLinkUri;
  }
}
