// Stand-in for Firebase App Check's com.google.firebase.appcheck.FirebaseAppCheck (Firebase is not served here).
package com.google.firebase.appcheck;

/** App Check: nothing here calls a Firebase backend, so the installed factory is unused. */
public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
    }
}
