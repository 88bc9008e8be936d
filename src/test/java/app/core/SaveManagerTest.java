package app.core;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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

    /** A fresh home and its save folder, before the game starts. */
    private void prepare() throws Exception {
        home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getAbsolutePath());
        folder = new File(TextUtils.saveFolder());
        assertTrue(folder.getPath().startsWith(home.getPath()));
        folder.mkdirs();
    }

    private void write(String name, String... lines) throws Exception {
        Files.write(new File(folder, name).toPath(), Arrays.asList(lines));
    }

    private List<String> read(String name) throws Exception {
        return Files.readAllLines(new File(folder, name).toPath());
    }

    /** Starts the game on the prepared home and waits until the splash has loaded the saves. */
    private void start() throws Exception {
        h = new GameHarness(home);
        h.waitUntil(() -> h.game.getScreen() != null && (((BaseScreen) h.game.getScreen()).popup != null
                || ((BaseScreen) h.game.getScreen()).screenId == Screen.MAIN_MENU));
    }

    private int score(int round, Difficulty mode) throws Exception {
        return h.call(() -> h.game.matches.getMatch(round, mode).score);
    }

    private static String line(Difficulty mode, int round, int score, int whites, int year, int month) {
        return new MatchSave(round, mode, score, 0, whites, null, null, year, month).signature;
    }

    @Test public void matchesAndPreferencesAreWrittenAsTextWithARotatingBackup() throws Exception {
        prepare();
        start();
        MatchSave save = new MatchSave(4, Difficulty.EASY, 50, 3, 1, Arrays.asList("ABCD"), null, 2024, 5);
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
        h.run(() -> {
            h.game.prefs.setLastUsedRoomCode(1234);
            h.game.matches.flushPreferencesIfDirty();
        });
        assertFalse(new File(folder, "keyvalues.txt").exists());
    }

    @Test public void theTmpFileIsReadWhenTheTxtIsMissing() throws Exception {
        prepare();
        write("boardsaves.tmp", line(Difficulty.HARD, 6, 40, 0, 2024, 1), "x");
        write("keyvalues.txt", "LAST_USED_ROOM_CODE;2222;;");
        write("keyvalues.tmp", "LAST_USED_ROOM_CODE;3333;;");
        start();
        assertEquals(40, score(6, Difficulty.HARD));
        assertEquals(2222, (int) h.call(() -> h.game.prefs.getLastUsedRoomCode()));
    }

    @Test public void missingMatchesAreRestoredFromTheBackups() throws Exception {
        prepare();
        write("keyvalues.txt", "NUMBER_OF_MATCHES_FINISHED;2;;");
        write("boardsavesbkp_00.txt", line(Difficulty.EASY, 4, 50, 0, 2024, 1), line(Difficulty.HARD, 5, 0, 0, 2024, 1));
        write("boardsavesbkp_07.txt", line(Difficulty.EASY, 4, 70, 0, 2024, 1), line(Difficulty.MEDIUM, 5, 20, 0, 2024, 1));
        start();
        h.run(() -> h.game.matches.saveMatches(false));
        // the best score of each match, empty matches dropped
        assertEquals(new java.util.HashSet<>(Arrays.asList(line(Difficulty.EASY, 4, 70, 0, 2024, 1),
                line(Difficulty.MEDIUM, 5, 20, 0, 2024, 1))), new java.util.HashSet<>(read("boardsaves.txt")));
    }

    @Test public void anUnreadableMatchFileKeepsWhatWasReadAndMergesTheBackups() throws Exception {
        prepare();
        write("boardsaves.txt", line(Difficulty.EASY, 4, 10, 0, 2024, 1), "NOT_A_MODE;4;0;0;10;;2024;1;;;;");
        write("boardsavesbkp_12.txt", line(Difficulty.EASY, 4, 30, 0, 2024, 1), line(Difficulty.MEDIUM, 5, 20, 0, 2024, 1));
        start();
        assertEquals(30, score(4, Difficulty.EASY));
        assertEquals(20, score(5, Difficulty.MEDIUM));
    }

    @Test public void oldMatchesArePrunedOnceSeventyArePlayed() throws Exception {
        prepare();
        start();
        int y = TextUtils.currentYear(), m = TextUtils.currentMonth(), now = y * 12 + m - 1;
        int old = now - 13, older = now - 10; // 13 and 10 months ago
        List<MatchSave> saves = new ArrayList<>();
        saves.add(new MatchSave(1, Difficulty.EASY, 9, 2, 3, null, null, old / 12, old % 12 + 1));
        saves.add(new MatchSave(2, Difficulty.EASY, 9, 0, 0, null, null, old / 12, old % 12 + 1));
        saves.add(new MatchSave(3, Difficulty.EASY, 9, 0, 0, null, null, older / 12, older % 12 + 1));
        for (int i = 4; i <= 69; i++) saves.add(new MatchSave(i, Difficulty.EASY, 9, 0, 0, null, null, y, m));
        h.run(() -> { saves.forEach(h.game.matches::storeMatch); h.game.matches.saveMatches(false); });
        assertEquals(69, read("boardsaves.txt").size()); // 69 played: nothing pruned

        h.run(() -> { h.game.matches.storeMatch(new MatchSave(70, Difficulty.EASY, 9, 0, 0, null, null, y, m));
            h.game.matches.saveMatches(false); });
        List<String> lines = read("boardsaves.txt");
        assertEquals(69, lines.size());
        // only the oldest limit that finds matches prunes; whites survive in a fresh unplayed record
        assertTrue(lines.contains(new MatchSave(1, Difficulty.EASY, 0, 2, 3, null, null, y, m).signature));
        assertFalse(lines.contains(saves.get(1).signature));
        assertTrue(lines.contains(saves.get(2).signature));
        assertEquals(69, (int) h.call(() -> h.game.prefs.getSavedMatchesCount()));
    }
}
