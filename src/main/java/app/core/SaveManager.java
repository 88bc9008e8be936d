/*
 * Keeps the app's persistent data in memory and mirrors it to text files, one line per preference
 * entry and one line per saved match. Preferences live in an ordered list searched by key. Matches
 * live both in a list, which sets the file order, and in a map by matchId, and inserts, merges and
 * removals update the two together. Writes go to a .tmp file that is then renamed over the .txt;
 * match writes can also be copied into one of 20 rotating backup files. Loading falls back to the
 * .tmp file, and it merges the backup files back in on read errors or when the match count falls
 * short of what Preferences last recorded.
 */
package app.core;

import app.game.Difficulty;
import app.game.SaveStore;
import app.game.UiEvent;
import app.main.AppContext;
import app.mastermind.MatchSave;
import app.mastermind.MatchSession;
import app.mastermind.Pair;
import app.util.FeatureFlags;
import app.util.TextUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** manages loading and storing of app "saves" */
public class SaveManager {

    private final AppContext app;

    private final List<Pair> prefEntries = new ArrayList<>();
    /**
     * Indexes the same MatchSave objects held in matches; the list and the map must change
     * together.
     */
    private final Map<Long, MatchSave> matchesById = new HashMap<>();
    private final List<MatchSave> matches = new ArrayList<>();

    private long lastSaveTime = -9999999;
    /**
     * Set by putPref on any real change and cleared just before the preferences file is written.
     */
    private boolean prefsDirty = false;

    public SaveManager(AppContext app) {
        this.app = app;
    }

    private int getSaveListCount(SaveStore store) {
        switch (store) {
            case MATCH_DATA: return matches.size();
            case PREFERENCES: return prefEntries.size();
            default: throw new RuntimeException("getSaveListCount(): Invalid save type: " + store);
        }
    }

    private String getSaveListLine(SaveStore store, int idx){
        switch (store) {
            // Each store's file holds one line per element in list order: a match's signature or a
            // preference's serialized pair.
            case MATCH_DATA: return matches.get(idx).signature;
            case PREFERENCES: return prefEntries.get(idx).serialize();
            default: throw new RuntimeException("getSaveListLine(): Invalid save type: " + store);
        }

    }

    private int nextBackupIndex(SaveStore store) {
        switch (store) {
            case MATCH_DATA: return app.prefs.nextMatchBackupIndex();
            case PREFERENCES: return app.prefs.nextPrefsBackupIndex();
            default: throw new RuntimeException("getSaveTypeNextBackupIndex(): Invalid save type: " + store);
        }
    }

    /**
     * Writes every line to <store>.tmp, optionally copies that file to a backup slot, then deletes
     * <store>.txt and renames the temp file into its place. If the process stops between the
     * delete and the rename, loadSaveFile still finds the .tmp file. Any failure is printed and
     * rethrown as a RuntimeException.
     */
    private void writeSaveFile(SaveStore store, boolean backup) {
        int lineCount = getSaveListCount(store);
        try {
            File temp = new File(String.format("%s/%s.tmp", TextUtils.saveFolder(), store.value));
            if (!temp.getParentFile().exists()) {
                temp.getParentFile().mkdirs();
            }
            Writer syncWriter = new FileHandle(temp).writer(false);
            BufferedWriter writer = new BufferedWriter(syncWriter);
            for (int i = 0; i < lineCount; i++) {
                writer.write(getSaveListLine(store, i));
                writer.newLine();
            }
            writer.close();
            syncWriter.close();
            if (backup) {
                // The slot is the next backup index modulo 20, so index 47 writes slot 07; this
                // keeps at most 20 backup files, and loadBackupFiles scans exactly those slots.
                File backupFile = new File(String.format("%s/%sbkp_%02d.txt", TextUtils.saveFolder(), store.value, (nextBackupIndex(store) % 20)));
                copyFile(temp, backupFile);
            }
            File orig = new File(String.format("%s/%s.txt", TextUtils.saveFolder(), store.value));
            if (orig.exists()) {
                orig.delete();
            }
            temp.renameTo(orig);
        } catch (Exception e) {
            System.out.printf("ERROR writing save file [%s] : %s%n", store.name(), e.getMessage());
            throw new RuntimeException(e);
        }
    }

    private void savePreferences() {
        // Cleared before the write; a later putPref that changes a value sets it again.
        prefsDirty = false;
        writeSaveFile(SaveStore.PREFERENCES, false);
    }

    private void loadBackupLine(SaveStore type, String signature){
        switch (type) {
            case MATCH_DATA: loadMatchLine(signature); break;
            // Only match lines are merged from backups; preference backup lines are read and
            // discarded.
            case PREFERENCES: // ignored
        }
    }

