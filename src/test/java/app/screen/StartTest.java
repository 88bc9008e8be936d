/*
 * Drives a game harness through the first start: on a fresh home the privacy prompt must be
 * accepted before the main menu appears, and a preferences file in the older XML format found
 * under that home is imported into the match and preference stores. The helpers poll the render
 * thread for a visible label and build a harness already past the prompt. Each test keeps its
 * harness in a field so the @After hook stops it even when an assertion fails.
 */
package app.screen;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Test;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.GameHarness;
import app.game.Difficulty;
import app.mastermind.MatchSave;

public class StartTest {
    private GameHarness h;

    @After public void stop() throws Exception { if (h != null) h.stop(); }

    /** Waits for a visible label showing text (read on the render thread once strings are loaded). */
    static Label await(GameHarness h, Callable<String> text) throws Exception {
        // The deadline is 20 seconds, polled every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // A RuntimeException from the supplier becomes null, so the loop keeps polling instead
            // of failing while strings are still loading.
            String t = h.call(() -> { try { return text.call(); } catch (RuntimeException e) { return null; } });
            Label l = t == null ? null : h.label(t);
            if (l != null) return l;
            // The message carries the last text read, which is null if the strings never loaded.
            if (System.currentTimeMillis() > end) throw new AssertionError("no label " + t);
            Thread.sleep(20);
        }
    }

    /** A fresh game accepting the privacy prompt, on the main menu. */
    static GameHarness atMenu() throws Exception {
        // Pins the locale so the label texts looked up match the US strings.
        Locale.setDefault(Locale.US); // a first run takes the system's language
        GameHarness h = new GameHarness();
        h.tap(await(h, () -> h.game.strings.getAgreeButton()));
        h.waitUntil(() -> h.game.getScreen() instanceof MainMenuScreen);
        return h;
    }

    @Test public void firstRunShowsPrivacyPromptThenMenu() throws Exception {
        h = new GameHarness();
        await(h, () -> h.game.strings.getConsentDialogBody());
        assertNotNull(h.label(h.call(() -> h.game.strings.getTermsButton())));
        assertNotNull(h.label(h.call(() -> h.game.strings.getPrivacyPolicyButton())));
        h.tap(h.label(h.call(() -> h.game.strings.getAgreeButton())));
        h.waitUntil(() -> h.game.getScreen() instanceof MainMenuScreen);
    }

    /**
     * finishedRounds lands in the easy round 3 entry and matchesFinished in the match counter; the
     * medium round 2 entry and the multiplayer wins stay fixed at 4 and 2.
     */
    private static void unityPrefs(File home, int finishedRounds, int matchesFinished) throws Exception {
        File file = new File(home, ".config/unity3d/AcmeStudio/AcmeMastermind/prefs");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "<unity_prefs>"
                + "<pref name=\"FINISHED_BOARD_EASY3\" type=\"int\">" + finishedRounds + "</pref>"
                + "<pref name=\"CURRENT_BOARD_ROUND_MEDIUM2\" type=\"int\">4</pref>"
                + "<pref name=\"NUMBER_OF_MATCHES_FINISHED\" type=\"int\">" + matchesFinished + "</pref>"
                + "<pref name=\"MULTIPLAYER_WIN_COUNT\" type=\"int\">2</pref>"
                + "<pref name=\"PLAYER_NAME\" type=\"string\">QWNtZQ==</pref></unity_prefs>");
    }

    @Test public void previousVersionDataMigratedOnceAndSecondRunSkipsPrompt() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        unityPrefs(home, 5, 7);
        h = new GameHarness(home);
        h.tap(await(h, () -> h.game.strings.getAgreeButton()));
        h.waitUntil(() -> h.game.getScreen() instanceof MainMenuScreen);
        MatchSave ongoing = h.call(() -> h.game.matches.getMatch(2, Difficulty.MEDIUM));
        // The imported medium round 2 match is expected to be in progress, with a score in [100,
        // 300) and one five-character guess.
        assertTrue(ongoing.score >= 100 && ongoing.score < 300);
        assertEquals(1, ongoing.guesses.size());
        assertEquals(5, ongoing.guesses.get(0).length());
        h.stop();

        unityPrefs(home, 2, 9); // a second run reads neither
        h = new GameHarness(home);
        h.waitUntil(() -> h.game.getScreen() instanceof MainMenuScreen); // no prompt to accept
        MatchSave finished = h.call(() -> h.game.matches.getMatch(3, Difficulty.EASY));
        // 5 comes from the first file's finishedRounds, not the 2 written before this run.
        assertEquals(5, finished.whiteCount);
        assertEquals(0, finished.score);
        // An unchanged signature shows the in-progress match survived the restart rather than
        // being rebuilt.
        assertEquals(ongoing.signature, h.call(() -> h.game.matches.getMatch(2, Difficulty.MEDIUM)).signature);
        // 7 is from the first file; the 9 written later is ignored.
        assertEquals(7, (int) h.call(() -> h.game.prefs.getMatchesFinished()));
        assertEquals(2, (int) h.call(() -> h.game.prefs.getMultiplayerWins()));
    }
}
