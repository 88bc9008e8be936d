package app.util;

/**
 * Settings read from system properties, all off by default.
 */
public final class FeatureFlags {

    /** Multiplayer server URL; without it the local FakeMastermindServer plays. */
    public static String serverUrl() {
        return System.getProperty("codebreaker.serverUrl");
    }

    public static boolean useFakeServer() {
        return serverUrl() == null;
    }

    /** Debug builds fill the saves with random matches. */
    public static boolean isDebug() {
        return Boolean.getBoolean("codebreaker.debug");
    }

    /** The store answers unpaid: nothing makes this true. */
    public static boolean isPremium() {
        return false;
    }

    public static boolean isHelpAlwaysShown() {
        return Boolean.getBoolean("codebreaker.helpAlwaysShown");
    }

    public static boolean isSecretVisible() {
        return Boolean.getBoolean("codebreaker.secretVisible");
    }
}
