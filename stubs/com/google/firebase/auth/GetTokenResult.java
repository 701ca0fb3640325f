// Stand-in for Firebase Auth's com.google.firebase.auth.GetTokenResult (Firebase is not served here).
package com.google.firebase.auth;

/** The answer of FirebaseUser.getIdToken. */
public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
