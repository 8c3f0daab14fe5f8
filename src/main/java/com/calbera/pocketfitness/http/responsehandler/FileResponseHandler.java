/*
 * Saves a successful HTTP response body to a file while computing its MD5 and reporting write
 * progress, then delivers the file or a failure code on the main thread. Bytes pass through a
 * buffer into ProgressSink, which counts them, then into an MD5 HashingSink over the file. After
 * closing, the hash is compared with the expected MD5 if one was given.
 */
package com.calbera.pocketfitness.http.responsehandler;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import okio.ForwardingSink;
import okio.HashingSink;
import okio.Okio;
import okio.Sink;

public abstract class FileResponseHandler extends ResponseHandler<File> {
    /**
     * Both codes lie outside the HTTP status range, so onFailure can tell them apart from a
     * server status.
     */
    public final static int CODE_WRONG_MD5 = 600; //md5
    public final static int CODE_WRITE_EXCEPTION = 700; //写文件发生异常

    private File file;
    /**
     * Expected hex MD5; null or empty skips the check. okio's hex() is lowercase and the
     * comparison is case-sensitive, so an uppercase value never matches.
     */
    private String md5;

    public FileResponseHandler(File file) {
        this.file = file;
    }

    public FileResponseHandler(File file, String md5) {
        this.file = file;
        this.md5 = md5;
    }

    @Override
    public final void onResponse(Call call, Response response)
            throws IOException {
        // A cancelled call delivers nothing at all.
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

        BufferedSink sink = null;
        try {
            HashingSink hashingSink = HashingSink.md5(Okio.sink(file));
            sink = Okio.buffer(new ProgressSink(hashingSink, new ProgressSink.ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long totalBytes) {
                    // Fraction of contentLength written so far, posted to the main thread on every
                    // write to the sink.
                    deliverProgress((float) bytesWritten / totalBytes);
                }
            }, response.body().contentLength()));
            sink.writeAll(response.body().source());
            // Closing flushes the buffer, so the hash covers every byte before it is read.
            sink.close();
            ByteString byteString = hashingSink.hash();
            String md = byteString.hex();
            if (TextUtils.isEmpty(md5)) {
                deliverSuccess(file);
            } else if(md.equals(md5)){
                deliverSuccess(file);
            } else{
                // A mismatched file is removed so no corrupt copy stays in the cache.
                file.delete();
                deliverFailure(CODE_WRONG_MD5, new IOException("wrong md5"));
            }
        } catch (Exception e) {
            Log.d("CourseDownloadManager","Exception ="+e.toString());
            // Closed quietly so the file handle is released before code 700 is reported.
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException ignored) {
                }
            }
            deliverFailure(CODE_WRITE_EXCEPTION, e);
        }
    }

    protected static final class ProgressSink extends ForwardingSink {
        private long bytesWritten = 0L;
        private long totalBytes;
        private ProgressListener listener;

        public ProgressSink(Sink delegate, ProgressListener listener,long totalBytes) {
            super(delegate);
            this.listener = listener;
            this.totalBytes = totalBytes;
        }

        // 回调方法
        public interface ProgressListener {
            void onProgress(long bytesWritten, long totalBytes);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counted after the delegate write succeeds, so progress reflects bytes actually
            // passed on.
            bytesWritten += byteCount;
            listener.onProgress(bytesWritten, totalBytes);
        }
    }
}
