// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project: a client-side bid.
package com.anythink.core.api;

public class ATBiddingResult {
    public final boolean isSuccess;
    public final double price;
    public final String token;
    public final ATAdConst.CURRENCY currency;

    private ATBiddingResult(boolean isSuccess, double price, String token, ATAdConst.CURRENCY currency) {
        this.isSuccess = isSuccess;
        this.price = price;
        this.token = token;
        this.currency = currency;
    }

    /** notice: the win/loss notice object of the bidder; may be null. */
    public static ATBiddingResult success(double price, String token, Object notice, ATAdConst.CURRENCY currency) {
        // notice is dropped here, while the SDK keeps it to report a win or loss to the bidder.
        return new ATBiddingResult(true, price, token, currency);
    }
}
