/*
 * Shows one database item at a time as a card fragment. A "next" step in normal mode draws a
 * random id that has not yet been shown. In favorite mode the cards are the favorite ids, walked
 * in order. randomList holds the ids shown in normal mode, and its last entry is the current card.
 * favoriteList and favoriteIndex track the position in favorite mode. Every navigation path ends
 * in openCard, which reads getCurrentId. Banner and interstitial ads are set up only after the
 * remote config fetch completes.
 */
package com.bravolor.mainmodel;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bravolor.mainmodel.ad.AdListener;
import com.bravolor.mainmodel.ad.AdManager;
import com.bravolor.mainmodel.ad.AdProvider;
import com.bravolor.mainmodel.ad.InterstitialAdEvent;
import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.training.Card;
import com.bravolor.mainmodel.helper.training.ImageCard;
import com.bravolor.mainmodel.thirdpartylibraries.RateThisApp;
import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.bravolor.model.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import timber.log.Timber;

public class SinglePageActivity extends AppCompatActivity implements View.OnClickListener, ImageCard.Listener {

    /**
     * Bottom banner container; adLayoutTop is the top one, and getBannerLayout picks between them.
     */
    private LinearLayout adLayout;
    private LinearLayout adLayoutTop;
    private FrameLayout frameLayout;
    private ImageView favoriteImage;
    DatabaseHelper db;
    boolean favoriteModeEnabled = false;
    private TextView favoriteCount;
    /**
     * History of ids shown in normal mode; its last element is the current card, and previous()
     * pops it. The list is saved and restored through the instance state bundle.
     */
    private List<Integer> randomList;
    /**
     * Favorite ids in reverse order of what db.getFavoriteItemsId returns. Not saved in the
     * bundle, so it is null after a restore.
     */
    private List<Integer> favoriteList;
    /**
     * Position in favoriteList; enableFavoriteMode sets it to -1 so the first next() lands on
     * index 0.
     */
    private int favoriteIndex;
    private String bannerPlace = null;
    /**
     * Set by the database error listener; showDatabaseErrorMessage shows its dialog only while
     * this is true.
     */
    private boolean showDatabaseErrorMessage = false;
    /**
     * Loaded lazily from the database on first use and then kept for the life of the activity.
     */
    private Integer itemsCount = null;
    /**
     * True from onResume until onStop; the delayed banner retry is scheduled only while this is
     * true.
     */
    private boolean isActivityLive;
    private AdProvider adProvider;


    /**
     * Reads "banner_ad_place" once and caches it, so the banner stays in one container for the
     * life of this instance. "random" is resolved a single time to "top" or "bottom" with equal
     * chance. Any other value is stored unchanged.
     */
    private String getBannerPlace() {
        if (bannerPlace == null) {
            String preferredPlace = FirebaseRemoteConfigHelper.get(this).getString("banner_ad_place");
            if (preferredPlace.equals("random")) {
                bannerPlace = Math.random() < 0.5
                        ? "top"
                        : "bottom";
            } else {
                bannerPlace = preferredPlace;
            }
        }
        return bannerPlace;
    }


    /**
     * Only the exact value "top" selects the top container; "bottom" and any unknown value fall
     * back to the bottom one.
     */
    private LinearLayout getBannerLayout(){
        if (getBannerPlace().equals("top")){
            return adLayoutTop;
        }else {
            return adLayout;
        }
    }


    /**
     * Read by openCard. NO_ANIMATION matches none of its branches, so the transaction runs without
     * custom animations.
     */
    private enum ANIMATION_TYPE {FLIP_ANIMATION, SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT, SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT,
        SLIDE_ANIMATION_FROM_RIGHT_TO_UP, SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN, NO_ANIMATION}

    private ImageView favoriteButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        Configuration.setTheme(Configuration.isNightModeEnabled(getApplicationContext()), this);
        super.onCreate(savedInstanceState);

        Timber.v("salamlar");

        setContentView(R.layout.single_activity_main);
        adLayout = findViewById(R.id.ad_layout);
        adLayoutTop = findViewById(R.id.ad_layout_top);

