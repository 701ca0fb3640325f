/*
 * Runs the app's main screen: a navigation drawer, a tabbed pager of pages, a description panel
 * that slides up over them, and two overlay frames that host fragment dialogs. onCreate applies
 * orientation, theme and language, starts Firebase and purchases, builds the layout, tabs and
 * drawer menu, and shows at most one startup dialog. The remote config fetch in initInAppBilling
 * drives the rest of startup: messaging topics, the dictionary and ad controllers, the premium
 * state from the purchase service, and then consent and ad setup. sendProcess is the shared
 * channel: Action objects go to every pager fragment, the description fragment and the
 * dialog-frame fragment. Several flows relaunch the activity with finish, finishFragments and
 * startActivity on the current intent.
 */
package com.bravolor.mainmodel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.bravolor.mainmodel.ad.AdListener;
import com.bravolor.mainmodel.ad.AdManager;
import com.bravolor.mainmodel.ad.AdProvider;
import com.bravolor.mainmodel.ad.GoogleMobileAdsConsentManager;
import com.bravolor.mainmodel.ad.InterstitialAdEvent;
import com.bravolor.mainmodel.appads.AdController;
import com.bravolor.mainmodel.appads.AppAds;
import com.bravolor.mainmodel.billing.PremiumType;
import com.bravolor.mainmodel.components.ViewPageAdapter;
import com.bravolor.mainmodel.dialogs.AddDialogAbstractListener;
import com.bravolor.mainmodel.dialogs.AppPromoteDialog;
import com.bravolor.mainmodel.dialogs.DonateManagerV5;
import com.bravolor.mainmodel.dialogs.EditManagerKt;
import com.bravolor.mainmodel.dialogs.WordOfTheDayDialogKt;
import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Action;
import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.CategoryItem;
import com.bravolor.mainmodel.helper.ComponentBox;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.LanguageContextWrapper;
import com.bravolor.mainmodel.helper.LanguageManager;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.bravolor.mainmodel.helper.backup.BackupController;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.Manager;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.helper.livecontroller.ApplicationLifeController;
import com.bravolor.mainmodel.others.GetItemsAsysn;
import com.bravolor.mainmodel.others.NavigationMenu;
import com.bravolor.mainmodel.pages.PageApps;
import com.bravolor.mainmodel.pages.PageBackup;
import com.bravolor.mainmodel.pages.PageDescription;
import com.bravolor.mainmodel.pages.PageHistory;
import com.bravolor.mainmodel.pages.PageHome;
import com.bravolor.mainmodel.pages.PageReminder;
import com.bravolor.mainmodel.pages.PageWidget;
import com.bravolor.mainmodel.pages.PageWordle;
import com.bravolor.mainmodel.screen.addedwords.PageAddedWords;
import com.bravolor.mainmodel.screen.bookmark.PageBookmark;
import com.bravolor.mainmodel.screen.favorite.PageFavorite;
import com.bravolor.mainmodel.screen.note.PageNote;
import com.bravolor.mainmodel.screen.search.PageSearch;
import com.bravolor.mainmodel.screen.training.PageTrainingKt;
import com.bravolor.mainmodel.testing.EspressoConnection;
import com.bravolor.mainmodel.testing.EspressoIdlingResource;
import com.bravolor.mainmodel.thirdpartylibraries.RateThisApp;
import com.bravolor.mainmodel.tts.SpeechEngine;
import com.bravolor.mainmodel.utilities.AIManager;
import com.bravolor.mainmodel.utilities.CustomAIRepository;
import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.bravolor.mainmodel.utilities.GeminiRepository;
import com.bravolor.mainmodel.utilities.NetworkClient;
import com.bravolor.mainmodel.utilities.RevenueCatDialogHelper;
import com.bravolor.mainmodel.utilities.RevenueCatManager;
import com.bravolor.model.R;
import com.bravolor.model.databinding.ActivityMainBinding;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler;

import io.ktor.client.HttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Acts as the drawer's item listener and as the callback target for purchases and for both
 * ad-update controllers. Premium state (setPremium, getPremiumType, isAdsRemoved) and the
 * description-visibility flag are used here without being declared in this class, so their storage
 * is shared with ComponentBox code.
 */
public class MainActivity extends ComponentBox implements NavigationView.OnNavigationItemSelectedListener, DonateManagerV5.Listener, AppAds.AppAdsListener, AdController.AdControllerListener {

