/*
 * Signs in and out through the drawer of a new main screen and checks the name and email in the
 * drawer header. Configuration is reset and any earlier user is signed out before the activity
 * starts, so the header begins at the welcome message. tearDown signs out again, so later tests
 * start signed out.
 */
package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Signing in and out from the drawer changes who its header shows. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void signInThenSignOutChangesTheDrawerHeader() {
        Configuration.reset();
        FirebaseAuth.getInstance().signOut(); // other tests may leave a user signed in
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        TextView name = header.findViewById(R.id.user_username);
        TextView email = header.findViewById(R.id.user_email);
        // Signed out, the name line shows the welcome message.
        assertEquals(activity.getString(R.string.auth_welcome_message), name.getText().toString());

        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_sign_in));
        // After the click, idling the main looper lets posted results reach the header before it
        // is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.google_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Local user", name.getText().toString());
        assertEquals("user@localhost", email.getText().toString());

        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_sign_out));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After signing out, both lines go back to the welcome texts.
        assertEquals(activity.getString(R.string.auth_welcome_message), name.getText().toString());
        assertEquals(activity.getString(R.string.auth_welcome_message_detail), email.getText().toString());
    }
}
