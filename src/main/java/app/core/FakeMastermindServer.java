/*
 * Answers multiplayer requests in process and plays the opponent itself. onEntry runs each request
 * through handleRequest, which dispatches on the command name, and posts the resulting JSON to
 * context.server.handleResponse with status 200. All match data lives in currentMatch: a join
 * creates it, status polls and sent turns change it, and an exit clears it, so a join must come
 * before the other match commands. Status polls drive the clock: each poll of a started match
 * measures the turn time, closes a timed-out turn or lets the opponent place one peg.
 */
package app.core;

import app.api.MatchRecord;
import app.api.RequestEnvelope;
import app.api.ResponseEnvelope;
import app.game.MultiplayerCommand;
import app.game.PegColor;
import app.main.AppContext;
import app.mastermind.RoundGuess;
import app.protocol.CancelJoinParams;
import app.protocol.CheckStatusParams;
import app.protocol.ExitMatchParams;
import app.protocol.JoinMatchParams;
import app.protocol.MatchStatus;
import app.protocol.SendTurnParams;
import app.util.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.Json;

import java.util.List;
import java.util.Random;

/**
 * Local stand-in for the multiplayer server that answers requests itself and simulates an opponent.
 */
public class FakeMastermindServer implements ResultListener {
    /**
     * Replaced on every join and set to null on exit; cancelJoin leaves it as it is.
     */
    private FakeMatchState currentMatch;
    public final Json json;
    public final Random random;
    private final AppContext context;

    public FakeMastermindServer(AppContext context) {
        this.json = new Json();
        this.random = new Random(System.currentTimeMillis());
        this.context = context;
        System.out.println("MastermindApiManager: Using MastermindServerCommFakeImpl!! FAKE SERVER!!!");
    }

    /**
     * Runs on a poll when the caller may not move. It puts a random palette colour into the first
     * empty position of the newest draft and leaves a full draft unchanged. Nothing limits repeats
     * here, so the opponent can use one colour three times, and advanceTurn then blanks that
     * draft.
     */
    private void fillOneEmptyPeg() {
        String guess = this.currentMatch.drafts.get(this.currentMatch.drafts.size() - 1).guess;
        for (int i = 0; i < guess.length(); i++) {
            if (guess.charAt(i) == PegColor.EMPTY.code) {
                guess = guess.substring(0, i) + this.currentMatch.palette.charAt(this.random.nextInt(this.currentMatch.palette.length())) + guess.substring(i + 1);
                break;
            }
        }
        this.currentMatch.drafts.get(this.currentMatch.drafts.size() - 1).guess = guess;
    }

    /**
     * Closes the newest draft by marking it submitted and replacing a guess that fails
     * isDraftValid with TextUtils.emptyString(8). With fewer than three drafts it opens the next
     * one, indexed by the list size, and restarts the turn clock. For example, closing draft 0
     * adds draft 1 and closing draft 1 adds draft 2, but closing draft 2 adds nothing and sets
     * phase 3. activeSide is drawn as 1 or 2 only when the phase was 1, so later timeouts in phase
     * 3 keep it.
     */
    private void advanceTurn() {
        this.currentMatch.drafts.get(this.currentMatch.drafts.size() - 1).submitted = true;
        if (!isDraftValid(this.currentMatch.drafts.get(this.currentMatch.drafts.size() - 1))) {
            this.currentMatch.drafts.get(this.currentMatch.drafts.size() - 1).guess = TextUtils.emptyString(8);
        }
        if (this.currentMatch.drafts.size() >= 3) {
            if (this.currentMatch.phase == 1) {
                this.currentMatch.activeSide = !this.random.nextBoolean() ? 2 : 1;
            }
            this.currentMatch.phase = 3;
            return;
        }
        List<RoundGuess> list = this.currentMatch.drafts;
        list.add(RoundGuess.create(list.size(), 8));
        this.currentMatch.turnStartTime = System.currentTimeMillis();
    }

    /**
     * A draft passes only with no empty position and no colour in more than two positions. Each
     * position's matches are counted across the whole string, so a colour used three times gives 3
     * and fails, while colours used twice each give 2 and pass.
     */
    private boolean isDraftValid(RoundGuess draft) {
        int emptyCount = 0;
        for (int i = 0; i < draft.guess.length(); i++) {
            if (draft.guess.charAt(i) == PegColor.EMPTY.code) {
                emptyCount++;
            }
        }
        if (emptyCount > 0) {
            return false;
        }
        int maxDuplicates = 0;
        for (int i2 = 0; i2 < draft.guess.length(); i2++) {
            int count = 0;
            for (int j = 0; j < draft.guess.length(); j++) {
                if (draft.guess.charAt(i2) == draft.guess.charAt(j)) {
                    count++;
                }
            }
            if (count > maxDuplicates) {
                maxDuplicates = count;
            }
        }
        return maxDuplicates <= 2;
    }

