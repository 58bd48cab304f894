package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit (a crash-report service that can't be had here). It reports
 * nothing.
 */
public class Crashlytics {
}
