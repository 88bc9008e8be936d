/*
 * End-to-end play tests driving the real game through GameHarness. start accepts the privacy
 * prompt and then opens a board the way its grid tile does. Input is sent as taps, keys and raw
 * touch events inside h.run, and game state is read back with h.call. waitUntil and await poll
 * until the screen catches up. One test plays EASY board 1 across leaving and resuming until it is
 * won; the other checks two INSANE refusals.
 */
package app.screen;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.GameHarness;
import app.board.SlotButton;
import app.game.Difficulty;
import app.game.PegColor;
import app.mastermind.MatchSave;

public class MatchTest {

    private GameHarness h;
    private long lastSubmit;

    @After
    public void stop() throws Exception {
        // Stops the harness only if the test got far enough to create it.
        if (h != null) h.stop();
    }

    /** Accepts the privacy prompt, then starts the board as its grid tile does. */
    private MatchScreen start(Difficulty mode, int board) throws Exception {
        h = new GameHarness();
        // Button texts come from the strings table, so the test waits until it is loaded.
        h.waitUntil(() -> h.game.strings.strings.size() > 0);
        h.tap(await(h.call(h.game.strings::getAgreeButton)));
        h.waitUntil(() -> h.game.getScreen() instanceof MainMenuScreen);
        return open(mode, board);
    }

    private MatchScreen open(Difficulty mode, int board) throws Exception {
        h.run(() -> {
            h.game.setDifficulty(mode);
            h.game.matchLoader.startOrResumeMatch(true, board, mode);
        });
        h.waitUntil(() -> h.game.getScreen() instanceof MatchScreen);
        return (MatchScreen) h.game.getScreen();
    }

    private Label await(String text) throws Exception {
        // Polls up to 1000 times at 20 ms intervals, about 20 seconds, before failing.
        for (int i = 0; i < 1000; i++) {
            Label label = h.label(text);
            if (label != null) return label;
            Thread.sleep(20);
        }
        throw new AssertionError("no label " + text);
    }

    private void awaitGuess(String guess) throws Exception {
        h.waitUntil(() -> h.game.match.getCurrentRound().guess.equals(guess));
    }

    private SlotButton tray(MatchScreen screen, PegColor color) {
        for (Actor actor : screen.stage.getActors()) {
            // Returns the first tray peg on the stage with that colour.
            if (actor instanceof SlotButton && ((SlotButton) actor).color == color) return (SlotButton) actor;
        }
        throw new AssertionError("no tray peg " + color);
    }

    /** Window point (y down) of a tray peg, or of a column of the current row when peg is null. */
    private Vector2 point(MatchScreen s, SlotButton peg, int column) {
        // Takes the peg's centre in local coordinates, then converts it to stage coordinates and
        // then to window coordinates, which already have y pointing down.
        if (peg != null) return s.stage.stageToScreenCoordinates(peg.localToStageCoordinates(new Vector2(peg.getWidth() / 2, peg.getHeight() / 2)));
        // Half the row height is added on both axes, so the point is the centre of a square cell
        // one row high.
        float half = h.game.board.getRowHeight() / 2f;
        Vector3 cell = s.cameraController.project(new Vector3(s.getCurrentCellX(column) + half, s.getCurrentRowY() + half, 0));
        // The camera projection gives y pointing up, so it is flipped against the window height.
        return new Vector2(cell.x, Gdx.graphics.getHeight() - cell.y);
    }

    /** Presses on a tray peg (or a column of the current row), holds, and lets go over column `to`. */
    private void drag(MatchScreen s, SlotButton peg, int from, int to) throws Exception {
        h.run(() -> {
            Vector2 p = point(s, peg, from);
            Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
        });
        // This pause is the hold between pressing and dragging.
        Thread.sleep(150);
        h.run(() -> {
            Vector2 p = point(s, null, to);
            Gdx.input.getInputProcessor().touchDragged((int) p.x, (int) p.y, 0);
            Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
        });
    }

    private void submit() throws Exception {
        // Keeps submits at least 1050 ms apart; lastSubmit starts at 0, so the first submit does
        // not wait.
        Thread.sleep(Math.max(0, lastSubmit + 1050 - System.currentTimeMillis()));
        // The finish button text appears in upper case.
        h.tap(await(h.call(h.game.strings::getFinishButton).toUpperCase(Locale.ROOT)));
        lastSubmit = System.currentTimeMillis();
    }

