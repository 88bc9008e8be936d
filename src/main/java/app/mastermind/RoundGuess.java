/*
 * One guess row: a guess string of peg color codes and a feedback string, each edited one
 * character at a time. create fills both with TextUtils placeholders of the given length. restore
 * swaps in a saved guess, replacing a null or too-short one with the placeholder. An empty guess,
 * as from length 0, makes the constructor throw.
 */
package app.mastermind;

import app.game.FeedbackColor;
import app.game.PegColor;
import app.util.TextUtils;

public class RoundGuess {
    public final int index;
    public String guess;
    public String feedback;
    public boolean submitted = false;

    private RoundGuess(int index, String guess, String feedback) {
        this.index = index;
        this.guess = guess;
        this.feedback = feedback;
        if (guess.length() == 0) {
            throw new RuntimeException("MastermindMatchRoundGuess: Empty guessColors");
        }
    }

    public static RoundGuess create(int index, int codeLength) {
        return new RoundGuess(index, TextUtils.emptyString(codeLength), TextUtils.emptyStringOf(codeLength));
    }

    public static RoundGuess restore(int index, int codeLength, String guess) {
        RoundGuess row = RoundGuess.create(index, codeLength);
        if (guess == null || guess.length() < codeLength) guess = TextUtils.emptyString(codeLength);
        row.guess = guess;
        return row;
    }

    public void setGuessColor(int index, PegColor color) {
        // Replaces one character; guess ABCD with index 1 and a color coded X becomes AXCD. An
        // index at or past the length throws StringIndexOutOfBoundsException.
        guess = guess.substring(0, index) + color.code + guess.substring(index + 1);
    }

    public void setFeedback(int index, FeedbackColor color) {
        feedback = feedback.substring(0, index) + color.code + feedback.substring(index + 1);
    }
}
