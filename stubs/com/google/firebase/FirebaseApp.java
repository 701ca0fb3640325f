// Stand-in for Firebase's com.google.firebase.FirebaseApp (Firebase is not served here).
package com.google.firebase;

import android.content.Context;

/** The one default app; the other Firebase stand-ins need no setup from it. */
public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }

    public static FirebaseApp getInstance() {
        // Never throws here; the real one throws IllegalStateException before the default app is
        // initialized.
        return INSTANCE;
    }
}
