// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads mediation), which no registry serves:
// only its class names the extras of an ad request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
