/*
 * Runs the app's main screen. onCreate prepares crash reporting and preferences, wires the header
 * buttons to onClick, shows the banner and requests a JSON cross-promotion catalog. When that
 * response arrives, the parsed list goes into the themes fragment, which is then opened. The
 * currentAdapter string, set from outside through setCurrentAdapter, decides what Back does. Coins
 * are stored through SharedPreferencesFile: the coins button opens the appwall, and
 * onInstallOffer, registered in init, adds each payout and refreshes the count on screen.
 */
package galrilio.fnaf.sisterlocation.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evromex.sdk.ad.tracking.ModernTracker;
import com.inappertising.ads.views.BannerView;
import com.evromex.sdk.Evromex;
import com.evromex.sdk.listeners.AppwallRewardListener;

import galrilio.fnaf.sisterlocation.R;
import galrilio.fnaf.sisterlocation.dialogs.OpenForCoinsDialog;
import galrilio.fnaf.sisterlocation.fragments.AboutUsFragment;
import galrilio.fnaf.sisterlocation.fragments.OurAppsFragment;
import galrilio.fnaf.sisterlocation.fragments.ThemesFragment;
import galrilio.fnaf.sisterlocation.helpers.HelperMainActivity;
import galrilio.fnaf.sisterlocation.models.CrossPromoOfferModel;
import galrilio.fnaf.sisterlocation.utils.BannerUtils;
import galrilio.fnaf.sisterlocation.utils.Constants;
import galrilio.fnaf.sisterlocation.utils.CrashReportHandler;
import galrilio.fnaf.sisterlocation.utils.CreateLinkUtils;
import galrilio.fnaf.sisterlocation.utils.JsonParser;
import galrilio.fnaf.sisterlocation.utils.Native;
import galrilio.fnaf.sisterlocation.utils.SharedPreferencesFile;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements Constants, View.OnClickListener, AppwallRewardListener {

    private BannerView banner;
    private LinearLayout ourAppsButton, layoutCoins;
    private ImageView iconInfo;
    /**
     * Stays null until setCurrentAdapter is called from outside this class. onBackPressed reads
     * it.
     */
    public String currentAdapter;
    /**
     * Set to THEMES_ADAPTER in init and otherwise only changed through setLastAdapter.
     */
    public String lastAdapter;
    private HelperMainActivity helperMainActivity;
    private TextView textCoinsCount;
    private ImageView iconBack;
    private List<CrossPromoOfferModel> mAppLinksList;

    private ThemesFragment themesFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashReportHandler.attach(this);

        // Must run before init, because setCoinsCount inside init reads the stored coin count.
        SharedPreferencesFile.initSharedPreferences(this);

        // The layout has to be in place before init, which finds every header view with
        // findViewById.
        setContentView(R.layout.activity_main);

        init();
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with addRewardListener in init. Without it Evromex would keep this activity and
        // call onInstallOffer on it after it is destroyed.
        Evromex.removeRewardListener(this);
    }

    private void init() {
        helperMainActivity=new HelperMainActivity(this);

        Native.setActivity(this);
        Native.refresh();

        // This is the default locale's language code, for example "en", and it is passed to
        // getListFromJson.
        String locale = Locale.getDefault().getLanguage();

        ourAppsButton = (LinearLayout) findViewById(R.id.layout_animation);
        if (ourAppsButton != null) ourAppsButton.setOnClickListener(this);

        iconInfo = (ImageView) findViewById(R.id.icon_info);
        if (iconInfo != null) iconInfo.setOnClickListener(this);


        getHelper().getListFromJson(locale);
        lastAdapter = THEMES_ADAPTER;


        iconBack = (ImageView) findViewById(R.id.icon_back);
        if (iconBack != null) iconBack.setOnClickListener(this);


        helperMainActivity.setMyTitle(getString(R.string.desc_app));

        layoutCoins = (LinearLayout) findViewById(R.id.layout_coins);
        if (layoutCoins != null) layoutCoins.setOnClickListener(this);

        setCoinsCount();
        banner = (BannerView) findViewById(R.id.banner);
        themesFragment = new ThemesFragment();

        // hideCoins uses layoutCoins, iconInfo and ourAppsButton without null checks, so the
        // layout must contain all three views.
        hideCoins();
        CreateLinkUtils.initMapOpenedProperty();

        BannerUtils.initBanner(this, banner);
        // The themes screen opens only after this response arrives, inside createBundle, not here.
        loadCrossPromo("https://apps.example/crosspromo_catalog.json", this);
        // Registered last in init. onDestroy removes it again.
        Evromex.addRewardListener(this);
    }

    @Override
    public void onBackPressed() {
            // Only these three adapter names react to Back; any other value does nothing, and so
            // does Back before the first screen has set one.
            if (getCurrentAdapter() == null) {
                return;
            }
            switch (getCurrentAdapter()) {
                case THEMES_ADAPTER:

                    // Every back stack entry is popped at once, so the default Back that follows
                    // handles the activity itself instead of popping just one fragment.
                    while (getHelper().getFragmentManager().getBackStackEntryCount() > 0) {
                        getHelper().getFragmentManager().popBackStackImmediate();
                    }
                    super.onBackPressed();
                    break;

                case IMAGES_ADAPTER:
                    // From the images list, Back returns the themes fragment to its themes list
                    // and keeps the activity open.
                    themesFragment.setAdapter(THEMES_ADAPTER, 0);
                    break;

                case LESSONS_ADAPTER:
                    getHelper().fragmentOnBackPressed();

                    break;

                default:
                    break;
            }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {

            case R.id.action_dots:
                // Opens the popup menu anchored on this item.
                getHelper().showPopup();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first. The link map is set up again only if
        // CreateLinkUtils reports that it has not been set up yet.
        SharedPreferencesFile.initSharedPreferences(this);
        if (!CreateLinkUtils.isInited()) CreateLinkUtils.initMapOpenedProperty();
    }


    /**
     * Coins are shown while the info and "our apps" buttons are hidden. hideCoins does the
     * reverse, and hideAll hides all three.
     */
    public void showCoins() {
        layoutCoins.setVisibility(View.VISIBLE);
        iconInfo.setVisibility(View.GONE);
        ourAppsButton.setVisibility(View.GONE);
    }

    public void hideAll() {
        layoutCoins.setVisibility(View.GONE);
        iconInfo.setVisibility(View.GONE);
        ourAppsButton.setVisibility(View.GONE);
    }

    public void hideCoins() {
        layoutCoins.setVisibility(View.GONE);
        iconInfo.setVisibility(View.VISIBLE);
        ourAppsButton.setVisibility(View.VISIBLE);
    }


    public void setCoinsCount() {
        // The view is looked up once and then kept, so later calls only refresh its text from the
        // stored count.
        if (textCoinsCount == null) {
            textCoinsCount = (TextView) findViewById(R.id.coins_count);
        }

        textCoinsCount.setText(String.valueOf(SharedPreferencesFile.getCoinsCount()));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                // The header back icon takes the same adapter-based path as the hardware Back
                // button.
                onBackPressed();
                break;

            case R.id.layout_animation:
                getHelper().openFragment(new OurAppsFragment());
                break;

            case R.id.icon_info:
                getHelper().openFragment(new AboutUsFragment());

                break;

            case R.id.layout_coins:
                Evromex.showAppwall(this, 0.2);
                break;


            default:
                break;

        }
    }


    public String getCurrentAdapter() {
        return currentAdapter;
    }

    public void setCurrentAdapter(String currentAdapter) {
        this.currentAdapter = currentAdapter;
    }

    public String getLastAdapter() {
        return lastAdapter;
    }

    public void setLastAdapter(String lastAdapter) {
        this.lastAdapter = lastAdapter;
    }

    public HelperMainActivity getHelper() {
        return helperMainActivity;
    }

    public ImageView getIconBack() {
        return iconBack;
    }

    private void loadCrossPromo(String link, final Context context) {
        AQuery aQuery = new AQuery(this);

        // Nothing checks status, so whatever object arrives, even from a failed request, goes to
        // JsonParser, and createBundle still runs.
        aQuery.ajax(link, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                mAppLinksList = JsonParser.parseLinkModel(object, context);

                createBundle();
            }
        });
    }

    /**
     * The steps run in order: sort the themes, attach the cross-promotion list to the fragment's
     * bundle, open the fragment, then send the conversion.
     */
    private void createBundle() {

        getHelper().sortThemesArrayList();
        getHelper().setBundleForFragment(themesFragment, mAppLinksList);

        getHelper().openFragment(themesFragment);

        getHelper().sendConversion();
    }

    @Override
    public void onInstallOffer(int payout) {
        // Each payout is tracked, shown in a toast and added to the stored total, so 50 stored
        // coins plus a payout of 10 become 60. The dialog text and header count are then refreshed
        // to match.
        ModernTracker.getInstance(MainActivity.this).sendEvent(GETTING_COINS, getHelper().getAnalyticsParams());
        Toast.makeText(MainActivity.this, String.format(getResources().getString(R.string.added_coins), payout), Toast.LENGTH_SHORT).show();
        SharedPreferencesFile.setCoinsCount(SharedPreferencesFile.getCoinsCount() + payout);
        if (OpenForCoinsDialog.isOpened) {
            OpenForCoinsDialog.setDialogText();
        }
        setCoinsCount();
    }
}