        frameLayout = findViewById(R.id.frame_layout);
        favoriteCount = findViewById(R.id.favorite_count);
        favoriteImage = findViewById(R.id.favorite_image);
        favoriteButton = findViewById(R.id.like);

        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.like).setOnClickListener(this);
        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.favorites).setOnClickListener(this);

        db = DatabaseHelper.newInstance(this, null);
        // onErrorOccurred only raises the flag; onShowErrorMessage opens the dialog, and only if
        // the flag was raised first.
        db.databaseErrorListener = new MainActivity.DatabaseErrorListener() {

            @Override
            public void onErrorOccurred() {
                databaseErrorOccured();
            }

            @Override
            public void onShowErrorMessage() {
                showDatabaseErrorMessage();
            }

        };

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Configuration.getPrimaryColor(this));

        // On a restore the FragmentManager brings back the card, so only the history and mode are
        // read here. On a fresh start next(NO_ANIMATION) draws and shows the first random card.
        // Because favoriteList is not restored, the next forward step in favorite mode finds it
        // null and returns to normal mode.
        if (savedInstanceState != null) {
            randomList = savedInstanceState.getIntegerArrayList("random_list");
            favoriteModeEnabled = savedInstanceState.getBoolean("favorite_mode_enabled");
            favoriteIndex = savedInstanceState.getInt("favorite_index");
        } else {
            randomList = new ArrayList<>();
            next(ANIMATION_TYPE.NO_ANIMATION);
        }

        updateFavoriteCount();

        checkMode();

        initWhatsNewDialog();

        initAds();

    }

    /**
     * Configures the rating prompt with Config(1, 5) and no cancel option. Each answer is logged
     * as an analytics event. Failures while showing the prompt are reported to Crashlytics instead
     * of breaking onCreate.
     */
    private void initWhatsNewDialog() {
        RateThisApp.Config config = new RateThisApp.Config(1, 5);
        config.setCancelMode(RateThisApp.Config.CANCEL_MODE_NONE);

        RateThisApp.init(config);

        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.RATE_THIS_APP,
                        AnalyticHelper.ACTION.YES,
                        SinglePageActivity.this);
            }

            @Override
            public void onNoClicked() {
                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.RATE_THIS_APP,
                        AnalyticHelper.ACTION.NO,
                        SinglePageActivity.this);
            }

            @Override
            public void onCancelClicked() {
                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.RATE_THIS_APP,
                        AnalyticHelper.ACTION.CANCEL,
                        SinglePageActivity.this);
            }
        });


        RateThisApp.onCreate(this);
        try {
            RateThisApp.showRateDialogIfNeeded(this);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The cast holds because randomList is only ever created as an ArrayList here or read from
        // the bundle as one.
        outState.putIntegerArrayList("random_list", (ArrayList) randomList);
        outState.putBoolean("favorite_mode_enabled", favoriteModeEnabled);
        outState.putInt("favorite_index", favoriteIndex);
    }


    private void databaseErrorOccured() {
        showDatabaseErrorMessage = true;
    }

    /**
     * Non-cancelable dialog whose button closes the activity. Any exception while building or
     * showing it is ignored.
     */
    private void showDatabaseErrorMessage() {
        if (showDatabaseErrorMessage) {
            try {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.database_file_not_found)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                showDatabaseErrorMessage = true;
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adProvider stays null until the remote config fetch in initAds finishes, so an early
        // resume does nothing here.
        if (adProvider!=null){
            if(!adProvider.bannerAdIsShown()){
                adProvider.loadBannerAd();
            }
        }
        isActivityLive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DatabaseHelper.newInstance(this, null).closeDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();

        isActivityLive = false;
    }


    /**
     * Fetches remote config, then asks AdManager for a provider; a null provider means no ads for
     * this activity. A successful banner load shows the chosen container, and the provider's
     * onDestroy hides it. Adding the banner view and the first load are posted to the UI thread
     * before the layout is touched.
     */
    public void initAds() {

        FirebaseRemoteConfigHelper.init(this);
        FirebaseRemoteConfigHelper.fetch(this, result -> {

            FirebaseRemoteConfigHelper.get(SinglePageActivity.this).getString("app_ad_provider");
            FirebaseRemoteConfigHelper.get(SinglePageActivity.this).getString("app_ad_provider_second");

            adProvider = new AdManager().get(SinglePageActivity.this);

            if (adProvider == null) {
                Timber.v("add: adProvider is null");
                return;
            }

            adProvider.initialize();
            adProvider.initBannerAd();
            adProvider.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    getBannerLayout().setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLoadFailed(int errorCode) {
                    // retry the banner after a delay on error code 2
                    if (errorCode == 2){
                        if (isActivityLive) {
                            // Waits 10 * 1000 ms = 10 s, then checks the provider and
                            // bannerAdIsShown again, so a banner that loaded in the meantime is
                            // not requested twice.
                            new Handler().postDelayed(() -> {
                                if (adProvider!=null){
                                    if(!adProvider.bannerAdIsShown()){
                                        adProvider.loadBannerAd();
                                    }
                                }
                            }, 10 * 1000);
                        }
                    }
                }

                @Override
                public void onDestroy() {
                    getBannerLayout().setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked() {
                    Timber.v("onAdClicked");
                }
            });

            runOnUiThread(() -> {
                if (adProvider != null) {
                    if (adProvider.getBannerAdView() != null) {
                        getBannerLayout().addView(adProvider.getBannerAdView());
                    }
                    adProvider.loadBannerAd();
                }
            });
        });
    }

    /**
     * Runs only after an interstitial shows successfully, restarting both the count gate and the
     * time gate.
     */
    private void resetInterstitialAdCache() {
        Configuration.resetInterstitialRequestCount(this);
        Configuration.updateInterstitialRequestLastTime(this);
    }

    /**
     * The stored count is read before this call increments it, so it must already exceed
     * "interstitial_count_interval". The time gate compares milliseconds since the last successful
     * show. Example: trigger 3 and interval 60000 give a show at count 4 with 70000 ms elapsed,
     * but not at count 4 with 30000 ms, nor at count 3.
     */
    private void showInterstitialAd() {
        int requestCount = Configuration.getInterstitialRequestCount(this);
        long lastRequestedTime = Configuration.getInterstitialLastShowedTime(this);
        Configuration.updateInterstitialRequestCount(this);

        long requestCountTrigger = FirebaseRemoteConfigHelper.get(this).getLong("interstitial_count_interval");
        long showTimeInterval = FirebaseRemoteConfigHelper.get(this).getLong("interstitial_time_interval");

        boolean show = requestCount > requestCountTrigger
                && ((System.currentTimeMillis() - lastRequestedTime) > showTimeInterval);

        Timber.v("show ad: requestCount: " + requestCount);
        Timber.v("show ad: interval: " + (System.currentTimeMillis() - lastRequestedTime));
        Timber.v("show ad: showTimeInterval: " + showTimeInterval);

        if (show) {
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
                    }
                });

            }

        }

    }

    /**
     * Every forward step, in either mode, counts as one interstitial request. In favorite mode a
     * negative index is first clamped to -1, so the increment always lands at 0 or beyond.
     */
    public void next(ANIMATION_TYPE animation) {

        if (isFavoriteModeEnabled()) {

            favoriteIndex = Math.max(favoriteIndex, -1);
            favoriteIndex++;

            // Walking past the last favorite, or having no list after a restored state, drops back
            // to random mode, whose next card disableFavoriteMode opens.
            if (favoriteList == null || favoriteIndex >= favoriteList.size()) {
                disableFavoriteMode();
                return;
            }
        }

        // In favorite mode no random id is drawn; getCurrentId then reads favoriteList at
        // favoriteIndex.
        if (!isFavoriteModeEnabled()) {
            generateRandomId();
        }

        openCard(animation);

        showInterstitialAd();

    }

    /**
     * Returns the favorite at favoriteIndex when favorite mode is on and the index is in range.
     * Otherwise it falls back to the last random id, drawing one if the history is empty. Example:
     * favoriteList [7, 3] with index 1 gives 3. It returns 1 only if the history is still empty
     * after drawing.
     */
    public int getCurrentId() {
        if (isFavoriteModeEnabled()) {
            if (favoriteList != null && favoriteList.size() > 0 && (favoriteIndex < favoriteList.size())) {
                if (favoriteIndex > -1) {
                    return favoriteList.get(favoriteIndex);
                }
            }
        }

        if (randomList == null || randomList.size() == 0) {
            generateRandomId();
        }

        if (randomList.size() == 0) return 1;
        return randomList.get(randomList.size() - 1);
    }

    /**
     * The flip uses four animators (enter, exit, pop enter, pop exit), while the slides set only
     * enter and exit. Any exception from creating or committing the fragment is printed and
     * skipped. The favorite button is refreshed either way.
     */
    private void openCard(ANIMATION_TYPE animationType) {
        try {
            Card fragment = Card.newInstance(getCurrentId());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animationType == ANIMATION_TYPE.FLIP_ANIMATION) {
                transaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out);
            } else if (animationType == ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT) {
                transaction.setCustomAnimations(R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_left);
            } else if (animationType == ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN) {
                transaction.setCustomAnimations(R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_down);
            } else if (animationType == ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_UP) {
                transaction.setCustomAnimations(R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_up);
            } else if (animationType == ANIMATION_TYPE.SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT) {
                transaction.setCustomAnimations(R.anim.flashcard_fragment_enter_from_left, R.anim.flashcard_fragment_exit_to_right);
            }
            transaction.replace(frameLayout.getId(), fragment, "flashcard_fragment").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateFavoriteButtonState();

    }

    /**
     * Picks an id in 1..itemsCount that is not yet in the history and appends it. The history is
     * cleared when it already holds itemsCount entries or more than 500, so a free id exists.
     * Example: count 3 and history [2, 3] loop until 1 is drawn. After 500 draws the list is
     * cleared once, so the next draw ends the loop. nextInt throws when the count is zero or less.
     */
    private void generateRandomId() {
        if (randomList == null) {
            randomList = new ArrayList<>();
        }

        if (randomList.size() == getItemsCount() || randomList.size() > 500) {
            randomList.clear();
        }

        int randomId;
        int count = 0;

        do {
            int lastIndex = getItemsCount();
            randomId = new Random().nextInt(lastIndex) + 1;
            count++;
            if (count == 500) {
                randomList.clear();
            }
        } while (randomList.contains(randomId));

        randomList.add(randomId);
    }

    private int getItemsCount() {
        if (itemsCount == null) {
            itemsCount = db.getItemsCount();
        }
        return itemsCount;
    }

    /**
     * Each button performs its action first, then logs its analytics event under the HOME
     * category.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.share) {

            share();

            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.HOME,
                    AnalyticHelper.ACTION.SHARE,
                    SinglePageActivity.this);

        } else if (view.getId() == R.id.next) {

            next(ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);

            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.HOME,
                    AnalyticHelper.ACTION.NEXT,
                    SinglePageActivity.this);

        } else if (view.getId() == R.id.like) {

            like();

            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.HOME,
                    AnalyticHelper.ACTION.LIKE,
                    SinglePageActivity.this);

        } else if (view.getId() == R.id.previous) {
            previous();

            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.HOME,
                    AnalyticHelper.ACTION.PREVIOUS,
                    SinglePageActivity.this);

        } else if (view.getId() == R.id.favorites) {
            if (isFavoriteModeEnabled()) {
                disableFavoriteMode();
            } else {
                enableFavoriteMode();
            }

            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.HOME,
                    AnalyticHelper.ACTION.FAVORITE,
                    SinglePageActivity.this);

        }
    }

    /**
     * Builds HTML from the current item: title, the category title if present, a blank line, then
     * the body. Html.fromHtml turns it into plain text for sharing. If decompression fails the
     * body stays empty but the item is still shared. Nothing happens when the item is not found.
     */
    private void share() {
        DictItem randomItem =
                db.getItem(getCurrentId(), false, false);
        if (randomItem != null) {

            String body = "";
            boolean usingCompressing = Configuration.isUsingCompressing(this);

            if (usingCompressing) {
                try {
                    body = Helper.decompress(randomItem.body);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                body = new String(randomItem.body);
            }

            String content = "";
            content += randomItem.title + "<br>";
            content += randomItem.categoryItem != null ? randomItem.categoryItem.title + "<br>" : "";
            content += "<br>";
            content += body;

            Helper.share(Html.fromHtml(content).toString(), SinglePageActivity.this);

            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.MAIN,
                    AnalyticHelper.ACTION.OPEN_VK,
                    SinglePageActivity.this);

        }
    }

    /**
     * Chooses the image from the favorite flag read before updateFavorite toggles it. A favorite
     * gets the broken heart and an outline button; a non-favorite gets the grey heart and a filled
     * button. The flip then shows that ImageCard. With no item found, the grey heart is shown and
     * the database is left unchanged.
     */
    private void like() {

        DictItem randomItem =
                db.getRandomItem(getCurrentId());

        ImageCard fragment = ImageCard.newInstance(R.drawable.ic_heart_grey_276);
        if (randomItem != null) {
            if(randomItem.favorite==1){
                fragment = ImageCard.newInstance(R.drawable.ic_heart_broken_276);
                favoriteButton.setImageResource(R.drawable.ic_heart_outline_24dp);
            }else {
                fragment = ImageCard.newInstance(R.drawable.ic_heart_grey_276);
                favoriteButton.setImageResource(R.drawable.ic_heart_24dp);
            }
            db.updateFavorite(randomItem.id, false);
        }


        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out);
            transaction.replace(frameLayout.getId(), fragment, "flashcard_fragment").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateFavoriteCount();

    }

    /**
     * ImageCard.Listener callback that moves on after the like animation. In favorite mode an
     * unliked id is removed from favoriteList, and the index steps back so next() lands on the
     * item that slid into the same slot. Example: [5, 8, 9] at index 1 with 8 unliked becomes [5,
     * 9] at index 0, then next shows 9.
     */
    @Override
    public void onLikeAnimationEnd(boolean liked) {
        if (isFavoriteModeEnabled()) {
            if (!liked && favoriteList != null) {
                int foundIndex = favoriteList.indexOf(getCurrentId());
                if (foundIndex > -1) {
                    favoriteList.remove(foundIndex);
                }
            }

            if (favoriteIndex >= 0) {
                favoriteIndex--;
            }
            next(liked ? ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_UP : ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN);

        } else {
            next(liked ? ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_UP : ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN);

        }

    }

    /**
     * Favorite mode: steps back one position; stepping out of range resets the index to 0 and
     * opens nothing. Example: index 0 becomes -1, is reset to 0, and the card stays. Normal mode:
     * pops the current id so the previous one becomes current. It needs at least two entries so
     * one always remains.
     */
    private void previous() {
        if (isFavoriteModeEnabled()) {

            favoriteIndex--;

            if (favoriteList == null || favoriteList.size() <= 0 || favoriteIndex <= -1 || favoriteIndex >= favoriteList.size()) {
                favoriteIndex = 0;
                return;
            } else {
                openCard(ANIMATION_TYPE.SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT);
            }

        } else {

            if (randomList == null || randomList.size() < 2) return;
            randomList.remove(randomList.size() - 1);
            openCard(ANIMATION_TYPE.SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT);

        }
    }

    /**
     * Re-queries the count each time; the null check covers a layout without the badge.
     */
    private void updateFavoriteCount() {

        int count = db.getFavoritesCount();

        if (favoriteCount != null)
            favoriteCount.setText("" + count);

    }

    /**
     * Shows a filled or outline heart from the stored favorite flag of the current item.
     */
    private void updateFavoriteButtonState() {
        if(favoriteButton!=null){

            DictItem item = db.getRandomItem(getCurrentId());

            if(item!=null){
                favoriteButton.setImageResource(item.favorite==1? R.drawable.ic_heart_24dp: R.drawable.ic_heart_outline_24dp);
            }

        }
    }

    /**
     * Tints the favorites icon and count with the highlight color while favorite mode is on, and
     * restores the grey color when it is off.
     */
    private void checkMode() {
        if (favoriteCount != null && favoriteImage != null) {
            if (isFavoriteModeEnabled()) {
                favoriteImage.setColorFilter(Color.parseColor("#ff592b"));
                favoriteCount.setTextColor(Color.parseColor("#ff592b"));
            } else {
                favoriteImage.clearColorFilter();
                favoriteCount.setTextColor(Color.parseColor("#767676"));
            }
        }
    }


    private boolean isFavoriteModeEnabled() {
        return favoriteModeEnabled;
    }

    /**
     * When the mode was on, this clears the list, resets the index and opens a fresh random card;
     * next() relies on this when it walks past the last favorite. When already off, it only
     * refreshes the colors.
     */
    private void disableFavoriteMode() {
        if (favoriteModeEnabled) {
            // the list is not kept across a restored instance state
            if (favoriteList != null) {
                favoriteList.clear();
            }
            favoriteIndex = 0;
            favoriteModeEnabled = false;
            checkMode();
            next(ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
        } else {
            favoriteModeEnabled = false;
            checkMode();
        }

    }

    /**
     * With zero favorites the mode stays off and no card changes. Otherwise the ids are loaded and
     * reversed, and the index is set to -1 so next() opens the first element of the reversed list.
     */
    private void enableFavoriteMode() {
        int count = db.getFavoritesCount();

        if (count == 0) {
            favoriteModeEnabled = false;
            checkMode();
            return;
        }

        favoriteModeEnabled = true;
        checkMode();

        favoriteIndex = -1;
        favoriteList = db.getFavoriteItemsId(0, 0);

        Collections.reverse(favoriteList);

        next(ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);


    }


}
