import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real Midlet in MicroEmulator's headless runner, as the phone does, up to
 * its title menu, and drives its GameCanvas with key codes.
 */
final class Game {
    static Midlet midlet;
    static GameCanvas canvas;
    /** The scene the canvas showed first. */
    static GameScene firstScene;

    static GameCanvas start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
        midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        firstScene = canvas.currentScene;
        waitFor("the title menu", () -> canvas.currentScene == canvas.title && canvas.title != null);
        return canvas;
    }

    static void key(int code) throws Exception {
        canvas.keyPressed(code);
        Thread.sleep(80);
        canvas.keyReleased(code);
        Thread.sleep(80);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
