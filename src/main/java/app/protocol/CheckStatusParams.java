/*
 * Status-check request with nothing beyond ApiRequest's player id, platform and account token.
 */
package app.protocol;

import app.api.ApiRequest;

public class CheckStatusParams extends ApiRequest {

    public CheckStatusParams() {
    }

    public CheckStatusParams(String playerId, String platform, String accountToken) {
        super(playerId, platform, accountToken);
    }
}
