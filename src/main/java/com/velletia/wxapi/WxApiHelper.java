/*
 * Holds process-wide WeChat and Umeng entry points that are created lazily on first use, and wraps
 * login info, logout and payment around them. A server order is turned into a PayReq by
 * buildPayReq, then sent by sendPayRequest, which first checks that WeChat is installed.
 */
package com.velletia.wxapi;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.calbera.pocketfitness.model.WxOrder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class WxApiHelper {

	public final static String appId = "YOUR_WECHAT_APP_ID";
	
	public final static String appSecret = "YOUR_WECHAT_APP_SECRET";
	
	private static IWXAPI wxApi;
	
	private static UMShareAPI umShareApi;
	

	public static IWXAPI getWxApi(Context context){
		
		// Created from the first context passed in; later calls reuse it and ignore their own
		// context argument.
		if(wxApi == null){
			wxApi = WXAPIFactory.createWXAPI(context, appId);
		}
		
		return wxApi;
	}
	
	public static UMShareAPI getUmShareApi(Context context){
		
		if(umShareApi == null){
			umShareApi = UMShareAPI.get(context);
		}

		// The share config and WeChat platform keys are reapplied on every call, not only at
		// creation, so each returned instance requires auth before fetching user info.
		UMShareConfig config = new UMShareConfig();
		config.isNeedAuthOnGetUserInfo(true);
		umShareApi.setShareConfig(config);
		PlatformConfig.setWeixin(appId, appSecret);
		
		return umShareApi;
	}
	
	public static void getWeixinUserInfo(Activity activity, UMAuthListener listener){
		getUmShareApi(activity).getPlatformInfo(activity,
				SHARE_MEDIA.WEIXIN,
                listener);
	}
	
	public static void logout(Activity activity){
		// The listener ignores every outcome, so callers get no notice of whether removing the
		// authorization succeeded.
		getUmShareApi(activity).deleteOauth(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}
			
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
			}
		});
	}
	
	public static void sendPayRequest(Context context, PayReq req){
		
		// When WeChat is missing, a short toast is shown and the request is dropped.
		if (!getWxApi(context).isWXAppInstalled()) {
			Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
			return;
		}
		
		getWxApi(context).sendReq(req);
	}
	
	public static boolean isWxInstalled(Context context){
		// A null context yields false instead of creating the API.
		if(context == null){
			return false;
		}
		return getWxApi(context).isWXAppInstalled();
	}
	
	public static PayReq buildPayReq(WxOrder order){
		
		// Returns null when the order is absent or fails its own check, so callers must test for
		// null before sendPayRequest.
		if(order == null || !order.check()){
			return null;
		}
		
		PayReq req = new PayReq();
		req.appId			= order.appid;
		req.partnerId		= order.partnerid;
		req.prepayId		= order.prepayid;
		req.packageValue	= order.pkg;
		req.nonceStr		= order.nonceStr;
		req.timeStamp		= order.timestamp;
		req.sign			= order.sign;
		// The trade number is carried in extData, which the WeChat SDK returns with the pay
		// response.
		req.extData			= order.outTradeNo;
		
		
		return req;
	}
}
