/*
 * Holds notifications in FIFO order and shows them one at a time on the UI thread. Each show
 * chains to the next through its hidden callback.
 */
package com.cybeto.gamewall;

import android.app.Activity;

import java.util.LinkedList;

/**
 * Shows reward notifications one after another. While stopped, only notifications marked
 * queueOnStoppedQueue are kept for the next start; the queue stops again once it is empty.
 */
public class RewardQueue {

	private final LinkedList<NotifyReward> mQueue = new LinkedList<NotifyReward>();
	private boolean mProcessing;

	public synchronized void addMessage(NotifyReward notification) {
		if (mProcessing || notification.queueOnStoppedQueue) {
			mQueue.add(notification);
		}
	}

	/**
	 * Does nothing while a notification is showing.
	 */
	public void startProcessing(Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!mProcessing) {
					showNext();
				}
			}
		});
	}

	private synchronized void showNext() {
		NotifyReward next = mQueue.poll();
		// mProcessing stays true while a notification is on screen and turns false when the poll
		// finds the queue empty. After that, addMessage keeps a notification only if
		// queueOnStoppedQueue is set, until startProcessing runs again.
		mProcessing = next != null;
		if (next != null) {
			next.show(new Runnable() {
				@Override
				public void run() {
					showNext();
				}
			});
		}
	}
}
