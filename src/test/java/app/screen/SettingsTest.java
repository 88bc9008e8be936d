/*
 * Drives the settings screen through its sound and colour-blind toggles and two language switches,
 * then goes back to the menu. Every button is found by its localised label in upper case, so the
 * tests follow the labels as the language changes.
 */
package app.screen;

import static app.screen.StartTest.await;
import static org.junit.Assert.*;

import java.util.Locale;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Test;

import app.GameHarness;
import app.main.Language;

public class SettingsTest {
    private GameHarness h;

    @After public void stop() throws Exception { if (h != null) h.stop(); }

    private void tap(Callable<String> text) throws Exception {
        h.tap(await(h, () -> text.call().toUpperCase(Locale.ROOT)));
    }

    @Test public void togglesLanguagesAndBack() throws Exception {
        h = StartTest.atMenu();
        tap(() -> h.game.strings.getMainMenuSettingsButton());
        h.waitUntil(() -> h.game.getScreen() instanceof SettingsScreen);

        // A toggle's label names the action it performs, so the sound-off button is shown while
        // sound is on.
        tap(() -> h.game.strings.getSoundOffButton()); // shown while sound is on
        assertFalse(h.call(() -> h.game.prefs.isSoundEffectsOn()));
        tap(() -> h.game.strings.getSoundOnButton());
        assertTrue(h.call(() -> h.game.prefs.isSoundEffectsOn()));
        tap(() -> h.game.strings.getColorBlindOnButton()); // shown while colour-blind pegs are off
        assertTrue(h.call(() -> h.game.prefs.isColorblindModeOn()));
        tap(() -> h.game.strings.getColorBlindOffButton());
        assertFalse(h.call(() -> h.game.prefs.isColorblindModeOn()));

        // The back label before any switch is captured so its later disappearance can be checked.
        String backEn = h.call(() -> h.game.strings.backText().toUpperCase(Locale.ROOT));
        for (Language next : new Language[] {Language.PT, Language.ES}) {
            // Tapping the current language's name switches to the next one, PT and then ES.
            tap(() -> h.game.strings.getLanguageName(h.game.prefs.getLanguage()));
            h.waitUntil(() -> h.game.prefs.getLanguage() == next);
            await(h, () -> h.game.strings.getLanguageName(next).toUpperCase(Locale.ROOT));
            await(h, () -> h.game.strings.backText().toUpperCase(Locale.ROOT));
            // The old back label is gone, so the screen has been relabelled in the new language.
            assertNull(h.label(backEn));
        }
        // tap upper-cases the text itself, so the back label is found in upper case here too.
        tap(() -> h.game.strings.backText());
        h.waitUntil(() -> h.game.getScreen() instanceof MainMenuScreen);
        // The menu reappears with its settings button in the language chosen last.
        await(h, () -> h.game.strings.getMainMenuSettingsButton().toUpperCase(Locale.ROOT));
    }
}
