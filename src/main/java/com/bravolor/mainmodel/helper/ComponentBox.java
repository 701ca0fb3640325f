/*
 * Abstract base that the main screen builds on. It keeps UI flags for action mode, activity
 * visibility and the description panel, along with the premium level and a queue of sticky actions
 * that pages collect later. Subclasses implement the abstract description, tab and word methods,
 * while most other public methods are empty or return null, so a subclass overrides only what it
 * needs. Its onCreate(Bundle) override switches two package components on or off from
 * configuration. As a lifecycle observer it reports a dialog visibility change of true on create
 * and false on destroy.
 */
package com.bravolor.mainmodel.helper;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.MyApplication;
import com.bravolor.mainmodel.ad.AdProvider;
import com.bravolor.mainmodel.billing.PremiumType;
import com.bravolor.mainmodel.utilities.AIManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public abstract class ComponentBox extends ActivityConnection implements DefaultLifecycleObserver {

    /**
     * Null until setPremium is called; isAdsRemoved, getPremiumType and isPremium all read it.
     */
    private PremiumType mPremiumType;

    /**
     * Plain flags with no logic of their own: each is set and read only through the accessors
     * below, so callers must keep them in step with the real UI state.
     */
    boolean isEnabledMultiSelectActionMode = false;
    boolean isActionModeEnabled = false;
    boolean descriptionLayoutVisibility = false;
    public final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Both start false and change only when a caller invokes activityResumed, activityPaused or
     * activityCreated; the lifecycle observer callbacks in this class do not touch them.
     */
    public boolean activityVisible = false;
    public boolean activityCreated = false;


    public void setEnableActionMode(boolean isActionModeEnabled){
        this.isActionModeEnabled = isActionModeEnabled;
    }
    public boolean isEnabledActionMode(){
        return isActionModeEnabled;
    }
    public void setEnabledMultiSelectActionMode(boolean isEnabledMultiSelectActionMode){
        this.isEnabledMultiSelectActionMode = isEnabledMultiSelectActionMode;
    }
    public boolean isEnabledMultiSelectActionMode(){
        return isEnabledMultiSelectActionMode;
    }

    public boolean isActivityVisible(){
        return activityVisible;
    }

    public void activityResumed() {
        activityVisible = true;
    }

    public void activityPaused() {
        activityVisible = false;
    }

    public void activityCreated(){
        activityCreated = true;
    }

    public boolean isActivityCreated(){
        return activityCreated;
    }

    /**
     * Inverse of getDescriptionViewVisibility; both read the same flag, so a fresh instance
     * reports the panel as hidden.
     */
    public boolean isDescriptionViewHidden(){
        return !descriptionLayoutVisibility;
    }
    public boolean getDescriptionViewVisibility(){
        return descriptionLayoutVisibility;
    }
    public void setDescriptionViewVisibility(boolean visibility){
        descriptionLayoutVisibility = visibility;
    }

    public abstract
    void descriptionViewUpdateSize();
    public abstract
    void gotoTab(int index);
    public abstract
    void showDescription(String word);
    public abstract
    void showDescription(int id);
    public abstract
    void showDescriptionTransitionFragment(int id);
    public abstract
    void showCategoryItems(CategoryItem item);
    public abstract
    void addWord(String word, String meaning, Integer categoryId);
    public abstract
    int getFragmentId();
    public abstract
    boolean isDescriptionViewMaximized();
    public abstract
    void forceHideDescriptionView(MainActivity.DescriptionAnimationListener descriptionAnimationListener);
    public abstract
    void hideDescriptionView(MainActivity.DescriptionAnimationListener descriptionAnimationListener);
    public abstract
    void hideDescriptionView(MainActivity.DescriptionAnimationListener descriptionAnimationListener, boolean isChangeWord);
    public abstract
    void descriptionViewMaximize();
    public abstract
    void descriptionViewMinimize();

    /**
     * Buffer between sendProcess and takeStickyActions; it grows until a page takes the actions.
     */
    private final List<Action> stickyActions = new ArrayList<>();

    /**
     * Keeps a sticky action for the pages not there yet; each page takes the kept ones when its
     * view is made (takeStickyActions).
     */
    public void sendProcess(Action action){
        // Non-sticky actions are dropped here, not delivered; only sticky ones wait for a page.
        if (action.isSticky()) stickyActions.add(action);
    }

    /** Hands over, and forgets, the sticky actions kept so far. */
    public List<Action> takeStickyActions() {
        // Copy first so the returned list survives the clear; a second call with nothing sent in
        // between returns an empty list.
        List<Action> actions = new ArrayList<>(stickyActions);
        stickyActions.clear();
        return actions;
    }


    /**
     * Updates the application-wide ad flag as well as the local field; isAdsRemoved reads the
     * premium type, not this field.
     */
    public void setAdsRemovedWithIAP(boolean status) {
        MyApplication.setAdRemoved(status);
        mRemovedWithIAP = status;
    }
    private boolean mRemovedWithIAP = false;
    /**
     * True only for a non-null premium type other than PremiumType.Simple.INSTANCE; with no
     * premium set, ads count as shown.
     */
    public boolean isAdsRemoved(){
        return mPremiumType != null && mPremiumType != PremiumType.Simple.INSTANCE;
    }

    /**
     * Base defaults: no app ads and no ad provider until a subclass overrides these.
     */
    public boolean showAppAds() {
       return false;
    }

    public AdProvider getAdProvider() {
        return null;
    }

    /**
     * No-op defaults follow: the description, dialog, category, title and ad hooks do nothing and
     * the getters return null or 0 unless a subclass overrides them, so callers must handle null.
     */
    public void showDescription(int position, MainActivity.OnDescriptionShowListener onDescriptionShowListener) {
    }

    public void showDescriptionIfNotOpened(int position) {
    }
    public void startAuthentication(){}
    public int getCurrentPageId(){
        return 0;
    }

    public void pageTransactionCompleted(){

    }

    public void setResizeIconListener(ResizeIconListener resizeIconListener) {

    }

    public void showDescription(int position, int requestCode) {

    }

    public void showDescriptionTransitionFragment(int position, MainActivity.ANIMATION_TYPE animationType) {

    }

    public List<CategoryItem> getCategories() {
        return null;
    }

    public FirebaseRemoteConfig remoteConfigHelper() {
        return null;
    }

    /**
     * MyApplication is told ads are removed for any non-null type, Simple included, while
     * isAdsRemoved excludes Simple; passing null clears both.
     */
    public void setPremium(PremiumType premiumType) {
        MyApplication.setAdRemoved(premiumType != null);
        mPremiumType = premiumType;
    }

    public PremiumType getPremiumType() {
        return mPremiumType;
    }

    public void showFrameLayoutDialog(Fragment fragment, Integer frameLayoutId, Integer cornerRadius) {
        Timber.v("jordan: showFrameLayoutDialog: componentbox");
    }

    public void showFrameLayoutDialog2(Fragment fragment, Integer frameLayoutId, Integer cornerRadius) {

    }

    public void dismissFrameLayoutDialog(Fragment fragment) {

    }


    /**
     * Returns the same value as getPremiumType; null means no premium has been set.
     */
    public PremiumType isPremium() {
        return mPremiumType;
    }

    public FrameLayout getDialogFrameLayout() {
        return null;
    }

    public String getDialogFrameLayoutTag() {
        return null;
    }

    public FrameLayout getDialogFrameInFrontLayout() {
        return null;
    }

    public String getDialogFrameInFrontLayoutTag() {
        return null;
    }

    public AIManager getAIManager() {
        return null;
    }

    public void addCategory(CategoryItem category) {

    }

    public void removeLastCategory(CategoryItem category) {

    }

    public void removeLastCategory() {
    }

    public CategoryItem getLastCategory() {
        return null;
    }

    public void requestInAppReview() {
    }

    public void setAppTitle(int resId) {
        
    }

    public void setAppTitle(String title) {

    }

    public void setAppBarExpanded(boolean status, boolean animation) {

    }

    public void showInterstitialAdImmediately() {

    }

    public void loadInterstitialAd() {

    }
    public void restart() {

    }

    /**
     * Calls the superclass first, then adjusts the external search and add components, so their
     * enabled state follows the configuration each time this runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initExternalFeatures();
    }

    /**
     * Observer callback, separate from the Bundle overload above; it fires only if this object is
     * registered with a lifecycle, and reports true to onFragmentDialogVisibilityChange, with
     * onDestroy reporting false.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
        onFragmentDialogVisibilityChange(true);
    }

    private void initExternalFeatures() {
        Timber.v("feature: initExternalFeatures");
        // Both calls share one try block: if the search setup throws, the add setup is skipped and
        // the exception is only recorded to Crashlytics, so creation continues.
        try {
            initExternalSearchingFeature();
            initExternalAddingFeature();
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void initExternalAddingFeature() {
        boolean isSupportAddWordOnApp = Configuration.isSupportAddWord(this);
        boolean isSupportAddWordViaIntent = Configuration.isSupportExternalAddWord(this);
        PackageManager pm = getPackageManager();
        ComponentName componentName = new ComponentName(getPackageName(), "com.bravolor.mainmodel.adding");
        // All three checks must hold to enable the component; for example, add-word supported in
        // app and via intent but quick add off gives COMPONENT_ENABLED_STATE_DISABLED.
        int state = (isSupportAddWordOnApp && isSupportAddWordViaIntent && Configuration.isQuickAddEnabled(this)) ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        Timber.v("feature: initExternalAddingFeature: componentName: " + componentName + " : " + state);
        // DONT_KILL_APP lets the change apply without stopping the running process.
        pm.setComponentEnabledSetting(componentName,
                state,
                PackageManager.DONT_KILL_APP);
    }

    private void initExternalSearchingFeature() {
        PackageManager pm = getPackageManager();
        ComponentName componentName = new ComponentName(getPackageName(), "com.bravolor.mainmodel.searching");
        // Depends on the quick-search setting alone, unlike the add component.
        int state = Configuration.isQuickSearchEnabled(this) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        Timber.v("feature: initExternalSearchingFeature: componentName: " + componentName + " : " + state);
        pm.setComponentEnabledSetting(componentName,
                state,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        onFragmentDialogVisibilityChange(false);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    /**
     * Default hook that only logs; subclasses override it to react to the create and destroy
     * signals.
     */
    public void onFragmentDialogVisibilityChange(boolean isShowedNow) {
        Timber.v("jordan: onFragmentDialogVisibilityChange: ");
    }

    /**
     * Callback pair taken by setResizeIconListener, which the base class ignores.
     */
    public interface ResizeIconListener {
        void onMaximize();
        void onMinimize();
    }
}
