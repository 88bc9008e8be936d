/*
 * UI tests for the main menu, the help overlay, the board grid and the rate dialog, each started
 * at the menu by StartTest.atMenu. Labels are found with StartTest.await. Buttons and overlays are
 * picked by type and position among a Group's children, so the tests depend on the order in which
 * the screens add their actors. One test swaps the global Log.sink to watch for a message; it is
 * restored after every test.
 */
package app.screen;

import static app.screen.StartTest.await;
import static org.junit.Assert.*;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Test;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import app.GameHarness;
import app.game.Difficulty;
import app.game.PrefKey;
import app.help.HelpSource;
import app.logging.Log;
import app.logging.LogSink;
import app.mastermind.MatchSave;

public class MenuTest {
    private GameHarness h;
    /**
     * The sink in place at construction, put back in stop.
     */
    private final LogSink sink = Log.sink;

    @After public void stop() throws Exception { Log.sink = sink; if (h != null) h.stop(); }

    private Group root() { return ((BaseScreen) h.game.getScreen()).stage.getRoot(); }

    /** The n-th child of that type (on the render thread). */
    private <T extends Actor> T child(Group g, Class<T> type, int n) {
        // n is decremented only when the type matches, because && short-circuits, so n counts
        // matches of that type. For example, n = 2 returns the third Button; the method returns
        // null if there are fewer matches.
        for (Actor a : g.getChildren()) if (type.isInstance(a) && n-- == 0) return type.cast(a);
        return null;
    }

    private void tapMenu(Callable<String> text) throws Exception {
        // Menu labels appear in upper case, so the text is matched in upper case.
        h.tap(await(h, () -> text.call().toUpperCase(Locale.ROOT)));
    }

    @Test public void helpOverlayPagesAndCloses() throws Exception {
        h = StartTest.atMenu();
        tapMenu(() -> h.game.strings.getHowToPlayButton());
        HelpSource help = h.call(() -> child(root(), HelpSource.class, 0));
        await(h, () -> "Break the secret code");
        h.tap(h.call(() -> child(help, Button.class, 2))); // next
        await(h, () -> "Make a guess");
        // Paging replaces the first page's text rather than adding to it.
        assertNull(h.label("Break the secret code"));
        h.tap(h.call(() -> child(help, Button.class, 1))); // previous
        await(h, () -> "Break the secret code");
        // Waits for the fade to finish before tapping close.
        h.waitUntil(() -> !help.isFading());
        h.tap(h.call(() -> child(help, Button.class, 0))); // close
        h.waitUntil(() -> !help.isVisible());

        tapMenu(() -> h.game.strings.getHowToPlayButton());
        // Opening help again adds a second HelpSource at index 1; the closed one stays as a hidden
        // child.
        HelpSource again = h.call(() -> child(root(), HelpSource.class, 1));
        h.waitUntil(() -> !again.isFading());
        // ESCAPE closes the overlay while the screen stays on the main menu.
        h.key(Input.Keys.ESCAPE); // closes the help, not the game
        h.waitUntil(() -> !again.isVisible() && h.game.getScreen() instanceof MainMenuScreen);
    }

    @Test public void menuButtonsOpenTheirScreens() throws Exception {
        h = StartTest.atMenu();
        tapMenu(() -> h.game.strings.difficultyName(Difficulty.MEDIUM));
        h.waitUntil(() -> h.game.getScreen() instanceof SelectBoardScreen && h.game.difficulty == Difficulty.MEDIUM);
        await(h, () -> h.game.strings.difficultyName(Difficulty.MEDIUM).toUpperCase(Locale.ROOT));
        // On the grid the third Button is the back arrow.
        h.tap(h.call(() -> child(root(), Button.class, 2))); // back arrow
        tapMenu(() -> h.game.strings.getMainMenuSettingsButton());
        h.waitUntil(() -> h.game.getScreen() instanceof SettingsScreen);
        // BACK returns from settings to the menu, where the multiplayer title is then tapped.
        h.key(Input.Keys.BACK);
        tapMenu(() -> h.game.strings.getMultiplayerTitle());
        h.waitUntil(() -> h.game.getScreen() instanceof MultiplayerSetupScreen);
    }

