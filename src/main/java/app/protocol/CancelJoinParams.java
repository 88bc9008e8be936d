/*
 * Cancel-join request with nothing beyond ApiRequest's player id, platform and account token.
 */
package app.protocol;

import app.api.ApiRequest;

public class CancelJoinParams extends ApiRequest {

    public CancelJoinParams() {
    }

    public CancelJoinParams(String playerId, String platform, String accountToken) {
        super(playerId, platform, accountToken);
    }
}
