/*
 * Live state of one match: the config plus a list of rounds whose last entry is the one being
 * edited. toMatch flattens the rounds into a MatchSave, with submitted guesses as the guess list
 * and an unsubmitted guess as notes. loadFromMatch reverses that, rebuilding submitted rows plus a
 * trailing editable row and then recomputing feedback. markRound scores one submitted row in two
 * passes, exact positions first and then color-only matches, writing feedback characters left to
 * right.
 */
package app.mastermind;

import app.game.FeedbackColor;
import app.game.PegColor;
import app.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * State of a match with its guess rounds
 */
public class MatchSession {
    public final MatchConfig config;
    public final List<RoundGuess> rounds = new ArrayList<>();
    public boolean won;
    public boolean dirty;
    public boolean ended;
    public boolean multiplayer;
    public Winner winner;
    public int score = 0, blackPegs, whitePegs;
    public boolean finished = false;
    public long startTime = 0, lastUpdated;
    public boolean introPlaying;

    public MatchSession(MatchConfig config, int blackPegs, int whitePegs) {
        this.won = false;
        this.dirty = true;
        this.ended = false;
        this.multiplayer = false;
        this.winner = null;
        this.config = config;
        this.blackPegs = blackPegs;
        this.whitePegs = whitePegs;
    }

    /**
     * config.codeLength becomes the save's round, so the save's matchId is built from the same
     * arguments as config.id. If several rounds are unsubmitted, the last one supplies notes.
     */
    public MatchSave toMatch() {
        List<String> guesses = new ArrayList<>();
        String notes = "";
        for (int i = 0; i < rounds.size(); i++) {
            RoundGuess round = rounds.get(i);
            if (!round.submitted) {
                notes = round.guess;
            } else {
                guesses.add(round.guess);
            }
        }
        return new MatchSave(config.codeLength, config.mode, score, blackPegs, whitePegs, guesses, notes, TextUtils.currentYear(), TextUtils.currentMonth());
    }

    public RoundGuess getCurrentRound() {
        if (rounds.size() == 0) return null;
        return rounds.get(rounds.size() - 1);
    }

    /**
     * game.guesses must be non-null. Rows are sized by the palette string's length, and restore
     * pads a missing or shorter guess to that length so markRound can index every palette
     * position.
     */
    public void loadFromMatch(MatchSave game) {
        score = game.score;
        blackPegs = game.blackCount;
        whitePegs = game.whiteCount;
        finished = false;
        won = false;
        startTime = System.currentTimeMillis();
        rounds.clear();
        for (int i = 0; i < game.guesses.size(); i++) {
            RoundGuess row = RoundGuess.restore(i, config.paletteString.length(), game.guesses.get(i));
            row.submitted = true;
            rounds.add(row);
        }
        RoundGuess currentRow = RoundGuess.restore(rounds.size(), config.paletteString.length(), game.notes);
        rounds.add(currentRow);
        refreshRounds();
    }

    public void refreshRounds() {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < rounds.size(); i++) {
            markRound(i);
        }
    }

    public void addRound() {
        RoundGuess row = RoundGuess.create(rounds.size(), config.palette.length);
        rounds.add(row);
        refreshRounds();
    }

    /**
     * Unsubmitted rows are left untouched. Position i is black when the guess character equals the
     * code of palette[i]; matches on EMPTY are consumed without feedback. Each remaining position
     * then takes the first unused palette slot of its color. Example: palette codes ABCD and guess
     * ACBD give blacks at 0 and 3, then C takes slot 2 and B takes slot 1, so feedback reads
     * BLACK, BLACK, WHITE, WHITE.
     */
    public void markRound(int index) {
        RoundGuess row = rounds.get(index);
        if (!row.submitted) return;
        int whites = 0, blacks = 0;
        boolean used[] = new boolean[config.palette.length];
        //Reset
        for (int i = 0; i < config.palette.length; i++) {
            used[i] = false;
        }
        //Blacks
        for (int i = 0; i < config.palette.length; i++) {
            //Correct color
            char code = row.guess.charAt(i);
            PegColor oldMatch = config.palette[i];
            if (code == oldMatch.code) {
                used[i] = true;
                if (oldMatch == PegColor.EMPTY) continue;
                row.setFeedback(blacks, FeedbackColor.BLACK);
                blacks++;
            }
        }
        //Whites
        for (int i = 0; i < config.palette.length; i++) {
            for (int j = 0; j < config.palette.length; j++) {
                //Color not used
                if (used[j]) continue;
                if (config.palette[i].code == row.guess.charAt(i)) continue;
                PegColor newMatch = config.palette[j];
                if (newMatch.code != row.guess.charAt(i)) continue;
                if (row.guess.charAt(i) == PegColor.EMPTY.code) continue;
                // The slot index continues from the black count, so whites always follow all
                // blacks in the feedback string.
                row.setFeedback(blacks + whites, FeedbackColor.WHITE);
                whites++;
                used[j] = true;
                break;
            }
        }
    }
}
