// Stand-in for com.google.ads.consent.ConsentStatus (Google Consent SDK), which no registry serves.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
