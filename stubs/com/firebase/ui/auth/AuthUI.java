// Stand-in for FirebaseUI Auth's com.firebase.ui.auth.AuthUI (FirebaseUI's Firebase dependencies are not served here).
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * Sign-in and sign-out. The stand-in has no sign-in screen: the intent it builds starts nothing, and
 * FirebaseAuthUIActivityResultContract signs in the local account whichever provider was chosen.
 */
public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        // Already complete here; the real sign-out also signs out of the identity providers and
        // completes later.
        return Tasks.forResult(null);
    }

    /** A sign-in provider offered on the sign-in screen. */
    public static class IdpConfig {

        /** Google sign-in. */
        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        /** Email sign-in. */
        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    /** Builds the sign-in intent; providers and theme have no screen to apply to here. */
    public class SignInIntentBuilder {

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public Intent build() {
            return new Intent();
        }
    }
}
