// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser (Firebase is not served here).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** A signed-in user of the local sign-in; anonymous users have no name or email. */
public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final boolean anonymous;

    FirebaseUser(String uid, String displayName, String email, boolean anonymous) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /** A local token naming this user, for services on this machine that ask who calls. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored; the real token is a signed JWT that expires and is refreshed.
        return Tasks.forResult(new GetTokenResult("local-token-" + uid));
    }
}
