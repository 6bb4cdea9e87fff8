/*
 * Hosts the libGDX pizza game inside an Android layout and answers the game's ActionResolver calls
 * for banner and interstitial ads, in-app purchases, rating prompts, dialogs, sharing and a
 * progress spinner. onCreate builds the purchase database and shop resolver, the game view,
 * Chartboost, preferences, deep-link detection, analytics and the AdMob interstitial. Crash
 * reporting and Flurry start only when the locale's country is outside a fixed list, and the same
 * result limits Chartboost data collection. The lifecycle callbacks pass each step on to
 * Chartboost, the shop resolver and the purchase database. Ads are suppressed once unlock-all is
 * owned or both toppings and decorations are owned. Rating prompts depend on start and play
 * counters kept in default SharedPreferences.
 */
package com.evbelia.pizzamaker;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.chartboost.sdk.Chartboost;
import com.belvelia.tools.UnityAdsWrapper;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tapblaze.mypizzashop.R;
import com.zenbevio.oj.f;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.mypizzas.MyPizzasActivity;
import com.evbelia.pizzamaker.shop.PurchaseDatabase;
import com.evbelia.pizzamaker.shop.ShopActionResolverAndroid;
import com.evbelia.pizzamaker.shop.ShopAndroidHandler;
import com.evbelia.pizzamaker.utils.Const;
import com.evbelia.pizzamaker.utils.SafeProgressDialog;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Most resolver calls come from the game and are posted with runOnUiThread before they touch views
 * or dialogs; the fields below are read and written in those posted runnables.
 */
public class MainActivity extends AndroidApplication implements ActionResolver {
    /**
     * Static, so it survives a new activity instance in the same process; onDestroy sets it back
     * to true, and showRateInMainMenu clears it after counting one app start.
     */
    protected static boolean newStart = true;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private AdView mAdView;
    private View mainView;
    /**
     * Set by showAdmobInterstitial just before an interstitial is shown, then read and cleared in
     * onAdClosed to finish the deferred exit to the main menu.
     */
    private boolean exitScheduled = false;
    /**
     * Count of banner reloads after no-fill errors; reset to 0 on every successful banner load.
     */
    private int adReload = 0;
    protected int adsHeight = 0;
    /**
     * Whether the banner is meant to be on screen; it makes repeated show or hide requests in
     * showADMob do nothing.
     */
    private boolean adsVisible;
    private InterstitialAd mInterstitialAd;
    private PurchaseDatabase mPurchaseDatabase;
    private ShopActionResolverAndroid mShopActionResolverAndroid;
    protected Tracker mTracker;
    /**
     * The single progress dialog; non-null from showProgress until hideProgress, so a second
     * showProgress while one exists adds nothing.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        f.r(this);
        super.onCreate(savedInstanceState);
        // Computed once and used twice: to skip Crashlytics and Flurry setup, and as the
        // restriction flag passed to Chartboost.
        boolean euuser = isEUUser();
        if (!euuser) {
            Fabric.with(this, new Crashlytics());
            // Flurry continues the same session if the app comes back within 10000 ms, and logs
            // uncaught exceptions as well as writing its own log.
            FlurryAgent.Builder flurryBuilder = new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10000L);
            flurryBuilder.build(this, getResources().getString(R.string.flurry_key));
        }
        // The database must be initialized before the shop resolver takes it; onPause closes it
        // and onResume reopens it for each foreground period.
        mPurchaseDatabase = new PurchaseDatabase(this);
        mPurchaseDatabase.initDb();
        // The static context is set before initShop so the shop handler has an activity to work
        // with during setup.
        ShopAndroidHandler.mContext = this;
        mShopActionResolverAndroid = new ShopActionResolverAndroid(mPurchaseDatabase);
        mShopActionResolverAndroid.initShop();
        initView();
        initChartboost(euuser);
        // The editor is kept and reused by every later preference write, each of which ends with
        // commit.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        printMemoryInfo();
        // A Bolts App Links target URL in the launch intent marks the start as a deep link through
        // a static flag on the game class.
        Uri targetUrl =
                AppLinks.getTargetUrl(getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "Target URL: " + targetUrl.toString());
            PizzaMakerGame.openDeepLink = true;
        }
        // getTracker creates the tracker on first use; one app-view hit is sent under this class's
        // name on each creation.
        Tracker tracker = getTracker();
        tracker.setScreenName(this.getClass().getName());
        tracker.send(new HitBuilders.AppViewBuilder().build());
        UnityAdsWrapper.Initialize(this, "1267270");
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(),
                getString(R.string.admob_id));

        // The interstitial is created and given its unit id and listener before the first load at
        // the end of onCreate, so onAdClosed is in place before any ad can be shown.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        // The first interstitial is requested below, and closing one loads the next. Closing also
        // completes an exit to the main menu that showAdmobInterstitial deferred until the ad was
        // dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next interstitial is requested as soon as one closes, so a later
                // showAdmobInterstitial can find one loaded.
                requestNewInterstitial();

                if (exitScheduled) {
                    exitScheduled = false;
                    gotoMainMenu();
                }
            }
        });
        requestNewInterstitial();
    }

    /**
     * Returns the country part of the current configuration locale, for example "DE" for de_DE.
     */
    public String getCountryAndroid() {
        return getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Exact, case-sensitive match against the listed upper-case codes: a locale of fr_FR gives
     * "FR" and true, en_US gives "US" and false.
     */
    private boolean isEUUser() {
        boolean userIsInEU = false;
        final String countryCode = getCountryAndroid();
        List<String> euCountryCodes = Arrays.asList(
                "BE", "BG", "CZ", "DK", "DE", "EE", "IE", "GR", "ES", "FR", "HR", "IT", "CY", "LV",
                "LT", "LU", "HU", "MT", "NL", "AT", "PL", "PT", "RO", "SI", "SK", "FI", "SE", "GB");
        if (euCountryCodes.contains(countryCode)) {
            userIsInEU = true;
        }
        return userIsInEU;
    }

    /**
     * Logs memory figures for each running process whose name equals the package name, so
     * processes named with a ":suffix" are left out.
     */
    @Override
    public void printMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

        // The TreeMap orders the matching processes by pid, so they are logged in ascending pid
        // order.
        Map<Integer, String> pidMap = new TreeMap<Integer, String>();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procList) {
            if (runningAppProcessInfo.processName.equals(getPackageName())) {
                pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
            }
        }

