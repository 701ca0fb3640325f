// Stand-in for Firebase Auth's com.google.firebase.auth.AuthResult (Firebase is not served here).
package com.google.firebase.auth;

/** The outcome of a sign-in: the user signed in. */
public interface AuthResult {
    FirebaseUser getUser();
}
