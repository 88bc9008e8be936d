/*
 * Live multiplayer match status that MultiplayerManager creates on join and overwrites from server
 * replies; -1 player numbers mean not yet known.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class MatchState {
	
	public final List<String> previousTurns = new ArrayList<>();
	public int turnTimeLeft = 0;
	public int localPlayerNumber = -1;
	public int currentTurnPlayerNumber = -1;
	public boolean matchFinished = false;
	public int finishedVictoryPlayerNumber = -1;
	public int failedRequestCount = 0;
}
