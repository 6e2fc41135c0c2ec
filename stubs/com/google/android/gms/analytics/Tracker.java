// Stand-in for the analytics SDK's tracker (not the real one): nothing is tracked or sent.
package com.google.android.gms.analytics;

public class Tracker {
    public void a(boolean enabled) {
    }
}
