/*
 * Exit-match request with nothing beyond ApiRequest's player id, platform and account token.
 */
package app.protocol;

import app.api.ApiRequest;

public class ExitMatchParams extends ApiRequest {

    public ExitMatchParams() {
    }

    public ExitMatchParams(String playerId, String platform, String accountToken) {
        super(playerId, platform, accountToken);
    }
}
