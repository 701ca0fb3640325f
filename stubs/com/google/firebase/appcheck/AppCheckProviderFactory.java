// Stand-in for Firebase App Check's com.google.firebase.appcheck.AppCheckProviderFactory (Firebase is not served here).
package com.google.firebase.appcheck;

/** A source of App Check providers. */
public interface AppCheckProviderFactory {
}
