// Stand-in for FirebaseUI Auth's com.firebase.ui.auth.IdpResponse (FirebaseUI's Firebase dependencies are not
// served here).
package com.firebase.ui.auth;

import android.content.Intent;

/** What a sign-in answered. The local sign-in never fails, so it carries no error. */
public class IdpResponse {

    /** The stand-in's sign-in sends no result intents, so no intent carries a response. */
    public static IdpResponse fromResultIntent(Intent data) {
        return null;
    }

    public Exception getError() {
        // Always null here; the real response carries the exception of a failed sign-in.
        return null;
    }
}
