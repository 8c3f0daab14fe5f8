/*
 * Holds order parameters deserialized from JSON, several of them under renamed keys such as
 * package and noncestr.
 */
package com.calbera.pocketfitness.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class WxOrder {
    @SerializedName("trade_type") public String tradeType;

    public String appid;

    public String partnerid;

    public String prepayid;

    @SerializedName("package") public String pkg;

    @SerializedName("noncestr") public String nonceStr;

    public String timestamp;

    public String sign;

    @SerializedName("out_trade_no") public String outTradeNo;

    /**
     * True only when partnerid, prepayid, package, nonce, timestamp, sign and out trade number are
     * all non-empty; appid and trade type are not checked.
     */
    public boolean check() {
        return !TextUtils.isEmpty(partnerid)
                && !TextUtils.isEmpty(prepayid)
                && !TextUtils.isEmpty(pkg)
                && !TextUtils.isEmpty(nonceStr)
                && !TextUtils.isEmpty(timestamp)
                && !TextUtils.isEmpty(sign)
                && !TextUtils.isEmpty(outTradeNo);
    }
}
