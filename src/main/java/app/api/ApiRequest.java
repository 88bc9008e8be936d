/*
 * Plain carrier of the player id, platform and account token that requests send; the empty
 * constructor leaves all three null.
 */
package app.api;

/**
 * Fields every multiplayer request carries.
 */
public class ApiRequest {
    public String playerId;
    public String platform;
    public String accountToken;

    public ApiRequest() {
    }

    public ApiRequest(String playerId, String platform, String accountToken) {
        this.playerId = playerId;
        this.platform = platform;
        this.accountToken = accountToken;
    }
}