        for (int pid : pidMap.keySet()) {
            int[] myMempid = new int[]{pid};
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(myMempid);
            for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                Log.i("PIZZA",
                        String.format("*************************\n", myMempid[0], pidMap.get(myMempid[0])));
                Log.i("PIZZA",
                        String.format("** MEMINFO in pid %d [%s] **\n", myMempid[0], pidMap.get(myMempid[0])));
                // The totals come in kilobytes and are divided by 1024 with integer division, so
                // 153600 KB is logged as 150MB and anything under 1024 KB as 0MB.
                Log.i("PIZZA", " pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() / 1024 + "MB \n");
                Log.i("PIZZA", " pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() / 1024 + "MB \n");
                Log.i("PIZZA", " pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() / 1024 + "MB \n");
            }
        }
    }

    /**
     * requestWindowFeature throws once content is set, so that failure is caught and logged and
     * the full-screen flags are still applied.
     */
    private void initView() {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
            log("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // The libGDX game view fills the gameLayout frame of the inflated main layout; the banner
        // later goes into that layout's separate adView frame.
        View libgdxView = initializeForView(new PizzaMakerGame(this), true);
        mainView = View.inflate(this, R.layout.main, null);
        ((FrameLayout) mainView.findViewById(R.id.gameLayout)).addView(libgdxView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(mainView);
    }

    private void initChartboost(boolean euuser) {
        // The restriction is set before startWithAppId so it already holds when the SDK starts.
        Chartboost.restrictDataCollection(this, euuser);
        // Configure Chartboost
        Chartboost.startWithAppId(this, getString(R.string.chartboost_id), getString(R.string.chartboost_signature));
        // You need to call this method from the Activity's onCreate() callback
        Chartboost.onCreate(this);
    }

    @Override
    public void onPause() {
        // Notify the Chartboost SDK of onPause()
        super.onPause();
        Chartboost.onPause(this);
        // The purchase database is closed on every pause and reopened in onResume, so it is only
        // open while the activity is in the foreground.
        mPurchaseDatabase.close();
        mShopActionResolverAndroid.onPause();
    }

    @Override
    public void onResume() {
        // Notify the Chartboost SDK of onResume()
        super.onResume();
        Chartboost.onResume(this);
        mPurchaseDatabase.open();
        mShopActionResolverAndroid.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Notify the Chartboost SDK of onStart()
        Chartboost.onStart(this);
        // Cache an interstitial
        if (!Chartboost.hasInterstitial("Splash Screen")) {
            Chartboost.cacheInterstitial("Splash Screen");
        }
        //Pre-fetch interstitial ads for use later
        if (!Chartboost.hasInterstitial("After Pizza Baking")) {
            Chartboost.cacheInterstitial("After Pizza Baking");
        }
        //Pre-fetch interstitial ads for use later
        if (!Chartboost.hasInterstitial("Eat Screen")) {
            Chartboost.cacheInterstitial("Eat Screen");
        }
        //Pre-fetch interstitial ads for use later
        if (!Chartboost.hasInterstitial("Exit Popup")) {
            Chartboost.cacheInterstitial("Exit Popup");
        }
        mShopActionResolverAndroid.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Notify the Chartboost SDK of onStop()
        Chartboost.onStop(this);
        mShopActionResolverAndroid.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Chartboost.onDestroy(this);
        // Resetting the static flag lets the next activity instance count a new app start for the
        // rating prompt.
        newStart = true;
        mShopActionResolverAndroid.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If an interstitial is on screen, close it. Otherwise continue as normal.
        if (Chartboost.onBackPressed())
            return;
        else
            super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super implementation runs only when the shop resolver returns true for this result.
        if (mShopActionResolverAndroid.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates the banner only when none exists and the API level is above 8, so a hidden then
     * reshown banner is rebuilt from scratch while repeated calls reuse it.
     */
    protected void initAdMob() {
        int apiVersion = Build.VERSION.SDK_INT;
        if (mAdView == null && apiVersion > 8) {
            //荷载AdMob广告
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.admob_id));
            mAdView.setAdSize(AdSize.SMART_BANNER);
            // The first load is requested before the listener is attached, and every request goes
            // through createAdRequest.
            mAdView.loadAd(createAdRequest());
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    // Only no-fill errors are retried; the check allows reloads while the counter
                    // is 0, 1 or 2, giving three extra attempts before it stops until a load
                    // succeeds.
                    if (error == AdRequest.ERROR_CODE_NO_FILL) {
                        if (adReload <= 2) {
                            adReload++;
                            if (mAdView != null) {
                                mAdView.loadAd(createAdRequest());
                            }
                        }
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    // A click that leaves the app is logged to Flurry as ClickAdMob.
                    FlurryAgent.logEvent("ClickAdMob");
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adReload = 0;
                    // On each successful load the banner is placed again in the adView frame,
                    // replacing whatever that frame held.
                    adsHeight = (mAdView != null) ? mAdView.getHeight() : 0;
                    if (mAdView != null) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        mAdView.setLayoutParams(params);
                        FrameLayout layout = (FrameLayout) mainView.findViewById(R.id.adView);
                        if (layout != null) {
                            layout.removeAllViews();
                            layout.addView(mAdView, params);
                        }
                    }
                }
            });
        }
    }

