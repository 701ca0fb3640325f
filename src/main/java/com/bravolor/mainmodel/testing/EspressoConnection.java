/*
 * Tells callers whether an instrumented test is running, by asking Configuration.isRunningTest.
 */
package com.bravolor.mainmodel.testing;

import com.bravolor.mainmodel.helper.Configuration;

/**
 * Tells whether the app runs under an instrumented test.
 */
public class EspressoConnection {

    public static boolean isRunningTest() {
        return Configuration.isRunningTest();
    }
}
