// Stand-in for the crash-report service's Crashlytics kit (does nothing).
package com.crashlytics.android;

public class Crashlytics {
}
