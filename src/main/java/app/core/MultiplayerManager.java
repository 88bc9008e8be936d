/*
 * Drives an online match through asynchronous server requests whose callbacks update shared
 * fields. joinMatch resets everything, creates a fresh MatchState and asks to join.
 * checkOngoingMatch turns the first status reply into a multiplayer MatchSession. syncMatch then
 * polls to copy the timer, turn owner, turns and result into the state. sendTurn pushes the local
 * draft. Because both apply methods return when matchState is null, replies that arrive after
 * resetMatch are dropped.
 */
package app.core;

import app.api.MatchRecord;
import app.api.ResponseEnvelope;
import app.game.Difficulty;
import app.game.MultiplayerCommand;
import app.game.Screen;
import app.mastermind.MatchConfig;
import app.mastermind.MatchSession;
import app.mastermind.Winner;
import app.screen.Visibility;
import app.protocol.CancelJoinParams;
import app.protocol.CheckStatusParams;
import app.protocol.ExitMatchParams;
import app.protocol.JoinMatchParams;
import app.protocol.MatchStatus;
import app.protocol.SendTurnParams;
import app.logging.Log;
import app.main.AppContext;

public class MultiplayerManager {
	
	private final AppContext game;
	
	/**
	 * Reset to -99999 each time a turn reaches the server.
	 */
	public long lastSendTime = -99999;
	public MatchState matchState = null;
	public boolean connectionLost = false;

	public MultiplayerManager(AppContext game) {
		this.game = game;
	}
	
	/**
	 * The session and the state are cleared together, so late replies find matchState null and are
	 * ignored.
	 */
	private void resetMatch() {
		game.match = null;
		matchState = null;
		connectionLost = false;
	}
	
	private void applyMatchStart(ResponseEnvelope resp) {
		if (matchState == null) {
			return;
		}
		// A reply is used only if it answers the status command, which rejects responses meant for
		// other requests.
		String expectedCmd = MultiplayerCommand.MULTI_CHECK_ONGOING_MATCH_STATUS.wireName;
		if (!expectedCmd.equals(resp.originalCmdName)) {
			return;	// not a valid expected response!
		}
		MatchStatus status = game.server.json.fromJson(MatchStatus.class, resp.contentsJSON);
		// Type 2 changes nothing, so a later poll can try again. Type 3 reports an error and marks
		// the connection lost. Type 1 starts the match. Any other value is printed.
		if (status.matchInfoType == 2) {
			return;
		}
		if (status.matchInfoType == 3) {
			game.showMessage(game.strings.matchErrorText());
			connectionLost = true;
			return;
		}
		if (status.matchInfoType == 1) {
			matchState.localPlayerNumber = status.localPlayerNumber;
			matchState.currentTurnPlayerNumber = status.currentTurnPlayerNumber;
			// switch from normal to multiplayer match
			MatchConfig config = new MatchConfig(999999, Difficulty.MEDIUM, status.colorPool, status.secretCode);
			game.match = new MatchSession(config, 0, 0);
			game.match.multiplayer = true;
			game.match.addRound();
			return;
		}
		System.out.println("BUG? Received match info type: " + status.matchInfoType);
	}
	
	private void applyMatchUpdate(ResponseEnvelope resp) {
		if (matchState == null) {
			return;
		}
		String expectedCmd = MultiplayerCommand.MULTI_CHECK_ONGOING_MATCH_STATUS.wireName;
		if (!expectedCmd.equals(resp.originalCmdName)) {
			return;	// not a valid expected response!
		}
		MatchStatus status = game.server.json.fromJson(MatchStatus.class, resp.contentsJSON);
		// The timer, the winner number and the turn owner are copied on every reply, before the
		// type is checked.
		matchState.turnTimeLeft = status.turnTimeLeft;
		matchState.finishedVictoryPlayerNumber = status.finishedVictoryPlayerNum;
		matchState.currentTurnPlayerNumber = status.currentTurnPlayerNumber;
		// matchFinished makes the result settle once. With local player 0, a victory number of 0
		// gives LOCAL_PLAYER, 1 gives OPPONENT and -1 gives DRAW. game.match must already exist
		// here.
		if (status.matchInfoType == 3 && !matchState.matchFinished) {
			matchState.matchFinished = true;
			if (matchState.finishedVictoryPlayerNumber == matchState.localPlayerNumber) {
				game.match.winner = Winner.LOCAL_PLAYER;
			} else if (matchState.finishedVictoryPlayerNumber >= 0) {
				game.match.winner = Winner.OPPONENT;
			} else {
				game.match.winner = Winner.DRAW;
			}
			game.prefs.setLastFinishedSecretCode(game.match.config.paletteString);
			if (game.match.winner == Winner.LOCAL_PLAYER) {
				game.prefs.setMultiplayerLastSecretCode(game.match.config.paletteString);
			}
		}
		// The turn list is rebuilt from the reply as the submitted turns followed by the current
		// draft, so 2 turns give a list of 3. The timer drops by one without going below zero.
		if (status.matchInfoType == 1) {
			String[] previousTurns = status.previousTurns;
			matchState.previousTurns.clear();
			for (int i = 0; i < previousTurns.length; i++) {
				matchState.previousTurns.add(previousTurns[i]);
			}
			matchState.previousTurns.add(status.currentTurnDraft);
			if (matchState.turnTimeLeft >= 1) {
				matchState.turnTimeLeft--;
			}
		}
	}

