/*
 * Hosts the main screen. onCreate applies the saved day or night theme, inflates the layout
 * through view binding, gets the Firebase auth instance and an activity-scoped MainViewModel, and
 * then observes that model's data with this activity as lifecycle owner. The class extends
 * ComponentBox and implements the navigation drawer, donation purchase, app ads and ad controller
 * listener interfaces, so those components can call back into it.
 */
package com.bravolor.mainmodel

import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bravolor.mainmodel.appads.AdController
import com.bravolor.mainmodel.appads.AppAds
import com.bravolor.mainmodel.dialogs.DonateManager
import com.bravolor.mainmodel.helper.CategoryItem
import com.bravolor.mainmodel.helper.ComponentBox
import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.viewmodels.MainViewModel
import com.bravolor.model.databinding.ActivityMainBinding
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth

class MainActivityKt :
    ComponentBox(),
    NavigationView.OnNavigationItemSelectedListener,
    DonateManager.Listener,
    AppAds.AppAdsListener,
    AdController.AdControllerListener {
    /**
     * Set in onCreate before setContentView; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding

    override fun getFragmentId(): Int {
        TODO("Not yet implemented")
    }

    override fun showDescription(id: Int) {
        TODO("Not yet implemented")
    }

    override fun showDescription(title: String?) {
        TODO("Not yet implemented")
    }

    override fun gotoTab(pageId: Int) {
        TODO("Not yet implemented")
    }

    override fun showDescriptionTransitionFragment(id: Int) {
        TODO("Not yet implemented")
    }

    override fun hideDescriptionView(listener: MainActivity.DescriptionAnimationListener?) {
        TODO("Not yet implemented")
    }

    override fun hideDescriptionView(
        listener: MainActivity.DescriptionAnimationListener?,
        showAds: Boolean,
    ) {
        TODO("Not yet implemented")
    }

    override fun forceHideDescriptionView(listener: MainActivity.DescriptionAnimationListener?) {
        TODO("Not yet implemented")
    }

    override fun descriptionViewMaximize() {
        TODO("Not yet implemented")
    }

    override fun descriptionViewMinimize() {
        TODO("Not yet implemented")
    }

    override fun descriptionViewUpdateSize() {
        TODO("Not yet implemented")
    }

    override fun showCategoryItems(categoryItem: CategoryItem?) {
        TODO("Not yet implemented")
    }

    override fun isDescriptionViewMaximized(): Boolean {
        TODO("Not yet implemented")
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        TODO("Not yet implemented")
    }

    override fun onPurchaseSucceed() {
        TODO("Not yet implemented")
    }

    override fun onPurchaseCanceled() {
        TODO("Not yet implemented")
    }

    override fun onAppAdsFinished(result: AppAds.AppAdsResult?) {
        TODO("Not yet implemented")
    }

    override fun onAppAdsStarted() {
        TODO("Not yet implemented")
    }

    override fun onAdControllerFinished(result: AdController.ProcessResult?) {
        TODO("Not yet implemented")
    }

    /**
     * Assigned from FirebaseAuth.getInstance() in onCreate, which hands back the shared default
     * instance.
     */
    private lateinit var mAuth: FirebaseAuth

    /**
     * Obtained through a ViewModelProvider keyed to this activity, so the same MainViewModel comes
     * back after a configuration change such as rotation.
     */
    lateinit var viewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the window and every view inflated below
        // use it; applying it afterwards would leave the first layout in the previous theme.
        Configuration.setTheme(Configuration.isNightModeEnabled(applicationContext), this)
        super.onCreate(savedInstanceState)
        mAuth = FirebaseAuth.getInstance()
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this)[MainViewModel::class.java]
        val data = viewModel.get_data()
        // Passing this as the LifecycleOwner means updates arrive only while the activity is at
        // least started, and the observer is removed automatically when the activity is destroyed.
        data.observe(
            this,
            Observer {
            },
        )
    }

    override fun addWord(
        title: String?,
        description: String?,
        lang: Int?,
    ) {
    }
}
