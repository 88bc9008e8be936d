/*
 * Sets game.match for a chosen board and difficulty. It looks up the board config, records the
 * selection in preferences, then reads the saved match for that code length. A save with no
 * positive score starts a fresh session with one open round. Otherwise the saved rounds are
 * restored and each one is re-marked. The match screen is shown only when requested.
 */
package app.core;

import app.game.Difficulty;
import app.game.Screen;
import app.mastermind.MatchConfig;
import app.mastermind.MatchSave;
import app.mastermind.MatchSession;
import java.util.Random;
import app.main.AppContext;

public class MatchLoader {

	private final Random random = new Random(System.currentTimeMillis());

	private final AppContext game;

	public MatchLoader(AppContext game) {
		this.game = game;
	}

	/**
	 * The first round is added here so that getCurrentRound has a round to return as soon as play
	 * starts.
	 */
	private MatchSession createMatchBoard(MatchConfig boardConfig, int blackFixed, int whiteFixed) {
		var session = new MatchSession(boardConfig, blackFixed, whiteFixed);
		session.addRound();
		return session;
	}

	private MatchSession restoreMatchBoard(MatchSave saveData, MatchConfig boardConfig) {
		var matchBoard = new MatchSession(boardConfig, saveData.blackCount, saveData.whiteCount);
		matchBoard.loadFromMatch(saveData);
		return matchBoard;
	}

	public void startOrResumeMatch(boolean showScreen, int newBoardNum, Difficulty newDifficulty) {
		var loadedConfig = game.matchConfigs.getBoard(newBoardNum, newDifficulty);
		// A missing config stops before preferences are touched, so the stored selection stays on
		// the last board that loaded.
		if (loadedConfig == null) {
			game.showMessage("Error loading match");
			ErrorLogger.logCode("START_OR_RESUME_NULL_PUZZLE_DATA");
			return;
		}

		game.prefs.setSelectedBoardNum(newDifficulty, newBoardNum);

		MatchSave saveData = game.matches.getMatch(loadedConfig.codeLength, newDifficulty);
		// A score of zero or below counts as no progress, yet the saved black and white counts
		// still carry into the fresh session.
		if (saveData.score <= 0) {
			// no previous progress
			game.match = createMatchBoard(loadedConfig, saveData.blackCount, saveData.whiteCount);
			if (showScreen) {
				game.showScreen(Screen.MATCH);
			}
			return;
		}

		// has previous progress
		game.match = restoreMatchBoard(saveData, loadedConfig);
		// Every restored round, the last included, is passed to markRound in index order.
		for (int i = 0; i < game.match.rounds.size(); ++i) {
			game.match.markRound(i);
		}
		if (showScreen) {
			game.showScreen(Screen.MATCH);
		}
	}
}
