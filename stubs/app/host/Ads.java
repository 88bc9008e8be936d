/* Stand-in for the ads service: no banner or interstitial is shown, so the banner takes no height. */
package app.host;

public class Ads {

    public void hideBanner() {
    }

    public void showBanner() {
    }

    public void showInterstitial() {
    }

    /** Banner height in percent of the screen height. */
    public float getBannerHeight() {
        return 0f;
    }
}
