// Stand-in for FirebaseUI Auth's com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult (FirebaseUI's
// Firebase dependencies are not served here).
package com.firebase.ui.auth.data.model;

import com.firebase.ui.auth.IdpResponse;

/** The result of the sign-in contract: the activity result code and the response, if any. */
public class FirebaseAuthUIAuthenticationResult {
    private final int resultCode;
    private final IdpResponse idpResponse;

    public FirebaseAuthUIAuthenticationResult(int resultCode, IdpResponse idpResponse) {
        this.resultCode = resultCode;
        this.idpResponse = idpResponse;
    }

    public int getResultCode() {
        return resultCode;
    }

    public IdpResponse getIdpResponse() {
        return idpResponse;
    }
}
