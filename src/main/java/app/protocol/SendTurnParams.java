/*
 * Turn submission adding the current draft and a finished-turn flag to ApiRequest's identity
 * fields; the no-argument constructor leaves them null and false.
 */
package app.protocol;

import app.api.ApiRequest;

public class SendTurnParams extends ApiRequest {
    public String currentDraft;
    public boolean hasFinishedTurn;

    public SendTurnParams() {
    }

    public SendTurnParams(String playerId, String platform, String accountToken, String currentDraft, boolean hasFinishedTurn) {
        super(playerId, platform, accountToken);
        this.currentDraft = currentDraft;
        this.hasFinishedTurn = hasFinishedTurn;
    }
}
