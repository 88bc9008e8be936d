/*
 * Applies the guess rules to the current round of game.match: setting pegs, locating empty slots,
 * deciding whether a guess may be submitted, and submitting it. tryFinishMatch checks
 * getFinishableStatus, marks the round submitted, saves, then compares the guess with the secret
 * code. A match completes the session and stores the result; otherwise a new round opens.
 * lastFinishCheckTime is the shared throttle. Most methods need a non-null match with a current
 * round.
 */
package app.core;

import app.game.FinishStatus;
import app.game.PegColor;
import app.mastermind.MatchConfig;
import app.mastermind.MatchSave;
import app.mastermind.MatchSession;
import app.mastermind.RoundGuess;
import app.mastermind.Winner;
import app.util.TextUtils;
import app.main.AppContext;

public class PlayController {
    
	private final AppContext game;
	
	public PlayController(AppContext service) {
		this.game = service;
	}

	/**
	 * The guess is compared slot by slot over the palette length, so it must be at least that
	 * long. A full match also completes the session as a side effect, and an already finished
	 * session always answers false.
	 */
	private boolean isSecretCodeMatched() {
		MatchSession session = game.match;
		
		if (session == null) {
			return false;
		}
		
		if (session.finished) {
			return false;
		}
		// now current round is always the last
		int currentRound = session.rounds.size() - 1;
		for (int i = 0; i < session.config.palette.length; ++i) {
			char guessColor = session.rounds.get(currentRound).guess.charAt(i);
			char paletteColor = session.config.palette[i].code;
			if (guessColor != paletteColor) {
				return false;
			}
		}
		completeLocalMatch();
		return true;
    }
	
	private void completeLocalMatch() {
		MatchSession session = game.match;
		session.finished = true;
		session.winner = Winner.LOCAL_PLAYER;
		
		game.prefs.setLastFinishedSecretCode(session.config.paletteString);

		MatchConfig config = session.config;
		game.prefs.setLastFinishedBoard(config.mode, config.codeLength);
		
		// The counts start from the score and the round count and are replaced by the session's
		// peg counts only when those are positive and smaller. With score 5, 4 rounds, blackPegs 3
		// and whitePegs 6, the result is black 3 and white 4.
		int fixedBlackCount = session.score;
		int fixedWhiteCount = session.rounds.size();
		if (session.blackPegs > 0 && session.blackPegs < fixedBlackCount) {
			fixedBlackCount = session.blackPegs;
		}
		if (session.whitePegs > 0 && session.whitePegs < fixedWhiteCount) {
			fixedWhiteCount = session.whitePegs;
		}
		
		MatchSave save = new MatchSave(config.codeLength, config.mode, 0, fixedBlackCount, fixedWhiteCount, null, null, TextUtils.currentYear(), TextUtils.currentMonth());
		game.matches.saveMatch(save);

		game.pendingBoardNum = config.codeLength;
	}
    
    /**
     * The throttle time is stamped before submitting, so a second call within 1000 ms is refused.
     * A new round is opened only when the guess did not match. A match finishes the session
     * instead.
     * A finished session is refused.
     */
    public boolean tryFinishMatch() {
    	FinishStatus finishStatus = getFinishableStatus();
    	if (!finishStatus.finishable || game.match.finished) {
    		return false;
    	}
    	lastFinishCheckTime = System.currentTimeMillis();
    	game.match.getCurrentRound().submitted = true;
        // The save runs before the code check and before any new round, so it holds the submitted
        // round.
        game.matches.saveActiveMatch(); 
        
        boolean secretCodeMatched = isSecretCodeMatched();
        if (!secretCodeMatched) {
        	game.match.addRound();
        	game.match.dirty = true;
        }
        return true;
    }
    
    /**
     * Every EMPTY code in the guess string is counted, not just those inside the palette length.
     */
    public int countEmptySlots() {
    	// gets current round plays
    	RoundGuess round = game.match.getCurrentRound();
    	int count = 0;
    	for (int i = 0; i < round.guess.length(); ++i) {
    		char color = round.guess.charAt(i);
    		if (color == PegColor.EMPTY.code) {
    			++count;
    		}
    	}
    	return count;
    }
    
    /**
     * A negative index, such as -1 from indexOfFirstEmptySlot, returns null; an index past the
     * guess length throws from charAt.
     */
    public PegColor getPeg(int slotIndex) {
        if (slotIndex < 0) {
            return null;
        }
        // gets current round plays color
    	RoundGuess round = game.match.getCurrentRound();
    	return PegColor.fromCode(round.guess.charAt(slotIndex));
    }
    
    /**
     * Returns the first EMPTY position, for example 2 when slots 2 and 4 are empty, or -1 when
     * every slot is filled.
     */
    public int indexOfFirstEmptySlot() {
    	// gets current round plays color
    	RoundGuess round = game.match.getCurrentRound();
    	for (int i = 0; i < round.guess.length(); ++i) {
    		char code = round.guess.charAt(i);
    		if (code == PegColor.EMPTY.code) {
    			return i;
    		}
    	}
        return -1;
    }

	public long lastFinishCheckTime;

	/**
	 * The throttle is checked first. An empty slot is refused unless the mode allows blanks, and a
	 * second blank is refused. A guess counts as repeated only when a previous round exists with
	 * the same guess, so the first round never does.
	 */
	public FinishStatus getFinishableStatus() {
		boolean finishable;

		if (lastFinishCheckTime + 1000 > System.currentTimeMillis()) {
			return FinishStatus.NOT_FINISHABLE_TOO_SOON;
		}

		RoundGuess round = game.match.getCurrentRound();
		RoundGuess previous = null;
		if (round.index >= 1) {
			previous = game.match.rounds.get(round.index - 1);
		}
		boolean repeated = true;
		int countBlank = 0;

		for (int i = 0; i < game.match.config.palette.length; ++i) {
			char code = round.guess.charAt(i);
			if (code == PegColor.EMPTY.code) {
				finishable = game.match.config.mode.allowBlanks;
				if (!finishable)
					return FinishStatus.NOT_FINISHABLE_GUESS_NOT_SET;
				countBlank++;
			}
			if (countBlank > 1)
				return FinishStatus.NOT_FINISHABLE_EXCEED_GUESS_NOT_SET;
			if ((previous == null) || !round.guess.equals(previous.guess)) {
				repeated = false;
			}
		}

		if (repeated) {
			return FinishStatus.NOT_FINISHABLE_REPEATED_GUESS;
		}
		return FinishStatus.FINISHABLE_OK;
	}
    
    /**
     * 6900 is divided by the palette length; 4 slots give 1725.0.
     */
    public float getRowHeight() {
    	float ratio = 6900.0F;
    	return ratio / game.match.config.palette.length;
    }
    
	/**
	 * Only a non-EMPTY color marks the match dirty, so clearing a slot does not. On the local
	 * player's multiplayer turn, each change goes to the server as an unsubmitted draft. The
	 * result is false only for a negative index.
	 */
	public boolean setPeg(int index, PegColor colorEntered) {
		if (index < 0) {
			return false;
		}
		RoundGuess round = game.match.getCurrentRound();

		if (colorEntered != PegColor.EMPTY) {
			game.match.dirty = true;
		}
		round.setGuessColor(index, colorEntered);

		if (game.match.multiplayer && game.multiplayer.isMyTurn()) {
			game.multiplayer.sendTurn(false);
		}
		return true;
	}
}
