package com.google.firebase.crash;

/**
 * Stand-in for the crash reporting service, which no registry here serves. It reports nothing;
 * it only lets MainActivity's call run.
 */
public class FirebaseCrash {
    private static boolean enabled;

    public static void setCrashCollectionEnabled(boolean enabled) {
        FirebaseCrash.enabled = enabled;
    }
}
