/*
 * Starts the game on save files written beforehand into a fresh home's save folder, or on none. It
 * then checks, through the running game and the files on disk, how matches and preferences are
 * read, merged with numbered backups, written and pruned. Calls into the save code run on the
 * render thread via the harness.
 */
package app.core;

import static app.game.Difficulty.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import app.GameHarness;
import app.game.Difficulty;
import app.game.Screen;
import app.mastermind.MatchSave;
import app.screen.BaseScreen;
import app.util.TextUtils;

/** Job 8: saves are text files in the save folder, with a .tmp fallback, rotating backups, restore and pruning. */
public class SaveManagerTest {
    private GameHarness h;
    private File home, folder;

    @After public void stop() throws Exception { if (h != null) h.stop(); }

    /** Writes files into the save folder of a fresh home (name, line, line, ..., null, name, ...), then starts the game. */
    private void start(String... files) throws Exception {
        home = Files.createTempDirectory("home").toFile();
        // Set before saveFolder is asked, since the folder is derived from user.home; the assert
        // below confirms it lies inside the new home.
        System.setProperty("user.home", home.getAbsolutePath());
        folder = new File(TextUtils.saveFolder());
        assertTrue(folder.getPath().startsWith(home.getPath()));
        folder.mkdirs();
        // i marks a file name and j scans to the next null or the end. The lines between are
        // written, and the next name sits at j + 1. So (a, x, y, null, b, z) writes a with x and
        // y, and b with z.
        for (int i = 0, j; i < files.length; i = j + 1) {
            for (j = i + 1; j < files.length && files[j] != null; j++);
            Files.write(new File(folder, files[i]).toPath(), Arrays.asList(files).subList(i + 1, j));
        }
        h = new GameHarness(home);
        // the splash has loaded the saves once it asks for privacy
        h.waitUntil(() -> h.game.getScreen() != null && ((BaseScreen) h.game.getScreen()).popup != null);
    }

    private List<String> read(String name) throws Exception {
        return Files.readAllLines(new File(folder, name).toPath());
    }

    private int score(int round, Difficulty mode) throws Exception {
        return h.call(() -> h.game.matches.getMatch(round, mode).score);
    }

    /**
     * month counts months from year 0: month / 12 is the year and month % 12 + 1 the month from 1
     * to 12. So 2024 * 12 gives January 2024.
     */
    private static MatchSave save(Difficulty mode, int round, int score, int whites, int month) {
        return new MatchSave(round, mode, score, 0, whites, null, null, month / 12, month % 12 + 1);
    }

    /**
     * The stored text line of a January 2024 match with no whites.
     */
    private static String line(Difficulty mode, int round, int score) {
        return save(mode, round, score, 0, 2024 * 12).signature;
    }

    @Test public void matchesAndPreferencesAreWrittenAsTextWithARotatingBackup() throws Exception {
        start();
        MatchSave save = new MatchSave(4, EASY, 50, 3, 1, Arrays.asList("ABCD"), null, 2024, 5);
        h.run(() -> {
            h.game.matches.putPref("BACKUP_INDEX_MATCH_SAVES", "43");
            h.game.matches.saveMatch(save);
            h.game.prefs.setLastUsedRoomCode(1234);
            h.game.matches.flushPreferencesIfDirty();
        });
        assertEquals(Arrays.asList(save.signature), read("boardsaves.txt"));
        assertEquals(Arrays.asList(save.signature), read("boardsavesbkp_03.txt")); // index 43 -> slot 03
        assertFalse(new File(folder, "boardsaves.tmp").exists());
        assertTrue(read("keyvalues.txt").contains("LAST_USED_ROOM_CODE;1234;;"));

        // an unchanged value leaves the preferences clean: nothing is written
        assertTrue(new File(folder, "keyvalues.txt").delete());
        h.run(() -> { h.game.prefs.setLastUsedRoomCode(1234); h.game.matches.flushPreferencesIfDirty(); });
        assertFalse(new File(folder, "keyvalues.txt").exists());
    }

    @Test public void theTmpFileIsReadWhenTheTxtIsMissing() throws Exception {
        // The match file exists only as .tmp, which is read. The preferences exist as both files,
        // and the .txt value 2222 wins over 3333.
        start("boardsaves.tmp", "x", line(HARD, 6, 40), null,
                "keyvalues.txt", "LAST_USED_ROOM_CODE;2222;;", null, "keyvalues.tmp", "LAST_USED_ROOM_CODE;3333;;");
        assertEquals(40, score(6, HARD));
        assertEquals(2222, (int) h.call(() -> h.game.prefs.getLastUsedRoomCode()));
    }

    @Test public void missingMatchesAreRestoredFromTheBackups() throws Exception {
        start("keyvalues.txt", "NUMBER_OF_MATCHES_FINISHED;2;;", null,
                "boardsavesbkp_00.txt", line(EASY, 4, 50), line(HARD, 5, 0), null,
                "boardsavesbkp_07.txt", line(EASY, 4, 70), line(MEDIUM, 5, 20));
        // The merged result is written out so the file can be compared; line order is not
        // asserted, hence the HashSet below.
        h.run(() -> h.game.matches.saveMatches(false));
        // the best score of each match; empty matches dropped
        assertEquals(new HashSet<>(Arrays.asList(line(EASY, 4, 70), line(MEDIUM, 5, 20))), new HashSet<>(read("boardsaves.txt")));
    }

    @Test public void anUnreadableMatchFileKeepsWhatWasReadAndMergesTheBackups() throws Exception {
        // The second line's unknown mode makes the file unreadable. The EASY 4 line read before it
        // is kept and loses to the backup's 30, while MEDIUM 5 comes only from the backup.
        start("boardsaves.txt", line(EASY, 4, 10), "NOT_A_MODE;4;0;0;10;;2024;1;;;;", null,
                "boardsavesbkp_12.txt", line(EASY, 4, 30), line(MEDIUM, 5, 20));
        assertEquals(30, score(4, EASY));
        assertEquals(20, score(5, MEDIUM));
    }

    @Test public void oldMatchesArePrunedOnceSeventyArePlayed() throws Exception {
        start();
        // now uses the same month count as save(), with currentMonth taken as 1 to 12.
        int now = TextUtils.currentYear() * 12 + TextUtils.currentMonth() - 1;
        List<MatchSave> saves = new ArrayList<>(Arrays.asList(save(EASY, 1, 9, 3, now - 13), save(EASY, 2, 9, 0, now - 13),
                save(EASY, 3, 9, 0, now - 10)));
        for (int i = 4; i <= 70; i++) saves.add(save(EASY, i, 9, 0, now));
        h.run(() -> { saves.subList(0, 69).forEach(h.game.matches::storeMatch); h.game.matches.saveMatches(false); });
        assertEquals(69, read("boardsaves.txt").size()); // 69 played: nothing pruned

        // The 70th match triggers pruning at the 12-month limit. Round 2, 13 months old with no
        // whites, goes. Round 1 is replaced by a score-0 record dated now that keeps its 3 whites.
        // Round 3, 10 months old, stays, so 70 minus 1 gives 69.
        h.run(() -> { h.game.matches.storeMatch(saves.get(69)); h.game.matches.saveMatches(false); });
        List<String> lines = read("boardsaves.txt");
        // only the first age limit (12, 9, 6 months) that finds matches prunes; whites live on in an unplayed record
        assertEquals(69, lines.size());
        assertTrue(lines.contains(save(EASY, 1, 0, 3, now).signature));
        assertFalse(lines.contains(saves.get(1).signature));
        assertTrue(lines.contains(saves.get(2).signature));
    }
}