	public void cancelJoin() {
		// Neither a start reply already in nor one still on its way may start the match the player left.
		resetMatch();
		CancelJoinParams params = new CancelJoinParams(
				game.account.getPlayerId(),
				game.account.getPlatform().name(),
				game.prefs.getMultiplayerAccountToken()
		);
		// Every outcome, success included, sets connectionLost.
		game.server.send(MultiplayerCommand.MULTI_CANCEL_JOIN, params, new MatchRecord() {
			@Override
			public void onFailedNoInternet() {
				connectionLost = true;
			}
			@Override
			public void onCommException(Throwable ex) {
				connectionLost = true;
			}
			@Override
			public void onResponseOK(ResponseEnvelope response) {
				connectionLost = true;
			}
			@Override
			public void onResponseNOK(String reason, ResponseEnvelope response) {
				connectionLost = true;
			}
		});
	}
	
	/**
	 * Send failures are ignored so the caller can poll again; only a refusal shows an error and
	 * marks the connection lost.
	 */
	public void checkOngoingMatch() {
		CheckStatusParams params = new CheckStatusParams(
				game.account.getPlayerId(), 
				game.account.getPlatform().name(), 
				game.prefs.getMultiplayerAccountToken()
		);
		
		game.server.send(MultiplayerCommand.MULTI_CHECK_ONGOING_MATCH_STATUS, params, new MatchRecord() {
			@Override
			public void onFailedNoInternet() {
				// ignore it
			}
			@Override
			public void onCommException(Throwable ex) {
				// ignore it here
			}
			@Override
			public void onResponseOK(ResponseEnvelope response) {
				// got first match status
				applyMatchStart(response);
			}
			@Override
			public void onResponseNOK(String reason, ResponseEnvelope response) {
				game.showMessage(game.strings.matchErrorText() + ": " + reason);
				connectionLost = true;
			}
		});
	}
	
	/**
	 * matchState must be non-null. Only the no-internet and exception callbacks raise the failure
	 * count, and at 20 the match is left and the main menu shown without sending. The callback
	 * runs only after a successful reply has been applied.
	 */
	public void syncMatch(final Runnable callback) {
		if (matchState.failedRequestCount >= 20) {
			game.showMessage(game.strings.matchErrorText());
			leaveMatch();
			game.showScreen(Screen.MAIN_MENU);
			return;
		}
		
		CheckStatusParams params = new CheckStatusParams(
				game.account.getPlayerId(), 
				game.account.getPlatform().name(), 
				game.prefs.getMultiplayerAccountToken()
		);
		
		game.server.send(MultiplayerCommand.MULTI_CHECK_ONGOING_MATCH_STATUS, params, new MatchRecord() {
			@Override
			public void onFailedNoInternet() {
				if (matchState != null) {
					matchState.failedRequestCount++;
				}
			}
			@Override
			public void onCommException(Throwable ex) {
				if (matchState != null) {
					matchState.failedRequestCount++;
				}
			}
			@Override
			public void onResponseOK(ResponseEnvelope response) {
				// updated status
				applyMatchUpdate(response);
				callback.run();
			}
			@Override
			public void onResponseNOK(String reason, ResponseEnvelope response) {
				Log.sink.write(MultiplayerManager.this.getClass().getName(), "Match update NOK: " + reason);
			}
		});
	}
	
