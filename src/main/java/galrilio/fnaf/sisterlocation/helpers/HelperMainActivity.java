/*
 * Wraps a MainActivity to run its title, theme list, fragment navigation, popup menu, ads and coin
 * rewards. getListFromJson parses the themes.json asset into themesModelList. sortThemesArrayList
 * orders that list, and setBundleForFragment copies it into a fragment's arguments together with
 * cross-promo links. openFragment swaps fragments into the container and records currentFragment,
 * which fragmentOnBackPressed keeps in step as entries are popped. sendConversion fills
 * analyticsParams before choosing an ad by run count, and rewardListener later sends those same
 * params whenever coins are added.
 */
package galrilio.fnaf.sisterlocation.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.inappertising.ads.Interstitial;
import com.inappertising.ads.SDKManager;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdParametersBuilder;
import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.listeners.AppwallRewardListener;
import com.evromex.sdk.ad.tracking.ModernTracker;

import galrilio.fnaf.sisterlocation.R;
import galrilio.fnaf.sisterlocation.activities.MainActivity;
import galrilio.fnaf.sisterlocation.dialogs.OpenForCoinsDialog;
import galrilio.fnaf.sisterlocation.fragments.AboutUsFragment;
import galrilio.fnaf.sisterlocation.models.CrossPromoOfferModel;
import galrilio.fnaf.sisterlocation.models.ThemeModel;
import galrilio.fnaf.sisterlocation.utils.Ads300x250;
import galrilio.fnaf.sisterlocation.utils.Constants;
import galrilio.fnaf.sisterlocation.utils.JsonParserThemeModel;
import galrilio.fnaf.sisterlocation.utils.SharedPreferencesFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperMainActivity implements Constants {

    /**
     * Owning activity; every view lookup, resource string, asset and fragment manager used here
     * comes from it.
     */
    private final MainActivity mMainActivity;

    /**
     * Looked up on the first setMyTitle call and cached, so findViewById runs once unless setTitle
     * replaces it.
     */
    private TextView title;
    private FragmentManager mFragmentManager;
    /**
     * Last fragment shown; fragmentOnBackPressed treats null here as nothing left to go back to.
     */
    private Fragment currentFragment;
    /**
     * Null until getListFromJson runs; sortThemesArrayList and setBundleForFragment both rely on
     * that call having happened first.
     */
    private List<ThemeModel> themesModelList;
    /**
     * Null until setParams builds it during sendConversion; getAnalyticsParams and rewardListener
     * pass on whatever it holds at that moment.
     */
    private HashMap<String, String> analyticsParams;


    public HelperMainActivity(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public void setMyTitle (String titleText){
        if (title == null){
            title = (TextView)mMainActivity.findViewById(R.id.myTitle);
        }
        title.setText(titleText);
    }

    public HashMap<String, String>getAnalyticsParams() {
        return analyticsParams;
    }

    /**
     * Starts a fresh list on each call, discarding earlier results. Themes the parser returns as
     * null are skipped, and a JSONException stops the loop while keeping the themes already added.
     */
    public void getListFromJson(String locale){
        themesModelList = new ArrayList<>();
        JSONObject json = null;
        try {
            json = new JSONObject(loadJSONFromAsset("themes.json"));
            JSONArray jsonArray = json.getJSONArray("themes");
            for (int i=0;i<jsonArray.length();i++){
                ThemeModel themeModel = JsonParserThemeModel.parseJSON(jsonArray.getJSONObject(i), locale);
                if (themeModel!= null){
                    themesModelList.add(themeModel);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    /**
     * The menu is anchored to the action_dots view; only the instruction item is handled (opening
     * AboutUsFragment), and any other item returns false so it is not consumed.
     */
    public void showPopup() {
        View menuItemView = getMainActivity().findViewById(R.id.action_dots);

        PopupMenu popupMenu = new PopupMenu(getMainActivity(), menuItemView);
        Menu menu = popupMenu.getMenu();

        popupMenu.getMenuInflater().inflate(R.menu.popup, menu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.instruction:
                        openFragment(new AboutUsFragment());
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Sizes the buffer from available(), fills it with a single read and decodes it as UTF-8; on
     * IOException it logs and returns null.
     */
    private String loadJSONFromAsset(String jsonName) {
        String json = null;
        try {
            InputStream is = getMainActivity().getAssets().open(jsonName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Stores copies of both lists as ArrayLists, which are Serializable, under "ThemesList" and
     * "LinksList". If getListFromJson has not run yet, no arguments are set on the fragment.
     */
    public void setBundleForFragment(Fragment fragment, List<CrossPromoOfferModel> mAppLinksList) {
        Bundle bundle = new Bundle();
        if (bundle!=null && themesModelList!=null) {
            bundle.putSerializable("ThemesList", new ArrayList<>(themesModelList));
            bundle.putSerializable("LinksList", new ArrayList<>(mAppLinksList));
            fragment.setArguments(bundle);
        }
    }

    /**
     * Fetches the support fragment manager on first use. Each call replaces whatever is in
     * R.id.container and adds a back stack entry, and commitAllowingStateLoss lets the commit go
     * ahead even after the activity has saved its state.
     */
    public void openFragment(Fragment fragment){
        if (mFragmentManager == null){
            mFragmentManager = mMainActivity.getSupportFragmentManager();
        }

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // This entry is what fragmentOnBackPressed pops to undo the replacement.
        ft.addToBackStack(null);
        ft.replace(R.id.container,fragment);
        ft.commitAllowingStateLoss();
        currentFragment = fragment;
    }
    /**
     * Returns true only when the back stack is empty and no current fragment is recorded.
     * mFragmentManager must already be set, by openFragment or setFragmentManager.
     */
    public boolean fragmentOnBackPressed(){
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            // Popped at once, so the count below no longer holds the popped entry.
            mFragmentManager.popBackStackImmediate();
            int count = mFragmentManager.getBackStackEntryCount();
            // Example: popping from 3 entries leaves count 2, so currentFragment becomes
            // getFragments().get(1); at count 0 it becomes null.
            currentFragment = count > 0 ? mFragmentManager.getFragments().get(count - 1) : null;
            return false;
        }else{
            // With one entry, the first press pops it, sets currentFragment to null and returns
            // false; the second press finds both empty and returns true.
            if (currentFragment == null){
                return true;
            }
        }
        return false;
    }
    /**
     * The running count chooses the ad: even counts show Ads300x250 and odd counts show the
     * full-screen ad, while multiples of 3 also send a conversion event. Count 6 gives the 300x250
     * ad plus the event, 3 gives full screen plus the event, and 4 gives the 300x250 ad alone.
     */
    public void sendConversion() {
        // Runs first so analyticsParams is filled before rewardListener can send it.
        setParams();
        int countRunning = SDKManager.getCountRunning(getMainActivity());
        if (countRunning % 2 == 0) {
            Ads300x250.from(getMainActivity());
        } else {
            showFullScreen();
        }
        if (countRunning % 3 == 0) {
            ModernTracker.getInstance(getMainActivity().getApplicationContext()).sendEvent(
                    ModernTracker.TrackEvent.CONVERSION,
                    AdParametersBuilder.createTypicalBuilder(getMainActivity()).build().toMap());
        }
    }

    private void setParams() {
        analyticsParams = new HashMap<>();
        analyticsParams.put("aff", getMainActivity().getResources().getString(R.string.aff_id));
        analyticsParams.put("pub", getMainActivity().getResources().getString(R.string.user_id));
        analyticsParams.put("app", getMainActivity().getResources().getString(R.string.app_key));
        analyticsParams.put("market", getMainActivity().getResources().getString(R.string.market));
        analyticsParams.put("created_date", getMainActivity().getResources().getString(R.string.created_date));
    }

    /**
     * Builds the full-screen ad parameters from string resources, using the fixed placement key
     * "ir_game".
     */
    private static AdParameters getFSParams(Context context)  {
        AdParametersBuilder params = new AdParametersBuilder()
                .setAppKey(context.getString(R.string.app_key))
                .setAffId(context.getString(R.string.aff_id))
                .setPlacementKey("ir_game")
                .setPublisherId(context.getString(R.string.user_id))
                .setMarket(context.getString(R.string.market));

        return params.build();
    }

    /**
     * Creates the interstitial only while Interstitial.a_4 is null, then installs a listener and
     * preloads. The ad is shown as soon as it is ready and destroyed on dismiss, and each call
     * replaces the previous listener.
     */
    public void showFullScreen(){
         if (Interstitial.a_4 == null) {

             SDKManager.createInterstitialAd(getMainActivity(), getFSParams(getMainActivity()));
         }

         SDKManager.setInterstitialListener(new Interstitial.InterstitialListener() {
             @Override
             public void onOptLoadFailed(Interstitial.ErrorCode errorCode) {}
             @Override
             public void onAdReady(Ad ad) {
                 SDKManager.showInterstitialAd();
             }
             @Override
             public void onAdReadyFailed(Interstitial.ErrorCode errorCode) {}
             @Override
             public void onAdShow(Ad ad) {}
             @Override
             public void onAdClick(Ad ad) {}
             @Override
             public void onDismiss(Ad ad) {
                 SDKManager.destroyInterstitialAd();
             }
         });
         SDKManager.preloadInterstitialAd();

     }

    public List<ThemeModel> getThemesModelList() {
        return themesModelList;
    }

    public MainActivity getMainActivity() {
        return mMainActivity;
    }

    public AppwallRewardListener rewardListener = new AppwallRewardListener() {
        @Override
        public void onInstallOffer(final int payout) {
            // Posted to the UI thread because the work shows a Toast and updates dialog and
            // activity views.
            mMainActivity.runOnUiThread(new Runnable() {
                @SuppressLint("StringFormatMatches")
                @Override
                public void run() {
                    // analyticsParams is still null here if sendConversion has not run.
                    ModernTracker.getInstance(getMainActivity()).sendEvent(GETTING_COINS,analyticsParams);
                    Toast.makeText(getMainActivity(), String.format(getMainActivity().getResources().getString(R.string.added_coins),payout), Toast.LENGTH_SHORT).show();
                    // Read-modify-write of the stored total: 40 stored plus a payout of 10 gives
                    // 50. The open dialog's text and the activity's coin display are then
                    // refreshed from it.
                    SharedPreferencesFile.setCoinsCount(SharedPreferencesFile.getCoinsCount()+payout);
                    if (OpenForCoinsDialog.isOpened){
                        OpenForCoinsDialog.setDialogText();
                    }
                    getMainActivity().setCoinsCount();
                }
            });
        }

    };

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public void setFragmentManager(FragmentManager mFragmentManager) {
        this.mFragmentManager = mFragmentManager;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }
    /**
     * Sorts in place in ascending theme number; themesModelList must already be built by
     * getListFromJson.
     */
    public void sortThemesArrayList(){
        Collections.sort(themesModelList, ThemeModel.COMPARE_BY_NUMBER);
    }
}
