/*
 * Pairs each multiplayer command with its wire string; fromWireName reverses the mapping by
 * scanning the constants.
 */
package app.game;

/**
 * Commands identifying the various multiplayer calls, each with its wire name.
 */
public enum MultiplayerCommand {
    MULTI_CHECK_ONGOING_MATCH_STATUS("CmdMastermindCheckOngoingMatchStatus"),
    MULTI_SEND_TURN("CmdMastermindSendTurnDraft"),
    MULTI_JOIN_MATCH("CmdMastermindJoinMatch"),
    MULTI_CANCEL_JOIN("CmdMastermindCancelJoin"),
    MULTI_EXIT_LIVE_MATCH("CmdMastermindExitLiveMatch");

    public final String wireName;
    MultiplayerCommand(String wireName) {
        this.wireName = wireName;
    }


    /**
     * Returns null when nothing matches; a null argument also yields null, as equals is called on
     * each stored name.
     */
    public static MultiplayerCommand fromWireName(String wireName) {
        for(MultiplayerCommand command : values()) {
            if (command.wireName.equals(wireName)) return command;
        }
        return null;
    }
}
