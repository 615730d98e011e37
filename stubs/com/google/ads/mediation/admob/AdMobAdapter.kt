/*
 * Stand-in for the AdMob mediation adapter class, which is not served here: only its class is
 * named, as the key of the non-personalised ads extras.
 */
package com.google.ads.mediation.admob

class AdMobAdapter
