/*
 * Subclasses implement onResponse and report through the deliver methods, which post to the main
 * looper. Results therefore reach the subclass after onResponse has returned, and may arrive after
 * a caller has moved on.
 */
package com.calbera.pocketfitness.http.responsehandler;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.UiThread;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * OkHttp callback base that posts every result to the main thread, so onSuccess, onFailure and
 * onProgress run on the UI thread.
 */
public abstract class ResponseHandler<T> implements Callback {
    /**
     * Each delivery goes through this one executor, and so to one Handler on one looper, so a
     * handler's callbacks run in the order they were posted.
     */
    protected MainThreadExecutor executor = new MainThreadExecutor();

    @Override
    public final void onFailure(Call call, IOException e) {
        // Cancelled calls end silently and no onFailure reaches subclasses.
        if (call.isCanceled()) {
            return;
        }
        // Transport errors have no HTTP status, so they are reported as 404, the same code used
        // for a null response.
        deliverFailure(404, e);
    }

    @UiThread
    public abstract void onSuccess(T data);

    @UiThread
    public abstract void onFailure(final int code, final Throwable throwable);

    @UiThread
    public void onProgress(float progress){

    }

    protected void deliverFailure(final int code, final Throwable throwable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onFailure(code, throwable);
            }
        });
    }

    protected void deliverSuccess(final T data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onSuccess(data);
            }
        });
    }

    protected void deliverProgress(final float progress) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onProgress(progress);
            }
        });
    }

    public static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper at construction, so a handler can be created on any thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            handler.post(r);
        }
    }
}