    /**
     * The envelope carries a command name and a JSON string of parameters, decoded here into that
     * command's parameter class. An unknown name is printed and yields null.
     */
    public String handleRequest(String jsonString) {
        RequestEnvelope request = this.json.fromJson(RequestEnvelope.class, jsonString);
        MultiplayerCommand command = MultiplayerCommand.fromWireName(request.cmdName);
        if (command == null) {
            System.out.println("Unknown command: " + request.cmdName);
            return null;
        }
        switch (command) {
            case MULTI_JOIN_MATCH:
                return joinMatch(this.json.fromJson(JoinMatchParams.class, request.jsonContents));
            case MULTI_CANCEL_JOIN:
                return cancelJoin(this.json.fromJson(CancelJoinParams.class, request.jsonContents));
            case MULTI_CHECK_ONGOING_MATCH_STATUS:
                CheckStatusParams checkParams = this.json.fromJson(CheckStatusParams.class, request.jsonContents);
                // checkStatus sets phase 1 only when it starts a match, and advanceTurn later sets
                // 3, so those phases go to buildStatusResponse. Phase -1 right after a join and
                // phase 2 after a poll without an opponent both go back through checkStatus.
                if (this.currentMatch.phase == 1 || this.currentMatch.phase == 3) {
                    return buildStatusResponse(checkParams);
                }
                return checkStatus(checkParams);
            case MULTI_SEND_TURN:
                return sendTurn(this.json.fromJson(SendTurnParams.class, request.jsonContents));
            case MULTI_EXIT_LIVE_MATCH:
                return exitMatch(this.json.fromJson(ExitMatchParams.class, request.jsonContents));
            default:
                return null;
        }
    }

    private String cancelJoin(CancelJoinParams params) {
        if (params.accountToken == null) {
            throw new RuntimeException("params.accountToken == null");
        }
        System.out.println("processFakeResponse_cancelCreateMatch params.accountToken: [hidden]");
        ResponseEnvelope envelope = new ResponseEnvelope();
        envelope.status = "OK";
        envelope.originalCmdName = MultiplayerCommand.MULTI_CANCEL_JOIN.wireName;
        envelope.contentsJSON = "";
        return this.json.toJson(envelope);
    }

    /**
     * Handles polls before a match has started. Phase is set to 2 first. On a draw below 80 out of
     * 100 it then stamps both clocks, opens draft 0 and sets phase 1. Otherwise the reply carries
     * phase 2 with null strings and -1 for the caller's side.
     */
    private String checkStatus(CheckStatusParams params) {
        String matchId;
        String matchPalette;
        String matchDraft;
        String[] submittedGuesses;
        int matchLength;
        int matchTurn;
        int matchCode;
        int phase;
        int myIndex;
        if (params.accountToken == null) {
            throw new RuntimeException("params.accountToken == null");
        }
        // Most of the time an opponent is "found" right away
        boolean newMatchStarted = this.random.nextInt(100) < 80;
        this.currentMatch.phase = 2;
        if (newMatchStarted) {
            this.currentMatch.matchStartTime = System.currentTimeMillis();
            this.currentMatch.turnStartTime = System.currentTimeMillis();
            List<RoundGuess> list = this.currentMatch.drafts;
            list.add(RoundGuess.create(0, 8));
            this.currentMatch.phase = 1;
            // Gives 1 when the caller holds seat 0 and 2 otherwise, the same numbering as
            // myPlayerIndex + 1 in buildStatusResponse.
            myIndex = this.currentMatch.players[0].equals(params.accountToken) ? 1 : 2;
            matchPalette = this.currentMatch.palette;
            matchCode = this.currentMatch.colorIndex;
            matchDraft = TextUtils.emptyString(8);
            submittedGuesses = new String[0];
            matchId = this.currentMatch.matchId;
            // These fill the positions that buildStatusResponse uses for seconds left in the turn
            // and the draft count.
            matchTurn = 4;
            matchLength = 1;
            phase = 1;
        } else {
            matchId = null;
            submittedGuesses = null;
            matchDraft = null;
            matchPalette = null;
            matchTurn = 0;
            matchLength = 0;
            matchCode = 0;
            myIndex = -1;
            phase = -1;
        }
        MatchStatus status = new MatchStatus(this.currentMatch.phase, 0, matchTurn, matchLength, matchId, submittedGuesses, matchCode, -1, myIndex, phase, matchDraft, matchPalette);
        ResponseEnvelope envelope = new ResponseEnvelope();
        envelope.status = "OK";
        envelope.originalCmdName = MultiplayerCommand.MULTI_CHECK_ONGOING_MATCH_STATUS.wireName;
        envelope.contentsJSON = this.json.toJson(status);
        return this.json.toJson(envelope);
    }

    /**
     * After this, the next status poll or sent turn needs a new join first.
     */
    private String exitMatch(ExitMatchParams params) {
        if (params.accountToken == null) {
            throw new RuntimeException("params.accountToken == null");
        }
        this.currentMatch = null;
        ResponseEnvelope envelope = new ResponseEnvelope();
        envelope.status = "OK";
        envelope.originalCmdName = MultiplayerCommand.MULTI_EXIT_LIVE_MATCH.wireName;
        envelope.contentsJSON = "";
        return this.json.toJson(envelope);
    }