    /**
     * Merges a backup line into memory. Unparsable or empty saves are skipped and unknown ids are
     * added. A known id is replaced by the result of MatchSave.merge, unless merge returns the
     * current object itself.
     */
    private void loadMatchLine(String signature) {
        MatchSave parsed = MatchSave.parse(signature);
        if (parsed == null || parsed.isEmpty()) {
            return;
        }
        if (!matchesById.containsKey(parsed.matchId)) {
            matches.add(parsed);
            matchesById.put(parsed.matchId, parsed);
        } else {
            MatchSave current = matchesById.get(parsed.matchId);
            MatchSave merged = MatchSave.merge(current, parsed, current);
            if (merged == current) {
                return; // both the same
            }
            matches.remove(current);
            matchesById.remove(current.matchId);
            matches.add(merged);
            matchesById.put(merged.matchId, merged);
        }
    }

    /**
     * Replaces any save with the same matchId, so each id appears once in both collections. If the
     * map lacks the id but the list holds it, the list entry is removed and the mismatch logged.
     * If the map has it, the entry is removed from both, and a failure on either side is logged.
     * With allowThrow true, the match file is written at once, with a backup.
     */
    private void insertMatch(MatchSave matchSave, boolean allowThrow) {
        if (matchSave == null) {
            Gdx.app.log(this.getClass().getName(), "ERROR - saving null match!!");
            return;
        }
        if (matchSave.isEmpty()) {
            Gdx.app.log(this.getClass().getName(), "ERROR - saving empty match!!");
            return;
        }
        if (!matchesById.containsKey(matchSave.matchId)) {
            for (int i = 0; i < matches.size(); i++) {
                if (matches.get(i).matchId == matchSave.matchId) {
                    Gdx.app.log(this.getClass().getName(), "FATBUGXX_SVM_NOTFOUND_MAP_BUT_LIST");
                    matches.remove(i);
                    break;
                }
            }
        } else {
            MatchSave existing = matchesById.get(matchSave.matchId);
            if (existing != null) {
                boolean remLst = matches.remove(existing);
                if (!remLst) {
                    Gdx.app.log(this.getClass().getName(), "FATBUG_FAILED_REMOVE_LIST_SAVEDMATCH");
                }
            }
            MatchSave ok = matchesById.remove(matchSave.matchId);
            if (ok == null) {
                Gdx.app.log(this.getClass().getName(), "FATBUG_FAILED_REMOVE_MAP_SAVEDMATCH");
            }
        }
        matches.add(matchSave);
        matchesById.put(matchSave.matchId, matchSave);
        if (allowThrow) {
            saveMatches(true);
        }
    }

    /**
     * Used for the primary file: each parsed line is appended without merging. Preference lines
     * are split on ';' by Pair.parse, and lines that do not parse are dropped.
     */
    private void loadLine(SaveStore type, String signature) {
        switch (type) {
            case MATCH_DATA:
                MatchSave parsed = MatchSave.parse(signature);
                if (parsed == null) {
                    return;
                }
                matches.add(parsed);
                matchesById.put(parsed.matchId, parsed);
                break;
            case PREFERENCES:
                Pair pr = Pair.parse(signature, ";");
                if (pr == null) {
                    return;
                }
                prefEntries.add(pr);
                break;
        }
    }

    private void clearSaveType(SaveStore type) {
        switch (type) {
            case MATCH_DATA:
                matches.clear();
                matchesById.clear();
                break;
            case PREFERENCES:
                prefEntries.clear();
                break;
        }
    }

    /**
     * Copies all bytes of source into dest through FileChannel.transferFrom; opening dest with
     * FileOutputStream truncates any earlier content. Both channels are closed in finally, even
     * when the transfer throws.
     */
    private void copyFile(File source, File dest) throws IOException {
        if (!dest.exists()){
            dest.createNewFile();
        }
        FileChannel src = null;
        FileChannel destChannel = null;
        try {
            src = new FileInputStream(source).getChannel();
            destChannel = new FileOutputStream(dest).getChannel();
            destChannel.transferFrom(src, 0, src.size());
        } finally {
            if (src != null) {
                src.close();
            }
            if (destChannel != null) {
                destChannel.close();
            }
        }
    }

    /**
     * Counts matches with a score of 1 or more; saveMatches prunes old saves only when this
     * reaches 70.
     */
    private int countPlayedMatches() {
        int ctr = 0;
        for (int i = 0; i < matches.size(); i++) {
            if (matches.get(i).score >= 1) {
                ctr++;
            }
        }
        return ctr;
    }

