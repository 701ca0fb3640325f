// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth (Firebase is not served here).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A plain local sign-in: it keeps one user, in memory, until sign-out. The user is either anonymous
 * or the local account that the FirebaseUI sign-in stand-in signs in.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Keeps a signed-in user as it is; otherwise signs in an anonymous one. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser("anonymous", null, null, true);
        }
        FirebaseUser user = currentUser;
        // The task is already complete; the real sign-in completes later, after a call to the
        // backend.
        return Tasks.forResult(() -> user);
    }

    /**
     * Stand-in only (not in the library): signs in the local account, as the FirebaseUI sign-in
     * does for either provider. Tests may call it to sign in directly.
     */
    public synchronized Task<AuthResult> signInLocalUser() {
        FirebaseUser user = new FirebaseUser("local-user", "Local user", "user@localhost", false);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