    public static final String SKU_REMOVE_ADS = "remove_ads";
    /**
     * Tags for the two overlay frames, returned by getDialogFrameLayoutTag and
     * getDialogFrameInFrontLayoutTag. shouldHandleBack and sendProcess find the hosted fragment by
     * these tags, so a fragment shown in a frame must be added under the matching tag.
     */
    public static final String DIALOG_FRAGMENT_LAYOUT_TAG = "dialog_fragment_layout_tag";
    public static final String DIALOG_FRAGMENT_IN_FRONT_LAYOUT_TAG = "dialog_fragment_in_front_layout_tag";
    /**
     * Every PageDescription is added under this tag. onPopStack, both hide methods and sendProcess
     * look the panel fragment up by it, so only the latest description fragment is reachable this
     * way.
     */
    private static final String DESCRIPTION_FRAGMENT_KEY = "desc_fragment_key";
    /**
     * Every description transaction is pushed under this one back-stack name. The inclusive pops
     * in the hide methods can then clear the description entries by name without counting them.
     */
    private static final String DESCRIPTION_POP_STACK_NAME = "desc_pop_stack";
    static final int RC_REQUEST = 10001;
    private static final String AD_TAG = "adtag";
    private static String DESCRIPTION_LAYOUT_MAXIMIZED = "desc_lay_maxed";
    /**
     * Key for the panel's visibility flag. onSaveInstanceState writes it and onCreate reads it
     * back to decide whether to redisplay the panel at yFraction 0.
     */
    private static String DESCRIPTION_LAYOUT_VISIBILITY = "desc_lay_visibility";
    /**
     * Request code compared in onActivityResult to choose the sign-in branch. Any other request
     * code is passed on to the fragment tagged "donate_manager".
     */
    private static int RC_SIGN_IN = 1223;
    ActionBarDrawerToggle toggle;
    /**
     * Id of the item whose description finished its show animation most recently, or -1 before the
     * first one. showDescriptionData compares against it to choose between closing the panel and
     * swapping the item. showDescriptionIfNotOpened uses it to skip a reopen. Hiding the panel
     * does not clear it.
     */
    int lastShowedItemId = -1;
    /**
     * True from onSaveInstanceState until the next onResume. A fragment commit after state is
     * saved throws IllegalStateException, so the description add and remove paths skip their
     * transactions while this is set.
     */
    boolean onSaveInstanceCalled = false;
    /**
     * True only while onNewIntent handles the new intent. onNewIntent can arrive before onResume
     * has cleared onSaveInstanceCalled, so this lets showDescriptionFragment commit for items
     * opened from a notification or widget.
     */
    boolean onNewIntentCalled = false;
    private ActivityMainBinding binding;
    /**
     * Set in onResume and cleared in onStop. The database error dialog and the delayed banner
     * retry act only while it is true.
     */
    private boolean isActivityLive;
    /**
     * Created lazily by showLoadingDialog and reused afterwards. dismissLoadingDialog tolerates it
     * still being null.
     */
    private ProgressDialog loadingDialog;
    /**
     * Built on the first getAIManager call and kept for the life of this activity instance.
     */
    AIManager aiManager = null;
    /**
     * Passed to RevenueCatManager.init in initRevenueCat. On a completed purchase it calls
     * restart, so the new onCreate fetches customer info again and sets the premium type from the
     * new entitlements. Cancel and error only log.
     */
    PaywallResultHandler resultHandler = result -> {
        if (result instanceof PaywallResult.Purchased) {
            // Satınalma başarıyla tamamlandı
            CustomerInfo info =
                    ((PaywallResult.Purchased) result)
                            .getCustomerInfo();
            Log.d("cat11: Paywall", "Satınalma uğurlu: " + info.getEntitlements().getActive());
            restart();
        } else if (result instanceof PaywallResult.Cancelled) {
            // Kullanıcı paywall'u bağladı
            Log.d("cat11: Paywall", "İstifadəçi paywall-u bağladı.");
        } else if (result instanceof PaywallResult.Error) {
            Log.e("cat11: Paywall", "Xəta: " + ((PaywallResult.Error) result).getError().getMessage());
        }
    };
    /**
     * Holds the tab list built by initializeTab and maps between pager positions and page ids.
     * gotoTab, the page-change callback and shouldHandleBack depend on that mapping.
     */
    private ViewPageAdapter viewPageAdapter;
    private FirebaseAuth mAuth;
    /**
     * Cached placement of the banner, resolved on first use by getBannerPlace. A "random" setting
     * then stays fixed for this activity, so adsLayout returns the same container on every call.
     */
    private String bannerPlace = null;
    /**
     * Created at most once per activity, in initAds2. It stays null when ads are not supported,
     * consent does not allow requests, or AdManager.get finds no provider, so every user checks
     * for null.
     */
    private AdProvider adProvider;
    /**
     * Registered on the clipboard in onCreate, removed in onDestroy.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipboardListener;
    /**
     * this is for showing or case of showing whats new or not
     */
    Helper.ShowedResult showedResult = null;
    /**
     * Set when the database helper reports an error. showDatabaseErrorMessage shows its dialog
     * only when this is true.
     */
    private boolean showDatabaseErrorMessage = false;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. signIn launches it, and results arrive in onSignInResult.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new FirebaseAuthUIActivityResultContract(),
            this::onSignInResult
    );

    /**
     * Setup order matters here. Orientation and theme are applied before super.onCreate, Firebase
     * before the purchase service, and the layout before the tabs, drawer and listeners. The
     * startup dialogs run after the layout, and launch-intent handling runs last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Only the two "always" settings force an orientation. Any other value leaves the
        // requested orientation unchanged, so the device decides.
        int orientation = Configuration.getScreenOrientation(this);
        Timber.v("screen: value: " + orientation);
        if (orientation == Configuration.ORIENTATION_ALWAYS_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_ALWAYS_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //Set theme
        Configuration.setTheme(Configuration.isNightModeEnabled(getApplicationContext()), this);
        // The theme is set before super.onCreate so that views inflated later in this method use
        // it.
        super.onCreate(savedInstanceState);

        // The app-wide night mode is set from the stored flag on every creation, so AppCompat
        // views match the theme chosen above.
        if (Configuration.isNightModeEnabled(this)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        initFirebase(); // First initialize Firebase
        initRevenueCat(); // Then initialize RevenueCat

        // initFirebase may have started an anonymous sign-in. That finishes asynchronously, so
        // mAuth can still report no current user at this point.
        mAuth = FirebaseAuth.getInstance();

        // Any exception from the first alarm call is ignored so that startup continues.
        // initAlarmsFirstTime runs in either case.
        try {
            AlarmController.fixAlarmsBug(this);
        } catch (Exception ignore) {
        }
        AlarmController.initAlarmsFirstTime(this);

        // Views exist only after this inflation. Everything below that touches the toolbar,
        // drawer, pager or panel depends on binding being set here.
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.mainContent.toolbar);
        binding.drawerLayout.setDrawerElevation(1);

        binding.mainContent.toolbar.setBackgroundColor(Configuration.getPrimaryColor(this));
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state once the toggle is attached as a drawer listener.
        toggle = new ActionBarDrawerToggle(this, binding.drawerLayout, binding.mainContent.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        binding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        binding.navView.setNavigationItemSelectedListener(this);

        // Null tint lists keep the drawer's icons and item text in their own colours instead of
        // the NavigationView defaults.
        binding.navView.setItemIconTintList(null);
        binding.navView.setItemTextColor(null);

        // The toolbar's navigation button toggles the drawer in both directions and replaces the
        // click handling set up by the toggle.
        binding.mainContent.toolbar.setNavigationOnClickListener(v -> {
            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                binding.drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // initializeTab fills the adapter's tabs before setAdapter, so the pager and the mediator
        // see the full page list when they first attach.
        viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), getLifecycle());
        initializeTab();
        binding.mainContent.viewPager.setAdapter(viewPageAdapter);
        // TabLayoutMediator is created with autoRefresh true and smoothScroll false. Tab titles
        // come from the adapter, so they follow the sorted order built in initializeTab.
        new TabLayoutMediator(binding.mainContent.tabLayout, binding.mainContent.viewPager, true, false, (tab, position) -> {
            tab.setText(viewPageAdapter.getPageTitle(position));
        }).attach();
        binding.mainContent.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Only the tab strip is hidden here. The pager itself still holds every page and can be
        // moved by swiping, gotoTab or the drawer.
        binding.mainContent.tabLayout.setVisibility(Configuration.showTab(this)? View.VISIBLE : View.GONE);

        // On every page change the app bar is expanded, the matching drawer item is checked, and a
        // keyboard-hide action is broadcast. An open description panel is closed with
        // shouldShowInterstitialAd true, so a page switch can trigger an interstitial.
        binding.mainContent.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                binding.mainContent.appBar.setExpanded(true, true);
                setSelectedNavigationView(viewPageAdapter.getPageId(position));
                sendProcess(new Action.HideSearchViewKeyboard());
                if (getDescriptionViewVisibility()) {
                    hideDescriptionView(null, true);
                }
            }
        });


        // The clipboard listener is added once per creation. onDestroy removes it again using the
        // clipboardListener field.
        registerClipboardListener();

        // Under tests this skips the remote config fetch and everything chained to it: topics,
        // controllers, premium state and ads.
        if (!EspressoConnection.isRunningTest()) {
            initInAppBilling();
        }

        initNavigationView(); //after initInAppBilling
        configureLandscapeMode();

        // The default page is selected only on a fresh start. After recreation the pager restores
        // its own position.
        if (savedInstanceState == null) {
            loadDefaultPage();
        }

        // Database errors reach this activity in two steps. onErrorOccurred only raises the flag,
        // and onShowErrorMessage shows the dialog if the flag is set and the activity is live.
        DatabaseHelper helper = DatabaseHelper.newInstance(this, null);
        helper.databaseErrorListener = new DatabaseErrorListener() {
            @Override
            public void onErrorOccurred() {
                databaseErrorOccured();
            }

            @Override
            public void onShowErrorMessage() {
                showDatabaseErrorMessage();
            }
        };

        // Restores the panel saved by onSaveInstanceState. A visible panel is made visible at
        // yFraction 0, fully raised, with no animation. The two weights are restored whether or
        // not it is visible, so a maximized size survives recreation.
        if (savedInstanceState != null) {
            setDescriptionViewVisibility(savedInstanceState.getBoolean(DESCRIPTION_LAYOUT_VISIBILITY, false));

            if (getDescriptionViewVisibility()) {
                binding.mainContent.descriptionLayout.getRoot().setVisibility(View.VISIBLE);
                binding.mainContent.descriptionLayout.getRoot().setYFraction(0f);
            }
            binding.mainContent.descriptionLayout.descriptionArea.getRoot().setYWeight(savedInstanceState.getFloat("key_1"));
            binding.mainContent.descriptionLayout.descriptionSpace.setYWeight(savedInstanceState.getFloat("key_2"));
        }

        // Order matters: initWhatsNewDialog creates showedResult, and initWordOfTheDayFeature and
        // requestInAppReview return early when it reports that a dialog was shown. Skipped under
        // tests.
        if (!EspressoConnection.isRunningTest()) {
            ApplicationLifeController.init(this, getSupportFragmentManager());

            initWhatsNewDialog();
            initWordOfTheDayFeature();
            requestInAppReview();
        }

        mAuth.getCurrentUser();

        // User properties are set as strings on every creation, so they follow the current
        // settings.
        AnalyticHelper.setUserProperty(this, AnalyticHelper.PROPERTY.NIGHT_MODE, Configuration.isNightModeEnabled(getApplicationContext()) ? "true" : "false");
        AnalyticHelper.setUserProperty(this, AnalyticHelper.PROPERTY.APP_COLOR, "" + Configuration.getPrimaryColorIndex(this));
        AnalyticHelper.setUserProperty(this, AnalyticHelper.PROPERTY.DEFAULT_START_PAGE, "" + Configuration.getDefaultStartPage(this));
        AnalyticHelper.setUserProperty(this, AnalyticHelper.PROPERTY.RECENT_SEARCH_ENABLED, Configuration.showRecentSearches(this) ? "true" : "false");
        AnalyticHelper.setUserProperty(this, AnalyticHelper.PROPERTY.INTERNAL_VERSION_NUMBER, "" + Configuration.getInternalVersionNumber(this));

        // Handles text shared into the app with ACTION_SEND on the launch intent. The pager is
        // attached by now, so gotoTab can resolve the search page.
        handleIncomingContent();
        BackupController.register(this);
        AlarmController.registerAlarms(this, false);

        // The notification and widget extras of the launch intent are handled about 200 ms after
        // onCreate. The wait happens on the background task, and the two handlers are posted back
        // to the main thread, where fragments and views can be touched.
        GetItemsAsysn asysn = new GetItemsAsysn() {
            @Override
            protected String doInBackground(String... strings) {

                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleIncomingNotification(getIntent());
                        handleIncomingItemShowing(getIntent());
                    }
                });
                return null;
            }
        };
        asysn.execute("");


        activityCreated();
        checkNotificationServiceStatus();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // shouldHandleBack returns true when something used the press. Otherwise this
                // callback is disabled while re-dispatching, so the dispatcher skips it and runs
                // the default action, and enabled again for the next press.
                if (shouldHandleBack()) {
                    return;
                }

                // temporarily disable our handler so the next call does the default action
                setEnabled(false);
                // delegate to the system (press again to exit)
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        });

        // Records the first-open time used by AdManager, at the end of creation.
        AdManager.Companion.initFirstOpenTime(this);
    }

    /**
     * Does nothing unless in-app purchases are supported. Without the init, the other
     * RevenueCatManager calls here are reached only through flows that also require IAP support.
     */
    private void initRevenueCat() {
        if (Configuration.isSupportIAP(this)) {
            RevenueCatManager revenueCatManager = RevenueCatManager.Companion.getInstance();
            revenueCatManager.init(this, this, FirebaseAuth.getInstance(), resultHandler);
        }
    }

    /**
     * Completion callback for the purchase requests. With fetchRevenueCatCustomerInfo, onReceived
     * can fire twice, so implementations must tolerate repeated calls.
     */
    interface CustomerInfoCallback {
        void onReceived();

        void onError();
    }

    /**
     * On success the callback runs first and the activity then restarts, so the new instance reads
     * the restored entitlements. On error only the callback runs.
     */
    private void restoreRevenueCatPurchases(CustomerInfoCallback callback) {
        RevenueCatManager.Companion.getInstance().restorePurchases(customerInfo -> {
                    callback.onReceived();

                    // Restart the app
                    restart();
                    return null;
                }, error -> {
                    callback.onError();
                    return null;
                }
        );
    }

    /**
     * Sends two independent requests: syncPurchases, then getCustomerInfo. Each success updates
     * the premium type and calls onReceived, so the callback may get two onReceived calls in
     * either order. It may also get onReceived from the sync and onError from the fetch. Only a
     * getCustomerInfo failure forces the Simple type.
     */
    private void fetchRevenueCatCustomerInfo(CustomerInfoCallback callback) {
        RevenueCatManager.Companion.getInstance().syncPurchases(
                customerInfo -> {
                    Timber.v("cat11: syncPurchases: " + customerInfo.getEntitlements().getAll());
                    updateRevenueCatCustomerInfo(customerInfo);
                    callback.onReceived();
                    return null;
                });
        RevenueCatManager.Companion.getInstance().getCustomerInfo(customerInfo -> {
            Timber.v("cat11: getCustomerInfo: " + customerInfo.getEntitlements().getAll());
            updateRevenueCatCustomerInfo(customerInfo);
            callback.onReceived();
            return null;
        }, error -> {
            Timber.v("cat11: error fetching customer info: " + error.getMessage());
            setPremium(PremiumType.Simple.INSTANCE);
            callback.onError();
            return null;
        });
    }

    /**
     * Maps active entitlement ids to a premium type in priority order: "pro", then "legacy_pro",
     * then "free_ads", then Simple. For example, with "legacy_pro" and "free_ads" both active the
     * type becomes LegacyPro and premium_type is "legacy_pro", while all three has_* flags are
     * still reported. The attributes are then sent to the purchase service.
     */
    private void updateRevenueCatCustomerInfo(CustomerInfo customerInfo) {
        boolean hasEntitlement = customerInfo.getEntitlements().getActive().get("pro") != null;
        boolean hasEntitlementLegacy = customerInfo.getEntitlements().getActive().get("legacy_pro") != null;
        boolean hasEntitlementFreeAds = customerInfo.getEntitlements().getActive().get("free_ads") != null;

        Map<String, String> attributes = new HashMap<>();
        attributes.put("has_pro_access", hasEntitlement ? "true" : "false");
        attributes.put("has_legacy_pro_access", hasEntitlementLegacy ? "true" : "false");
        attributes.put("has_free_ads_access", hasEntitlementFreeAds ? "true" : "false");

        // Determine premium type and update attributes
        if (hasEntitlement) {
            setPremium(PremiumType.Pro.INSTANCE);
            attributes.put("premium_type", "pro");
        } else if (hasEntitlementLegacy) {
            setPremium(PremiumType.LegacyPro.INSTANCE);
            attributes.put("premium_type", "legacy_pro");
        } else if (hasEntitlementFreeAds) {
            setPremium(PremiumType.FreeAds.INSTANCE);
            attributes.put("premium_type", "free_ads");
        } else {
            setPremium(PremiumType.Simple.INSTANCE);
            attributes.put("premium_type", "simple");
        }

        RevenueCatManager.Companion.getInstance().setAttributes(attributes);

        Timber.v("cat11: customerInfo1: " + customerInfo.getEntitlements().getAll());
        Timber.v("cat11: customerInfo2: " + customerInfo.getEntitlements().getActive());
        Timber.v("cat11: hasProAccess: " + hasEntitlement);
        Timber.v("cat11: hasLegacyProAccess: " + hasEntitlementLegacy);
        Timber.v("cat11: hasFreeAdsAccess: " + hasEntitlementFreeAds);
    }

    /**
     * The loading dialog stays up until the offerings request answers either way. FreeAds users
     * get the "legacy_offer" paywall and Simple users the "default" one. LegacyPro and Pro users
     * get an information dialog built on "default" instead. A null premium type, or an offering id
     * missing from the result, launches nothing.
     */
    private void callRevenueCatPaywall() {
        showLoadingDialog();

        RevenueCatManager.Companion.getInstance().getOfferings(offerings -> {
            dismissLoadingDialog();

            Offering toPresent = null;

            if (getPremiumType() != null) {
                if (getPremiumType() == PremiumType.FreeAds.INSTANCE) {
                    toPresent = offerings.get("legacy_offer");
                } else if (getPremiumType() == PremiumType.Simple.INSTANCE) {
                    toPresent = offerings.get("default");
                } else if (getPremiumType() == PremiumType.LegacyPro.INSTANCE) {
                    showInformationDialogForLegacyProUsers(offerings.get("default"));
                } else if (getPremiumType() == PremiumType.Pro.INSTANCE) {
                    showInformationDialogForProUsers(offerings.get("default"));
                }
            }

            if (toPresent != null) {
                runPaywallActivity(toPresent);
            }
            return null;
        }, error -> {
            dismissLoadingDialog();

            // A network error gets the try-again text with the no-connection reason. Every other
            // error code gets the generic message.
            String otherMessage = getString(R.string.error_occurs);

            if (error.getCode() == PurchasesErrorCode.NetworkError) {
                otherMessage = getString(R.string.error_occurred_try_again, getString(R.string.no_internet_connection));
            }

            Timber.v("cat11: error: " + error.getMessage() + "purchasesError: " + error.toString());
            Helper.showDialog(this, null, otherMessage, null);
            return null;
        });
    }

    /**
     * The first callback launches the paywall for the offering the dialog passes back. The second
     * restarts the activity so entitlements are read again.
     */
    private void showInformationDialogForLegacyProUsers(Offering offering) {
        RevenueCatDialogHelper.INSTANCE.showLegacyProDialog(this, offering, (offering1) -> {
            runPaywallActivity(offering1);
            return null;
        }, () -> {
            restart();
            return null;
        });
    }

    /**
     * Same wiring as the legacy dialog: one path opens the paywall for the returned offering and
     * the other restarts.
     */
    private void showInformationDialogForProUsers(Offering offering) {
        RevenueCatDialogHelper.INSTANCE.showProMemberDialog(this, offering, (offering1) -> {
            runPaywallActivity(offering1);
            return null;
        }, () -> {
            restart();
            return null;
        });
    }

    /**
     * Any exception from launching the paywall is shown to the user as a dialog that includes its
     * message.
     */
    private void runPaywallActivity(Offering toPresent) {
        try {
            RevenueCatManager.Companion.getInstance().launchPaywall(toPresent);
        } catch (Exception e) {
            Helper.showDialog(this, null, getString(R.string.error_occurred_try_again, e.getMessage()), null);
        }
    }

    /**
     * The dialog is created once, cannot be cancelled by the user, and is not shown while the
     * activity is finishing. A window cannot be shown for an activity that is going away.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so the error and
     * success paths can both call it.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * When no user exists, an anonymous sign-in is started and its result is not checked. App
     * Check is installed with the Play Integrity provider, and the installation id is fetched only
     * to be logged.
     */
    private void initFirebase() {
        Timber.v("aidev: initFirebase: ");
        FirebaseApp.initializeApp(this);

        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> {
            });
        }

        FirebaseAppCheck instance = FirebaseAppCheck.getInstance();
        Timber.v("aidev: firebaseapp: " + FirebaseApp.getInstance().toString());

        Timber.v("aidev: release mode");
        instance.installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance());

        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    String fid = task.getResult();
                    Timber.v("FirebaseFID: " + fid);
                } else {
                    Timber.v("FirebaseFID: not found");
                }
            }
        });
    }

    /**
     * Reads "banner_ad_place" from remote config on first call. "random" becomes "top" or "bottom"
     * with equal odds, and any other value is stored as it is. The result is cached in
     * bannerPlace.
     */
    private String getBannerPlace() {
        Timber.v("devad: getBannerPlace: " + this.bannerPlace);
        if (this.bannerPlace == null) {
            String place = FirebaseRemoteConfigHelper.get(this).getString("banner_ad_place");
            if (place.equals("random")) {
                this.bannerPlace = (Math.random() < 0.5) ? "top" : "bottom";
            } else {
                this.bannerPlace = place;
            }
        }

        return this.bannerPlace;
    }

    /**
     * Only the exact value "top" selects the container in the main content. Every other placement,
     * including an empty string, uses adsLayout2.
     */
    private FrameLayout adsLayout() {
        Timber.v("devad: adsLayout:");
        if (getBannerPlace().equals("top")) {
            return binding.mainContent.adsLayout;
        } else {
            return binding.adsLayout2;
        }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions return at
     * once. The request is made only while notifications are disabled for the app.
     */
    private void checkNotificationServiceStatus() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();
        if (!areNotificationsEnabled) {
            // Permission is not granted, request it
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 5454);
        }
    }

    /**
     * The base context is wrapped before super.attachBaseContext, so resources resolve in the
     * stored language from the start. LanguageManager.init runs before getLanguage reads the
     * stored value.
     */
    @Override
    protected void attachBaseContext(Context base) {
        LanguageManager.init(base);
        String selectedLanguage = LanguageManager.getLanguage(base);
        super.attachBaseContext(LanguageContextWrapper.wrap(base, selectedLanguage));
    }

    /**
     * Emulators return before showedResult is created. If the what's-new dialog is shown, the rate
     * flow is not set up this launch. The pair 1 and 5 is passed both to RateThisApp.Config and to
     * Helper.shouldShowRateDialog.
     */
    private void initWhatsNewDialog() {
        if (Helper.isEmulator()) {
            return;
        }

        showedResult = new Helper.ShowedResult(true);

        Helper.initWhatsNewDialog(this, showedResult);
        if (showedResult.isShowed()) {
            return;
        }

        RateThisApp.Config config = new RateThisApp.Config(1, 5);
        config.setTitle(R.string.rta_dialog_title);
        config.setMessage(R.string.rta_dialog_message);
        config.setYesButtonText(R.string.rta_dialog_ok);
        config.setNoButtonText(R.string.rta_dialog_no);
        config.setCancelButtonText(R.string.rta_dialog_cancel);
        config.setCancelMode(RateThisApp.Config.CANCEL_MODE_NONE);

        // Config and callback are registered before RateThisApp.onStart, which runs before both
        // should-show checks. The LAUNCH event is logged only when RateThisApp itself reports that
        // it would show.
        RateThisApp.init(config);
        RateThisApp.Callback callback = new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.RATE_THIS_APP, AnalyticHelper.ACTION.YES, MainActivity.this);
            }

            @Override
            public void onNoClicked() {
                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.RATE_THIS_APP, AnalyticHelper.ACTION.NO, MainActivity.this);
            }

            @Override
            public void onCancelClicked() {
                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.RATE_THIS_APP, AnalyticHelper.ACTION.CANCEL, MainActivity.this);
            }
        };
        RateThisApp.setCallback(callback);
        RateThisApp.onStart(this);

        if (Helper.shouldShowRateDialog(this, 1, 5) == false) {
            return;
        }

        if (RateThisApp.shouldShowRateDialog()) {
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.RATE_THIS_APP, AnalyticHelper.ACTION.LAUNCH, this);
        }

        // Any exception from showing the rate dialog is printed and sent to Crashlytics instead of
        // breaking onCreate.
        try {
            RateThisApp.showRateDialogIfNeeded(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Shown at most once per launch through this path. It returns on emulators or when
     * showedResult says another dialog was already shown, and marks showedResult after a
     * successful show. Outside emulators showedResult has been set by initWhatsNewDialog before
     * this runs.
     */
    private void initWordOfTheDayFeature() {
        //Word of the day
        if (Helper.isEmulator()) {
            return;
        }
        if (showedResult != null && showedResult.isShowed()) {
            return;
        }

        if (WordOfTheDayDialogKt.Companion.shouldShow(this)) {
            WordOfTheDayDialogKt dialog = WordOfTheDayDialogKt.Companion.newInstance();
            dialog.getLifecycle().addObserver(this);
            if (!this.isFinishing()) {
                try {
                    dialog.show(getSupportFragmentManager(), "word_of_the_day");
                    showedResult.setShowed(true);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        }
    }

    /**
     * Returns false on emulators or when AppPromoteDialog.shouldShow rejects the promo type.
     * Otherwise it returns true, even when the activity is finishing or the show throws.
     */
    private boolean showAppPromoteFeature(int promoType) {
        if (Helper.isEmulator()) {
            return false;
        }
        if (AppPromoteDialog.Companion.shouldShow(getApplicationContext(), promoType) == false) {
            return false;
        }
        AppPromoteDialog dialog = AppPromoteDialog.Companion.newInstance(promoType);
        dialog.getLifecycle().addObserver(this);
        if (!this.isFinishing()) {
            try {
                dialog.show(getSupportFragmentManager(), "app_promote_dialog");
                showedResult.setShowed(true);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        return true;
    }

    /**
     * Returns true when the press was consumed. Checks run in this order: open drawer, stacked
     * description entries, in-front dialog fragment, open panel, dialog-frame fragment, current
     * page fragment, then a non-default page. Under FragmentConnection.onBackPressed, false means
     * the fragment consumed the press.
     */
    private boolean shouldHandleBack() {

        Timber.v("dev: onBackPressed: tapped");
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }

        // More than one back-stack entry while the panel is open means
        // showDescriptionTransitionFragment pushed another word. One press pops back to the
        // previous word with an animation instead of closing the panel.
        if (getDescriptionViewVisibility() && getSupportFragmentManager().getBackStackEntryCount() > 1) {
            onPopStack();
            return true;
        }

        Fragment featFragment = getSupportFragmentManager().findFragmentByTag(getDialogFrameInFrontLayoutTag());
        if (featFragment != null) {
            if (featFragment instanceof FragmentConnection) {
                if (!((FragmentConnection) featFragment).onBackPressed()) {
                    return true;
                }
            }
        }

        if (getDescriptionViewVisibility()) {
            hideDescriptionView(null, true);
            return true;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getDialogFrameLayoutTag());
        if (fragment != null) {
            if (fragment instanceof FragmentConnection) {
                if (!((FragmentConnection) fragment).onBackPressed()) {
                    return true;
                }
            }
        }

        // The page fragment is found by "f" plus the pager position, the same tag scheme
        // sendProcess uses.
        Fragment pageFragment = getSupportFragmentManager().findFragmentByTag("f" + binding.mainContent.viewPager.getCurrentItem());
        if (pageFragment != null) {
            if (pageFragment instanceof FragmentConnection) {
                if (!((FragmentConnection) pageFragment).onBackPressed()) {
                    return true;
                }
            }
        }

        // From any other page, back first returns to the default start page. Only a press on the
        // default page falls through to the system action.
        if (Configuration.getDefaultStartPage(this) != viewPageAdapter.getPageId(binding.mainContent.viewPager.getCurrentItem())) {
            loadDefaultPage();
            return true;
        }

        return false;
    }

    /**
     * Slides the current PageDescription out and pops one back-stack entry when the animation
     * ends. Nothing happens if no description fragment is attached, and any exception from the pop
     * is ignored.
     */
    public void onPopStack() {

        PageDescription fragment = (PageDescription) getSupportFragmentManager().findFragmentByTag(DESCRIPTION_FRAGMENT_KEY);
        if (fragment != null) {
            fragment.removeFragmentWithAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    try {
                        getSupportFragmentManager().popBackStack();
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * For every item the search keyboard is hidden and the panel is closed first, which may
     * trigger an interstitial. Page items switch tabs and return early; gotoTab closes the drawer
     * without animation. Settings and the dictionary list close all drawers and return. Every
     * other item ends with the drawer closing. All paths return true.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        sendProcess(new Action.HideSearchViewKeyboard());
        hideDescriptionView(null, true);

        if (item.getGroupId() == R.id.page_group) {
            gotoTab(id);
            return true;
        }

        if (id == R.id.nav_donate) {
            // nothing to do here, only the drawer is closed
        } else if (id == R.id.nav_contact) {
            Helper.contact(this, "");
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.MAIN, AnalyticHelper.ACTION.CONTACT, this);
        } else if (id == R.id.nav_share) {
            Helper.share(this, "Home");
        } else if (id == R.id.nav_rate_app) {
            Helper.rateApp(this);
        } else if (id == R.id.nav_whatsnew) {
            Helper.showWhatsNewDialog(this);
        } else if (id == R.id.nav_settings) {
            binding.drawerLayout.closeDrawers();
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);

            return true;
        } else if (id == R.id.nav_app_list) {
            binding.drawerLayout.closeDrawers();
            Intent intent = new Intent(this, DictionaryListActivity.class);
            intent.putExtra("enable_back_button", true);
            startActivity(intent);

            return true;
        } else if (id == R.id.nav_sign_in) {
            signIn();
        } else if (id == R.id.nav_sign_out) {
            signOut();
        } else if (id == R.id.nav_backup) {
            backup();
        } else if (id == R.id.nav_word_day) {
            // Unlike initWordOfTheDayFeature, this opens the dialog on demand. It checks neither
            // shouldShow nor showedResult.
            WordOfTheDayDialogKt dialog = WordOfTheDayDialogKt.Companion.newInstance();
            dialog.getLifecycle().addObserver(this);
            if (!this.isFinishing()) {
                try {
                    dialog.show(getSupportFragmentManager(), "word_of_the_day");
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        } else if (id == R.id.nav_debug_1) {
            showDebugMenu();
        }

        binding.drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Converts a page id into a pager position through the adapter. A page that is not in the tab
     * list gives -1, and the pager stays where it is. The drawer closes without animation and the
     * jump is not smooth-scrolled.
     */
    @Override
    public void gotoTab(int id) {
        binding.mainContent.appBar.setExpanded(true, true);
        binding.drawerLayout.closeDrawer(GravityCompat.START, false);
        //viewpager page selected
        int index = viewPageAdapter.getPosition(id);
        if (index > -1) {
            binding.mainContent.viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Both views are null-checked, so a late callback after teardown does nothing instead of
     * throwing.
     */
    @Override
    public void pageTransactionCompleted() {
        if (binding.mainContent.appBar != null) {
            binding.mainContent.appBar.setExpanded(true, false);
        }
        if (binding.drawerLayout != null) {
            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Checks the drawer item before switching. If the default page is hidden, gotoTab finds no
     * position and the current page stays.
     */
    private void loadDefaultPage() {
        int page = Configuration.getDefaultStartPage(this);
        setSelectedNavigationView(page);
        gotoTab(page);
    }

    /**
     * Applies only when pages are listed in the drawer. An id with no menu item is ignored.
     */
    private void setSelectedNavigationView(int pageId) {
        if (Configuration.showPagesInNavigationMenu(this)) {
            if (binding != null) {
                MenuItem item = binding.navView.getMenu().findItem(pageId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
    }

    /**
     * Stores fragmentId as the last description source before opening, so the panel can tell which
     * page requested it.
     */
    @Override
    public void showDescription(int dictItemId, int fragmentId) {

        Configuration.setLastDescriptionSource(this, fragmentId);
        showDescription(dictItemId);
    }

    @Override
    public void showDescription(int dictItemId) {
        showDescription(dictItemId, null);
    }

    /**
     * Opens the Search tab searching for the word.
     */
    @Override
    public void showDescription(String word) {
        gotoTab(Configuration.SEARCH_PAGE_ID);
        sendProcess(new Action.SearchWords(word));
    }

    /**
     * Opens the editor in ADD mode with id -1 for a new entry. When an item is saved, a
     * "word_added" action carrying its id and title is broadcast, and the new item's description
     * opens with this activity's id -1 as the source. Any failure to show the dialog is ignored.
     */
    @Override
    public void addWord(String title, String description, Integer wordLang) {
        Timber.v("title: " + title + ". description:" + description + ". lang: " + wordLang);

        EditManagerKt dialog = EditManagerKt.Companion.newInstance(-1, title, description,
                wordLang, EditManagerKt.ACTION_TYPE.ADD);
        dialog.getLifecycle().addObserver(this);
        AddDialogAbstractListener listener = new AddDialogAbstractListener() {
            @Override
            public void itemAdded(DictItem addedItem) {
                if (addedItem != null) {
                    sendProcess(new Action.ManualAction("word_added",
                            Map.of("id", addedItem.id,
                                    "title", addedItem.title)));
                    showDescription(addedItem.id, getFragmentId());
                }
            }
        };

        dialog.setListener(listener);

        try {
            dialog.show(this.getSupportFragmentManager(), "show_add_manager");
        } catch (Exception ex) {
        }

    }

    @Override
    public void showDescriptionIfNotOpened(int itemId) {
        if (!isDescriptionViewHidden()) {
            // This returns only when the panel is open and itemId is the item last shown, which
            // showDescription would close. Every other case goes through showDescription.
            if (lastShowedItemId == itemId) {
                return;
            }
        }
        showDescription(itemId);
    }

    public interface OnDescriptionShowListener {
        void onShow();
    }

    @Override
    public void showDescription(int dictItemId, OnDescriptionShowListener listener) {
        showDescriptionData(dictItemId, listener, true);
    }

    /**
     * Acts as a toggle. With the panel hidden it adds the fragment and slides it up, recording the
     * id when the slide ends. With the panel open it slides down first and reopens only for a
     * different id. So item 7 open and 7 requested closes the panel; 7 open and 9 requested shows
     * 9. The flag is passed to hideDescriptionView as shouldShowInterstitialAd.
     */
    private void showDescriptionData(int dictItemId, OnDescriptionShowListener listener, boolean animation) {
        if (!getDescriptionViewVisibility()) {
            showDescriptionFragment(dictItemId);
            showDescriptionLayout(() -> {
                lastShowedItemId = dictItemId;
                if (listener != null)
                    listener.onShow();
            });

        } else {
            hideDescriptionView(() -> {
                if (dictItemId != lastShowedItemId) {
                    showDescriptionFragment(dictItemId);
                    showDescriptionLayout(() -> {
                        lastShowedItemId = dictItemId;
                        if (listener != null)
                            listener.onShow();
                    });
                }
            }, animation);
        }
    }

    /**
     * Source -1 marks an open that did not come from a page. false means closing a panel that is
     * already open here never triggers an interstitial.
     */
    private void showDescriptionViewFromNotification(int dictItemId) {
        Configuration.setLastDescriptionSource(this, -1);
        showDescriptionData(dictItemId, null, false);
    }

    /**
     * Visibility is marked true before the animation, so calls during the slide see the panel as
     * open. ObjectAnimator drives setYFraction on the root from 1 (lowered) to 0 (raised) over 600
     * ms. The view is made visible when the animation starts, and the listener runs when it ends.
     */
    public void showDescriptionLayout(OnDescriptionShowListener listener) {
        setDescriptionViewVisibility(true);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(binding.mainContent.descriptionLayout.getRoot(), "yFraction", 1f, 0f);
        objectAnimator.setDuration(600);
        objectAnimator.setInterpolator(new DecelerateInterpolator(2f));
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

                if (binding.mainContent.descriptionLayout.getRoot() != null) {
                    binding.mainContent.descriptionLayout.getRoot().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onShow();
                }
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(objectAnimator);
        set.start();
    }

    /**
     * Chooses the slide direction for showDescriptionTransitionFragment. ENTER_FROM_LEFT swaps
     * both the enter and exit animations.
     */
    public enum ANIMATION_TYPE {
        ENTER_FROM_RIGHT,
        ENTER_FROM_LEFT
    }

    /**
     * Replaces the panel's fragment and pushes it under the description back-stack name.
     * shouldHandleBack then sees more than one entry and pops back to the previous word. Panel
     * visibility and yFraction are not changed here. Failures are only recorded.
     */
    @Override
    public void showDescriptionTransitionFragment(int dictItemId, ANIMATION_TYPE animation_type) {

        sendProcess(new Action.HideSearchViewKeyboard());

        int enterAnimation = R.anim.fragment_enter_from_right;
        int exitAnimation = R.anim.fragment_exit_to_left;
        if (animation_type == ANIMATION_TYPE.ENTER_FROM_LEFT) {
            enterAnimation = R.anim.fragment_enter_from_left;
            exitAnimation = R.anim.fragment_exit_to_right;
        }
        try {
            PageDescription descriptionFragment = PageDescription.newInstance(dictItemId);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(enterAnimation, exitAnimation);
            transaction.replace(binding.mainContent.descriptionLayout.descriptionArea.descriptionFrameLayout.getId(), descriptionFragment, DESCRIPTION_FRAGMENT_KEY)
                    .addToBackStack(DESCRIPTION_POP_STACK_NAME);
            transaction.commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void showDescriptionTransitionFragment(int dictItemId) {
        showDescriptionTransitionFragment(dictItemId, ANIMATION_TYPE.ENTER_FROM_RIGHT);
    }

    @Override
    public void hideDescriptionView(DescriptionAnimationListener listener) {
        hideDescriptionView(listener, true);
    }

    /**
     * Returns at once when the panel is already hidden, and then the listener is never called.
     * Otherwise it broadcasts CloseDescription, resets WordGenerator, and marks the panel hidden
     * before sliding from its current yFraction to 1 over 400 ms. The interstitial check runs
     * right after the animation starts, not when it ends.
     */
    @Override
    public void hideDescriptionView(DescriptionAnimationListener listener, boolean shouldShowInterstitialAd) {
        if (isDescriptionViewHidden()) return;

        sendProcess(new Action.CloseDescription());
        WordGenerator.reset();

        setDescriptionViewVisibility(false);
        float yFraction = binding.mainContent.descriptionLayout.getRoot().getYFraction();

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(binding.mainContent.descriptionLayout.getRoot(), "yFraction", yFraction, 1f);
        objectAnimator.setDuration(400);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                binding.mainContent.descriptionLayout.getRoot().setVisibility(View.INVISIBLE);
                // Both cleanup steps are skipped after onSaveInstanceState. The panel is hidden,
                // but its fragment and back-stack entries stay until a later close.
                if (!onSaveInstanceCalled) {
                    try {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(DESCRIPTION_FRAGMENT_KEY);
                        if (fragment != null) {
                            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                        }
                    } catch (Exception ex) {
                    }
                }

                if (onSaveInstanceCalled == false) {
                    if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        try {
                            getSupportFragmentManager().popBackStack(DESCRIPTION_POP_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } catch (Exception ex) {
                        }
                    }
                }

                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        objectAnimator.start();

        // Both the caller's flag and the "interstitial_ad_show_on_description_close" remote value
        // must be true. showInterstitialAd then applies its own limits.
        if (shouldShowInterstitialAd) {
            if (FirebaseRemoteConfigHelper.get(this).getBoolean("interstitial_ad_show_on_description_close")) {
                showInterstitialAd();
            }
        }
    }

    /**
     * Unlike hideDescriptionView, this runs even when the panel is already hidden. It does not
     * reset WordGenerator or offer an interstitial. The panel fades out over 150 ms, then alpha
     * goes back to 1 so the next slide-up is visible. The fragment is removed and the stack popped
     * inside a try, whatever the saved-state flag.
     */
    @Override
    public void forceHideDescriptionView(DescriptionAnimationListener listener) {
        setDescriptionViewVisibility(false);
        sendProcess(new Action.CloseDescription());

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(binding.mainContent.descriptionLayout.getRoot(), "yFraction", 0f, 1f);
        objectAnimator.setDuration(150);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(binding.mainContent.descriptionLayout.getRoot(), "alpha", 1f, 0f);
        alphaAnimator.setDuration(150);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                binding.mainContent.descriptionLayout.getRoot().setVisibility(View.INVISIBLE);
                binding.mainContent.descriptionLayout.getRoot().setAlpha(1f);
                try {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(DESCRIPTION_FRAGMENT_KEY);
                    if (fragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack(DESCRIPTION_POP_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        alphaAnimator.start();
    }

    /** Told when the panel is maximized or restored, so the view-mode item can show it. */
    private ResizeIconListener resizeIconListener;

    /**
     * Stores a single listener. A later call replaces the earlier one, and null turns off the
     * notifications.
     */
    @Override
    public void setResizeIconListener(ResizeIconListener resizeIconListener) {
        this.resizeIconListener = resizeIconListener;
    }

    /**
     * Default weights come from the two dimen resources. The panel normally animates to area
     * weight 1 and space weight 0. In multi-select action mode the space keeps the toolbar's
     * share: toolbar 56 px over 560 px combined gives 0.1, so the area goes to 0.9. Both
     * animations start from the resource defaults, not the current weights, and the listener is
     * told at once.
     */
    @Override
    public void descriptionViewMaximize() {
        float descriptionWeight = 0;
        float spaceWeight = 0;
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.description_area_weight, value, true);
        descriptionWeight = value.getFloat();
        getResources().getValue(R.dimen.description_space_weight, value, true);
        spaceWeight = value.getFloat();

        float totalWeight = 1f;
        float spaceMaxWeight = 0f;


        if (isEnabledActionMode()) {
            // nothing to adjust for the plain action mode
        }
        if (isEnabledMultiSelectActionMode()) {
            //this modification is for when an action mode is enabled. and user want to maximize the view, its results a freeze state.
            totalWeight = Math.round((1 - getActionModeWeight()) * 100f) / 100f;
            spaceMaxWeight = getActionModeWeight();
        }

        ObjectAnimator objectAnimatorDesc = ObjectAnimator.ofFloat(binding.mainContent.descriptionLayout.descriptionArea.getRoot(), "yWeight", descriptionWeight, totalWeight);
        objectAnimatorDesc.setInterpolator(new DecelerateInterpolator(3f));
        ObjectAnimator objectAnimatorSpace = ObjectAnimator.ofFloat(binding.mainContent.descriptionLayout.descriptionSpace, "yWeight", spaceWeight, spaceMaxWeight);
        objectAnimatorSpace.setInterpolator(new DecelerateInterpolator(3f));

        AnimatorSet set = new AnimatorSet();
        set.setDuration(600);
        set.playTogether(objectAnimatorDesc, objectAnimatorSpace);
        set.start();
        if (resizeIconListener != null) resizeIconListener.onMaximize();
    }

    /**
     * Does nothing unless the panel is maximized. Both weights animate from their current values
     * back to the dimen defaults over 600 ms, and the listener is told at once.
     */
    @Override
    public void descriptionViewMinimize() {
        if (!isDescriptionViewMaximized()) {
            return;
        }

        float descriptionWeight = 0;
        float spaceWeight = 0;
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.description_area_weight, value, true);
        descriptionWeight = value.getFloat();
        getResources().getValue(R.dimen.description_space_weight, value, true);
        spaceWeight = value.getFloat();

        float currentYWeight = binding.mainContent.descriptionLayout.descriptionArea.getRoot().getYWeight();
        float currentSpaceYWeight = binding.mainContent.descriptionLayout.descriptionSpace.getYWeight();

        ObjectAnimator objectAnimatorDesc = ObjectAnimator.ofFloat(binding.mainContent.descriptionLayout.descriptionArea.getRoot(), "yWeight", currentYWeight, descriptionWeight);
        objectAnimatorDesc.setInterpolator(new DecelerateInterpolator(2f));
        ObjectAnimator objectAnimatorSpace = ObjectAnimator.ofFloat(binding.mainContent.descriptionLayout.descriptionSpace, "yWeight", currentSpaceYWeight, spaceWeight);
        objectAnimatorSpace.setInterpolator(new DecelerateInterpolator(2f));

        AnimatorSet set = new AnimatorSet();
        set.setDuration(600);
        set.playTogether(objectAnimatorDesc, objectAnimatorSpace);
        set.start();
        if (resizeIconListener != null) resizeIconListener.onMinimize();
    }

    /**
     * The commit runs when state is not saved, or during onNewIntent. Translation Z 100 is applied
     * in every case, so the frame is drawn above its siblings even when the commit is skipped.
     */
    public void showDescriptionFragment(int dictItemId) {
        if (!onSaveInstanceCalled || onNewIntentCalled) {
            try {
                PageDescription descriptionFragment = PageDescription.newInstance(dictItemId);
                getSupportFragmentManager().beginTransaction().replace(binding.mainContent.descriptionLayout.descriptionArea.descriptionFrameLayout.getId(),
                        descriptionFragment, DESCRIPTION_FRAGMENT_KEY).addToBackStack(DESCRIPTION_POP_STACK_NAME).commit();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        ViewCompat.setTranslationZ(binding.mainContent.descriptionLayout.descriptionArea.descriptionFrameLayout, 100f);
    }

    /**
     * Returns the toolbar's height as a share of the area and space heights combined, rounded to
     * two decimals. For example, 60 px over 480 px is 0.125, which Math.round on 12.5 turns into
     * 0.13.
     */
    private float getActionModeWeight() {
        int viewHeight = binding.mainContent.descriptionLayout.descriptionArea.getRoot().getViewHeight() + binding.mainContent.descriptionLayout.descriptionSpace.getViewHeight();
        if (binding != null) {
            return Math.round((((float) binding.mainContent.toolbar.getHeight()) / viewHeight) * 100f) / 100f;
        } else {
            return 0.1f;
        }
    }


    /**
     * Does nothing unless the panel is maximized. It recomputes the maximized targets, using the
     * same multi-select rule as descriptionViewMaximize, from the current weights. This adjusts an
     * already maximized panel when action mode changes.
     */
    @Override
    public void descriptionViewUpdateSize() {
        if (!isDescriptionViewMaximized()) {
            return;
        }

        float currentYWeight = binding.mainContent.descriptionLayout.descriptionArea.getRoot().getYWeight();
        float currentSpaceYWeight = binding.mainContent.descriptionLayout.descriptionSpace.getYWeight();


        float totalWeight = 1f;
        float spaceMaxWeight = 0f;


        if (isEnabledActionMode()) {
            // nothing to adjust for the plain action mode
        }
        if (isEnabledMultiSelectActionMode()) {
            //this modification is for when an action mode is enabled. and user want to maximize the view, its results a freeze state.
            totalWeight = Math.round((1 - getActionModeWeight()) * 100f) / 100f;
            spaceMaxWeight = getActionModeWeight();
        }

        ObjectAnimator objectAnimatorDesc = ObjectAnimator.ofFloat(binding.mainContent.descriptionLayout.descriptionArea.getRoot(), "yWeight", currentYWeight, totalWeight);
        objectAnimatorDesc.setInterpolator(new DecelerateInterpolator(2f));
        ObjectAnimator objectAnimatorSpace = ObjectAnimator.ofFloat(binding.mainContent.descriptionLayout.descriptionSpace, "yWeight", currentSpaceYWeight, spaceMaxWeight);
        objectAnimatorSpace.setInterpolator(new DecelerateInterpolator(2f));

        AnimatorSet set = new AnimatorSet();
        set.setDuration(600);
        set.playTogether(objectAnimatorDesc, objectAnimatorSpace);
        set.start();
    }

    /**
     * The drawer item is checked and the tab switched before the action is broadcast, so the
     * search page is current when it receives the category.
     */
    @Override
    public void showCategoryItems(CategoryItem categoryItem) {
        setSelectedNavigationView(Configuration.SEARCH_PAGE_ID);
        gotoTab(Configuration.SEARCH_PAGE_ID);
        sendProcess(new Action.ShowCategoryItems(getFragmentId(), categoryItem));
    }


    public interface DescriptionAnimationListener {
        void onAnimationEnd();
    }


    /**
     * Maximized means the area's current yWeight is greater than the dimen default. If the default
     * were 0.6, a weight of 1.0 counts as maximized and 0.6 does not.
     */
    @Override
    public boolean isDescriptionViewMaximized() {
        float descriptionWeight = 0;
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.description_area_weight, value, true);
        descriptionWeight = value.getFloat();
        float currentYWeight = binding.mainContent.descriptionLayout.descriptionArea.getRoot().getYWeight();
        return currentYWeight > descriptionWeight;
    }

    /**
     * Only raises the flag. The dialog waits for the helper's onShowErrorMessage call.
     */
    private void databaseErrorOccured() {
        showDatabaseErrorMessage = true;
    }

    /**
     * Shows nothing unless an error was flagged and the activity is between onResume and onStop.
     * The dialog cannot be cancelled, and its only button finishes the activity. Any exception
     * while showing it is ignored.
     */
    private void showDatabaseErrorMessage() {
        if (showDatabaseErrorMessage && isActivityLive) {
            try {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
                builder.setMessage(R.string.database_file_not_found).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDatabaseErrorMessage = true;
                        finish();

                    }
                }).setCancelable(false).show();
            } catch (Exception ex) {

            }
        }

    }

    /**
     * onSaveInstanceCalled is set here and cleared in onResume, which blocks fragment commits in
     * between. The two weights are saved under "key_1" and "key_2", which onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveInstanceCalled = true;
        outState.putBoolean(DESCRIPTION_LAYOUT_MAXIMIZED, isDescriptionViewMaximized());
        outState.putBoolean(DESCRIPTION_LAYOUT_VISIBILITY, getDescriptionViewVisibility());
        outState.putFloat("key_1", binding.mainContent.descriptionLayout.descriptionArea.getRoot().getYWeight());
        outState.putFloat("key_2", binding.mainContent.descriptionLayout.descriptionSpace.getYWeight());
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityPaused();
    }

    /**
     * A banner is reloaded only when ads are not removed, a provider exists, and no banner is
     * showing. If the app was restored or a recreate was requested, the flags are cleared and the
     * method returns. That early return skips the status bar update, content refreshes, the
     * onSaveInstanceCalled reset and external-intent handling.
     */
    @Override
    protected void onResume() {
        Timber.v("dev1: onResume: called");
        super.onResume();

        activityResumed();
        isActivityLive = true;

        if (!isAdsRemoved()) {
            if (adProvider != null && !adProvider.bannerAdIsShown()) {
                adProvider.loadBannerAd();
            }
        }

        if (Configuration.isAppRestored(this) || Configuration.recreateActivity(this)) {
            Configuration.reset();
            Configuration.setAppRestored(this, false);
            Configuration.setActivityRecreate(this, false);
            return;
        }

        // VERSION_CODES.S is API 31, so only API 31 and below turn off light status-bar icons.
        // They stay light on the primary colour.
        getWindow().setStatusBarColor(Configuration.getPrimaryColor(this));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            Window window = getWindow();
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
            if (controller != null) {
                controller.setAppearanceLightStatusBars(false);
            }
        }


        // Each pending content update broadcasts its own clear action. A single UpdateViews
        // follows if any of them, or the shared-data flag, fired.
        boolean needToRefresh = false;
        if (Configuration.isSharedDataChanged(this)) {
            Configuration.setSharedDataChanged(this, false);
            needToRefresh = true;
        }

        if (Configuration.isNeedContentUpdate(this, Configuration.KEY_UPDATE_BOOKMARK_CONTENT)) {
            sendProcess(new Action.ClearBookmark(-1));
            needToRefresh = true;
        }

        if (Configuration.isNeedContentUpdate(this, Configuration.KEY_UPDATE_BOOKMARK_ITEM_CONTENT)) {
            sendProcess(new Action.ClearBookmarkItems());
            needToRefresh = true;
        }

        if (Configuration.isNeedContentUpdate(this, Configuration.KEY_UPDATE_FAVORITE_CONTENT)) {
            sendProcess(new Action.ClearFavorites(-1));
            needToRefresh = true;
        }

        if (Configuration.isNeedContentUpdate(this, Configuration.KEY_UPDATE_NOTE_CONTENT)) {
            sendProcess(new Action.ClearNotes(-1));
            needToRefresh = true;
        }

        if (Configuration.isNeedContentUpdate(this, Configuration.KEY_UPDATE_HISTORY_CONTENT)) {
            sendProcess(new Action.ClearHistory(-1));
            needToRefresh = true;
        }

        if (needToRefresh) {
            sendProcess(new Action.UpdateViews());
            // sending notification for the fragments that those must be updated
        }

        // Fragment commits are allowed again from here until the next onSaveInstanceState.
        // External text from the current intent is then handled on every resume.
        onSaveInstanceCalled = false;
        EspressoIdlingResource.setIdleState(true);
        Log.v("dev", "dev test: setIdleState true");
        handleIncomingContentFromOutside();
    }

    /**
     * onRestart runs before onResume clears the restore and recreate flags, so they are still set
     * when read here. A night-mode change relaunches first, and its flag is cleared before that.
     * Otherwise the activity relaunches only when one of the two flags is set.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (Configuration.isNightModeChanged(this)) {
            Configuration.setNightModeChanged(false, this);
            Intent intent = getIntent();
            finish();
            finishFragments();
            startActivity(intent);
            return;
        }

        if (!Configuration.isAppRestored(this) && !Configuration.recreateActivity(this)) {
            return;
        }

        Intent intent = getIntent();
        finish();
        finishFragments();
        startActivity(intent);
    }

    /**
     * Called in every relaunch path, right after finish and before startActivity.
     */
    private void finishFragments() {
        PageHome.finish();
        PageSearch.finish();
        PageFavorite.finish();
        PageBookmark.finish();
        PageNote.finish();
        PageHistory.finish();
    }

    /**
     * Relaunches with the current intent, so any extras not yet removed from it reach the new
     * instance. Any exception is ignored.
     */
    @Override
    public void restart() {
        try {
            Intent intent = getIntent();
            finish();
            finishFragments();
            startActivity(intent);
        } catch (Exception ex) {

        }

    }

    /**
     * From here until the next onResume the database dialog and the banner retry are held back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isActivityLive = false;
    }

    @Override
    protected void onDestroy() {
        // The speech engine is stopped and the clipboard listener removed before super.onDestroy,
        // and the database is closed after it.
        SpeechEngine.stopService();
        SpeechEngine.shutdownService();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null && clipboardListener != null) {
            clipboard.removePrimaryClipChangedListener(clipboardListener);
        }
        super.onDestroy();

        DatabaseHelper helper = DatabaseHelper.newInstance(this, null);
        helper.closeDatabase();
    }

    /**
     * Joins the two callbacks onCreate wires into DatabaseHelper, one to flag an error and one to
     * show it.
     */
    public interface DatabaseErrorListener extends DatabaseHelper.DatabaseErrorListener {
        void onErrorOccurred();

        void onShowErrorMessage();
    }


    /**
     * After the base class handles the action, it is delivered to every pager tag "f" plus 0 up to
     * getCount minus 1, to the description fragment, and to the dialog-frame fragment. The
     * in-front frame gets nothing. The first two casts are unchecked, so every page fragment and
     * PageDescription must implement FragmentConnection or a ClassCastException follows.
     */
    @Override
    public void sendProcess(Action action) {

        super.sendProcess(action);
        Timber.v("sendProcess");
        for (int i = 0; i < viewPageAdapter.getCount(); i++) {
            FragmentConnection fr = (FragmentConnection) getSupportFragmentManager().findFragmentByTag("f" + i);
            if (fr != null) {
                fr.onReceiveAction(action);
            }
        }
        FragmentConnection fr = (FragmentConnection) getSupportFragmentManager().findFragmentByTag(DESCRIPTION_FRAGMENT_KEY);
        if (fr != null) {
            fr.onReceiveAction(action);
        }

        Fragment frag = getSupportFragmentManager().findFragmentByTag(getDialogFrameLayoutTag());
        if (frag != null) {
            if (frag instanceof FragmentConnection) {
                Timber.v("sendProcess: to descFragment");
                ((FragmentConnection) frag).onReceiveAction(action);
            }
        }
    }

    /**
     * The null checks on binding let these be called before setContentView without throwing.
     */
    @Override
    public void setAppBarExpanded(boolean isExpand, boolean animate) {
        if (binding != null) {
            binding.mainContent.appBar.setExpanded(isExpand, animate);
        }
    }

    @Override
    public void setAppTitle(String title) {
        if (binding != null) {
            binding.mainContent.toolbar.setTitle(title);
        }
    }

    @Override
    public void setAppTitle(int resourceId) {
        if (binding != null) {
            binding.mainContent.toolbar.setTitle(resourceId);
        }
    }

    /**
     * Builds one Tab per visible page. Search is always added, and training appears when any of
     * training, quiz or listening is visible. The widget page also needs app-widget support. Tabs
     * are then sorted by stored order id ascending: orders search 0, favorite 1, home 2 give
     * search, favorite, home.
     */
    private void initializeTab() {
        List<ViewPageAdapter.Tab> tabs = new ArrayList<>();

        if (Configuration.getPageVisibility(this, Configuration.APP_WIDGET_PAGE_ID) && Configuration.isAppWidgetSupport(this)) {
            tabs.add(new ViewPageAdapter.Tab(Configuration.APP_WIDGET_PAGE_ID, new PageWidget(), getString(R.string.nav_widget_title), R.drawable.widgets));
        }
        if (Configuration.getPageVisibility(this, Configuration.ID_HOME_PAGE_ID)) {
            tabs.add(new ViewPageAdapter.Tab(Configuration.ID_HOME_PAGE_ID, new PageHome(), getString(R.string.nav_home_title), R.drawable.ic_wordle));
        }
        if (Configuration.getPageVisibility(this, Configuration.REMINDER_PAGE_ID)) {
            tabs.add(new ViewPageAdapter.Tab(Configuration.REMINDER_PAGE_ID, new PageReminder(), getString(R.string.reminder_dialog_title), R.drawable.bell_ring));
        }
        tabs.add(new ViewPageAdapter.Tab(Configuration.SEARCH_PAGE_ID, new PageSearch(), getString(R.string.nav_search_title), R.drawable.magnify));//always visible
        if (Configuration.getPageVisibility(this, Configuration.FAVORITE_PAGE_ID)) {
            tabs.add(new ViewPageAdapter.Tab(Configuration.FAVORITE_PAGE_ID, new PageFavorite(), getString(R.string.nav_favorite_title), R.drawable.heart));
        }
        if (Configuration.getPageVisibility(this, Configuration.BOOKMARK_PAGE_ID)) {
            tabs.add(new ViewPageAdapter.Tab(Configuration.BOOKMARK_PAGE_ID, new PageBookmark(), getString(R.string.nav_bookmark_title), R.drawable.bookmark));
        }
        if (Configuration.getPageVisibility(this, Configuration.HISTORY_PAGE_ID)) {
            tabs.add(new ViewPageAdapter.Tab(Configuration.HISTORY_PAGE_ID, new PageHistory(), getString(R.string.nav_history_title), R.drawable.history));
        }
        if (Configuration.getPageVisibility(this, Configuration.NOTE_PAGE_ID)) {
            tabs.add(new ViewPageAdapter.Tab(Configuration.NOTE_PAGE_ID, new PageNote(), getString(R.string.nav_note_title), R.drawable.note));
        }
        if (Configuration.getPageVisibility(this, Configuration.TRAINING_PAGE_ID) || Configuration.getPageVisibility(this, Configuration.QUIZ_PAGE_ID) || Configuration.getPageVisibility(this, Configuration.LISTENING_PAGE_ID)) {
            tabs.add(new ViewPageAdapter.Tab(Configuration.TRAINING_HOME_PAGE_ID, new PageTrainingKt(), getString(R.string.nav_training_title), R.drawable.account_school));
        }
        if (Configuration.getPageVisibility(this, Configuration.WORDLE_PAGE_ID)) {
            tabs.add(new ViewPageAdapter.Tab(Configuration.WORDLE_PAGE_ID, new PageWordle(), getString(R.string.nav_wordle_title), R.drawable.wordle_2));
        }
        if (Configuration.getPageVisibility(this, Configuration.APPS_PAGE_ID)) {
            tabs.add(new ViewPageAdapter.Tab(Configuration.APPS_PAGE_ID, new PageApps(), getString(R.string.nav_apps_title), R.drawable.lightbulb_on));
        }
        if (Configuration.getPageVisibility(this, Configuration.ADDED_WORDS_PAGE_ID)) {
            tabs.add(new ViewPageAdapter.Tab(Configuration.ADDED_WORDS_PAGE_ID, new PageAddedWords(), getString(R.string.added_words), R.drawable.added_words));
        }
        for (ViewPageAdapter.Tab tab : tabs) {
            tab.setOrderId(Configuration.getPageOrderId(this, tab.getId()));
        }

        Collections.sort(tabs, (tab1, tab2) -> {
            if (tab1.getOrderId() > tab2.getOrderId()) {
                return 1;
            } else {
                return -1;
            }
        });
        viewPageAdapter.setTabs(tabs);
    }

    private void updateNavigationView() {
    }

    /**
     * The debug group is hidden. The donate group shows only when IAP is supported and not
     * permanently disabled, and the app list item only for the Single app type. Page items are
     * added only when pages belong in the drawer, sorted like the tabs.
     */
    private void initNavigationView() {
        if (binding.navView == null) {
            return;
        }
        binding.navView.getMenu().setGroupVisible(R.id.nav_group_debug, false);

        binding.navView.getMenu().setGroupVisible(R.id.nav_group_donate, Configuration.isSupportIAP(this) && !Configuration.isIAPPermanentlyDisabled(this));
        binding.navView.getMenu().findItem(R.id.nav_app_list).setVisible(Configuration.getAppType(this) == Configuration.AppType.Single);

        if (!Configuration.showPagesInNavigationMenu(this)) {
            binding.navView.getMenu().setGroupVisible(R.id.page_group, false);
        } else {
            List<NavigationMenu> menuList = new ArrayList<>();
            if (Configuration.getPageVisibility(this, Configuration.ID_HOME_PAGE_ID)) {
                menuList.add(new NavigationMenu(Configuration.ID_HOME_PAGE_ID, R.string.nav_home_title, R.drawable.ic_home_24dp));
            }
            menuList.add(new NavigationMenu(Configuration.SEARCH_PAGE_ID, R.string.nav_search_title, R.drawable.ic_magnify_24dp));//always visible
            if (Configuration.getPageVisibility(this, Configuration.FAVORITE_PAGE_ID)) {
                menuList.add(new NavigationMenu(Configuration.FAVORITE_PAGE_ID, R.string.nav_favorite_title, R.drawable.ic_heart));
            }
            if (Configuration.getPageVisibility(this, Configuration.BOOKMARK_PAGE_ID)) {
                menuList.add(new NavigationMenu(Configuration.BOOKMARK_PAGE_ID, R.string.nav_bookmark_title, R.drawable.ic_bookmark));
            }
            if (Configuration.getPageVisibility(this, Configuration.NOTE_PAGE_ID)) {
                menuList.add(new NavigationMenu(Configuration.NOTE_PAGE_ID, R.string.nav_note_title, R.drawable.ic_note_outline_24dp));
            }
            if (Configuration.getPageVisibility(this, Configuration.HISTORY_PAGE_ID)) {
                menuList.add(new NavigationMenu(Configuration.HISTORY_PAGE_ID, R.string.nav_history_title, R.drawable.ic_history));
            }
            if (Configuration.getPageVisibility(this, Configuration.TRAINING_PAGE_ID) || Configuration.getPageVisibility(this, Configuration.QUIZ_PAGE_ID) || Configuration.getPageVisibility(this, Configuration.LISTENING_PAGE_ID)) {
                menuList.add(new NavigationMenu(Configuration.TRAINING_HOME_PAGE_ID, R.string.nav_training_title, R.drawable.account_school));
            }
            if (Configuration.getPageVisibility(this, Configuration.REMINDER_PAGE_ID)) {
                menuList.add(new NavigationMenu(Configuration.REMINDER_PAGE_ID, R.string.reminder_dialog_title, R.drawable.ic_reminder_24dp));
            }
            if (Configuration.getPageVisibility(this, Configuration.APPS_PAGE_ID)) {
                menuList.add(new NavigationMenu(Configuration.APPS_PAGE_ID, R.string.nav_apps_title, R.drawable.ic_light_outline_24dp));
            }
            if (Configuration.getPageVisibility(this, Configuration.WORDLE_PAGE_ID)) {
                menuList.add(new NavigationMenu(Configuration.WORDLE_PAGE_ID, R.string.nav_wordle_title, R.drawable.ic_wordle));
            }
            if (Configuration.getPageVisibility(this, Configuration.ADDED_WORDS_PAGE_ID)) {
                menuList.add(new NavigationMenu(Configuration.ADDED_WORDS_PAGE_ID, R.string.added_words, R.drawable.added_words));
            }

            for (NavigationMenu navigationMenu : menuList) {
                navigationMenu.orderId = Configuration.getPageOrderId(this, navigationMenu.id);
            }

            Collections.sort(menuList, new Comparator<NavigationMenu>() {
                @Override
                public int compare(NavigationMenu o1, NavigationMenu o2) {
                    if (o1.orderId > o2.orderId) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });

            for (int i = 0; i < menuList.size(); i++) {
                NavigationMenu navigationMenu = menuList.get(i);
                // Menu order i + 50 keeps the added page items in the sorted order of the list.
                // The group is then made checkable with exclusive checking, so only one page stays
                // checked.
                binding.navView.getMenu().add(R.id.page_group, navigationMenu.id, i + 50, navigationMenu.title).setIcon(navigationMenu.icon);
            }
            binding.navView.getMenu().setGroupCheckable(R.id.page_group, true, true);
        }

        // Without authentication both auth groups are hidden and header 0 is removed.
        // updateAuthLayout later finds no header and leaves both groups hidden.
        if (!Configuration.isSupportAuthentication(this)) {
            binding.navView.getMenu().setGroupVisible(R.id.nav_group_auth_sign_in, false);
            binding.navView.getMenu().setGroupVisible(R.id.nav_group_auth_sign_out, false);
            binding.navView.removeHeaderView(binding.navView.getHeaderView(0));
        } else {
            updateAuthLayout();
        }

    }

    /**
     * Both auth groups are hidden first. The header's mode icon shows the sun in night mode and
     * the moon otherwise, and a tap switches mode. A non-anonymous user makes
     * nav_group_auth_sign_in visible and shows their name and email. Anonymous users and no user
     * show nav_group_auth_sign_out and the welcome texts. Without the two text views both groups
     * stay hidden.
     */
    private void updateAuthLayout() {
        FirebaseUser user = mAuth.getCurrentUser();

        // Hide both group sections by default
        binding.navView.getMenu().setGroupVisible(R.id.nav_group_auth_sign_in, false);
        binding.navView.getMenu().setGroupVisible(R.id.nav_group_auth_sign_out, false);

        TextView userUsername = null;
        TextView userEmailTextView = null;
        if (binding.navView != null && binding.navView.getHeaderCount() > 0) {
            View headerView = binding.navView.getHeaderView(0);
            userUsername = headerView.findViewById(R.id.user_username);
            userEmailTextView = headerView.findViewById(R.id.user_email);

            ImageView navigationImageView = headerView.findViewById(R.id.change_screen_mode);
            navigationImageView.setImageResource(Configuration.isNightModeEnabled(this) ? R.drawable.white_balance_sunny : R.drawable.weather_night);
            // Set click listener to toggle light/dark mode
            navigationImageView.setOnClickListener(v -> {
                changeDarkLightMode();
            });
        }

        // Check if all necessary views are available
        if (userUsername != null && userEmailTextView != null) {
            if (user != null && !user.isAnonymous()) {
                // User is signed in (non-anonymous)
                binding.navView.getMenu().setGroupVisible(R.id.nav_group_auth_sign_in, true);
                binding.navView.getMenu().setGroupVisible(R.id.nav_group_auth_sign_out, false);
                userUsername.setText(user.getDisplayName());
                userEmailTextView.setText(user.getEmail());
            } else {
                // User is either signed out, anonymous or there's no user
                binding.navView.getMenu().setGroupVisible(R.id.nav_group_auth_sign_in, false);
                binding.navView.getMenu().setGroupVisible(R.id.nav_group_auth_sign_out, true);
                userUsername.setText(R.string.auth_welcome_message);
                userEmailTextView.setText(R.string.auth_welcome_message_detail);
            }
        }
    }

    /**
     * Offers two buttons, and each dismisses the chooser and opens FirebaseUI with a single
     * provider. A theme id of 0 falls back to FirebaseUI's default material theme. Results go to
     * onSignInResult through signInLauncher.
     */
    private void signIn() {
        boolean isDarkMode = Configuration.isNightModeEnabled(getApplicationContext());
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
        builder.setTitle(R.string.common_signin_button_text);

        builder.setNegativeButton(android.R.string.cancel, null);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.sign_in_layout, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();

        int theme = Configuration.getThemeResId(this, isDarkMode);

        view.findViewById(R.id.google_button).setOnClickListener(v -> {

            if (dialog != null) {
                dialog.dismiss();
            }

            // Choose authentication providers
            List<AuthUI.IdpConfig> providers = Collections.singletonList(new AuthUI.IdpConfig.GoogleBuilder().build());

            // Create and launch sign-in intent
            Intent signInIntent = AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .setTheme(theme == 0 ? com.firebase.ui.auth.R.style.FirebaseUI_DefaultMaterialTheme : theme)
                    .build();
            signInLauncher.launch(signInIntent);
        });

        view.findViewById(R.id.email_button).setOnClickListener(v -> {

            if (dialog != null) {
                dialog.dismiss();
            }

            // Choose authentication providers
            List<AuthUI.IdpConfig> providers = Collections.singletonList(new AuthUI.IdpConfig.EmailBuilder().build());

            // Create and launch sign-in intent
            Intent signInIntent = AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .setTheme(theme == 0 ? com.firebase.ui.auth.R.style.FirebaseUI_DefaultMaterialTheme : theme)
                    .build();
            signInLauncher.launch(signInIntent);
        });

        dialog.show();
    }

    /**
     * Signs out through AuthUI only after the user confirms. The completion listener shows the
     * toast and refreshes the drawer header and auth groups.
     */
    private void signOut() {
        Helper.promptConfirmationDialog(R.string.are_you_sure, 0, this, true, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AuthUI.getInstance()
                        .signOut(MainActivity.this)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Toast.makeText(MainActivity.this, R.string.auth_successfully_signed_out, Toast.LENGTH_SHORT).show();

                                updateAuthLayout();
                            }
                        });
            }
        });
    }

    /**
     * On success the drawer opens so the updated header is visible. On failure the message
     * includes the provider error when one is present. A null response or error falls back to the
     * generic message. The auth layout is refreshed in every case.
     */
    private void onSignInResult(FirebaseAuthUIAuthenticationResult result) {

        IdpResponse response = result.getIdpResponse();
        if (result.getResultCode() == RESULT_OK) {
            // Successfully signed in
            Toast.makeText(MainActivity.this, R.string.auth_successfully_signed_in, Toast.LENGTH_SHORT).show();
            binding.drawerLayout.openDrawer(GravityCompat.START);
        } else {
            // Sign in failed. If response is null the user canceled the
            // sign-in flow using the back button. Otherwise check
            // response.getError().getErrorCode() and handle the error.
            if (response != null && response.getError() != null) {
                String errorMessage = getString(R.string.error_occurs) + "\nError:" + response.getError().getMessage();
                Timber.v("errorMessage: "+errorMessage);
                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.error_occurs), Toast.LENGTH_SHORT).show();
            }
        }
        updateAuthLayout();
    }

    private void backup() {
        PageBackup.activity = this;
        PageBackup dialog = PageBackup.newInstance();
        dialog.getLifecycle().addObserver(this);
        try {
            dialog.show(getSupportFragmentManager(), "sdsdsd");
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void changeDarkLightMode() {
        boolean isDarkMode = !Configuration.isNightModeEnabled(this);
        Configuration.setNightModeEnabled(isDarkMode, this);
        // The relaunch below applies the mode, so onRestart need not relaunch for it again.
        Configuration.setNightModeChanged(false, this);
        Intent intent = getIntent();
        finish();
        finishFragments();
        startActivity(intent);
    }

    /**
     * The RC_SIGN_IN branch handles the result the same way as onSignInResult. Other results go to
     * the fragment tagged "donate_manager" when it is attached, and are dropped otherwise.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                // Successfully signed in
                Toast.makeText(MainActivity.this, R.string.auth_successfully_signed_in, Toast.LENGTH_SHORT).show();
                binding.drawerLayout.openDrawer(Gravity.LEFT);
            } else {
                // Sign in failed. If response is null the user canceled the
                // sign-in flow using the back button. Otherwise check
                // response.getError().getErrorCode() and handle the error.
                if (response != null && response.getError() != null) {
                    String errorMessage = getString(R.string.error_occurs) + "\nError:" + response.getError().getMessage();
                    Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.error_occurs), Toast.LENGTH_SHORT).show();
                }
            }
            updateAuthLayout();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("donate_manager");
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * All work happens in the remote config fetch callback. Topics are subscribed, the Separated
     * or Single controller starts updating, and the premium state is read before ads start. Ads
     * start only after the premium state is known, so a paying user is not shown a banner first.
     */
    private void initInAppBilling() {
        FirebaseRemoteConfigHelper.init(this);
        FirebaseRemoteConfigHelper.fetch(this, fetched -> {
            subscribeToMessaging();
            if (!EspressoConnection.isRunningTest()) {
                if (Configuration.getAppType(this) == Configuration.AppType.Separated) {
                    AdController controller = AdController.getInstance(this);
                    controller.setListener(MainActivity.this);
                    controller.initializeAndUpdate(false);
                }
                if (Configuration.getAppType(this) == Configuration.AppType.Single) {
                    Manager manager = Manager.getInstance(this);
                    manager.initializeAndUpdate(false);
                }
            }
            updateNavigationView();

            // onReceived may run twice. initAds can be entered twice, and initAds2 keeps a single
            // provider. UI changes are posted with runOnUiThread.
            if (Configuration.isSupportIAP(this)) {
                fetchRevenueCatCustomerInfo(new CustomerInfoCallback() {
                    @Override
                    public void onReceived() {
                        Timber.v("cat11: fetchRevenueCatCustomerInfo: onReceived: " + isAdsRemoved());
                        if (!isAdsRemoved()) {
                            runOnUiThread(() -> {
                                try {
                                    initAds();
                                } catch (Exception ex) {
                                    FirebaseCrashlytics.getInstance().recordException(ex);
                                }
                            });
                        }

                        runOnUiThread(() -> updateUI());

                        // The premium card sits in the donate item's action view. A tap on the
                        // card closes the drawer and opens the paywall. The restore link shows the
                        // loading dialog until the restore answers; on success the activity
                        // restarts.
                        MenuItem iap = binding.navView.getMenu().findItem(R.id.nav_donate);
                        if (iap != null && iap.getActionView() != null) {
                            TextView premiumCardTextView = iap.getActionView().findViewById(R.id.premium_card_text_view);
                            TextView restorePurchases = iap.getActionView().findViewById(R.id.restore_purchases);
                            ImageView premiumCardImageView = iap.getActionView().findViewById(R.id.premium_card_image_view);
                            CardView premiumCardMaterialCardView = iap.getActionView().findViewById(R.id.premium_card_material_card_view);

                            if (premiumCardMaterialCardView != null) {
                                premiumCardMaterialCardView.setOnClickListener(v -> {
                                    binding.drawerLayout.closeDrawer(GravityCompat.START);
                                    callRevenueCatPaywall();
                                });
                            }

                            if (restorePurchases != null) {
                                restorePurchases.setOnClickListener(v -> {
                                    binding.drawerLayout.closeDrawer(GravityCompat.START);
                                    showLoadingDialog();
                                    restoreRevenueCatPurchases(new CustomerInfoCallback() {
                                        @Override
                                        public void onReceived() {
                                            dismissLoadingDialog();
                                        }

                                        @Override
                                        public void onError() {
                                            dismissLoadingDialog();
                                        }
                                    });
                                });
                            }

                            int proCardDefaultColor = getColor(R.color.pro_card_default_color);
                            int proCardProColor = getColor(R.color.pro_card_pro_color);
                            int freeAdsCardProColor = getColor(R.color.free_ads_card_pro_color);

                            // The default text, colour and lock are posted first, then the
                            // premium-specific state. Posted runnables run in order, so the later
                            // one wins. A null premium type leaves the defaults. Simple keeps the
                            // default colour and sets only the lock and text.
                            if (premiumCardTextView != null) {
                                runOnUiThread(() -> {
                                    premiumCardTextView.setText(R.string.nav_action_donate_remove_ads);
                                    if (premiumCardMaterialCardView != null) {
                                        premiumCardMaterialCardView.setCardBackgroundColor(proCardDefaultColor);
                                    }
                                    if (premiumCardImageView != null) {
                                        premiumCardImageView.setImageResource(R.drawable.lock);
                                    }
                                });

                                if (getPremiumType() != null) {
                                    if (getPremiumType() == PremiumType.Pro.INSTANCE || getPremiumType() == PremiumType.LegacyPro.INSTANCE) {
                                        runOnUiThread(() -> {
                                            premiumCardTextView.setText(R.string.nav_action_pro_member);
                                            if (premiumCardImageView != null) {
                                                premiumCardImageView.setImageResource(R.drawable.crown);
                                            }
                                            if (premiumCardMaterialCardView != null) {
                                                premiumCardMaterialCardView.setCardBackgroundColor(proCardProColor);
                                            }
                                        });
                                    } else if (getPremiumType() == PremiumType.FreeAds.INSTANCE) {
                                        runOnUiThread(() -> {
                                            premiumCardTextView.setText(R.string.nav_action_unlock);
                                            if (premiumCardMaterialCardView != null) {
                                                premiumCardMaterialCardView.setCardBackgroundColor(freeAdsCardProColor);
                                            }
                                            if (premiumCardImageView != null) {
                                                premiumCardImageView.setImageResource(R.drawable.lock_open);
                                            }
                                        });
                                    } else {
                                        runOnUiThread(() -> {
                                            if (premiumCardImageView != null) {
                                                premiumCardImageView.setImageResource(R.drawable.lock);
                                            }
                                            premiumCardTextView.setText(R.string.nav_action_donate_remove_ads);
                                        });
                                    }
                                }
                            }
                        }
                    }

                    // If customer info cannot be fetched the user is treated as Simple and ads
                    // start.
                    @Override
                    public void onError() {
                        setPremium(PremiumType.Simple.INSTANCE);
                        runOnUiThread(() -> {
                            try {
                                initAds();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        });
                    }
                });

            } else {
                // Without IAP support ads start directly, subject to consent and the isSupportAds
                // check.
                runOnUiThread(() -> {
                    try {
                        initAds();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                });

            }

        });

    }

    /**
     * Subscribes once per topic name. The stored flag is set only on success, so a failed
     * subscription is tried again after the next fetch.
     */
    private void subscribeToMessaging(String key) {
        boolean isSubscribed = Configuration.getLastValue(this, key, false);
        if (!isSubscribed) {
            FirebaseMessaging.getInstance().subscribeToTopic(key).addOnSuccessListener(e -> {
                Configuration.setLastValue(this, key, true);
            });
        }
    }

    /**
     * Builds three topics from remote-config codes: country "US" and language "en" give "C_US",
     * "L_en" and "US_en". The active app unit is only logged.
     */
    private void subscribeToMessaging() {
        String country = FirebaseRemoteConfigHelper.get(this).getString("country_code");
        String language = FirebaseRemoteConfigHelper.get(this).getString("language_code");
        Timber.v("firebase: country code: " + country);
        Timber.v("firebase: language code: " + language);

        subscribeToMessaging(String.format("C_%s", country));
        subscribeToMessaging(String.format("L_%s", language));
        subscribeToMessaging(String.format("%s_%s", country, language));

        AppUnit appUnit = DictionaryConfiguration.getActiveAppUnit(this);
        if (appUnit != null) {
            Timber.v("firebase: " + appUnit.toString());
        }

    }

    /**
     * Marks ads as removed through IAP, then updateUI clears and destroys any banner.
     */
    @Override
    public void onPurchaseSucceed() {
        setAdsRemovedWithIAP(true);
        updateUI();
    }

    @Override
    public void onPurchaseCanceled() {
    }

    /**
     * With ads removed, the current banner container is emptied and hidden and the provider
     * destroyed, while the field keeps its reference. Otherwise the provider's banner is
     * initialised again.
     */
    public void updateUI() {
        Timber.v("cat11: devad: UpdateUI" + isAdsRemoved() + ". adProvider is null? " + (adProvider != null));
        if (isAdsRemoved()) {
            adsLayout().removeAllViews();
            adsLayout().setVisibility(View.GONE);
            if (adProvider != null) {
                adProvider.destroy();
            }
        } else {
            if (adProvider != null) {
                adProvider.initBannerAd();
            }
        }
    }

    /**
     * Consent is gathered before any ad request. A consent error is only logged and the flow
     * continues, so canRequestAds decides. Ads start only while the activity is not finishing or
     * destroyed. A required privacy option rebuilds the options menu.
     */
    public void initAds() {
        GoogleMobileAdsConsentManager googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        googleMobileAdsConsentManager.gatherConsent(this, consentError -> {
            if (consentError != null) {
                // Consent not obtained in current session.
                Log.w("devads1", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
            }
            Timber.v("devads1:" + googleMobileAdsConsentManager.canRequestAds());
            if (googleMobileAdsConsentManager.canRequestAds()) {
                if (!isFinishing() && !isDestroyed()) {
                    initAds2();
                }
            }
            if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                // Regenerate the options menu to include a privacy setting.
                invalidateOptionsMenu();
            }
        });
    }

    public void initAds2() {
        Timber.v("devad: Init Ads");
        Timber.v("ad_provider: dev initAds");
        if (Configuration.isSupportAds(this)) {
            // Read before the provider exists. The delayed banner retry below waits this many
            // milliseconds.
            long milliSeconds = FirebaseRemoteConfigHelper.get(this).getLong("banner_ad_try_milliseconds");

            // One provider per activity: customer info may report twice, and a second initAds
            // would leave the first provider's banner running. get() is null when no provider is
            // available.
            if (!isFinishing() && !isDestroyed() && adProvider == null) {
                AdManager provider = new AdManager();
                adProvider = provider.get(this);

                Timber.v("devad: Init 1: " + adProvider);
                // get gives null when no provider is available: then there are no ads.
                if (adProvider == null) return;

                if (!isFinishing() && !isDestroyed()) {
                    runOnUiThread(() -> {
                        // Inside the provider's init callback: the banner is prepared, the
                        // listener attached, the banner view placed, and a first load requested.
                        adProvider.initialize(() -> {
                            Timber.v("devad: Init 2");
                            adProvider.initBannerAd();
                            adProvider.setAdListener(new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    Timber.v("devad: onAdClicked");
                                    AnalyticHelper.setUserProperty(MainActivity.this, AnalyticHelper.PROPERTY.BANNER_AD_CLICKED, "true");
                                }

                                @Override
                                public void onAdLoaded() {
                                    Timber.v("devad: onAdLoaded");
                                    adsLayout().setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAdLoadFailed(int reason) {

                                    Timber.v("devad:onAdLoadFailed: " + adProvider.key + " " + "onAdLoadFailed: " + reason + ":isActivityLive:" + isActivityLive);
                                    // Only failure reasons 2 and 10 schedule a retry, and only
                                    // while the activity is live. When it fires, the retry loads
                                    // again only if ads are still allowed, the provider exists and
                                    // no banner is showing. Each further failure with those
                                    // reasons schedules another retry.
                                    if ((reason == 2 || reason == 10)) {
                                        if (isActivityLive) {
                                            new Handler().postDelayed(() -> {
                                                Timber.v("devad: Handler postDelayed: " + (adProvider != null) + " : " + adProvider.bannerAdIsShown());
                                                if (isAdsRemoved() == false && adProvider != null && adProvider.bannerAdIsShown() == false) {
                                                    Timber.v("devad:onAdLoadFailed: loadBannerAd");
                                                    adProvider.loadBannerAd();
                                                }
                                            }, milliSeconds);
                                        }
                                    }
                                }

                                @Override
                                public void onDestroy() {

                                }
                            });

                            // removeAllViews runs before addView, so the container holds a single
                            // banner view. A view that already has a parent would throw, and that
                            // exception is ignored.
                            if (adProvider != null && adProvider.getBannerAdView() != null) {
                                try {
                                    Timber.v("devad: Init 4 addview");
                                    adsLayout().removeAllViews();
                                    adsLayout().addView(adProvider.getBannerAdView());
                                } catch (Exception ex) {
                                }
                            }

                            if (adProvider != null) {
                                Timber.v("devad: loadBannerAd");
                                adProvider.loadBannerAd();
                            }
                            return null;
                        });

                    });
                }
            }
        }
    }

    /**
     * Called after an interstitial shows successfully. It resets the stored request count and
     * updates the stored time, so the count and time intervals start again from this show.
     */
    private void resetInterstitialAdCache() {
        Configuration.resetInterstitialRequestCount(this);
        Configuration.updateInterstitialRequestLastTime(this);
    }

    /**
     * Per-activity time of the last interstitial load request. Starting at 0 makes the first call
     * reset the cached ad, since more than 30 minutes have passed since 0.
     */
    long lastInterstitialAdLoadTime = 0;

    /**
     * Every gated call bumps the stored count, but compares the value read before the bump. With
     * countInterval 3, a show needs a stored count of at least 4 and more time than timeInterval
     * since the last show. A new interstitial load is requested on each call; the cached ad is
     * dropped first when the last load was over 30 minutes ago.
     */
    private void showInterstitialAd() {
        Timber.v("interstitial: showInterstitialAd");
        if (Configuration.isSupportAds(this) && Configuration.isSupportInterstitialAds(this) && !isAdsRemoved() && AdManager.Companion.canShowInterstitial(this)) {
            int requestCount = Configuration.getInterstitialRequestCount(this);
            long lastShowTime = Configuration.getInterstitialLastShowedTime(this);
            Configuration.updateInterstitialRequestCount(this);

            long countInterval = FirebaseRemoteConfigHelper.get(this).getLong("interstitial_count_interval");
            long timeInterval = FirebaseRemoteConfigHelper.get(this).getLong("interstitial_time_interval");

            boolean shouldShow = requestCount > countInterval && (System.currentTimeMillis() - lastShowTime) > timeInterval;

            Timber.v("interstitial:" + (requestCount) + " : " + countInterval);
            Timber.v("interstitial:" + (System.currentTimeMillis() - lastShowTime) + " : " + timeInterval + " : ");

            if (adProvider != null) {
                Timber.v("interstitial: load ad");
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastInterstitialAdLoadTime) > (30 * 60 * 1000)) { //30 min
                    adProvider.resetInterstitialAd();
                    Timber.v("interstitial: reset ad");
                }
                runOnUiThread(() -> {
                    adProvider.loadInterstitialAd();
                    lastInterstitialAdLoadTime = System.currentTimeMillis();
                });
            }

            if (shouldShow) {
                Timber.v("interstitial: show ad");
                if (adProvider != null) {
                    adProvider.showInterstitialAd(new InterstitialAdEvent() {
                        @Override
                        public void onSuccess() {
                            resetInterstitialAdCache();
                            Timber.v("interstitial: resetInterstitialAdCache");
                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onDismiss() {
                            // Show premium discovery dialog after interstitial ad closes
                            Timber.v("interstitial: onDismiss. showing premium dialog");
                            showPremiumDiscoveryDialogAfterShowingAd();
                        }
                    });
                }
            }
        }
    }

    /**
     * When "interstitial_count_interval_apply_all" is true this applies the same limits as
     * showInterstitialAd. Otherwise it skips the count, time and canShowInterstitial checks, still
     * bumps the count, and asks the provider to show right away. No load is requested on this
     * path.
     */
    @Override
    public void showInterstitialAdImmediately() {
        if (FirebaseRemoteConfigHelper.get(this).getBoolean("interstitial_count_interval_apply_all")) {
            showInterstitialAd();
        } else if (Configuration.isSupportAds(this) && Configuration.isSupportInterstitialAds(this) && !isAdsRemoved()) {
            Configuration.updateInterstitialRequestCount(this);
            if (adProvider != null) {
                adProvider.showInterstitialAd(new InterstitialAdEvent() {
                    @Override
                    public void onSuccess() {
                        resetInterstitialAdCache();
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onDismiss() {
                        // Show premium discovery dialog after interstitial ad closes
                        showPremiumDiscoveryDialogAfterShowingAd();
                    }
                });
            }
        }
    }


    /**
     * The update result is broadcast with this activity's id. ApplicationLifeController.init runs
     * again only when no fragment tagged "page_live_controller" is attached.
     */
    @Override
    public void onAppAdsFinished(AppAds.AppAdsResult updateResult) {
        sendProcess(new Action.FinishAppAdsUpdate(getFragmentId(), updateResult));
        if (getSupportFragmentManager().findFragmentByTag("page_live_controller") == null) {
            ApplicationLifeController.init(this, getSupportFragmentManager());
        }
    }


    @Override
    public void onAppAdsStarted() {
        sendProcess(new Action.StartAppAdsUpdate());
    }

    /**
     * App ads are shown exactly when ads are not removed.
     */
    @Override
    public boolean showAppAds() {
        return !isAdsRemoved();
    }

    /**
     * -1 identifies the activity itself as the source, the same value passed to
     * setLastDescriptionSource and FinishAdControllerUpdate elsewhere.
     */
    @Override
    public int getFragmentId() {
        return -1;
    }

    /**
     * viewId is ignored: the tag is "f" followed by id.
     */
    public static String makeFragmentNameV2(int viewId, long id) {
        return "f" + id;
    }


    public Fragment getFragmentForPosition(int position) {
        //get the tag
        // The tag is built from the page id at this position, not from the position itself.
        String tag = makeFragmentNameV2(binding.mainContent.viewPager.getId(),
                viewPageAdapter.getPageId(position));
        //find the fragment
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Each primary-clip change broadcasts ChangeClipboard, once the adapter and pager exist. The
     * listener is kept in a field so onDestroy can remove the same instance.
     */
    private void registerClipboardListener() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    if (viewPageAdapter != null && binding.mainContent.viewPager != null) {
                        sendProcess(new Action.ChangeClipboard());
                    }
                }
            };
            clipboard.addPrimaryClipChangedListener(clipboardListener);
        }
    }

    /**
     * Lower overlay frame, filled by showFrameLayoutDialog. The in-front frame from
     * showFrameLayoutDialog2 gets the first chance at back presses in shouldHandleBack.
     */
    @Override
    public FrameLayout getDialogFrameLayout() {
        return binding.mainContent.dialogFragmentLayout;
    }

    @Override
    public FrameLayout getDialogFrameInFrontLayout() {
        return binding.mainContent.dialogInFrontFragmentLayout;
    }

    @Override
    public String getDialogFrameLayoutTag() {
        return DIALOG_FRAGMENT_LAYOUT_TAG;
    }

    @Override
    public String getDialogFrameInFrontLayoutTag() {
        return DIALOG_FRAGMENT_IN_FRONT_LAYOUT_TAG;
    }

    /**
     * Same handling as onAppAdsFinished: broadcast with source -1, then
     * ApplicationLifeController.init if its fragment is not attached.
     */
    @Override
    public void onAdControllerFinished(AdController.ProcessResult process) {
        sendProcess(new Action.FinishAdControllerUpdate(-1, process));
        if (getSupportFragmentManager().findFragmentByTag("page_live_controller") == null) {
            ApplicationLifeController.init(this, getSupportFragmentManager());
        }
    }

    private void configureLandscapeMode() {
    }

    private void handleIncomingContent() { // Plain text
        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A shared plain-text intent switches to the search tab (id 1) and searches the text there.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // Only text/plain is handled, and a missing EXTRA_TEXT is ignored. The search action
            // is sticky, like the ones sent for outside text.
            if ("text/plain".equals(type)) {
                String content = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (content != null) {
                    gotoTab(Configuration.SEARCH_PAGE_ID);
                    Action search = new Action.SearchWords(content);
                    search.setSticky(true);
                    sendProcess(search);
                }
            }
        }
    }

    /**
     * Runs on every resume from onResume. A missing PROCESS_TYPE or EXTRA_PROCESS_TEXT reads as
     * null; null text becomes an empty string and is ignored, as is any other process type.
     */
    private void handleIncomingContentFromOutside() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String type = intent.getStringExtra("PROCESS_TYPE");
        CharSequence value = intent.getCharSequenceExtra("EXTRA_PROCESS_TEXT");
        // Removed once read, so the action runs once and not again on every resume.
        intent.removeExtra("PROCESS_TYPE");
        intent.removeExtra("EXTRA_PROCESS_TEXT");
        String data = "";
        if (value != null) {
            data = value.toString();
        }

        final String finalData = data;
        final String finalType = type;
        GetItemsAsysn asysn = new GetItemsAsysn() {
            @Override
            protected String doInBackground(String... strings) {

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only non-empty text with PROCESS_TYPE "com.bravolor.mainmodel.searching"
                        // or "com.bravolor.mainmodel.adding" acts. Both open the search tab and
                        // send a sticky action carrying the text, posted to the main thread
                        // through GetItemsAsysn.
                        if (finalData != null && finalType != null) {
                            if (!finalData.isEmpty()) {
                                boolean isSearching = finalType.equals("com.bravolor.mainmodel.searching");
                                if (isSearching) {
                                    gotoTab(Configuration.SEARCH_PAGE_ID);
                                    Action action = new Action.SearchWords(finalData);
                                    action.setSticky(true);
                                    sendProcess(action);
                                } else {
                                    boolean isAdding = finalType.equals("com.bravolor.mainmodel.adding");
                                    if (isAdding) {
                                        gotoTab(Configuration.SEARCH_PAGE_ID);
                                        Action action = new Action.AddWord(finalData);
                                        action.setSticky(true);
                                        sendProcess(action);
                                    }
                                }
                            }
                        }
                    }
                });
                return null;
            }
        };
        asysn.execute("");
    }

    /**
     * With "recreate_activity" set, the activity relaunches with its current intent, not the new
     * one, after removing that extra from it. Otherwise both handlers run on the new intent while
     * onNewIntentCalled is true. Each ends with setIntent, so getIntent then returns the new
     * intent for onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Timber.v("external: onNewIntent");
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("recreate_activity") && intent.getExtras().getBoolean("recreate_activity")) {
            Log.v("dev", "dev: onNewIntent: 1: " + intent.getExtras().getBoolean("recreate_activity"));
            Intent recreate = getIntent();
            recreate.removeExtra("recreate_activity");
            finish();
            finishFragments();
            startActivity(recreate);
            return;
        }
        onNewIntentCalled = true;
        if (intent != null) {

            handleIncomingNotification(intent);
            handleIncomingItemShowing(intent);
        }
        onNewIntentCalled = false;
    }

    /**
     * Acts only when both alarm extras are present. For the Single app type it compares the
     * alarm's app unit with the active one, ignoring case and surrounding spaces. If any of the
     * four values is missing it returns before removing the extras. A different unit becomes
     * active and the activity relaunches with this intent, extras still attached, so the new
     * instance opens the item.
     */
    private void handleIncomingNotification(Intent intent) {

        Bundle bundle = intent.getExtras();

        if (bundle != null && bundle.containsKey("alarm_id") && bundle.containsKey("item_id_from_alarm")) {
            int dictItemAlarmId = bundle.getInt("alarm_id");
            int dictItemId = bundle.getInt("item_id_from_alarm");

            if (Configuration.getAppType(this) == Configuration.AppType.Single) {
                AlarmController controller = new AlarmController(this);
                AlarmItem alarm = controller.getAlarmItem(dictItemAlarmId);

                AppUnit activeAppUnit = DictionaryConfiguration.getActiveAppUnit(this);
                if (activeAppUnit == null || alarm == null || alarm.appUnitUid == null || activeAppUnit.getUid() == null) {
                    return;
                }
                if (!alarm.appUnitUid.trim().toLowerCase(Locale.ENGLISH).equals(activeAppUnit.getUid().trim().toLowerCase(Locale.ENGLISH))) {
                    // the alarm belongs to another dictionary: switch to it and restart
                    AppUnit appUnit = DictionaryConfiguration.getAppUnit(alarm.appUnitUid, this);
                    Configuration.reset();
                    DictionaryConfiguration.init(this, appUnit);
                    finish();
                    finishFragments();
                    startActivity(intent);
                    return;
                }
            }


            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.PAGE_REMINDER, AnalyticHelper.ACTION.OPEN_NOTIFICATION, MainActivity.this);
            showDescriptionViewFromNotification(dictItemId);
        }

        // The extras are removed and the intent stored again, so later resumes and restarts do not
        // reopen the same item.
        intent.removeExtra("alarm_id");
        intent.removeExtra("item_id_from_alarm");
        setIntent(intent);
    }

    /**
     * Opens the item passed in DictItem.ITEM_ID as the widget event, using the same
     * no-interstitial path as notifications. The extra is then removed so it is not handled again.
     */
    private void handleIncomingItemShowing(Intent intent) {

        Bundle bundle = intent.getExtras();
        Log.v("dev", "devintent: " + bundle);

        if (bundle != null && bundle.containsKey(DictItem.ITEM_ID)) {
            int dictItemId = bundle.getInt(DictItem.ITEM_ID);

            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.PAGE_WIDGET, AnalyticHelper.ACTION.OPEN_WIDGET, MainActivity.this);
            showDescriptionViewFromNotification(dictItemId);
        }

        intent.removeExtra(DictItem.ITEM_ID);
        setIntent(intent);
    }

    /**
     * May be null: see the adProvider field for when it is not created.
     */
    @Override
    public AdProvider getAdProvider() {
        return adProvider;
    }

    /**
     * The debug group is hidden in initNavigationView, so this runs only if that group is made
     * visible. The which index must stay aligned with the order of the items list. Index 8 does
     * nothing.
     */
    private void showDebugMenu() {//used for debug needs

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Debug");
        List<String> items = new ArrayList<>();
        items.add("Add 200 Favorite items");
        items.add("Add 200 History items");
        items.add("Show AdInspector");
        items.add("Go To alarm permission");
        items.add("Request In App Review");
        items.add("Show interstitial ad");
        items.add("GDMR1");
        items.add("RevenueCat");
        items.add("Old Billing page");
        items.add("Backup");
        items.add("show premium dialog");
        builder.setItems(items.toArray(new String[0]), (dialog, which) -> {

            DatabaseHelper helper = DatabaseHelper.newInstance(this, null);
            if (which == 0) {
                helper.addBatchFavorite();
            } else if (which == 1) {
                helper.addBatchHistory();
            } else if (which == 2) {
                MobileAds.openAdInspector(this, error -> {
                    Timber.v("adinspector: " + error.getMessage());
                });
            } else if (which == 3) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    startActivity(new Intent(
                            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                            Uri.parse("package:" + getPackageName())));
                }
            } else if (which == 4) {
                requestInAppReview();
            } else if (which == 5) {
                if (adProvider != null) {
                    Timber.v("show interstitial ad");
                    showInterstitialAd();
                }
            } else if (which == 6) {
                GoogleMobileAdsConsentManager googleMobileAdsConsentManager =
                        GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
                googleMobileAdsConsentManager.consentInformation.reset();
            } else if (which == 7) {
                callRevenueCatPaywall();
            } else if (which == 8) {
                // no action
            } else if (which == 9) {
                backup();
            } else if (which == 10) {
                showPremiumDiscoveryDialog();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With "show_banner_ads_on_opening_dialog" false, the banner turns transparent while a
     * fragment dialog is shown. Alpha keeps its space in the layout. With true it stays opaque.
     */
    @Override
    public void onFragmentDialogVisibilityChange(boolean shown) {
        Timber.v("dev: onFragmentDialogVisibilityChange: " + shown);
        if (!FirebaseRemoteConfigHelper.get(this).getBoolean("show_banner_ads_on_opening_dialog")) {
            adsLayout().setAlpha(shown ? 0f : 1f);
        } else {
            adsLayout().setAlpha(1f);
        }
    }

    /**
     * Skipped when a startup dialog was already shown this launch. Calls below 10 only add to the
     * stored counter: from 0, ten calls reach 10 and the eleventh requests the flow. When the flow
     * completes the counter becomes -10, so twenty more calls come before the next request. A
     * failed request leaves the counter, so each later call tries again.
     */
    @Override
    public void requestInAppReview() {
        Timber.v("requestInAppReview: starting...");
        if (showedResult != null && showedResult.isShowed()) {
            return;
        }
        String key = "in_app_review_request_count";
        int requestCount = Configuration.getInt(this, key, 0);
        Timber.v("requestInAppReview: requestCount: " + requestCount);
        if (requestCount < 10) {
            requestCount++;
            Configuration.putInt(this, key, requestCount);
            return;
        }

        try {
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            Activity activity = this;
            request.addOnCompleteListener(task -> {
                Timber.v("requestInAppReview: addOnCompleteListener: isSuccessful:" + task.isSuccessful());
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                        Timber.v("requestInAppReview: addOnCompleteListener2:" + task2.isSuccessful());
                        Configuration.putInt(activity, key, -10);
                    });
                }

            });
        } catch (Exception ex) {
            Timber.v("requestInAppReview: requestCount: error: " + ex.getMessage());
        }
    }

    @Override
    public FirebaseRemoteConfig remoteConfigHelper() {
        return FirebaseRemoteConfigHelper.get(this);
    }

    /**
     * The model, prompt and service choice are read from remote config on the first call only.
     * Later config changes do not reach this activity's AIManager.
     */
    @Override
    public AIManager getAIManager() {
        if (aiManager == null) {
            HttpClient client = NetworkClient.getClient();
            CustomAIRepository customRepository = new CustomAIRepository(FirebaseAuth.getInstance(), client, "https://api.service.example");
            GeminiRepository geminiRepository = new GeminiRepository(remoteConfigHelper().getString("ai_model"), FirebaseApp.getInstance());
            boolean useCustomAi = remoteConfigHelper().getBoolean("use_custom_ai_service");
            String aiPrompt = remoteConfigHelper().getString("ai_prompt");
            aiManager = new AIManager(useCustomAi, aiPrompt, geminiRepository, customRepository);
        }
        return aiManager;
    }

    @Override
    public void startAuthentication() {
        signIn();
    }

    /**
     * The frame is made visible before the replace, and animations apply only when both ids are
     * given. If the transaction throws, the frame stays visible and the error is only printed.
     */
    @Override
    public void showFrameLayoutDialog(Fragment dialogFragment, Integer enterAnimation, Integer exitAnimation) {
        binding.mainContent.dialogFragmentLayout.setVisibility(View.VISIBLE);
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (enterAnimation != null && exitAnimation != null) {
                transaction.setCustomAnimations(enterAnimation, exitAnimation);
            }
            transaction.replace(getDialogFrameLayout().getId(), dialogFragment, getDialogFrameLayoutTag()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showFrameLayoutDialog for the in-front frame, under its own tag. The in-front
     * fragment is not reached by sendProcess.
     */
    @Override
    public void showFrameLayoutDialog2(Fragment dialogFragment, Integer enterAnimation, Integer exitAnimation) {
        try {
            binding.mainContent.dialogInFrontFragmentLayout.setVisibility(View.VISIBLE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (enterAnimation != null && exitAnimation != null) {
                transaction.setCustomAnimations(enterAnimation, exitAnimation);
            }
            transaction.replace(getDialogFrameInFrontLayout().getId(), dialogFragment, getDialogFrameInFrontLayoutTag()).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both frames are hidden whichever one held the fragment, so dismissing one hides the other
     * frame as well. Exceptions are ignored.
     */
    @Override
    public void dismissFrameLayoutDialog(Fragment dialogFragment) {
        try {
            binding.mainContent.dialogFragmentLayout.setVisibility(View.GONE);
            binding.mainContent.dialogInFrontFragmentLayout.setVisibility(View.GONE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(dialogFragment);
            transaction.commit();
        } catch (Exception ex) {

        }
    }

    /**
     * Cancelable dialog. "Learn more" opens the paywall flow, which can show the legacy or pro
     * information dialogs instead.
     */
    private void showPremiumDiscoveryDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.premium_dialog_title)
                .setMessage(R.string.premium_dialog_description)
                .setCancelable(true)
                .setNegativeButton(R.string.not_now_button_text, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.learn_more, (dialog, which) -> {
                    callRevenueCatPaywall();
                })
                .show();
    }

    /**
     * The daily limit comes from "premium_dialog_daily_limit". The date and count keys are shared
     * with the launch variant, so both draw on one daily count. With a limit of 2, the first two
     * ad dismissals today show the dialog and the third does not; a new date resets the count.
     */
    private void showPremiumDiscoveryDialogAfterShowingAd() {
        if (isAdsRemoved()) {
            return;
        }

        // Get the daily limit from remote config
        int dailyLimit = (int) FirebaseRemoteConfigHelper.get(this).getLong("premium_dialog_daily_limit");

        // Get today's date in yyyy-MM-dd format
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String lastDate = Configuration.getString(this, "last_premium_dialog_date", "");
        int count = Configuration.getInt(this, "premium_dialog_count", 0);

        // Reset count if it's a new day
        if (!lastDate.equals(today)) {
            Configuration.putString(this, "last_premium_dialog_date", today);
            Configuration.putInt(this, "premium_dialog_count", 0);
            count = 0;
        }

        // Check if we should show the dialog
        if (count < dailyLimit) {
            Configuration.putInt(this, "premium_dialog_count", count + 1);
            showPremiumDiscoveryDialog();
        }
    }

    /**
     * Same daily bookkeeping and keys as the after-ad variant, but gated by
     * "premium_dialog_daily_show_on_startup" and a fixed limit.
     */
    private void showPremiumDiscoveryDialogOnAppLaunch() {
        if (isAdsRemoved()) {
            return;
        }

        // Check if the feature is enabled in remote config
        if (!FirebaseRemoteConfigHelper.get(this).getBoolean("premium_dialog_daily_show_on_startup")) {
            return;
        }

        // Get today's date in yyyy-MM-dd format
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String lastDate = Configuration.getString(this, "last_premium_dialog_date", "");
        int count = Configuration.getInt(this, "premium_dialog_count", 0);

        // Reset count if it's a new day
        if (!lastDate.equals(today)) {
            Configuration.putString(this, "last_premium_dialog_date", today);
            Configuration.putInt(this, "premium_dialog_count", 0);
            count = 0;
        }

        // Check if we should show the dialog (max 10 times per day)
        if (count < 10) {
            Configuration.putInt(this, "premium_dialog_count", count + 1);
            showPremiumDiscoveryDialog();
        }
    }
}
