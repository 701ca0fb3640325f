// Stand-in for FirebaseUI Auth's resource class com.firebase.ui.auth.R (FirebaseUI's Firebase dependencies are not
// served here).
package com.firebase.ui.auth;

/** FirebaseUI's resources that the app names. */
public final class R {

    public static final class style {
        /** The stand-in has no sign-in screen, so no theme of its own: 0 names none. */
        public static final int FirebaseUI_DefaultMaterialTheme = 0;
    }
}
