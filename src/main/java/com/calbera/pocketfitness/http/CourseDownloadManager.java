/*
 * Downloads a set of course files into the app cache, keyed by URL, with an expected MD5 for each.
 * download() skips URLs that are already queued, and cached files whose MD5 matches or has no
 * expected value. It queues the rest and starts up to five requests; each success, or each URL
 * whose retries run out, pulls the next queued task. Per-file results arrive through
 * DownloadHandler on the main thread and update the shared counters, which drive the listener's
 * progress and completion. cancelAll() stops running calls and sets a flag that makes the instance
 * ignore later calls and callbacks. Static helpers check free space and verify a model's cached
 * resources.
 */
package com.calbera.pocketfitness.http;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import rx.Observable;
import rx.Subscriber;

import com.calbera.pocketfitness.http.responsehandler.FileResponseHandler;
import com.calbera.pocketfitness.model.PlayerModel;
import com.calbera.pocketfitness.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import okhttp3.Call;

public class CourseDownloadManager {
    /**
     * Megabytes kept free beyond the course's own size when isMemoryAvailable judges free space.
     */
    public final static int RESERVED_SPACE_MB = 100;//保留一定空间

    static String TAG = "CourseDownloadManager";

    private static final int MAX_RETRIES = 3;
    private static final int MAX_CONCURRENT = 5;

    /**
     * Held weakly so the manager does not keep the Context alive; download() does nothing once it
     * has been collected.
     */
    private WeakReference<Context> contextRef;
    private DownloadListener listener;
    /**
     * Tasks not yet started; startNext polls from here and isQueued scans it for duplicates.
     */
    private Queue<DownloadTask> pendingTasks = new LinkedList<>();
    /**
     * Every Call issued, kept so cancelAll can cancel those still running.
     */
    private List<Call> activeCalls = new ArrayList<>();
    /**
     * totalCount is the batch size fixed in download(); finishedCount counts successful files, and
     * completion fires when the two become equal.
     */
    private int totalCount;
    private int finishedCount;
    /**
     * Only ever set to true, by cancelAll, so a cancelled instance stays inert and a new one is
     * needed to download again.
     */
    private boolean cancelled;

    private CourseDownloadManager(Context context, DownloadListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    public static CourseDownloadManager create(Context context, DownloadListener listener) {
        return new CourseDownloadManager(context, listener);
    }

    /**
     * The listener is cleared too, so results posted to the main thread after this point reach no
     * one.
     */
    public void cancelAll() {
        if (activeCalls.size() > 0) {
            for (Call call : activeCalls) {
                if (call == null || call.isCanceled()) {
                    continue;
                }
                call.cancel();
            }
        }
        pendingTasks.clear();
        totalCount = 0;
        finishedCount = 0;
        listener = null;
        cancelled = true;
    }

    public void download(Map<String, String> urls) {
        if (cancelled) {
            return;
        }
        Context context = this.contextRef.get();
        if (context == null) {
            return;
        }
        if (urls != null && urls.size() > 0) {
            for (Map.Entry<String, String> entry : urls.entrySet()) {
                String url = entry.getKey();
                String md5 = entry.getValue();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                if (isQueued(url)) {
                    continue;
                }
                File cacheFile = AppUtils.getCacheFile(context, url);
                if (cacheFile == null) {
                    continue;
                }
                if (cacheFile.exists()) { //文件存在，且md5校验失败
                    try {
                        String fileMd5 = AppUtils.fileMd5(cacheFile);
                        // If the expected MD5 is empty, the existing file is accepted; a matching
                        // MD5 also skips it. Otherwise the stale file is deleted and the URL is
                        // queued.
                        if (TextUtils.isEmpty(md5)) {
                            continue;
                        } else if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(md5)) {
                            continue;
                        } else {
                            cacheFile.delete();
                        }
                    } catch (Exception e) {
                        // If hashing throws, the file is left in place and the URL is still queued
                        // below.
                        e.printStackTrace();
                    }
                }
                pendingTasks.add(new DownloadTask(cacheFile, url, md5));
            }
            // Starting from an empty queue, 7 URLs of which 3 are valid cached files give
            // totalCount 4.
            totalCount = pendingTasks.size();
            // Nothing to fetch counts as finished, so the listener gets onComplete without
            // onStart.
            if (totalCount <= 0) {
                notifyAllFinished();
                return;
            }
            if (null != listener && !cancelled) {
                listener.onStart();
            }
            startDownloads();
        }
    }

    private void startDownloads() {
        // Starts min(totalCount, 5) tasks; with 12 queued, 5 start now and the other 7 start as
        // earlier ones finish.
        for (int i = 0; i < totalCount && i < MAX_CONCURRENT; i++) {
            Log.d(TAG, "index : " + i);
            startNext();
        }
    }

    /**
     * Reached both from download() and from completion callbacks; a null poll means the queue has
     * drained.
     */
    private synchronized void startNext() {
        if (cancelled) {
            return;
        }
        DownloadTask task = pendingTasks.poll();
        if (task == null) {
            return;
        }
        Log.d(TAG, "start download, url = " + task.url);
        downloadWithRetry(task, MAX_RETRIES);
    }

