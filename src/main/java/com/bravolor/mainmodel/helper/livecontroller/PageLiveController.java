/*
 * Update dialog fragment: newInstance packs the update type and force flag into the arguments
 * bundle, and onCreate reads them back. onCreateDialog uses them to pick the message, show the
 * full-update or version-update layout and hide the skip button. Clicks go through onClick to
 * helpers that open settings, a store or web link, or the system uninstall screen, or that dismiss
 * the dialog, and each is followed by an analytics event. Links come from the current AppObject
 * held by AdController.
 */
package com.bravolor.mainmodel.helper.livecontroller;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.SettingActivity;
import com.bravolor.mainmodel.appads.AdController;
import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.admanagment.AppData;
import com.bravolor.mainmodel.helper.admanagment.AppObject;
import com.bravolor.model.R;

import java.util.Locale;

public class PageLiveController extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "page_live_controller";
    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static final String TYPE = "update_type";
    private static final String FORCE_UPDATING = "force_updating";
    public static final int TYPE_VERSION_UPDATE = 1;
    public static final int TYPE_FULL_UPDATE = 2;
    /**
     * Without arguments these stay 0 and false, so the message falls back to the version-update
     * text and both layouts are hidden.
     */
    private int type;
    private boolean forceUpdating;

    /**
     * Passing values through arguments rather than a constructor lets them come back when the
     * framework recreates the fragment.
     */
    public static PageLiveController newInstance(int type, boolean forceUpdating){
        PageLiveController pageLiveController = new PageLiveController();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putBoolean(FORCE_UPDATING, forceUpdating);
        pageLiveController.setArguments(args);
        return pageLiveController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.type = getArguments().getInt(TYPE);
            this.forceUpdating = getArguments().getBoolean(FORCE_UPDATING);
        }
        super.onCreate(savedInstanceState);
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.LIVE_CONTROLLER, AnalyticHelper.ACTION.OPEN, getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.live_controller, null);

        view.findViewById(R.id.backup).setOnClickListener(this);
        view.findViewById(R.id.install).setOnClickListener(this);
        view.findViewById(R.id.uninstall).setOnClickListener(this);
        view.findViewById(R.id.update).setOnClickListener(this);
        view.findViewById(R.id.not_now).setOnClickListener(this);

        String info = getString(type == TYPE_FULL_UPDATE?
                R.string.android_app_upd_restricter_info_install
                : R.string.android_app_upd_updater_info_update);

        AppData appData = AdController.getInstance(getContext()).getAppData();

        // Release notes are appended in the device language, then every newline, including the
        // ones just added, becomes <br>, because Html.fromHtml does not treat plain newlines as
        // breaks; for example, "A\n\nB" renders as A, a blank line, then B.
        if (appData != null && appData.releaseNotes != null)
            info = (info + "\n\n" + getString(R.string.action_whats_new) + "\n"
                    + appData.releaseNotes.getText(Locale.getDefault().getLanguage()))
                    .replace("\n", "<br>");

        ((TextView)view.findViewById(R.id.description)).setText(Html.fromHtml(info));

        view.findViewById(R.id.full_update_layout).setVisibility(type == TYPE_FULL_UPDATE? View.VISIBLE : View.GONE);
        view.findViewById(R.id.version_update_layout).setVisibility(type == TYPE_VERSION_UPDATE? View.VISIBLE : View.GONE);

        // Without backup support the button and its label are both disabled but stay visible.
        if (!Configuration.isSupportBackup(getContext())){
            view.findViewById(R.id.backup).setEnabled(false);
            view.findViewById(R.id.backup_text).setEnabled(false);

        }

        // Under forced updating the skip button is hidden and outside touches do not cancel; the
        // caller also turns off back-press cancelling, so only the action buttons remain.
        view.findViewById(R.id.not_now).setVisibility(forceUpdating? View.GONE : View.VISIBLE);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(!forceUpdating);

        Window window = dialog.getWindow();
        // Width fills the screen and height wraps the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Each button runs its action and then logs an event; backup, install, uninstall and
        // update leave the dialog open, and only not_now dismisses it.
        if (view.getId() == R.id.backup){
            backup();
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.LIVE_CONTROLLER, AnalyticHelper.ACTION.BACKUP, getContext());
        }
        else if (view.getId() == R.id.install){
            install();
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.LIVE_CONTROLLER, AnalyticHelper.ACTION.INSTALL, getContext());
        }
        else if (view.getId() == R.id.uninstall){
            uninstall();
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.LIVE_CONTROLLER, AnalyticHelper.ACTION.UNINSTALL, getContext());
        }
        else if (view.getId() == R.id.update){
            update();
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.LIVE_CONTROLLER, AnalyticHelper.ACTION.UPDATE, getContext());
        }
        else if (view.getId() == R.id.not_now){
            dismiss();
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.LIVE_CONTROLLER, AnalyticHelper.ACTION.SKIP, getContext());
        }
    }

    /**
     * Opens SettingActivity on top of the dialog.
     */
    private void backup() {
        startActivity(new Intent(getContext(), SettingActivity.class));
    }

    /**
     * Uses appObject.url when set, else a store details link for newPackageId; with no AppObject,
     * or no app to handle the link, nothing happens.
     */
    private void install() {
        AppObject appObject = AdController.getInstance(getContext()).getCurrentAppObject();

        if (appObject != null){
            String url = appObject.url != null? appObject.url : "https://play.google.com/store/apps/details?id=" + appObject.newPackageId;
            try{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Asks the system to uninstall this app's own package; any failure is only printed.
     */
    private void uninstall() {
        try {
            Uri packageUri = Uri.parse("package:" + getContext().getPackageName());
            Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
            startActivity(uninstallIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as install, but the fallback store link uses packageId instead of newPackageId.
     */
    private void update() {
        AppObject appObject = AdController.getInstance(getContext()).getCurrentAppObject();

        if (appObject != null){
            String url = appObject.url != null? appObject.url : "https://play.google.com/store/apps/details?id=" + appObject.packageId;
            try{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }catch (ActivityNotFoundException e) {
            }
        }
    }
}
