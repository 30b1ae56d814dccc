/*
 * Fetches the offer wall's options off the main thread and hands them to an AdOptListener.
 * doInBackground picks the base URL, builds the request from the ad parameters, loads it
 * synchronously and parses the JSON body into AdOptions. ThreadTask then delivers the outcome to
 * onCompleted or onFailed. A null parse result is passed on as a failure, and with no listener set
 * both outcomes are dropped.
 */
package com.evromex.sdk.tasks;

import android.content.Context;

import com.evromex.sdk.ad.AdManager;
import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdServerChooser;
import com.evromex.sdk.utils.ServerCommunicationException;
import com.evromex.sdk.utils.ThreadTask;
import com.evromex.sdk.utils.UrlBuilder;

import org.json.JSONObject;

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
		// Fetches the offer wall's options from the ad server (or AdManager.hardcodeUrl when set).
		String baseUrl = AdManager.hardcodeUrl != null ? AdManager.hardcodeUrl : "https://" + AdServerChooser.getHost() + AdServerChooser.getRoute();
		String url = UrlBuilder.buildOptRequestUrl(mContext, baseUrl, adParameters);
		// A body that is not a JSON object makes the JSONObject constructor throw, so the
		// exception leaves doInBackground instead of a result.
		return AdOptions.parse(new JSONObject(AdManager.get(mContext).loadSync(url)), "crosspormo");
	}


	@Override
	protected void onCompleted(AdOptions result) {
		if (listener != null) {
			if (result != null) {
				listener.onCompleted(result);
			} else {
				// A missing result becomes a failure with code 500, so the listener handles empty
				// and erroring responses on one path.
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

	/**
	 * Receives either the parsed options or the error that stopped them.
	 */
	public interface AdOptListener {
		void onCompleted(AdOptions result);

		void onFailed(Throwable exception);
	}
}
