package app.protocol;

/**
 * Status of a multiplayer match as the server reports it. matchInfoType: 1 running, 2 still
 * searching, 3 finished. Player numbers are 1 or 2, -1 when unknown. secretCode is the code to
 * break, colorPool the colours in the tray.
 */
public class MatchStatus {
    public int matchInfoType;
    public int timeElapsedInMatchSec;
    public int turnTimeLeft;
    public int draftCount;
    public String secretCode;
    public String[] previousTurns;
    public int gameMode;
    public int finishedVictoryPlayerNum;
    public int localPlayerNumber;
    public int currentTurnPlayerNumber;
    public String currentTurnDraft;
    public String colorPool;

    public MatchStatus() {
    }

    public MatchStatus(int matchInfoType, int timeElapsedInMatchSec, int turnTimeLeft, int draftCount,
            String secretCode, String[] previousTurns, int gameMode, int finishedVictoryPlayerNum,
            int localPlayerNumber, int currentTurnPlayerNumber, String currentTurnDraft, String colorPool) {
        this.matchInfoType = matchInfoType;
        this.timeElapsedInMatchSec = timeElapsedInMatchSec;
        this.turnTimeLeft = turnTimeLeft;
        this.draftCount = draftCount;
        this.secretCode = secretCode;
        this.previousTurns = previousTurns;
        this.gameMode = gameMode;
        this.finishedVictoryPlayerNum = finishedVictoryPlayerNum;
        this.localPlayerNumber = localPlayerNumber;
        this.currentTurnPlayerNumber = currentTurnPlayerNumber;
        this.currentTurnDraft = currentTurnDraft;
        this.colorPool = colorPool;
    }
}