    /**
     * Tries the age limits 12, 9 and 6 months in that order, among saves with a positive score,
     * and removes saves only at the first limit that catches any, then stops. Age treats time as
     * the creation year and flags as the creation month. Year Y month 3 checked at year Y+1 month
     * 2 gives 12+2-3 = 11 months: such a save is kept at the 12-month pass and removed at the
     * 9-month pass if no save reached 12.
     */
    private void deleteOldMatches() {
        int[] ageLimitsMonths = {12, 9, 6};
        for (int ageLimitMonths : ageLimitsMonths) {
            List<MatchSave> toRemove = new ArrayList<>();
            for (int i = 0; i < matches.size(); i++) {
                MatchSave next = matches.get(i);
                int creationYear    = next.time;
                int creationMonth   = next.flags;
                int score           = next.score;
                if (score > 0) {
                    int currentYear = TextUtils.currentYear();
                    int currentMonth = TextUtils.currentMonth();
                    int agesInMonths = (currentYear - creationYear) * 12 + currentMonth - creationMonth;
                    if (agesInMonths >= ageLimitMonths) {
                        toRemove.add(next);
                    }
                }
            }
            if (toRemove.size() == 0) { // no games to be removed with age >= this iteration limit
                continue;
            }
            app.logEvent(UiEvent.NONUI_DELETING_OLD_SAVES);
            for (int i = 0; i < toRemove.size(); i++) {
                MatchSave old = toRemove.get(i);
                MatchSave alt = null;
                // A removed save with a whiteCount of at least 1 is replaced by a new MatchSave
                // that carries its round, mode, blackCount and whiteCount, stamped with the
                // current year and month.
                if (old.whiteCount >= 1) {
                    alt = new MatchSave(old.round, old.mode, 0, old.blackCount, old.whiteCount, null, null, TextUtils.currentYear(), TextUtils.currentMonth());
                }
                matches.remove(old);
                matchesById.remove(old.matchId);
                if (alt != null) {
                    matches.add(alt);
                    matchesById.put(alt.matchId, alt);
                }
            }
            break;
        }
    }

    /**
     * A linear scan that returns the live Pair, so later putPref updates change the same object;
     * returns null when the key was never stored.
     */
    public Pair findPrefEntry(String prefKeyName) {
        for (int i = 0; i < prefEntries.size(); i++) {
            Pair pr = prefEntries.get(i);
            if (pr.first.equals(prefKeyName)) {
                return pr;
            }
        }
        return null;
    }

    private boolean needsMatchRestore() {
        // If Preferences recorded 50 saved matches, loading 35 (fewer than 40) triggers a restore
        // and loading 45 does not; below 10 recorded matches this branch never fires.
        boolean populateIncomplete =
                        (app.prefs.getSavedMatchesCount() >= 10)
                    && (matches.size() < app.prefs.getSavedMatchesCount() - 10);
        // An empty match list counts as lost data only once at least two matches have been
        // finished.
        boolean populateEmpty = (matches.size() == 0) && app.prefs.getMatchesFinished() >= 2;
        boolean needsMatchRestore = populateIncomplete || populateEmpty;
        if (!needsMatchRestore) {
            return false;
        }
        if (populateIncomplete) {
            app.logEvent(UiEvent.INV_LOADED_MATCH_INC);
            app.recordFlag("REST_BKP_MATCH_INC", true);
        }
        if (populateEmpty) {
            app.logEvent(UiEvent.INV_LOADED_MATCH_EMP);
            app.recordFlag("REST_BKP_MATCH_EMP", true);
        }
        return true; // needs match restore
    }

    private boolean needsPrefRestore(){
        return false;
    }

    /**
     * Replaces this store's in-memory data from <store>.txt, or from <store>.tmp when the .txt
     * file is missing; with neither present, the store stays empty. Lines of three characters or
     * fewer are skipped. On any exception, the lines read so far stay loaded, the error is
     * recorded and the backup files are merged on top.
     */
    private void loadSaveFile(SaveStore type) {
        clearSaveType(type);
        try {
            File book = new File(String.format("%s/%s.txt", TextUtils.saveFolder(), type.value));
            if (!book.getParentFile().exists()) {
                book.getParentFile().mkdirs();
            }
            if (!book.exists()) {
                // second option: try load last tmp
                book = new File(String.format("%s/%s.tmp", TextUtils.saveFolder(), type.value));
            }
            FileHandle handle = new FileHandle(book);
            if (!handle.exists()) {
                return;
            }
            Reader reader = handle.reader();
            BufferedReader reference = new BufferedReader(reader);
            while (true) {
                String line = reference.readLine();
                if (line == null) {
                    break;
                }
                if (line.length() > 3) {
                    loadLine(type, line);
                }
            }
            reference.close();
            reader.close();
        } catch (Exception e) {
            System.out.printf("ERROR reading save txt file [%s]: %s%n", type.name(), e.getMessage());
            app.recordFlag("ERR_READ_SAVE_"+type.name(), true);
            app.logException(e);
            loadBackupFiles(type);
        }
    }

