// Stand-in for FirebaseUI Auth's com.firebase.ui.auth.FirebaseAuthUIActivityResultContract (FirebaseUI's Firebase
// dependencies are not served here).
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The sign-in contract. Launching it starts no activity: it signs in the local account and the
 * launcher's callback receives RESULT_OK (posted to the main looper by the activity's registry).
 */
public class FirebaseAuthUIActivityResultContract extends ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult> {

    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public SynchronousResult<FirebaseAuthUIAuthenticationResult> getSynchronousResult(Context context, Intent input) {
        // The real contract gives no synchronous result, so the sign-in activity always starts;
        // here the input is ignored and the answer is given at once.
        FirebaseAuth.getInstance().signInLocalUser();
        return new SynchronousResult<>(new FirebaseAuthUIAuthenticationResult(Activity.RESULT_OK, new IdpResponse()));
    }

    @Override
    public FirebaseAuthUIAuthenticationResult parseResult(int resultCode, Intent intent) {
        return new FirebaseAuthUIAuthenticationResult(resultCode, IdpResponse.fromResultIntent(intent));
    }
}
