/*
 * Delivers the whole successful response body as a string on the main thread. A null response, a
 * non-2xx status or a read failure goes to onFailure with its code.
 */
package com.calbera.pocketfitness.http.responsehandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringResponseHandler extends ResponseHandler<String> {

    @Override
    public final void onResponse(Call call, Response response) {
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
            deliverSuccess(response.body().string());
        } catch (Exception e) {
            // The read failure keeps the response's own status code, which is 2xx here since the
            // response succeeded.
            deliverFailure(response.code(), e);
        }
    }
}
