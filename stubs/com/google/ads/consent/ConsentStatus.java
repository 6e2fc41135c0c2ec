// Stand-in for the consent SDK (not the real one). MainActivity relies on UNKNOWN being first.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
