// Stand-in for the Adad ad network's Adad (not served here): shows no ads, only records whether banners are on.
package ir.adad.client;

import android.content.Context;

public final class Adad {

    private static boolean bannerAdsEnabled;

    private Adad() {
    }

    public static void initialize(Context context) {
    }

    public static void enableBannerAds() {
        bannerAdsEnabled = true;
    }

    public static void disableBannerAds() {
        bannerAdsEnabled = false;
    }

    public static boolean isBannerAdsEnabled() {
        return bannerAdsEnabled;
    }
}
