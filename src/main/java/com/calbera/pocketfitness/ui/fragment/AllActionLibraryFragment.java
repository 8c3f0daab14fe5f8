/*
 * Shows one group of actions from the host activity as a vertical list in which tapping a row
 * inserts a video row right below it. The video row lists the action's numbered tips, downloads
 * the action video, and plays it on a loop once the download completes. The fields expanded,
 * expandedPosition, videoView and downloader are shared by the click listener, the adapter and
 * stopPlayback. A second tap, or any drag of the list, collapses the video row again through
 * stopPlayback. While a video row is open, every row below it sits one adapter position after its
 * index in actionList.
 */
package com.calbera.pocketfitness.ui.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.CourseDownloadManager;
import com.calbera.pocketfitness.model.AllActionModel;
import com.calbera.pocketfitness.ui.activity.ActionLibraryActivity;
import com.calbera.pocketfitness.utils.AppUtils;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.GradeDialogManager;
import com.calbera.pocketfitness.widget.TextureVideoView;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllActionLibraryFragment extends FitBaseFragment {
    /**
     * Argument key holding which of the host activity's lists to show; loadData reads it once.
     */
    private static final String DATA_INDEX_KEY = "DATA_INDEX";

    private RecyclerView recyclerView;
    private View loadFailedView;
    private LayoutInflater inflater;

    /**
     * Stays -1 until loadData reads the argument.
     */
    private int dataIndex = -1;
    /**
     * While true, getItemCount reports one extra row and the video row sits at expandedPosition +
     * 1.
     */
    private boolean expanded;
    /**
     * List index of the expanded action, which is also its adapter position because only rows
     * below the video row are shifted.
     */
    private int expandedPosition;

    private List<AllActionModel.ActionModel> actionList;
    private ActionAdapter adapter;

    /**
     * Player of the bound video row; playVideo sets it and stopPlayback clears it.
     */
    private TextureVideoView videoView;
    /**
     * The one live video download; it is cancelled before a new one starts and when the row
     * collapses.
     */
    private CourseDownloadManager downloader;


    /**
     * Keeps the index in the arguments bundle, which the framework restores when the fragment is
     * re-created.
     */
    public static AllActionLibraryFragment newInstance(int index) {
        AllActionLibraryFragment fragment = new AllActionLibraryFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(DATA_INDEX_KEY, index);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_all_lesson, container, false);
        loadFailedView = v.findViewById(R.id.load_failed);
        recyclerView = v.findViewById(R.id.all_lesson_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i("jdoe", "newState" + newState);
                // A drag by the user collapses the open video row and stops playback.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    stopPlayback();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // loadData runs last because it needs recyclerView and loadFailedView, and the adapter it
        // creates uses this inflater.
        this.inflater = LayoutInflater.from(getActivity());

        loadData();
        return v;
    }

    /**
     * Collapses the open video row: rebinding the expanded row shows its bottom line again, and
     * the row after it is removed. expanded is cleared in this same call, before the next layout
     * pass, so getItemCount returns the smaller count that matches the removal.
     */
    private void stopPlayback() {
        if (expanded) {
            adapter.notifyItemChanged(expandedPosition);
            adapter.notifyItemRemoved(expandedPosition+1);
            if(downloader != null) {
                downloader.cancelAll();
            }

            // Cleared so that a download finishing later sees a null view in onComplete and does
            // not start playback. It is still null when the video row was never bound.
            if (videoView != null) {
                videoView.setVisibility(View.GONE);
                videoView.stopPlayback();
                videoView = null;
            }
            expanded = false;
        }
    }

    /**
     * Tapping any row while a video is open only collapses it, so opening another action takes a
     * second tap. For example, tapping the action at index 3 binds the video at position 4, and
     * after 100 ms the list scrolls there, once the insertion has had time to be laid out.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (expanded) {
                stopPlayback();
            } else {
                UmengStatistics.getInstance().logEvent("STAT_LIBRARY_ACTION_CLICK");
                AllActionModel.ActionModel actionModel = (AllActionModel.ActionModel) v.getTag();
                expanded = true;
                // listPosition is the list index recorded for this model when its row was last
                // bound; with nothing expanded it is also the row's adapter position.
                expandedPosition = actionModel.listPosition;
                adapter.notifyItemChanged(expandedPosition);
                adapter.notifyItemInserted(expandedPosition + 1);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(expandedPosition + 1);
                    }
                }, 100);
                GradeDialogManager.getInstance().checkGradeTrigger(getActivity(), 5);
            }
        }
    };



    /**
     * Maps adapter positions onto actionList, taking into account the one extra video row while
     * expanded.
     */
    private class ActionAdapter extends RecyclerView.Adapter {
        private static final int TYPE_LINE = 0;
        private static final int TYPE_VIDEO = 1;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        /**
         * Both row types use the same ViewHolder class and differ only in their layout.
         */
        public ViewHolder inflateHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder;
            View view;
            if (viewType == TYPE_LINE) {
                view = inflater.inflate(R.layout.list_item_action_library_line, parent, false);
                viewHolder = new ViewHolder(getActivity(), view);
            } else {
                view = inflater.inflate(R.layout.list_item_action_library_video, parent, false);
                viewHolder = new ViewHolder(getActivity(), view);
            }
            return viewHolder;
        }

        /**
         * For example, with the action at index 2 expanded, position 3 is the video row and
         * position 4 binds actionList[3]. The expanded row itself hides its bottom line, so that
         * no divider is drawn between it and its video.
         */
        public void bindHolder(ViewHolder holder, int listPosition) {
            final int itemType = getItemViewType(listPosition);
            switch (itemType) {
                case TYPE_LINE:
                    // rows below the video row sit one position after their list index
                    final int index = expanded && listPosition > expandedPosition ? listPosition - 1 : listPosition;
                    AllActionModel.ActionModel action = actionList.get(index);
                    action.listPosition = index;
                    final boolean needLine = !(expanded && expandedPosition == listPosition);
                    holder.setScaleType(R.id.action_library_image, ImageView.ScaleType.CENTER_CROP)
                            .loadImage(R.id.action_library_image, action.image, R.drawable.ic_calbera_place_holder)
                            .setText(R.id.action_library_text, action.actionTitle)
                            .setVisible(R.id.action_library_bottom_line, needLine)
                            .setTag(R.id.action_library_layout, action)
                            .setOnClickListener(R.id.action_library_layout, itemClickListener);
                    break;
                case TYPE_VIDEO:
                    // The video row is at expandedPosition + 1, and expandedPosition is an
                    // unshifted list index, so subtracting 1 gives the expanded action.
                    final AllActionModel.ActionModel actionModel = actionList.get(listPosition - 1);
                    StringBuilder contentBuilder = new StringBuilder();
                    // Numbers each trimmed tip from 1, so tips "a" and "b" give "1、a\n2、b" once
                    // the last line break is removed.
                    for (int i = 0; i < actionModel.tips.size(); i++) {
                        contentBuilder.append((i + 1) + "、" + actionModel.tips.get(i).trim() + "\n");
                    }
                    // drop the trailing line break
                    if (contentBuilder.length() > 0) {
                        contentBuilder.deleteCharAt(contentBuilder.length() - 1);
                    }
                    holder.setText(R.id.action_library_video_content, contentBuilder.toString());

                    // Sizes the player to the full screen width.
                    DisplayUtils.setFullWidthAspect(getActivity(), holder.getView(R.id.action_library_video_videoview));

                    playVideo(actionModel, holder);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return actionList.size() + (expanded ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // the video row sits right below the expanded action
            if (expanded && expandedPosition + 1 == position) {
                return TYPE_VIDEO;
            }
            return TYPE_LINE;
        }
    }

    /**
     * Leaves adapter null when the argument is missing or the list is empty; stopPlayback only
     * uses the adapter after a row click, which needs an adapter. The host must be an
     * ActionLibraryActivity for the cast to work.
     */
    private void loadData() {
        Bundle arguments = getArguments();
        if (!arguments.containsKey(DATA_INDEX_KEY)) {
            return;
        }
        dataIndex = arguments.getInt(DATA_INDEX_KEY);

        actionList = ((ActionLibraryActivity) getActivity()).getActionList(dataIndex);

        if (actionList == null || actionList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            loadFailedView.setVisibility(View.VISIBLE);
            return;
        }

        adapter = new ActionAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Scrolls the list when the bottom of targetView falls below the visible area, which is the
     * screen height minus the navigation bar height. The top value is taken from the on-screen
     * location, replacing getTop. For example, with displayHeight 1800, top 1500 and height 500,
     * toHeight is 300, which is less than 500, so the list scrolls by 200.
     */
    private class ActionScrollRunnable implements Runnable {
        private View targetView;

        public ActionScrollRunnable(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void run() {
            int top = targetView.getTop();
            int[] position = new int[2];
            targetView.getLocationOnScreen(position);
            top = position[1];
            final int displayHeight = DisplayUtils.getScreenHeight(getActivity()) - DisplayUtils.navigationBarHeight;
            int actionHeight = targetView.getHeight();

            Log.i("jdoe", "view.GetTop() : " + top);
            Log.i("jdoe", "displayHeight : " + displayHeight);
            Log.i("jdoe", "actionHeight : " + actionHeight);
            final int toHeight = displayHeight - top;
            Log.i("jdoe", "toHeight < actionHeight : " + (toHeight < actionHeight));
            if (toHeight < actionHeight) {
                int scrollValue = Math.abs(actionHeight - toHeight);
                recyclerView.stopScroll();
                recyclerView.smoothScrollBy(0, scrollValue);
                Log.i("jdoe", "smoothScrollBy :  " + scrollValue);
            }
            Log.i("jdoe", "===============");
        }
    }

    /**
     * Cancels any earlier download, so that only the newest bound action can start playing. It
     * then shows the cover image, loading the cached video file into it when that file already
     * exists, and starts a download of the action video.
     */
    private synchronized void playVideo(final AllActionModel.ActionModel actionModel, final ViewHolder holder) {
        if (downloader != null) {
            downloader.cancelAll();
        }

        holder.setVisible(R.id.action_library_video_progress, false);

        videoView = holder.getView(R.id.action_library_video_videoview);
        // Returning true marks every playback error as handled.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
        ImageView playImg = holder.getView(R.id.action_library_video_image);
        playImg.setVisibility(View.VISIBLE);
        final File cacheFile = AppUtils.getCacheFile(getActivity(), actionModel.actionVideoUri);
        if (cacheFile != null && cacheFile.exists()) {
            Glide.with(getActivity()).load(cacheFile).into(playImg);
        }
        videoView.setVisibility(View.VISIBLE);

        downloader = CourseDownloadManager.create(getActivity(), new CourseDownloadManager.DownloadListener() {

            @Override
            public void onComplete() {
                File file = AppUtils.getCacheFile(getActivity(), actionModel.actionVideoUri);
                if (resumed && videoView != null && file != null && file.exists()) {
                    videoView.setVideoURI(Uri.parse(file.getAbsolutePath()));
                    Log.i("jdoe", "exerciseVideo :" + file.getAbsolutePath());
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        // Loops the clip, then hides the progress bar and the cover image.
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.setLooping(true);
                            videoView.start();
                            Log.i("jdoe", "onPrepared start");
                            holder.setVisible(R.id.action_library_video_progress, false);
                            holder.setVisible(R.id.action_library_video_image, false);
                        }
                    });
                    videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        // The first rendered frame also hides the cover; any other info event
                        // returns false and is not consumed.
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                Log.i("jdoe", "setOnInfoListener onInfo");
                                holder.setVisible(R.id.action_library_video_progress, false);
                                holder.setVisible(R.id.action_library_video_image, false);
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);
                holder.setVisible(R.id.action_library_video_progress, true).setProgress(R.id.action_library_video_progress, (int) progress);
            }
        });
        // download the action video
        final Map<String, String> actionVideoMap = new HashMap<>();
        // One entry, mapping the video URI to its expected MD5.
        actionVideoMap.put(actionModel.actionVideoUri, actionModel.videoMd5);
        Log.i("jdoe", "download action : " + actionModel.actionVideoUri);
        downloader.download(actionVideoMap);
    }

    @Override
    public String getPageName() {
        return "AllActionLibraryFragment";
    }
}
