package com.evromex.sdk.tasks;

import android.content.Context;

import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.utils.ServerCommunicationException;
import com.evromex.sdk.utils.ThreadTask;

/**
 * Background task whose result or failure is passed to an optional AdOptListener; with a null
 * listener both outcomes are dropped.
 */
public class AppwallOptTask extends ThreadTask<AdOptions> {
	private Context mContext;
	private AdParameters adParameters;
	private AdOptListener listener;
	private boolean isIncent = false;

	public AppwallOptTask(Context context, AdParameters params, AdOptListener listener, boolean isIncent) {
		mContext = context;
		adParameters = params;
		this.listener = listener;
		this.isIncent = isIncent;
	}

	@Override
	protected AdOptions doInBackground() throws Exception {
		// No options are fetched; a null result is reported to the listener as a server failure.
		return null;
	}


	@Override
	protected void onCompleted(AdOptions result) {
		if (listener != null) {
			if (result != null) {
				listener.onCompleted(result);
			} else {
				// A null result is reported as a ServerCommunicationException with code 500, so
				// the listener's onCompleted only ever receives non-null options.
				listener.onFailed(new ServerCommunicationException(500));
			}
		}
	}

	@Override
	protected void onFailed(Throwable exception) {
		if (listener != null) {
			listener.onFailed(exception);
		}
	}

	public interface AdOptListener {
		void onCompleted(AdOptions result);

		void onFailed(Throwable exception);
	}
}