    @Test
    public void playResumeAndWinABoard() throws Exception {
        // EASY 1: secret HBJE, tray ABEGHJ
        MatchScreen s = start(Difficulty.EASY, 1);
        // One tap puts the peg into the first empty column; PURPLE has the code H.
        h.tap(tray(s, PegColor.PURPLE));
        awaitGuess("H000");
        // Submitting with empty columns is refused with the put-all-pegs toast for 4 pegs.
        submit();
        await(h.call(() -> h.game.strings.getPutAllPegsFirstToast(4)));
        // Dragging drops BLUE straight into column 2; the taps that follow fill the remaining gaps
        // left to right.
        drag(s, tray(s, PegColor.BLUE), 0, 2);
        awaitGuess("H0B0");
        h.tap(tray(s, PegColor.LIGHT_GREEN));
        awaitGuess("HJB0");
        h.tap(tray(s, PegColor.ORANGE));
        awaitGuess("HJBE");
        // Waits until the score is at least 1, which the final assertions depend on.
        h.waitUntil(() -> h.game.match.score >= 1);
        submit();
        h.waitUntil(() -> h.game.match.rounds.size() == 2);
        // HJBE against HBJE: H and E are black, and J and B are swapped for white, giving AABB.
        assertEquals("AABB", h.call(() -> h.game.match.rounds.get(0).feedback));

        // Back leaves mid-match; the same board resumes from the saves.
        h.key(Input.Keys.ESCAPE);
        h.waitUntil(() -> h.game.getScreen() instanceof SelectBoardScreen);
        s = open(Difficulty.EASY, 1);
        // Two rounds: the submitted one and the open one that follows it.
        assertEquals(2, (int) h.call(() -> h.game.match.rounds.size()));
        assertEquals("HJBE", h.call(() -> h.game.match.rounds.get(0).guess));
        assertEquals("AABB", h.call(() -> h.game.match.rounds.get(0).feedback));

        submit();   // an empty row copies the previous guess
        awaitGuess("HJBE");
        submit();
        await(h.call(h.game.strings::getRepeatedGuessToast));
        // Dragging from column 2 of the current row to column 1 swaps the two pegs.
        drag(s, null, 2, 1);   // swap B and J
        awaitGuess("HBJE");
        submit();
        assertTrue(h.call(() -> h.game.match.finished));
        // The won board is left pending for the grid to highlight.
        assertEquals(1, (int) h.call(() -> h.game.pendingBoardNum));
        int seconds = h.call(() -> h.game.match.score);
        MatchSave save = h.call(() -> h.game.matches.getMatch(1, Difficulty.EASY));
        assertTrue(seconds >= 1);
        // The save keeps the score in blackCount and the round count in whiteCount; the grid then
        // shows the best-rounds text for 2.
        assertEquals(seconds, save.blackCount);
        assertEquals(2, save.whiteCount);
        h.waitUntil(() -> h.game.getScreen() instanceof SelectBoardScreen);
        await(h.call(() -> h.game.strings.getBestRoundsText(2)));
    }

    @Test
    public void insaneRefusesAFourthColourAndTwoBlanks() throws Exception {
        MatchScreen s = start(Difficulty.INSANE, 1);
        // Dismisses the difficulty dialog with OK.
        h.tap(await(h.call(h.game.strings::getOkButton)));   // the difficulty dialog
        // Each tap of RED fills the next empty column; RED has the code A.
        for (String guess : new String[] {"A0000000", "AA000000", "AAA00000"}) {
            h.tap(tray(s, PegColor.RED));
            awaitGuess(guess);
        }
        // A fourth RED dropped in column 3 is refused with the repetition toast, and the guess
        // stays unchanged.
        drag(s, tray(s, PegColor.RED), 0, 3);
        await(h.call(h.game.strings::getMaxColorRepetitionToast));
        assertEquals("AAA00000", h.call(() -> h.game.match.getCurrentRound().guess));
        // Five blanks are refused with the one-empty-peg toast, and no new round is added.
        submit();
        await(h.call(h.game.strings::getOnlyOnePegEmptyToast));
        assertEquals(1, (int) h.call(() -> h.game.match.rounds.size()));
    }
}
