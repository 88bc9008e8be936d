/*
 * Reads match boards from a text file into memory once, then serves lookups by difficulty and
 * number. loadBoards fills a list in file order and a map keyed by board id. getBoard finds a
 * board only if its parsed id equals TextUtils.encodeKey of the arguments.
 */
package app.core;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.game.Difficulty;
import app.main.AppContext;
import app.mastermind.MatchConfig;
import app.util.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class BoardRepository {
    private final List<MatchConfig> boards = new ArrayList<>();
    /**
     * A repeated id replaces the earlier board here, but both stay in the list, so
     * countBoardsOfType counts both.
     */
    private final Map<Long, MatchConfig> boardsById = new HashMap<>();
    private final AppContext context;

    public BoardRepository(AppContext context) {
        this.context = context;
    }

    public MatchConfig getBoard(int number, Difficulty difficulty) {
        return this.boardsById.get(TextUtils.encodeKey(difficulty, number));
    }

    public int countBoardsOfType(Difficulty difficulty) {
        int count = 0;
        for (MatchConfig board : this.boards) {
            if (board.mode == difficulty) {
                count++;
            }
        }
        return count;
    }

    public void loadBoards() {
        // Boards are read only once
        if (this.boards.size() >= 1) {
            // If no line parses, the list stays empty and the next call reads the file again.
            return;
        }
        try {
            FileHandle handle = Gdx.files.internal("configs/boardsraw.txt");
            if (!handle.exists()) {
                // Caught by the catch below, printed, and rethrown wrapped in another
                // RuntimeException.
                throw new RuntimeException("BOARDS file not found: " + handle.file().getAbsolutePath());
            }
            Reader reader = handle.reader();
            BufferedReader br = new BufferedReader(reader);
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    br.close();
                    reader.close();
                    return;
                } else if (line.length() > 3) {
                    // Lines of three characters or fewer are skipped above, and a null parse
                    // result drops the line.
                    MatchConfig board = MatchConfig.parse(line, ";");
                    if (board != null) {
                        this.boards.add(board);
                        this.boardsById.put(board.id, board);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("ERROR reading static boards file: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
