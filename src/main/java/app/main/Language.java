package app.main;

/**
 * Languages of the texts; the lower-cased name is the code used in file names and links.
 */
public enum Language {
    EN, PT, ES;

    /** The language whose code is iso (for example "pt"), or fallback. */
    public static Language fromCode(String iso, Language fallback) {
        for (Language language : values()) {
            if (language.name().equalsIgnoreCase(iso)) {
                return language;
            }
        }
        return fallback;
    }

    /** The next language of the settings button's cycle: EN, PT, ES, then EN again. */
    public Language next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