    /**
     * Ads are allowed when unlock-all is not owned and toppings or decorations is still missing;
     * owning both, or unlock-all, takes the second branch and only removes any banner.
     */
    @Override
    public void showADMob(final boolean show, final Runnable callback) {
        // Example: owning toppings but not decorations and not unlock-all gives (false || true) &&
        // true, so the banner may be shown.
        if ((!getMoreToppings(false) || !getMoreDecorations(false)) && !getUnlockAll(false)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (show && !adsVisible) {
                        // initAdMob may leave mAdView null on API 8 or lower; adsVisible is still
                        // set, so getAdMobHeight then reports 0.
                        initAdMob();
                        if (mAdView != null) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_HORIZONTAL;
                            mAdView.setLayoutParams(params);
                            FrameLayout layout = (FrameLayout) mainView.findViewById(R.id.adView);
                            if (layout != null) {
                                layout.removeAllViews();
                                layout.addView(mAdView, params);
                            }
                        }
                        adsVisible = true;
                    } else if (!show && adsVisible) {
                        FrameLayout layout = (FrameLayout) findViewById(R.id.adView);
                        if (layout != null) {
                            // The banner is destroyed and dropped only when the adView frame is
                            // found, so that the next show builds a new one through initAdMob.
                            layout.removeAllViews();
                            if (mAdView != null) mAdView.destroy();
                            mAdView = null;
                        }
                        adsVisible = false;
                    }
                    // The callback runs only on the ad-allowed path and after the show or hide
                    // step; the purchased path does not run it.
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (adsVisible) {
                        FrameLayout layout = (FrameLayout) findViewById(R.id.adView);
                        if (layout != null) {
                            layout.removeAllViews();
                            if (mAdView != null) mAdView.destroy();
                            mAdView = null;
                        }
                        adsVisible = false;
                    }
                }
            });
        }
    }

    /**
     * Reports a fixed 130 while a banner exists and is marked visible, otherwise 0; the actual
     * banner height is not used here.
     */
    public int getAdMobHeight() {
        return (adsVisible && mAdView != null) ? 130 : 0;
    }

    /**
     * Maps the game's location names to Chartboost location names: "Splash Screen" and "Exit
     * Popup" both show "Quit", and any other name shows nothing.
     */
    @Override
    public void showInterstitial(final String location) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Same purchase check as showADMob, so owning unlock-all, or both toppings and
                // decorations, stops these interstitials.
                if (!getMoreToppings(false) || !getMoreDecorations(false)) {
                    if (!getUnlockAll(false)) {
                        switch (location) {
                            case "After Pizza Baking":
                                Chartboost.showInterstitial("Level Complete");
                                break;
                            case "Eat Screen":
                                Chartboost.showInterstitial("Game Over");
                                break;
                            case "Splash Screen":
                                Chartboost.showInterstitial("Quit");
                                break;
                            case "Exit Popup":
                                Chartboost.showInterstitial("Quit");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void showMyPizzas() {
        Intent intent = new Intent(this, MyPizzasActivity.class);
        startActivity(intent);
    }

    /**
     * Counts an app start only on the first main-menu visit after creation and only without
     * unlock-all; the flag is cleared either way, so later visits count nothing.
     */
    @Override
    public void showRateInMainMenu() {//main menu actions
        runOnUiThread(new Runnable() {
            public void run() {
                if (newStart && !getUnlockAll(false)) {
                    calcAppStarts();
                }
                newStart = false;
            }
        });
    }

    @Override
    public void incrementPlays() {
        // Each play raises the stored count and re-arms the per-play prompt flag that
        // showRateForPlays clears after showing.
        int plays = preferences.getInt(Const.APP_PLAYS_COUNT, 0);
        editor.putInt(Const.APP_PLAYS_COUNT, ++plays);
        editor.putBoolean(Const.SHOW_RATE_PLAYS_DIALOG, true);
        editor.commit();
    }

    /**
     * Builds the three-button rating dialog; yes and no stop all future prompts through
     * SHOW_RATE_DIALOG, while later only dismisses, so the start and play counters can ask again.
     */
    @Override
    public void showRateApp(final IOnRate callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(MainActivity.this, R.style.Theme_CustomDialog);
                dialog.setContentView(R.layout.rate_dialog);

                TextView yes = (TextView) dialog.findViewById(R.id.yes);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.putBoolean(Const.SHOW_RATE_DIALOG, false);
                        editor.commit();
                        String url = getPackageName();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
                            // NO_HISTORY keeps the store screen out of the back stack, and
                            // NEW_DOCUMENT opens it as its own document task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(MainActivity.this, anfe.toString(), Toast.LENGTH_SHORT).show();
                        }
                        // The callback runs after the store launch is attempted, whether or not it
                        // succeeded; calcAppStarts passes null, so there is no callback on that
                        // path.
                        if (callback != null) {
                            callback.onRate();
                        }
                        dialog.dismiss();
                    }
                });

                TextView no = (TextView) dialog.findViewById(R.id.no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.putBoolean(Const.SHOW_RATE_DIALOG, false);
                        editor.commit();
                        dialog.dismiss();
                    }
                });

                TextView later = (TextView) dialog.findViewById(R.id.later);
                later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                try {
                    // The dialog is not shown once the activity is finishing, and any exception
                    // from show is swallowed.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void showConfirmExit() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                // Both buttons request the "Exit Popup" interstitial; only Yes goes on to the main
                // menu, and both calls post further work to the UI thread.
                builder.setTitle("Exit")
                        .setMessage("Are you sure you want to exit?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showInterstitial("Exit Popup");
                                gotoMainMenu();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showInterstitial("Exit Popup");
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public void showAdmobInterstitial(final boolean exitToMainMenu) {
        runOnUiThread(new Runnable() {
            public void run() {
                // With a loaded ad and ads allowed, the exit wish is stored and carried out later
                // by onAdClosed; otherwise an exit happens at once, and a non-exit call does
                // nothing.
                if (mInterstitialAd.isLoaded() && (!getMoreToppings(false) || !getMoreDecorations(false))
                        && !getUnlockAll(false)) {
                    exitScheduled = exitToMainMenu;
                    mInterstitialAd.show();
                } else if (exitToMainMenu) {
                    gotoMainMenu();
                }
            }
        });
    }

    @Override
    public void showRateForPlays(IOnRate onRate) {
        int plays = preferences.getInt(Const.APP_PLAYS_COUNT, 0);
        // Prompts on even play counts while both flags are set, then clears the per-play flag:
        // with plays at 4 it shows once, plays 5 is skipped, and plays 6 shows again after
        // incrementPlays re-arms it.
        if ((plays % 2 == 0) && preferences.getBoolean(Const.SHOW_RATE_DIALOG, true)
                && preferences.getBoolean(Const.SHOW_RATE_PLAYS_DIALOG, true)) {
            editor.putBoolean(Const.SHOW_RATE_PLAYS_DIALOG, false);
            editor.commit();
            showRateApp(onRate);
        }
    }

    @Override
    public void buyUnlockAll() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The index 0 is passed to buyItem for unlock-all, as 1 is for toppings and 2
                    // for decorations below; any exception from the purchase call becomes the
                    // iab_error toast.
                    mShopActionResolverAndroid.buyItem(0);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, getString(R.string.iab_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void buyMoreToppings() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mShopActionResolverAndroid.buyItem(1);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, getString(R.string.iab_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void buyMoreDecorations() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mShopActionResolverAndroid.buyItem(2);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, getString(R.string.iab_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean isRateButtonVisible() {
        return false;
    }

    /**
     * Returns null when the shop resolver throws, so callers must handle a missing price.
     */
    public String getSkuPrice(String item){
        String price = null;
        try{
            price = mShopActionResolverAndroid.getSkuPrice(item);
        }catch (Exception e){

        }
        return price;
    }

    /**
     * The ownership answer comes from the shop resolver; showMessage only adds the already-bought
     * dialog when the item is owned, and ad checks pass false to stay silent.
     */
    @Override
    public boolean getUnlockAll(boolean showMessage) {
        boolean result = mShopActionResolverAndroid.getUnlockAll();
        if (result && showMessage) {
            showAlreadyBought();
        }
        return result;
    }

    @Override
    public boolean getMoreToppings(boolean showMessage) {
        boolean result = mShopActionResolverAndroid.getMoreToppings();
        if (result && showMessage) {
            showAlreadyBought();
        }
        return result;
    }

    @Override
    public boolean getMoreDecorations(boolean showMessage) {
        boolean result = mShopActionResolverAndroid.getMoreDecorations();
        if (result && showMessage) {
            showAlreadyBought();
        }
        return result;
    }

    @Override
    public void appLogPurchase(String sku) {

    }

    /**
     * Free cheese counts as available when toppings are owned or the stored
     * SHOW_UNLOCK_FREE_CHEESE flag is true, which defaults to false.
     */
    @Override
    public boolean getFreeCheese() {
        boolean result = getMoreToppings(false);
        result |= preferences.getBoolean(Const.SHOW_UNLOCK_FREE_CHEESE,false);
        return result;
    }

    /**
     * Text must be non-null because its length sets the cursor; input is capped at 50 characters,
     * and only OK passes the edited text to the callback.
     */
    @Override
    public void addMessage(final String text, final IAddMessage callback) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.add_message));
                final EditText input = new EditText(MainActivity.this);
                input.setText(text);
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                input.setSelection(text.length());
                builder.setView(input);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String message = input.getEditableText().toString();
                        callback.onSuccess(message);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                Dialog d = builder.create();
                try {
                    if (!isFinishing())
                        d.show();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void showWantToBuyDialog(final IWantToBuy wantToBuy) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(getString(R.string.want_to_buy));
                builder.setPositiveButton(getString(R.string.yes_please), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        wantToBuy.onYes();
                    }
                });
                builder.setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                Dialog d = builder.create();
                try {
                    if (!isFinishing())
                        d.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Posted to the UI thread because the getters above may be called from the game; the dialog is
     * cancelable and has a single OK button.
     */
    private void showAlreadyBought() {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.already_bought));
                builder.setCancelable(true)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                Dialog d = builder.create();
                try {
                    if (!isFinishing())
                        d.show();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void showShareDialog(final String fileName) {
        runOnUiThread(new Runnable() {
            public void run() {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        });
    }

    @Override
    public void showScreenshotToast(final boolean success) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this, getString(success ? R.string.saved_success : R.string.saved_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Creates and shows a non-cancelable dialog only when none exists, so nested
                // showProgress calls need one hideProgress.
                if (progress == null) {
                    progress = SafeProgressDialog.show(MainActivity.this);
                    progress.setCancelable(false);
                    try {
                        if (!isFinishing()) {
                            progress.show();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progress != null) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    // The field is cleared even if the dialog was not showing, so the next
                    // showProgress creates a fresh dialog.
                    progress = null;
                }
            }
        });
    }

    /**
     * Adds one to the stored start count and commits it before deciding: a count going from 3 to 4
     * prompts, from 4 to 5 does not, and nothing prompts after yes or no was chosen.
     */
    private void calcAppStarts() {
        int appCount = preferences.getInt(Const.APP_START_COUNT, 0);
        boolean showRate = preferences.getBoolean(Const.SHOW_RATE_DIALOG, true);
        editor.putInt(Const.APP_START_COUNT, ++appCount);
        editor.commit();
        if ((appCount % 2 == 0) && showRate) {
            showRateApp(null);
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single tracker from the global_tracker
     * configuration.
     */
    synchronized public Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    /**
     * Every banner request is tagged for child-directed treatment and limits ad content to rating
     * T through the AdMob network extras.
     */
    protected AdRequest createAdRequest() {
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        return new AdRequest.Builder().tagForChildDirectedTreatment(true).addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    /**
     * Builds the same child-directed, T-rated request as createAdRequest and loads it into the
     * single interstitial.
     */
    private void requestNewInterstitial() {
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Leaves for the main menu by calling onExit on the game's current screen, if there is one, on
     * the UI thread.
     */
    private void gotoMainMenu() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (PizzaMakerGame.mScreenChangeHelper.getCurrScreen() != null) {
                    PizzaMakerGame.mScreenChangeHelper.getCurrScreen().onExit();
                }
            }
        });
    }
}
