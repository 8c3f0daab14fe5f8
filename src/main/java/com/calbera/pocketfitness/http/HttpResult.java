/*
 * Holds one decoded server reply; callers check isRight before they read data or msg.
 */
package com.calbera.pocketfitness.http;

/**
 * The server's reply envelope {status, msg, data}; status 1 is success.
 */
public class HttpResult<T> {

    public int status;

    public String msg;

    public T data;

    public boolean isRight() {
        // A reply that never sets status leaves the int at 0, so it counts as a failure.
        return status == 1;
    }
}
