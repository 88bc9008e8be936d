/*
 * Holds one match's state: a palette picked from LanguageData.letterPatterns by a random index 0
 * to 6, an empty draft list, two seats, and -1 for phase, seat and active side until play starts.
 * matchId is the palette written twice, shuffled and cut to eight pegs, which needs a palette of
 * at least four characters.
 */
package app.core;

import app.util.LanguageData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.mastermind.RoundGuess;

public class FakeMatchState {
    public final int colorIndex;
    public final List<RoundGuess> drafts;
    public final String matchId;
    public final String[] players;
    public final String palette;
    public long turnStartTime;
    public long matchStartTime;
    public int phase;
    public int myPlayerIndex;
    public int activeSide;

    public FakeMatchState() {
        this.colorIndex = new Random().nextInt(7);
        this.drafts = new ArrayList();
        this.players = new String[2];
        this.turnStartTime = 0L;
        this.matchStartTime = 0L;
        this.phase = -1;
        this.myPlayerIndex = -1;
        this.activeSide = -1;
        this.palette = LanguageData.letterPatterns[this.colorIndex];
        // Each match gets its own secret code: eight pegs of its palette, no colour more than twice.
        List<Character> pegs = new ArrayList<>();
        for (char peg : (palette + palette).toCharArray()) {
            pegs.add(peg);
        }
        Collections.shuffle(pegs);
        StringBuilder code = new StringBuilder();
        for (char peg : pegs.subList(0, 8)) {
            code.append(peg);
        }
        this.matchId = code.toString();
    }
}
