/*
 * Join request adding a private room code and a rematch flag to ApiRequest's identity fields; the
 * no-argument constructor leaves them 0 and false.
 */
package app.protocol;

import app.api.ApiRequest;

/**
 * privateCode 0 means a public match.
 */
public class JoinMatchParams extends ApiRequest {
    public int privateCode;
    public boolean isRematch;

    public JoinMatchParams() {
    }

    public JoinMatchParams(String playerId, String platform, String accountToken, int privateCode, boolean isRematch) {
        super(playerId, platform, accountToken);
        this.privateCode = privateCode;
        this.isRematch = isRematch;
    }
}
