/*
 * Runs doInBackground on this thread and delivers the outcome on the main thread through a
 * Handler. Each run posts exactly one callback: onCompleted, onFailed or onCancel. cancel only
 * sets a flag, which is checked before the work starts and again on the main thread before the
 * result is delivered.
 */
package com.evromex.sdk.utils;

import android.os.Handler;
import android.os.Looper;

abstract public class ThreadTask<Result> extends Thread {

	/**
	 * Bound to the main Looper, so the task can be constructed on any thread and callbacks still
	 * run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * volatile so a cancel from the main thread is seen by the worker, and one from the worker by
	 * the main thread.
	 */
	private volatile boolean canceled;

	abstract protected Result doInBackground() throws Throwable;

	abstract protected void onCompleted(Result result);

	abstract protected void onFailed(Throwable error);

	protected void onCancel() {
	}

	@Override
	final public void run() {
		if (isCancelled()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onCancel();
				}
			});
		} else {
			try {
				final Result result = doInBackground();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, so a cancel made while the work was
						// running drops the result.
						if (isCancelled()) {
							onCancel();
						} else {
							onCompleted(result);
						}
					}
				});
			} catch (final Throwable t) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isCancelled()) {
							onCancel();
						} else {
							onFailed(t);
						}
					}
				});
			}
		}
	}

	final public void cancel() {
		canceled = true;
	}

	final public boolean isCancelled() {
		return canceled;
	}
}
