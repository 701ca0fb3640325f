/*
 * Reads the push type and data once, takes exactly one branch and finishes in every case, so it
 * never stays on screen. An open-app or share push without data falls through to the forwarding
 * branch. That branch copies all incoming extras onto the next screen's intent.
 */
package com.bravolor.mainmodel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bravolor.mainmodel.fb.FirebaseMessagingService;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.Helper;

/**
 * The launcher, and the target of the push notifications and of the text-selection entries: it
 * acts on the push type (open another app, update available, share data) or forwards to
 * MainActivity (SinglePageActivity in a Compact build), then closes. Selected text reaches
 * MainActivity as PROCESS_TYPE (the entry's name) and EXTRA_PROCESS_TEXT.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent received = getIntent();
        String type = received.getStringExtra(FirebaseMessagingService.KEY_TYPE);
        String data = received.getStringExtra(FirebaseMessagingService.KEY_DATA);

        if (FirebaseMessagingService.KEY_TYPE_OPEN_NEW_APP.equals(type) && data != null) {
            // data is the other app's package: open it, or its store page when not installed.
            Intent app = getPackageManager().getLaunchIntentForPackage(data);
            // getLaunchIntentForPackage gives null when no launchable entry exists for that
            // package.
            if (app == null) {
                app = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + data));
            }
            // A device with no store handler just gets nothing; the splash still finishes.
            try {
                startActivity(app);
            } catch (ActivityNotFoundException ignored) {
            }
        } else if (FirebaseMessagingService.KEY_TYPE_NEW_UPDATE_AVAILABLE.equals(type)) {
            // The update is on this app's store page.
            Helper.rateApp(this);
        } else if (FirebaseMessagingService.KEY_TYPE_SHARE_DATA.equals(type) && data != null) {
            Helper.share(data, this);
        } else {
            // A Compact build starts on its single page instead of the main screen.
            Intent intent = new Intent(this, Configuration.getAppType(this) == Configuration.AppType.Compact
                    ? SinglePageActivity.class : MainActivity.class);
            // getExtras is null when the intent carried none, and only then is the copy skipped.
            if (received.getExtras() != null) {
                intent.putExtras(received.getExtras());
            }
            if (Intent.ACTION_PROCESS_TEXT.equals(received.getAction())) {
                // getComponentName is the launched component, so each text-selection alias passes
                // its own class name.
                intent.putExtra("PROCESS_TYPE", getComponentName().getClassName());
                intent.putExtra("EXTRA_PROCESS_TEXT", received.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT));
            }
            // The copied extras keep the push keys, so the next screen can read them too.
            startActivity(intent);
        }
        finish();
    }
}