    /**
     * Creates the match state before checking the token. It seats the caller at a random index 0
     * or 1 and gives the other seat a fixed name. Play itself begins only on a later status poll.
     */
    private String joinMatch(JoinMatchParams params) {
        this.currentMatch = new FakeMatchState();
        if (params.accountToken == null) {
            throw new RuntimeException("params.accountToken == null");
        }
        System.out.println("processFakeResponse_createMatch params.privateCode: " + params.privateCode + "   isRematch: " + params.isRematch);
        if (this.random.nextBoolean()) {
            this.currentMatch.myPlayerIndex = 0;
        } else {
            this.currentMatch.myPlayerIndex = 1;
        }
        this.currentMatch.turnStartTime = -99999L;
        this.currentMatch.players[0] = "FAKE_PLAYER_1";
        this.currentMatch.players[1] = "FAKE_PLAYER_2";
        this.currentMatch.players[this.currentMatch.myPlayerIndex] = params.accountToken;
        ResponseEnvelope envelope = new ResponseEnvelope();
        envelope.status = "OK";
        envelope.originalCmdName = MultiplayerCommand.MULTI_JOIN_MATCH.wireName;
        envelope.contentsJSON = "";
        return this.json.toJson(envelope);
    }

    /**
     * Reports a started match and moves its clock. The history sent back is every draft but the
     * newest. The side to move alternates with the draft count: draft 0 is side 1, draft 1 is side
     * 2 and draft 2 is side 1. The caller may move when that side equals myPlayerIndex + 1.
     */
    private String buildStatusResponse(CheckStatusParams params) {
        if (params.accountToken == null) {
            throw new RuntimeException("params.accountToken == null");
        }
        int timeElapsedInMatchSec = (int) ((System.currentTimeMillis() - this.currentMatch.matchStartTime) / 1000);
        int draftCount = this.currentMatch.drafts.size();
        String[] submittedGuesses = new String[this.currentMatch.drafts.size() - 1];
        int gameModeEnumViaCodeLenAndColors = this.currentMatch.colorIndex;
        int myIndex = this.currentMatch.myPlayerIndex + 1;
        int activeSide = (this.currentMatch.drafts.size() - 1) % 2 + 1;
        String activeCurrentDraft = this.currentMatch.drafts.get(this.currentMatch.drafts.size() - 1).guess;
        boolean hasMovePermissionBool = activeSide == myIndex;
        for (int i = 0; i < submittedGuesses.length; i++) {
            submittedGuesses[i] = this.currentMatch.drafts.get(i).guess;
        }
        // Gives four seconds per turn, with two more for the first draft. For example, 5.5 seconds
        // into draft 1 gives 4 - 5 = -1 and the turn closes, while the same time into draft 0
        // gives 1 and the turn goes on.
        int timeLeftInTurnSec = 4 - ((int) (System.currentTimeMillis() - this.currentMatch.turnStartTime) / 1000);
        if (this.currentMatch.drafts.size() == 1) {
            timeLeftInTurnSec += 2;
        }
        // On timeout the turn is closed; otherwise the simulated opponent places one peg
        if (timeLeftInTurnSec < 0) {
            advanceTurn();
            timeLeftInTurnSec = 4;
        } else if (!hasMovePermissionBool) {
            fillOneEmptyPeg();
        }
        ResponseEnvelope envelope = new ResponseEnvelope();
        envelope.status = "OK";
        envelope.originalCmdName = MultiplayerCommand.MULTI_CHECK_ONGOING_MATCH_STATUS.wireName;
        // Drafts and history were read before this poll's change, so a closed turn or a newly
        // placed peg shows in the next reply. Phase and activeSide are read after it.
        MatchStatus status = new MatchStatus(this.currentMatch.phase, timeElapsedInMatchSec, timeLeftInTurnSec, draftCount, this.currentMatch.matchId, submittedGuesses, gameModeEnumViaCodeLenAndColors, this.currentMatch.activeSide, myIndex, activeSide, activeCurrentDraft, this.currentMatch.palette);
        envelope.contentsJSON = this.context.server.json.toJson(status);
        return this.json.toJson(envelope);
    }

    /**
     * Copies the caller's draft over the newest draft on every call. Only with hasFinishedTurn set
     * does it close the turn through advanceTurn.
     */
    private String sendTurn(SendTurnParams params) {
        if (params.accountToken == null) {
            throw new RuntimeException("params.accountToken == null");
        }
        this.currentMatch.drafts.get(this.currentMatch.drafts.size() - 1).guess = params.currentDraft;
        if (params.hasFinishedTurn) {
            advanceTurn();
        }
        ResponseEnvelope envelope = new ResponseEnvelope();
        envelope.status = "OK";
        envelope.originalCmdName = MultiplayerCommand.MULTI_SEND_TURN.wireName;
        envelope.contentsJSON = "";
        return this.json.toJson(envelope);
    }

    @Override
    public void onEntry(final String jsonString, final MatchRecord callback) {
        // The answer is computed at once and then delivered through Gdx.app.postRunnable with status 200,
        // even when it is null.
        final String response = handleRequest(jsonString);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                FakeMastermindServer.this.context.server.handleResponse(response, HttpStatus.SC_OK, callback);
            }
        });
    }
}
