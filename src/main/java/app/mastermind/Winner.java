/*
 * Outcome of a match: local player, opponent, or a draw.
 */
package app.mastermind;

public enum Winner {
    LOCAL_PLAYER,
    OPPONENT,
    DRAW
}
