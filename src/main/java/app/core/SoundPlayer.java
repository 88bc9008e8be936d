package app.core;

import app.main.AppContext;

public class SoundPlayer {

    private final AppContext context;

    private u0.b_2 setPinSound;
    private u0.b_2 pickPinSound;
    private u0.b_2 pickPinAltSound;
    private u0.b_2 buttonPressSound;
    private u0.b_2 winGameSound;
    public final r0.e_2 assetManager;

    public SoundPlayer(AppContext context) {
        this.context = context;
        this.assetManager = new r0.e_2();
    }

    private static void setVolume(u0.b_2 sound, float volume) {
        sound.m(volume);
    }

    public void loadSounds() {
        // Each field holds what assetManager.H returns for its path. pickPinAltSound uses the same
        // file as pickPinSound.
        this.buttonPressSound = assetManager.H("sfx/button_press.mp3", u0.b_2.class);
        this.setPinSound = assetManager.H("sfx/set_pin.mp3", u0.b_2.class);
        this.pickPinSound = assetManager.H("sfx/pick_pin.mp3", u0.b_2.class);
        this.winGameSound = assetManager.H("sfx/win_game.mp3", u0.b_2.class);
        this.pickPinAltSound = assetManager.H("sfx/pick_pin.mp3", u0.b_2.class);
    }

    public void unloadSounds() {
        // Each path is released once, including the pick-pin file shared by two fields.
        assetManager.V("sfx/button_press.mp3", u0.b_2.class);
        assetManager.V("sfx/set_pin.mp3", u0.b_2.class);
        assetManager.V("sfx/pick_pin.mp3", u0.b_2.class);
        assetManager.V("sfx/win_game.mp3", u0.b_2.class);
    }

    public void playButtonPress() {
        playSound(this.buttonPressSound);
    }

    public void playPickPinAlt() {
        playSound(this.pickPinAltSound);
    }

    public void playPickPin() {
        playSound(this.pickPinSound);
    }

    public void playSetPin() {
        playSound(this.setPinSound);
    }

    public void playSound(u0.b_2 sound) {
        playSoundWithVolume(sound, 1.0f);
    }

    /**
     * A null sound is logged and skipped. With sound disabled nothing happens. Otherwise setVolume
     * runs later through q0.i_2.a.h.
     */
    public void playSoundWithVolume(final u0.b_2 sound, final float volume) {
        if (sound == null) {
            q0.i_2.a.b(getClass().getName(), "playSoundWithVolume: Sound null??");
        } else if (!this.context.settings.isSoundEnabled()) {
        } else {
            q0.i_2.a.h(new Runnable() {
                public void run() {
                    SoundPlayer.setVolume(sound, volume);
                }
            });
        }
    }

    public void playWinGame() {
        playSound(this.winGameSound);
    }

    public void disposeAssets() {
        assetManager.e0();
    }
}
