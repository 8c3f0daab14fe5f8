/*
 * Fetches a page by URL through one shared instance. Each get passes the URL and handler to
 * ApiClient's client and returns its Call, so the caller can cancel the fetch.
 */
package com.calbera.pocketfitness.http;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Plain GET of a page (legal texts, the TV login link); shares ApiClient's HTTP client.
 */
public class HtmlHttpClient {

    private static final HtmlHttpClient instance = new HtmlHttpClient();

    public static HtmlHttpClient getInstance() {
        return instance;
    }

    public Call get(String url, Callback handler) {
        return ApiClient.getInstance().requestUrl(url, handler);
    }
}
