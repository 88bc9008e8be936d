/*
 * Desktop entry point: starts the LWJGL3 backend running AppContext in a 480 by 800 window titled
 * Codebreaker.
 */
package app.main;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Codebreaker");
        config.setWindowedMode(480, 800);
        new Lwjgl3Application(new AppContext(), config);
    }
}