    @Test public void boardGridPagesTilesSoundAndStartsMatch() throws Exception {
        h = StartTest.atMenu();
        // A stored EASY save for board 2, which the grid shows as best-rounds text for 3.
        h.run(() -> h.game.matches.storeMatch(new MatchSave(2, Difficulty.EASY, 0, 95, 3, null, null, 2024, 1)));
        tapMenu(() -> h.game.strings.difficultyName(Difficulty.EASY));
        await(h, () -> h.game.strings.getBestRoundsText(3)); // board 2's saved state
        await(h, () -> h.game.strings.getUnsolvedToast());
        // Button 4 is the previous-page arrow, hidden on the first page.
        assertFalse(h.call(() -> child(root(), Button.class, 4).isVisible())); // no previous page

        h.tap(h.call(() -> child(root(), Button.class, 3))); // next page
        h.tap(await(h, () -> "21"));
        // The started match is identified by its config.codeLength reading 21.
        h.waitUntil(() -> h.game.getScreen() instanceof MatchScreen && h.game.match.config.codeLength == 21);
        h.key(Input.Keys.ESCAPE);
        // The grid reopens on the page of the board last played, so board 1's label is absent.
        await(h, () -> "21"); // opens on the last played page
        assertNull(h.label("1"));
        h.tap(h.call(() -> child(root(), Button.class, 4))); // previous page
        await(h, () -> "1");

        // Buttons 0 and 1 switch sound effects off and on.
        h.tap(h.call(() -> child(root(), Button.class, 0))); // sound off
        assertFalse(h.call(() -> h.game.prefs.isSoundEffectsOn()));
        h.tap(h.call(() -> child(root(), Button.class, 1))); // sound on
        assertTrue(h.call(() -> h.game.prefs.isSoundEffectsOn()));

        // a last played board past this difficulty's 40 boards opens on an empty page, with the way back
        h.key(Input.Keys.ESCAPE);
        // Selects board 45, past EASY's 40 boards; the loop then presses previous page until board
        // 40 shows, failing after 5 pages.
        h.run(() -> h.game.prefs.setSelectedBoardNum(Difficulty.EASY, 45));
        tapMenu(() -> h.game.strings.difficultyName(Difficulty.EASY));
        h.waitUntil(() -> h.game.getScreen() instanceof SelectBoardScreen);
        for (int page = 0; h.label("40") == null; page++) {
            assertTrue("boards reachable", page < 5);
            h.tap(h.call(() -> child(root(), Button.class, 4))); // previous page
        }
    }

    /** Opens the grid with board 3 just finished and waits for its highlight to end. */
    private void finishBoard3() throws Exception {
        // The grid takes the pending board, resets it to 0 and adds a highlight as root's last
        // child, which later hides itself.
        h.run(() -> h.game.pendingBoardNum = 3);
        // When already on the grid, ESCAPE first returns to the menu so that reopening reads the
        // pending board.
        if (h.call(() -> h.game.getScreen() instanceof SelectBoardScreen)) h.key(Input.Keys.ESCAPE);
        tapMenu(() -> h.game.strings.difficultyName(Difficulty.EASY));
        h.waitUntil(() -> h.game.getScreen() instanceof SelectBoardScreen && h.game.pendingBoardNum == 0);
        Actor highlight = h.call(() -> root().getChildren().peek());
        assertTrue(h.call(highlight::isVisible));
        h.waitUntil(() -> !highlight.isVisible());
    }

    @Test public void rateDialogLaterRemindsLaterYesOpensStore() throws Exception {
        AtomicBoolean store = new AtomicBoolean();
        // compareAndSet(false, …) can only change false to true, so once "store page" is logged,
        // later messages cannot clear the flag.
        Log.sink = (tag, message) -> store.compareAndSet(false, message.equals("store page"));
        h = StartTest.atMenu();
        // Four finished matches beforehand; finishing board 3 then brings up the rate dialog.
        h.run(() -> h.game.prefs.setMatchesFinished(4));
        finishBoard3();
        h.tap(await(h, () -> h.game.strings.getLaterButton()));
        // Later counts one reminder and stamps its time within the last minute.
        h.waitUntil(() -> h.game.prefs.getRemindLaterCount() == 1);
        assertTrue(h.call(() -> h.game.prefs.getRemindMeLaterTime()) > System.currentTimeMillis() - 60000);

        finishBoard3();
        // Finishing again right after Later shows no popup.
        assertNull(h.call(() -> ((BaseScreen) h.game.getScreen()).popup));

        // the second reminder waits 2 x 99 h
        h.run(() -> h.game.matches.putPref(PrefKey.APP_LAST_REMIND_ME_LATER.name(), "" + (System.currentTimeMillis() - 199 * 3600_000L)));
        finishBoard3();
        // Yes marks rating as finished, logs "store page" and leaves no popup.
        h.tap(await(h, () -> h.game.strings.getYesButton()));
        h.waitUntil(() -> h.game.prefs.isAppRateFinished());
        assertTrue(store.get());
        assertNull(h.call(() -> ((BaseScreen) h.game.getScreen()).popup));
    }
}
