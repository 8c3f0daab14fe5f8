/*
 * Parses a successful response body as JSON and delivers it on the main thread. HTTP errors and
 * parse failures become onFailure calls carrying the HTTP status.
 */
package com.calbera.pocketfitness.http.responsehandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class JsonResponseHandler extends ResponseHandler<JSONObject> {

    @Override
    public final void onResponse(Call call, Response response)
            throws IOException {
        if (call.isCanceled()) {
            return;
        }
        if (response == null) {
            deliverFailure(404, new IOException("empty response"));
            return;
        }
        if (!response.isSuccessful()) {
            deliverFailure(response.code(), new IOException("unexpected response code"));
            return;
        }

        try {
            JSONObject json = new JSONObject(response.body().string());
            // Status 0 or 1 delivers only the data object, which is null if absent. Any other
            // status, including a missing one read as -1, delivers the whole JSON object.
            int status = json.optInt("status", -1);

            switch (status) {
                case 0:
                case 1:
                    deliverSuccess(json.optJSONObject("data"));
                    break;
                default:
                    deliverSuccess(json);
            }
        } catch (Exception e) {
            deliverFailure(response.code(), e);
        }
    }
}