	/**
	 * Sends the current round's guess, but only on the local player's turn. setPeg passes false to
	 * share a live draft; the server reasons NOT_PLAYER_TURN and MATCH_FINISHED are not logged.
	 */
	public void sendTurn(boolean submitTurn) {
		if (!isMyTurn()) {
			return;
		}
		String draft = game.match.getCurrentRound().guess;
		SendTurnParams params = new SendTurnParams(
				game.account.getPlayerId(), 
				game.account.getPlatform().name(),
				game.prefs.getMultiplayerAccountToken(), draft, submitTurn);
		game.server.send(MultiplayerCommand.MULTI_SEND_TURN, params, new MatchRecord() {
			@Override
			public void onFailedNoInternet() {
				if (matchState != null) {
					matchState.failedRequestCount++;
				}
			}
			@Override
			public void onCommException(Throwable ex) {
				if (matchState != null) {
					matchState.failedRequestCount++;
				}
			}
			@Override
			public void onResponseOK(ResponseEnvelope response) {
				// turn has been sent to the server
				lastSendTime = -99999;
			}
			@Override
			public void onResponseNOK(String reason, ResponseEnvelope response) {
				/* possible reasons:
				 * NOT_PLAYER_TURN : ignore this
				 * MATCH_FINISHED  : ignore this 
				 */
				if (reason.equals("NOT_PLAYER_TURN") || reason.equals("MATCH_FINISHED")) {
					// ignore this
				} else {
					Log.sink.write(MultiplayerManager.this.getClass().getName(), "Send turn NOK: " + reason);
				}
			}
		});
	}

	/**
	 * With no match the answer is false. In multiplayer, matchState must exist and its turn owner
	 * must equal the local number. A solo match is always the local player's turn.
	 */
	public boolean isMyTurn() {
		if (game.match == null) {
			return false;
		}
		if (game.match.multiplayer) {
			return matchState.currentTurnPlayerNumber == matchState.localPlayerNumber;
		}
		// solo player = always local
		return true;
	}

	/**
	 * The exit is sent before the reset because sendExitMatch returns early once matchState is
	 * null.
	 */
	public void leaveMatch() {
		sendExitMatch();
		resetMatch();
	}

	public void sendExitMatch() {
		if (matchState == null) {
			// not in multiplayer
			return;
		}
		ExitMatchParams params = new ExitMatchParams(
				game.account.getPlayerId(),
				game.account.getPlatform().name(),
				game.prefs.getMultiplayerAccountToken()
		);
		game.server.send(MultiplayerCommand.MULTI_EXIT_LIVE_MATCH, params, new MatchRecord() {
			@Override
			public void onFailedNoInternet() {
				connectionLost = true;
			}
			@Override
			public void onCommException(Throwable ex) {
				connectionLost = true;
			}
			@Override
			public void onResponseOK(ResponseEnvelope response) {
				connectionLost = true;
			}
			@Override
			public void onResponseNOK(String reason, ResponseEnvelope response) {
				connectionLost = true;
			}
		});
	}
	
	public void joinMatch(Visibility visibility, int numberRoomCode, boolean resumeRoomMatch) {
		resetMatch();
		matchState = new MatchState();
		// A public match always sends room 0; any other visibility sends the given room code.
		int actualPrivateRoom = (visibility == Visibility.PUBLIC) ? 0 : numberRoomCode;
		JoinMatchParams params = new JoinMatchParams(
				game.account.getPlayerId(), 
				game.account.getPlatform().name(), 
				game.prefs.getMultiplayerAccountToken(), 
				actualPrivateRoom, 
				resumeRoomMatch);
		
		game.server.send(MultiplayerCommand.MULTI_JOIN_MATCH, params, new MatchRecord() {
			@Override
			public void onFailedNoInternet() {
				connectionLost = true;
				game.showMessage(game.strings.joinFailedText());
			}
			@Override
			public void onCommException(Throwable ex) {
				connectionLost = true;
				Log.sink.write(MultiplayerManager.this.getClass().getName(), "Failed to join match: " + (ex == null ? null : ex.getMessage()));
				game.showMessage(game.strings.joinFailedText());
			}
			@Override
			public void onResponseOK(ResponseEnvelope response) {
				// Success only switches screens; the match itself is created later, from a
				// checkOngoingMatch reply.
				game.showScreen(Screen.MULTIPLAYER_JOINING_MATCH);
			}
			@Override
			public void onResponseNOK(String reason, ResponseEnvelope response) {
				connectionLost = true;
				game.showMessage(game.strings.joinFailedText() + ": " + reason);
				// For ABANDONED_MATCHES, a second message follows the generic failure message.
				if (reason.equals("ABANDONED_MATCHES")) {
					game.showMessage(game.strings.getAbandonedMatchesText());
				}
			}
		});
	}
}
