/*
 * Abstract turn participant notified at turn start and end; isLocal defaults to false.
 */
package app.mastermind;

public abstract class Player {
    public abstract void onTurnStart();

    public abstract void onTurnEnd();

    public abstract boolean needsInput();

    public boolean isLocal() {
        return false;
    }
}