    /**
     * retries counts attempts left, so MAX_RETRIES gives at most 3 requests per url. After the
     * last failure the task is logged and the next queued task starts; finishedCount does not
     * advance for it, so a batch with a failed url never reports onComplete.
     */
    private void downloadWithRetry(final DownloadTask task, final int retries) {
        if (cancelled) {
            return;
        }
        if (retries <= 0) {
            logRetryFailure(task);
            startNext();
            return;
        }
        // The anonymous handler's onFailure first runs DownloadHandler's, which reports to the
        // listener, then retries with one attempt fewer. The listener therefore sees onError for
        // every failed attempt, not only the last.
        Call call = ApiClient.getInstance().requestUrl(task.url.trim(), new CourseDownloadManager.DownloadHandler(task.file, task.md5, task.url.trim()) {
            @Override
            public void onFailure(int code, Throwable throwable) {
                super.onFailure(code, throwable);
                Log.e(TAG, "Download failed, remaining retries: " + (retries - 1));
                downloadWithRetry(task, retries - 1);
            }
        });
        if (call != null) {
            activeCalls.add(call);
        }
    }

    private void logRetryFailure(DownloadTask task) {
        Log.e(TAG, "Download failed after retries, url = " + task.url);
    }

    /**
     * Per-file callback, run on the main thread via ResponseHandler, that updates the manager's
     * shared counters.
     */
    class DownloadHandler extends FileResponseHandler {
        private String url;

        public DownloadHandler(File file, String md5, String url) {
            super(file, md5);
            this.url = url;
        }

        @Override
        public void onFailure(int code, Throwable throwable) {
            // Failures arriving after cancelAll are dropped.
            if (cancelled) {
                return;
            }
            if (listener != null) {
                listener.onError(throwable.getMessage());
            }
            Log.d(TAG, " download failed, url = " + url + " , reason = " + throwable.getMessage());
        }

        @Override
        public void onSuccess(File data) {
            // Runs even after cancellation, but notifyAllFinished and startNext both check the
            // cancelled flag.
            markFinished();
            Log.d(TAG, " download success, url = " + url);
        }

        /**
         * With totalCount 4, each of the first three successes starts the next queued file and the
         * fourth calls notifyAllFinished.
         */
        private synchronized void markFinished() {
            finishedCount++;
            Log.d(TAG, " download success, mFinishedCount " + finishedCount + "  mCount " + totalCount);
            if (finishedCount == totalCount) {
                notifyAllFinished();
            } else {
                startNext();
            }
        }

        @Override
        public void onProgress(float progress) {
            if (null != listener && !cancelled) {
                // A one-file batch passes the byte-level fraction through. Larger batches report
                // whole files finished, for example 2 of 5 gives 0.4, so progress moves only when
                // a file succeeds.
                if (totalCount == 1) {
                    listener.onProgress(progress);
                } else {
                    listener.onProgress((float) finishedCount / totalCount);
                }
            }
        }
    }

    /**
     * Checks only tasks still waiting, not ones already started, so a URL in flight can be queued
     * again.
     */
    private boolean isQueued(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (DownloadTask task : pendingTasks) {
            if (path.equals(task.url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the counters so a following download() starts a fresh batch.
     */
    private void notifyAllFinished() {
        if (null != listener && !cancelled) {
            listener.onComplete();
        }
        totalCount = 0;
        finishedCount = 0;
    }



    /**
     * Compares free space on the data partition, in whole MB, with courseSize plus the reserve.
     * For example, courseSize 200 needs at least 300 MB free, and a size of zero or less always
     * passes.
     */
    public static boolean isMemoryAvailable(int courseSize){
        int availableMb = (int) (getAvailableBytes() / 1024 / 1024);

        boolean bigEnough = true;
        if (courseSize > 0) {
            if (availableMb < courseSize + RESERVED_SPACE_MB) {
                bigEnough = false;
            }
        }
        Log.d(TAG, "isMemorySizeAvailable = " + bigEnough + "courseSize = " + courseSize);
        return bigEnough;
    }



    /**
     * Free bytes are available blocks times block size, multiplied as longs so large partitions do
     * not overflow int.
     */
    public static long getAvailableBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Completes when every resource URL in the model has a cached file whose MD5 matches or whose
     * expected MD5 is empty. The first missing or mismatched file ends it with an IOException. It
     * runs on the subscribing thread and never emits onNext.
     */
    public static Observable<Boolean> checkResources(Context context, PlayerModel model){
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Map<String, String> urls = model.getResources();
                if(urls!=null && urls.size()>0){
                    for (Map.Entry<String,String> entry : urls.entrySet()) {
                        String url = entry.getKey();
                        String md5 = entry.getValue();

                        File cacheFile = AppUtils.getCacheFile(context, url);
                        if(cacheFile == null || !cacheFile.exists()){
                            subscriber.onError(new IOException());
                            return;
                        }
                        try {
                            String fileMd5 = AppUtils.fileMd5(cacheFile);
                            if (TextUtils.isEmpty(md5)) {

                            } else if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(md5)) {

                            } else {
                                subscriber.onError(new IOException());
                                return;
                            }
                        } catch (Exception e) {
                            // A hashing exception is only logged, and that file then counts as
                            // valid.
                            e.printStackTrace();
                        }
                    }
                    subscriber.onCompleted();
                    return;
                }

                // A null or empty resource map is treated as missing resources, not as nothing to
                // check.
                Log.d(TAG, "URLs is empty");
                subscriber.onError(new IOException());
            }
        });
    }

    /**
     * Empty default methods let callers override only the events they need.
     */
    public static class DownloadListener {
        public void onStart() {
        }

        public void onProgress(float progress) {
        }

        public void onError(String errorMsg) {
        }

        public void onComplete() {
        }
    }

    /**
     * One queued download: the target cache file, the source URL and the expected MD5, which may
     * be empty.
     */
    public static class DownloadTask {
        public File file;
        public String url;
        public String md5;

        public DownloadTask(final File file, final String url, final String md5) {
            this.file = file;
            this.url = url;
            this.md5 = md5;
        }
    }
}
