/*
 * Lists the platforms the application can run on, by store or install source.
 */
package app.game;

public enum Platform {
    ANDROID_LOCALLY_INSTALLED_APK,
    ANDROID_STORE_GOOGLE_PLAY,
    ANDROID_STORE_AMAZON,
    ANDROID_STORE_SAMSUNG,
    IOS_APPLE,
    IOS_LOCALLY_INSTALLED,
    DESKTOP_LOCALLY_INSTALLED
}
