/*
 * Persisted summary of one match, kept both as fields and as a semicolon-delimited signature that
 * parse reads back and merge compares. The constructor builds the signature in a static
 * StringBuilder shared by every instance, clearing it first and copying it out with toString at
 * the end. create makes a blank save stamped with the current year and month, and random makes
 * varied sample data. merge reconciles two saves of the same match field by field.
 */
package app.mastermind;

import app.game.Difficulty;
import app.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchSave {
    public final long matchId;
    public final Difficulty mode;
    public final int round;
    public final int blackCount;
    public final int whiteCount;
    public final int score;
    /**
     * Layout is mode;round;blacks;whites;score;notes;time;flags;comma-joined guesses;;;. For
     * example, round 4, blacks 1, whites 2, score 30, empty notes and guesses AB and CD give
     * <mode>;4;1;2;30;;<time>;<flags>;AB,CD;;;, which parse splits into twelve fields.
     */
    public final String signature;
    public final List<String> guesses;
    public final String notes;
    public final int time;
    public final int flags;
    private static final StringBuilder buffer;

    static {
        buffer = new StringBuilder(1000);
    }

    public MatchSave(int code, Difficulty mode, int score, int blacks, int whites, List<String> pegColorStrings, String input, int year, int month) {
        matchId = TextUtils.encodeKey(mode, code);
        this.mode = mode;
        round = code;
        blackCount = blacks;
        whiteCount = whites;
        this.score = score;
        guesses = pegColorStrings;
        // Null and the literal text null are both stored as empty, which matches the normalization
        // in parse.
        notes = input == null || input.equals("null") ? "" : input;
        time = year;
        flags = month;
        buffer.setLength(0);
        StringBuilder sb = buffer;
        sb.append(mode.name());
        sb.append(';');
        sb.append(code);
        sb.append(';');
        sb.append(blacks);
        sb.append(';');
        sb.append(whites);
        sb.append(';');
        sb.append(score);
        sb.append(';');
        sb.append(notes);
        sb.append(';');
        sb.append(year);
        sb.append(';');
        sb.append(month);
        sb.append(';');
        if (pegColorStrings != null) {
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < pegColorStrings.size(); i++) {
                if (i >= 1) {
                    buffer.append(',');
                }
                buffer.append(pegColorStrings.get(i));
            }
        }
        signature = buffer.append(";;;").toString();
    }

    /**
     * Blank save with zero score and counts, null guesses and empty notes, so isEmpty returns
     * true.
     */
    public static MatchSave create(Difficulty mode, int code) {
        return new MatchSave(code, mode, 0, 0, 0, null, null, TextUtils.currentYear(), TextUtils.currentMonth());
    }

    /**
     * Reads the signature layout by position. Fewer than eight fields throws
     * ArrayIndexOutOfBoundsException, and an unknown mode name or non-numeric count throws. Time
     * and flags go through parseIntOrDefault with 0.
     */
    public static MatchSave parse(String input) {
        String[] parts = input.split(";", -1);
        Difficulty mode = Difficulty.valueOf(parts[0]);
        int code = Integer.parseInt(parts[1]);
        int blacks = Integer.parseInt(parts[2]);
        int whites = Integer.parseInt(parts[3]);
        int score = Integer.parseInt(parts[4]);
        String notes = parts[5];
        int year = TextUtils.parseIntOrDefault(parts[6], 0);
        int month = TextUtils.parseIntOrDefault(parts[7], 0);
        List<String> pegColorSequences = null;
        // With a ninth field present, the list is created even when every token is empty. A save
        // written with null guesses therefore parses back to an empty list, not null. Empty tokens
        // are skipped.
        if (parts.length > 8) {
            String[] guessStrings = parts[8].split(",", -1);
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < guessStrings.length; i++) {
                String token = guessStrings[i];
                if (pegColorSequences == null) {
                    pegColorSequences = new ArrayList<>();
                }
                if (token.length() > 0) {
                    pegColorSequences.add(token);
                }
            }
        }
        if (notes == null || notes.equals("null")) {
            notes = "";
        }

        return new MatchSave(code, mode, score, blacks, whites, pegColorSequences, notes, year, month);
    }

    /**
     * Decision order: both null throws, a single null yields the other, different matchIds keep
     * oldData, and identical signatures return def. Otherwise the score-dependent fields come from
     * selectBest and the counts from mergeCount. When the rebuilt signature equals an input's
     * signature, that input instance is returned instead of the new object.
     */
    public static MatchSave merge(MatchSave oldData, MatchSave newData, MatchSave def) {
        if (oldData == null && newData == null) {
            throw new RuntimeException("buildMatchFromMerge: both saves are null");
        } else if (oldData == null) {
            return newData;
        } else if (newData == null) {
            return oldData;
        } else if (oldData.matchId != newData.matchId) {
            return oldData;
        } else if (oldData.signature.equals(newData.signature)) {
            return def;
        }
        MatchSave local = selectBest(oldData, newData, def);
        int blacks = mergeCount(oldData.blackCount, newData.blackCount);
        int whites = mergeCount(oldData.whiteCount, newData.whiteCount);
        MatchSave set = new MatchSave(local.round, local.mode, local.score, blacks, whites, local.guesses, local.notes, local.time, local.flags);
        if (set.signature.equals(newData.signature)) {
            return newData;
        } else if (set.signature.equals(oldData.signature)) {
            return oldData;
        } else {
            return set;
        }
    }

    /**
     * Code lands in 100..1099 and month in 1..12. When the second draw passes, the guess list
     * holds ten identical entries.
     */
    public static MatchSave random() {
        Difficulty mode = Difficulty.values()[TextUtils.random.nextInt(Difficulty.values().length)];
        int code = 100 + TextUtils.random.nextInt(1000);
        int year = TextUtils.random.nextInt(4) + 2021;
        int month = 1 + TextUtils.random.nextInt(12);
        int blackCount = 0, whiteCount = 0;
        // 30% chance of non-zero peg counts
        if (TextUtils.random.nextInt(1000) >= 700) {
            blackCount = TextUtils.random.nextInt(1000);
            whiteCount = TextUtils.random.nextInt(100);
        }
        String input = null;
        int score = 0;
        List<String> pegColorSequences = null;
        // 30% chance of a score with guesses
        if (TextUtils.random.nextInt(1000) >= 700) {
            score = 10 + TextUtils.random.nextInt(100);
            input = TextUtils.random.nextBoolean() ? "1234" : "5678";
            pegColorSequences = new ArrayList<>();
            for (int j = 0; j < 10; j++) pegColorSequences.add("1234");
        }
        return new MatchSave(code, mode, score, blackCount, whiteCount, pegColorSequences, input, year, month);
    }

    /**
     * The higher score wins. Equal scores defer to the third argument, which merge passes as def.
     */
    private static MatchSave selectBest(MatchSave session, MatchSave session2, MatchSave hasInput) {
        int score1 = session.score;
        int score2 = session2.score;

        if (score1 == score2) return hasInput;
        else if (score1 >= score2) return session;
        else return session2;
    }

    /**
     * Zero counts as unset: (0, 5) gives 5, (3, 0) gives 3, and (3, 5) gives the smaller value, 3.
     */
    private static int mergeCount(int pegCount1, int pegCount2) {
        if (pegCount1 == 0) return pegCount2;
        else if (pegCount2 == 0) return pegCount1;
        else return Math.min(pegCount1, pegCount2);
    }

    /**
     * Only score and blackCount are checked; whites, guesses and notes do not affect the result.
     */
    public boolean isEmpty() {
        return score == 0 && blackCount == 0;
    }
}
