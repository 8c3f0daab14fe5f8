/*
 * Receives WeChat pay results. onCreate and onNewIntent both hand the launching intent to the
 * WeChat API, which calls back onResp. A pay response stores whether payment succeeded in a static
 * flag and closes the activity. Other code reads that flag through consumePayFinished.
 */
package com.velletia.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calbera.pocketfitness.PocketApp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = " WXPayEntryActivity";
	
    private IWXAPI wxApi;

	static boolean payFinished;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // Clears any earlier result so that a stale success is not reported for this launch.
        payFinished = false;
        wxApi = WXAPIFactory.createWXAPI(this, WxApiHelper.appId);
        wxApi.handleIntent(getIntent(), this);
    }

    // 返回支付完成标志，并在1秒后将其清除
    public static boolean consumePayFinished(Application application) {
    	// The reset is only scheduled when the flag is true and the application is a PocketApp.
    	// The current value is returned at once, so calls within the next second still see true.
    	if(payFinished && application instanceof PocketApp)
    	((PocketApp)application).mainHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				payFinished = false;
			}
		}, 1000);
    	return payFinished;
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest intent before it is handled.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode+ "   "+resp.getType());

		// Other response types leave both the flag and the activity untouched.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			// Any code other than ERR_OK, such as a cancel or failure, records false.
			payFinished = resp.errCode == BaseResp.ErrCode.ERR_OK;
			finish();
		}
	}
}
