/*
 * Keeps the user's privacy-consent state and passes consent actions to the app's consent and
 * tracking services. It also opens the privacy policy and terms pages for the current language.
 * setConsent is the callback for the consent request. It records the answer locally and then makes
 * the tracker apply it, while hasConsent asks the consent service directly.
 */
package app.core;

import java.util.Locale;

import app.game.UiEvent;
import app.main.AppContext;
import app.main.Language;
import app.util.LanguageData;

public class ConsentManager {

    public boolean consentShown = false;

    /**
     * Reads true until setConsent stores an answer.
     */
    public boolean consentAccepted = true;
    private final AppContext app;

    public ConsentManager(AppContext app) {
        this.app = app;
    }

    /**
     * Returns the stored language preference only if it appears in LanguageData.languages;
     * otherwise it falls back to EN.
     */
    private Language currentLanguage() {
        for (Language lang : LanguageData.languages) {
            if (lang == app.prefs.getLanguage()) {
                return lang;
            }
        }
        return Language.EN;
    }

    public void acceptPrivacy() {
        app.logEvent(UiEvent.PRIVACYAGREE);
        app.prefs.acceptPrivacyPolicy();
        app.services.consent().accept();
    }

    /**
     * The local fields are updated before tracker().apply(), so the tracker runs after the new
     * answer has been stored.
     */
    public void setConsent(boolean accept) {
        consentAccepted = accept;
        consentShown = true;
        app.services.tracker().apply();
    }

    /**
     * Starts the consent form; its answer goes to setConsent.
     */
    public void request() {
        app.services.consent().request(this::setConsent);
    }

    /**
     * Answers from the consent service, not from consentAccepted or consentShown.
     */
    public boolean hasConsent() {
        return app.services.consent().isGranted();
    }

    public void openPrivacyPolicy() {
        String link = "http://www.studio.example/privacy_codebreaker_XXX.html";
        // The placeholder is replaced by the lower-cased language name, so PT gives "pt".
        // Locale.ROOT keeps the result independent of the device locale.
        link = link.replace("XXX", currentLanguage().name().toLowerCase(Locale.ROOT));
        app.openUrl(link);
    }

    public void openTerms() {
        String link = "http://www.studio.example/tos_codebreaker_XXX.html";
        link = link.replace("XXX", currentLanguage().name().toLowerCase(Locale.ROOT));
        app.openUrl(link);
    }

    public void clearConsent() {
        app.services.consent().reset();
    }
}