    private void loadBackupFiles(SaveStore type) {
        // Reads slots 00 through 19 in order and merges every readable file; an error in one slot
        // is logged, and the loop moves on to the next.
        for (int i = 0; i < 20; i++) {
            try {
                File backupFile = new File(String.format("%s/%sbkp_%02d.txt", TextUtils.saveFolder(), type.value, i));
                if (backupFile.exists()) {
                    FileHandle handle = new FileHandle(backupFile);
                    if (handle.exists()) {
                        Reader reader = handle.reader();
                        BufferedReader reference = new BufferedReader(reader);
                        while (true) {
                            String line = reference.readLine();
                            if (line == null) {
                                break;
                            }
                            if (line.length() <= 3) {
                                continue;
                            }
                            loadBackupLine(type, line);
                        }
                        reference.close();
                        reader.close();
                    }
                }
            } catch (Exception e) {
                System.out.printf("ERROR reading saves backup file [%s]: %s%n", type, e.getMessage());
                app.recordFlag("ERR_BKP_"+type.name(), false);
                app.logException(e);
            }
        }
    }

    private void loadMatches() {
        loadSaveFile(SaveStore.MATCH_DATA);
        // Backups are merged only after the primary file is loaded, because needsMatchRestore
        // compares the loaded count with the count Preferences last recorded.
        if (needsMatchRestore()) {
            loadBackupFiles(SaveStore.MATCH_DATA);
        }
    }

    public void loadPreferences() {
        loadSaveFile(SaveStore.PREFERENCES);
        if (needsPrefRestore()) {
            loadBackupFiles(SaveStore.PREFERENCES);
        }
    }

    /**
     * Looks up the save by the key that TextUtils.encodeKey derives from difficulty and round.
     * When none exists, it returns the result of MatchSave.create without storing it, so that save
     * persists only once it is passed to storeMatch or saveMatch.
     */
    public MatchSave getMatch(int round, Difficulty diff) {
        final long key = TextUtils.encodeKey(diff, round);
        if (matchesById.containsKey(key)) {
            return matchesById.get(key);
        }
        return MatchSave.create(diff, round);
    }

    /**
     * Loads match data. In debug builds it then inserts up to 600 random non-empty saves without
     * writing after each one, and writes the file once without a backup copy.
     */
    public void initialize() {
        loadMatches();
        if (FeatureFlags.isDebug()) {
            for (int i = 0; i < 200 * 3; i++) {
                MatchSave random = MatchSave.random();
                if (!random.isEmpty()) {
                    insertMatch(random, false);
                }
            }
            saveMatches(false);
        }
    }

    public void saveActiveMatch() {
        final MatchSession session = app.match;
        // Nothing is saved when there is no session or the session has ended; otherwise the
        // session's current state is inserted and written immediately.
        if ((session == null) || session.ended) {
            return;
        }
        saveMatch(session.toMatch());
    }

    /**
     * Updates memory only; the file changes on the next saveMatches or saveMatch.
     */
    public void storeMatch(MatchSave saveId) {
        insertMatch(saveId, false);
    }

    public void saveMatch(MatchSave saveId) {
        insertMatch(saveId, true);
    }

    /**
     * Updates an existing entry in place or appends a new one, and marks preferences dirty only
     * when the stored text actually changes.
     */
    public void putPref(String key, String value) {
        for (int i = 0; i < prefEntries.size(); i++) {
            Pair current = prefEntries.get(i);
            if (current.first.equals(key)) {
                if (current.second.equals(value)) {
                    return;
                }
                current.second = value;
                prefsDirty = true;
                return;
            }
        }
        prefEntries.add(new Pair(key, value));
        prefsDirty = true;
    }

    public void flushPreferencesIfDirty() {
        if (prefsDirty) {
            savePreferences();
        }
    }

    /**
     * Pruning runs before the write, so removed saves leave the file. The list size is then stored
     * in Preferences as the baseline that needsMatchRestore checks on the next load; that count is
     * itself a preference change and reaches disk only on the next flush.
     */
    public void saveMatches(boolean allowBackup) {
        if (countPlayedMatches() >= 70) {
            deleteOldMatches();
        }
        writeSaveFile(SaveStore.MATCH_DATA, allowBackup);
        app.prefs.setSavedMatchesCount(matches.size());
    }
}
