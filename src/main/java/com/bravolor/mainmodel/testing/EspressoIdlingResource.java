/*
 * Holds one static idle flag that setIdleState overwrites; volatile makes each write visible to
 * other threads at once.
 */
package com.bravolor.mainmodel.testing;

/**
 * Whether the app is idle, for instrumented tests that wait on it.
 */
public class EspressoIdlingResource {
    private static volatile boolean idle = true;

    public static void setIdleState(boolean isIdle) {
        idle = isIdle;
    }
}
