// Stand-in for Google's ads library (not served here): only the type of ProjectActivity's unused ad field.
package com.google.android.gms.ads;

public class InterstitialAd {
}
