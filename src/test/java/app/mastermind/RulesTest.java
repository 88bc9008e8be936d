/*
 * Tests the Mastermind rules. It covers feedback scoring by MatchSession.markRound, the finish
 * checks in PlayController.getFinishableStatus for each difficulty, refusing to finish a match
 * already marked finished, and the board file's content per difficulty. Guesses and secrets are
 * strings with one character per peg, and '0' is a blank. Both helpers build a MatchSession with
 * secret and guesses set directly, skipping the screens.
 */
package app.mastermind;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;

import app.core.BoardRepository;
import app.core.PlayController;
import app.game.Difficulty;
import app.game.FinishStatus;
import app.game.PegColor;
import app.main.AppContext;

public class RulesTest {

    /** Feedback of one submitted guess against the secret: 'A' black, 'B' white, '0' none, blacks first. */
    private static String feedback(String secret, String guess) {
        // A single-row session with the given secret; feedback is read from its current round.
        MatchSession session = new MatchSession(new MatchConfig(1, Difficulty.INSANE, "ABCDEFGHIJ", secret), 0, 0);
        session.addRound();
        session.getCurrentRound().guess = guess;
        // Marking an unsubmitted round leaves its feedback at "0000", so the round must be flagged
        // submitted before markRound scores it.
        session.markRound(0);
        assertEquals("an open row gets no feedback", "0000", session.getCurrentRound().feedback);
        session.getCurrentRound().submitted = true;
        session.markRound(0);
        return session.getCurrentRound().feedback;
    }

    @Test
    public void feedbackCountsEachSecretPegOnce() {
        assertEquals("BBBB", feedback("ABCD", "DCBA"));
        assertEquals("AA00", feedback("AABC", "AAAA"));   // extra copies in the guess score nothing
        assertEquals("AB00", feedback("ABCD", "AAAB"));   // a secret peg already black gives no white
        // Trace: position 1 has A on both sides, giving one black. Left over are secret A,B,B and
        // guess B,A,C. The B and the A each pair once for white and C has no partner, giving ABB0.
        assertEquals("ABB0", feedback("AABB", "BAAC"));   // duplicates on both sides pair once each
        assertEquals("ABB0", feedback("A0CD", "A0DC"));   // a matching blank is consumed, no black
        // Trace: C and D match in place for two blacks. Left over are secret A,0 and guess 0,A.
        // The A pairs white, the blank pairs nothing, giving AAB0.
        assertEquals("AAB0", feedback("A0CD", "0ACD"));   // a blank never scores white
    }

    /** The status of the current row (after previous rows, submitted) in a match of that difficulty. */
    private static FinishStatus status(Difficulty mode, boolean tooSoon, String... rows) {
        // Secret is ABCD in each case.
        AppContext game = new AppContext();
        game.match = new MatchSession(new MatchConfig(1, mode, "ABCDEFGHIJ", "ABCD"), 0, 0);
        for (String row : rows) {
            // Before each new row the previous current round is flagged submitted, so only the
            // last row stays open; on the first pass there is no round yet.
            if (game.match.getCurrentRound() != null) game.match.getCurrentRound().submitted = true;
            game.match.addRound();
            game.match.getCurrentRound().guess = row;
        }
        PlayController board = new PlayController(game);
        // Stamping the last finish check with the current time makes the check count as too soon.
        if (tooSoon) board.lastFinishCheckTime = System.currentTimeMillis();
        return board.getFinishableStatus();
    }

    @Test
    public void finishableStatusBranches() {
        assertEquals(FinishStatus.FINISHABLE_OK, status(Difficulty.EASY, false, "ABCE"));
        assertEquals(FinishStatus.NOT_FINISHABLE_TOO_SOON, status(Difficulty.EASY, true, "ABCE"));
        // MEDIUM refuses one blank, while HARD below accepts one blank and refuses two.
        assertEquals(FinishStatus.NOT_FINISHABLE_GUESS_NOT_SET, status(Difficulty.MEDIUM, false, "AB0C"));
        assertEquals(FinishStatus.FINISHABLE_OK, status(Difficulty.HARD, false, "AB0C"));
        assertEquals(FinishStatus.NOT_FINISHABLE_EXCEED_GUESS_NOT_SET, status(Difficulty.HARD, false, "0B0C"));
        assertEquals(FinishStatus.NOT_FINISHABLE_REPEATED_GUESS, status(Difficulty.EASY, false, "ABCE", "ABCE"));
        // Repeating a guess is refused only against the row directly before it; an earlier
        // identical row is accepted.
        assertEquals(FinishStatus.FINISHABLE_OK, status(Difficulty.EASY, false, "ABCE", "ABCF", "ABCE"));
    }

    @Test
    public void aWonMatchIsNotFinishedAgain() {
        AppContext game = new AppContext();
        game.match = new MatchSession(new MatchConfig(1, Difficulty.EASY, "ABCDEFGHIJ", "ABCD"), 0, 0);
        game.match.addRound();
        game.match.getCurrentRound().guess = "ABCD";
        // The match is already flagged finished, so tryFinishMatch must return false and add no
        // round; the round count stays 1.
        game.match.finished = true;
        assertFalse(new PlayController(game).tryFinishMatch());
        assertEquals(1, game.match.rounds.size());
    }

    @Test
    public void boardsFileObeysEachDifficulty() {
        // Headless file access lets loadBoards read the boards file without a running app.
        Gdx.files = new HeadlessFiles();
        BoardRepository repository = new BoardRepository(null);
        repository.loadBoards();
        for (Difficulty mode : Difficulty.values()) {
            int count = repository.countBoardsOfType(mode);
            assertTrue(mode + " has boards", count > 0);
            for (int n = 1; n <= count; n++) {
                MatchConfig board = repository.getBoard(n, mode);
                String name = mode + " " + n;
                assertNotNull(name + " numbered in order", board);
                // The tray is the colour string made from board.answer and must hold colorCount
                // distinct colours with no blank; the secret is paletteString.
                String pool = board.toColorString(board.answer);
                assertEquals(name + " tray colours", mode.colorCount, pool.chars().distinct().count());
                assertEquals(name + " tray size", mode.colorCount, pool.length());
                assertEquals(name + " tray has no blank", -1, pool.indexOf(PegColor.EMPTY.code));
                String secret = board.paletteString;
                int blanks = 0;
                for (char c : secret.toCharArray()) {
                    // The count covers the whole secret, so a colour is checked once per copy.
                    long copies = secret.chars().filter(x -> x == c).count();
                    if (c == PegColor.EMPTY.code) { blanks++; continue; }
                    assertTrue(name + " secret colour " + c + " in tray", pool.indexOf(c) >= 0);
                    assertTrue(name + " repeats " + c, copies == 1 || mode.allowRepeats);
                    // The three-copy limit is enforced only for INSANE.
                    assertTrue(name + " more than three " + c, copies <= 3 || mode != Difficulty.INSANE);
                }
                // A difficulty that allows blanks permits at most one; all others permit none.
                assertTrue(name + " blanks", blanks <= (mode.allowBlanks ? 1 : 0));
            }
        }
    }
}
