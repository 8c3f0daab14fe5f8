/*
 * Switches a screen among three views: content, a progress indicator and a failure view. After any
 * known state, exactly one of them is visible. Clicks on the failure view reach the listener set
 * through setRetryListener().
 */
package com.calbera.pocketfitness.utils;

import android.app.Activity;
import android.view.View;

import com.calbera.pocketfitness.R;

public class LoadStateSwitcher {

	public static final int STATE_LOADING = 1;
	public static final int STATE_FAILED = 2;
	public static final int STATE_CONTENT = 3;
	
	private View contentView;
	private View progressView;
	private View failedView;
	private View.OnClickListener retryListener;
	
	/**
	 * Looks up progress_bar and load_failed in the activity's layout, and load_failed must exist
	 * because a click listener is set on it at once. That listener reads retryListener at click
	 * time, so setRetryListener() may be called later.
	 */
	public LoadStateSwitcher(Activity activity, View contentView) {
		this.contentView = contentView;
		progressView = activity.findViewById(R.id.progress_bar);
		failedView = activity.findViewById(R.id.load_failed);
		failedView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (retryListener != null) {
					retryListener.onClick(view);
				}
			}
		});
	}
	
	/**
	 * No click forwarding is installed by this constructor, so a retry listener set on this
	 * instance is never called by it.
	 */
	public LoadStateSwitcher(View contentView, View progressView, View failedView) {
		this.contentView = contentView;
		this.progressView = progressView;
		this.failedView = failedView;
	}
	
	public void setRetryListener(View.OnClickListener listener) {
		this.retryListener = listener;
	}
	public void showState(int state) {
		switch (state) {
			case STATE_LOADING:
				contentView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				failedView.setVisibility(View.GONE);
				break;
			case STATE_FAILED:
				contentView.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				failedView.setVisibility(View.VISIBLE);
				break;
			case STATE_CONTENT:
				contentView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				failedView.setVisibility(View.GONE);
				break;
			// An unknown state value leaves all three visibilities unchanged.
			default:
				break;
		}
	}
	
	public void showContent() {
		showState(STATE_CONTENT);
	}
	
	public void showLoading() {
		showState(STATE_LOADING);
	}
	public void showFailed() {
		showState(STATE_FAILED);
	}
}
