/* Stand-in for the app store: opens nothing; the game is not bought here. */
package app.host;

import com.badlogic.gdx.Gdx;

import app.logging.Log;

public class Store {

    public void openStorePage() {
        Log.sink.write("Store", "store page");
    }

    public void runOnMainThread(Runnable work) {
        Gdx.app.postRunnable(work);
    }
}
