/*
 * Shows an offer wall of apps and handles taps on its offers. onCreate checks connectivity:
 * offline shows a retry panel, online starts loadOpts, which builds the ad options locally and
 * passes them to onCompletedOpts. That method starts a LoadAdTask, whose result parseApps merges
 * into appwallItemList and binds to the list. On failure the task moves through the remaining
 * networks or starts another round. Tapping a row opens a dialog, and its button calls click,
 * which records the payout and then opens the store link or waits on a redirect. appwallItemList,
 * nextAd, countNetwork and loadTask are shared between these steps, and an install report closes
 * the wall.
 */
package com.evromex.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evromex.sdk.R;
import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdHelper;
import com.evromex.sdk.ad.AdManager;
import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.mediation.AdAdapter;
import com.evromex.sdk.adapters.RecyclerAdapter;
import com.evromex.sdk.listeners.AppwallListener;
import com.evromex.sdk.listeners.AppwallRewardListener;
import com.evromex.sdk.models.AppwallItem;
import com.evromex.sdk.receivers.AppInstallReceiver;
import com.evromex.sdk.ui.views.BoxLoaderView;
import com.evromex.sdk.utils.AnalyticsUtils;
import com.evromex.sdk.utils.AppwallAnalyticsHelper;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.Executor;
import com.evromex.sdk.utils.ImageUtils;
import com.evromex.sdk.utils.InternetUtils;
import com.evromex.sdk.utils.OfferWallUtils;
import com.evromex.sdk.utils.PixelLoader;
import com.evromex.sdk.utils.RedirectURL;
import com.evromex.sdk.utils.SharedPreferencesFile;
import com.evromex.sdk.utils.ThreadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AppwallActivity extends AppCompatActivity implements AppwallListener, AppwallRewardListener {
	/**
	 * Everything the wall shows. Null entries are added by onLoadMore and by the first parseApps
	 * call, and they count toward the size check in LoadAdTask.onFailed.
	 */
	private List<AppwallItem> appwallItemList = new ArrayList<>();
	/**
	 * Items from the latest response only, before they are merged into appwallItemList.
	 */
	private List<AppwallItem> appwallParsedList;
	/**
	 * Networks left to try this round: the ads from nextAd's position to the end of the options
	 * list. With one ad at index 0 this is 1.
	 */
	private int countNetwork;
	private Toolbar toolbar;
	private RecyclerAdapter adapter;
	/**
	 * Makes parseApps add its leading placeholder rows only for the first response.
	 */
	private boolean isFirstTime = true;
	private AdAdapter adAdapter;
	/**
	 * Ad whose network the running LoadAdTask serves; parsing, impressions and adAdapter.onFail
	 * all use it.
	 */
	private Ad nextAd;
	/**
	 * While true, a round that runs out of networks with fewer than three entries starts another
	 * round through onLoadMore.
	 */
	private boolean isInfinite = true;
	private RecyclerView recyclerView;
	private boolean isNeedBigOffer = false;
	private AlertDialog dialog;
	/**
	 * Multiplier on each item's payout; coins are round(payout × factor × 100).
	 */
	private double incentFactor = 1.0;
	/**
	 * Starts true and is not reassigned in this class, so the install observer is always added in
	 * onCreate.
	 */
	private boolean isIncent = true;
	private View buttonInternetConnection;
	private TextView lineInternetConnection;
	private LinearLayout notInternetConnectionLayout;
	private boolean orientationLand = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appwall);
		Log.d(getClass().getSimpleName(), "onCreate");

		setTitle(getResources().getString(R.string.evromex_title_bar));


		toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);


		// Set up before showMarket reads and writes the stored package list.
		SharedPreferencesFile.initSharedPreferences(this);

		// The view fields must be bound before the connectivity branches below use them.
		initViews();

		// Paired with deleteObserver in onInstallOffer, which also finishes this activity, or else
		// in onDestroy.
		if (isIncent)
			AppInstallReceiver.addObserver(this);


		// Offline: the status line is hidden and the retry panel gets an orange button; nothing
		// loads until that button is tapped.
		if (!InternetUtils.isOnline(this)) {
			lineInternetConnection.setVisibility(View.GONE);
			notInternetConnectionLayout.setVisibility(View.VISIBLE);

			GradientDrawable shape = new GradientDrawable();
			shape.setColor(Color.parseColor("#f39c12"));
			buttonInternetConnection.setBackgroundDrawable(shape);

		} else if (!InternetUtils.isOnline(AppwallActivity.this)) {
			findViewById(R.id.not_internet_connection_layout).setVisibility(View.GONE);
		} else {
			// Online: the spinner shows and the first round starts right away.
			findViewById(R.id.loading_data).setVisibility(View.VISIBLE);
			loadOpts();
		}

	}

	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view_appwall);

		notInternetConnectionLayout = (LinearLayout) findViewById(R.id.not_internet_connection_layout);

		lineInternetConnection = (TextView) findViewById(R.id.line_internet_connection);

		buttonInternetConnection = (Button) findViewById(R.id.button_internet_connection);
		// While still offline the button opens system settings; once online it hides the panel and
		// starts loading.
		buttonInternetConnection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent;
				if (!InternetUtils.isOnline(AppwallActivity.this)) {
					myIntent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(myIntent);
				} else {
					notInternetConnectionLayout.setVisibility(View.GONE);
					findViewById(R.id.loading_data).setVisibility(View.VISIBLE);
					loadOpts();
				}
			}
		});
	}

	/**
	 * Builds the options locally instead of fetching them: a round-robin list that holds only the
	 * ad from AdHelper.getAd, so each round has one network. A JSONException raised while building
	 * them is only logged and no round starts.
	 */
	private void loadOpts() {
		try {

			Ad ad = AdHelper.getAd();
			List<Ad> adList = new ArrayList<>();
			adList.add(ad);

			AdOptions adOptions = new AdOptions(AdOptions.ShowLogic.RR, 120, 10, adList, 0, false, false, AdOptions.PreloadState.FOREGROUND, false, 0, 0.0);


			onCompletedOpts(adOptions);


		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each call creates a new AdAdapter and picks the next ad from it. If nextAd is not in the
	 * list, indexOf gives -1 and countNetwork becomes size + 1. A task starts only when none is
	 * running, so a call during a pending load just replaces adAdapter and nextAd.
	 */
	public void onCompletedOpts(AdOptions result) {
		Log.d(getClass().getSimpleName(), "onCompleted");
		adAdapter = AdAdapter.newInstance(result, AppwallAnalyticsHelper.get().fetchAdParameters(getApplicationContext(), "or_game", isIncent), this.getApplicationContext(), "crosspormo");
		nextAd = adAdapter.getNext();
		int index = result.getAds().indexOf(nextAd);
		countNetwork = result.getAds().size() - index;
		D.d(getClass().getName(), "onCompleted() " + nextAd);
		if (loadTask == null) {
			loadTask = new LoadAdTask();
			Executor.getInstance().execute(loadTask);
		}
	}

	@Override
	public void onLoadMore() {
		// Adds a null row, then starts a new round through loadOpts; LoadAdTask.onFailed calls it
		// when a round ends with too few entries.
		D.d(getClass().getSimpleName(), "onLoadMore");
		appwallItemList.add(null);
		loadOpts();
	}

	/**
	 * Fires every tracking pixel of each item; parseApps calls it for each batch, and an empty
	 * batch fires nothing.
	 */
	public static void trackPixels(List<AppwallItem> appwallItems, Context mContext) {
		for (AppwallItem item : appwallItems) {
			PixelLoader.loadPixels(item.getTrackingPixels(), mContext);
		}
	}


	/**
	 * Holds the result of OfferWallUtils.getAppWallList; parseApps reads only its items.
	 */
	public static class JsonHolder {
		private String title = "";
		private List<AppwallItem> appwallItems;


		public String getTitle() {
			return title;
		}

		public void setTitle(final String title) {
			this.title = title;
		}

		public List<AppwallItem> getAppwallItems() {
			return appwallItems;
		}

		public void setAppwallItems(List<AppwallItem> appwallItems) {
			this.appwallItems = appwallItems;
		}
	}

	/**
	 * Non-null while a round is loading; both task callbacks clear it so that the next round can
	 * start a task.
	 */
	private LoadAdTask loadTask;


	private class LoadAdTask extends ThreadTask<String> {

		@Override
		protected String doInBackground() throws Exception {


			// Requests the cross-promo response with parameters for the or_game placement and the
			// incent flag.
			return AdManager.get(AppwallActivity.this.getApplicationContext()).loadCrossPromoSync(AppwallAnalyticsHelper.get().fetchAdParameters(getApplicationContext(), "or_game", isIncent));
		}

		@Override
		protected void onFailed(Throwable exception) {
			D.printStackTrace(getClass().getName(), exception);
			// Cleared before the branches below, so the onLoadMore path through onCompletedOpts
			// can start a fresh task.
			loadTask = null;
			if (nextAd != null) {
				adAdapter.onFail(nextAd);
			}
			// Each failure uses up one network. The next ad is tried while the count stays
			// positive. After that, fewer than three entries (nulls included) trigger another load
			// round; otherwise the no-apps text shows. From an empty list, each failed round adds
			// one null, so the retries stop after three rounds.
			countNetwork--;
			if (countNetwork > 0) {
				nextAd = adAdapter.getNext();
				loadTask = new LoadAdTask();
				Executor.getInstance().execute(loadTask);
			} else if (appwallItemList.size() < 3 && isInfinite) {
				onLoadMore();
			} else {
				// Final state: the spinner and retry panel are hidden and the status line shows
				// the no-apps text.
				findViewById(R.id.line_internet_connection).setVisibility(View.VISIBLE);
				findViewById(R.id.loading_data).setVisibility(View.GONE);
				findViewById(R.id.not_internet_connection_layout).setVisibility(View.GONE);
				((TextView) findViewById(R.id.line_internet_connection)).setText(getString(R.string.evromex_title_no_apps));
			}

		}

		@Override
		protected void onCompleted(String result) {
			D.d(getClass().getName(), "json crosspormo result -> " + result);
			// Cleared before parsing, so a later round can start its own task.
			loadTask = null;
			parseApps(result);
		}
	}

	protected void parseApps(final String response) {
		D.d(getClass().getName(), "parseApps");

		// On the first response only, a null row goes in for a big offer and one more when a share
		// result text is stored.
		if (isFirstTime) {
			if (isNeedBigOffer) {
				appwallItemList.add(null);
			}
			try {
				SharedPreferences prefs = this.getSharedPreferences("APPWALL_PREFS", Context.MODE_PRIVATE);
				String description = prefs.getString("share_result_text", "");
				if (!TextUtils.isEmpty(description)) {

					appwallItemList.add(null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			isFirstTime = false;
		}
		// Without extras the factor keeps its last value, 1.0 at first.
		if (getIntent().getExtras() != null) {
			incentFactor = getIntent().getDoubleExtra("COINS_FACTOR", 1.0);
		}


		JsonHolder holder = OfferWallUtils.getAppWallList(response, nextAd, this.getApplicationContext(), isIncent, incentFactor);

		appwallParsedList = holder.getAppwallItems();

		// An impression is sent only when the batch has items, while pixels below run for any
		// batch.
		if (appwallParsedList.size() > 0) {
			AnalyticsUtils.sendImpression(AppwallAnalyticsHelper.get().constructParamsAppWall(this.getApplicationContext(), nextAd, isIncent), this);

		}
		trackPixels(appwallParsedList, this.getApplicationContext());

		D.d(getClass().getName(), "parseApps - list size = " + appwallParsedList.size());


		// Items are merged by AppwallItem.equals, so repeats from later rounds are skipped and
		// existing entries, nulls included, keep their order.
		for (AppwallItem item : appwallParsedList)
			if (!appwallItemList.contains(item))
				appwallItemList.add(item);

		if (appwallItemList != null && appwallItemList.size() > 0) {
			// A new adapter is built over the shared list on each response, so the view always
			// shows every merged item.
			adapter = new RecyclerAdapter(appwallItemList, new OnListFragmentInteractionListener() {
				@Override
				public void onListFragmentInteraction(AppwallItem item) {
					showOfferDialog(item, incentFactor);
				}
			}, incentFactor);


			Log.d(getClass().getSimpleName(), "orientationLand " + orientationLand);

			// Orientation is read again here because the layout manager is set on each bind: two
			// grid columns in landscape and a single list in portrait.
			orientationLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

			if (!orientationLand)
				recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
			else {
				int mColumnCount = 2;

				recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), mColumnCount));
			}
			recyclerView.setAdapter(adapter);
			findViewById(R.id.loading_data).setVisibility(View.GONE);
			notInternetConnectionLayout.setVisibility(View.GONE);

		} else {
			// Reached only while the list is still empty, so the no-apps text replaces the
			// spinner.
			D.d(getClass().getSimpleName(), "parseApps !isInfinite && appwallItemList.size() == 0  && countNetwork <= 0");
			findViewById(R.id.loading_data).setVisibility(View.GONE);
			findViewById(R.id.not_internet_connection_layout).setVisibility(View.GONE);
			findViewById(R.id.line_internet_connection).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.line_internet_connection)).setText(getString(R.string.evromex_title_no_apps));
		}
	}

	private void showOfferDialog(AppwallItem item, double incentFactor) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogView = factory.inflate(R.layout.appwall_dialog, null);

		TextView title = (TextView) dialogView.findViewById(R.id.appwall_item_title);
		TextView description = (TextView) dialogView.findViewById(R.id.appwall_task_description);
		TextView coins = (TextView) dialogView.findViewById(R.id.appwall_coins_count);
		ImageView appIcon = (ImageView) dialogView.findViewById(R.id.appwall_item_icon);
		View btn = dialogView.findViewById(R.id.button);


		title.setText(item.getTitle());
		description.setText(item.getTaskDescription());
		// Example: payout 0.25 with factor 2.0 shows round(0.25 × 2.0 × 100) = 50 coins.
		coins.setText(String.valueOf((int) Math.round((item.getPayout() * incentFactor * 100))));
		ImageUtils.loadImage(this, appIcon, item.getIcon());


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView)
				.setCancelable(true);

		// Kept in a field so the button and onConfigurationChanged can dismiss it.
		dialog = builder.create();

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppwallActivity.this.dialog != null) {
					AppwallActivity.this.dialog.dismiss();
					click(AppwallActivity.this.getApplicationContext(), AppwallActivity.this, item, incentFactor);
				}
			}
		});


		dialog.show();
	}


	/**
	 * Fires the click pixels and stores the coin amount, then routes by link type: store links go
	 * straight to showMarket, and any other link is followed by redirectURL.exec while
	 * showDialogLoading waits for the result.
	 */
	protected static void click(Context mContext, AppwallListener listener, AppwallItem item, double incentFactor) {
		PixelLoader.loadPixels(item.getClicks(), mContext);
		RedirectURL redirectURL = new RedirectURL();
		redirectURL.setResultUrl(item.getLink());



		// commit writes synchronously, so the payout is stored before the user leaves for the
		// store.
		mContext.getSharedPreferences(AppInstallReceiver.SP_APP_INSTALLS, Context.MODE_PRIVATE).edit().putInt(AppInstallReceiver.PAYOUT, (int) Math.round((item.getPayout() * incentFactor * 100))).commit();

		if (redirectURL.getResultUrl() != null && (redirectURL.getResultUrl().contains("https://play.google.com/") || redirectURL.getResultUrl().contains("market://"))) {

			if (listener != null) {
				listener.showMarket(item.getPackageName(), redirectURL.getResultUrl(), item.getAd());
			}
		} else {

			// With a null listener no branch acts, and only the pixels and the payout remain.
			if (listener != null) {
				redirectURL.exec(mContext, redirectURL.getResultUrl());
				listener.showDialogLoading(redirectURL, item.getPackageName(), item.getAd());

			}

		}


	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(getClass().getSimpleName(), "onConfigurationChanged " + newConfig.orientation);
		// The open offer dialog is closed, and then only the layout manager changes, so the
		// adapter and list are kept.
		if (dialog != null)
			dialog.dismiss();

		orientationLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

		if (recyclerView != null) {
			if (!orientationLand)
				recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
			else {
				int mColumnCount = 2;

				recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), mColumnCount));
			}
		}
	}

	@Override
	public void showMarket(String packageName, String link, Ad interstitialAd) {

		String packagePref = SharedPreferencesFile.getPackageNameInstallOffer();
		// Adds the package to an underscore-terminated list, so a_ becomes a_b_ after b.
		packagePref = packagePref + packageName + "_";
		SharedPreferencesFile.setPackageNameInstallOffer(packagePref);
		Map<String, String> propertyValueMap = AppwallAnalyticsHelper.get().constructParamsAppWall(this.getApplicationContext(), interstitialAd, isIncent);
		if (!TextUtils.isEmpty(packageName)) {
			propertyValueMap.put("package", packageName);
		}

		// 8 is the length of "click%3D", so the id starts right after that marker. A link without
		// the marker has no click id.
		int start = link.indexOf("click%3D");
		String clickId = start < 0 ? "" : link.substring(start + 8, link.length());
		// Cuts at the first & after the id: ...click%3Dabc&x=1 gives abc. An & at index 0 is left
		// in place.
		int index = clickId.indexOf("&");
		if (index > 0) {
			clickId = clickId.substring(0, index);
		}
		Log.d(getClass().getSimpleName(), "put clickId: " + clickId);

		SharedPreferences prefs = this.getSharedPreferences("APPWALL_PREFS", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("clickId", clickId);

		// Written synchronously before the link leaves the app.
		editor.commit();

		AnalyticsUtils.sendClick(propertyValueMap, this);

		// If no app can open the link, the exception is only logged.
		try {

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			// The flag lets the link open in a task of its own.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(browserIntent);

		} catch (Exception e) {
			D.printStackTrace(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void showDialogLoading(final RedirectURL redirectURL, final String packageName, final Ad ad) {

		View layoutLoading = View.inflate(AppwallActivity.this, R.layout.evromex_loading_offer_layout, null);
		// Non-cancelable loader that stays while redirectURL.exec resolves the link; the timer
		// checks it every 200 ms for up to 5 seconds.
		final AlertDialog alert = new AlertDialog.Builder(AppwallActivity.this, R.style.Base_Theme_AppCompat_Dialog_Alert).setView(layoutLoading).setCancelable(false).create();

		alert.show();
		final BoxLoaderView loadingAnimation = (BoxLoaderView) layoutLoading.findViewById(R.id.animation_loading);

		CountDownTimer countDownTimer = new CountDownTimer(5000, 200) {
			// Keeps the market from opening twice, since a tick and onFinish can both reach it.
			boolean showMarket = false;

			@Override
			public void onTick(long millisUntilFinished) {
				try {
					// Once the resolved URL is a store link, the market opens, the loader closes
					// and the timer stops.
					if (redirectURL.getResultUrl() != null && (redirectURL.getResultUrl().contains("https://play.google.com/") || redirectURL.getResultUrl().contains("market://"))) {

						AppwallActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!showMarket) {
									showMarket = true;
									showMarket(packageName, redirectURL.getResultUrl(), ad);
								}
								loadingAnimation.setVisibility(View.GONE);
								alert.cancel();
								cancel();
							}
						});

					}
				} catch (Exception e) {
					D.printStackTrace(getClass().getSimpleName(), e);
				}
			}


			@Override
			public void onFinish() {
				// After 5 seconds the market opens with whatever URL has resolved, store link or
				// not.
				AppwallActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (!showMarket) {
								showMarket = true;
								showMarket(packageName, redirectURL.getResultUrl(), ad);
							}
							alert.cancel();
							cancel();
						} catch (Throwable e) {
							D.printStackTrace("RecyclerAppwallActivity + onFinish", e);
						}
					}
				});
			}
		};
		countDownTimer.start();


	}


	@Override
	protected void onPause() {
		// These lifecycle hooks only log, and no state is saved, so a recreated activity loads
		// from scratch in onCreate.
		super.onPause();
		Log.d(getClass().getSimpleName(), "onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(getClass().getSimpleName(), "onStart");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(getClass().getSimpleName(), "onDestroy");
		// Left without an install: the observer added in onCreate goes now. After an install,
		// onInstallOffer has removed it already.
		try {
			AppInstallReceiver.deleteObserver(this);
		} catch (IllegalArgumentException alreadyRemoved) {
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(getClass().getSimpleName(), "onRestart");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(getClass().getSimpleName(), "onSaveInstanceState");
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(getClass().getSimpleName(), "onRestoreInstanceState - 1");
	}


	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		Log.d(getClass().getSimpleName(), "onRestoreInstanceState - 2");
	}

	@Override
	public void onInstallOffer(int payout) {
		// Stops observing installs and closes the wall once an install is reported.
		AppInstallReceiver.deleteObserver(this);
		finish();
	}


	/**
	 * Implemented inline in parseApps so that a tapped row opens its offer dialog.
	 */
	public interface OnListFragmentInteractionListener {
		void onListFragmentInteraction(AppwallItem item);
	}
}
