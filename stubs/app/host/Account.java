/* Stand-in for the sign-in service: a player id for this run of a locally installed desktop game. */
package app.host;

import java.util.UUID;

import app.game.Platform;

public class Account {
    private final String playerId = UUID.randomUUID().toString();

    public String getPlayerId() {
        return playerId;
    }

    public Platform getPlatform() {
        return Platform.DESKTOP_LOCALLY_INSTALLED;
    }
}
