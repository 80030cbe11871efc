import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4: the title's exit button ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitButtonEndsTheGame() throws Exception {
        GameCanvas game = Game.start();
        Game.key(-4); // the first-run prompt: no sound
        Game.key(-5);
        for (int i = 0; i < 6 && game.title.tick != 4; i++) Game.key(-4);
        Game.key(-5);
        assertFalse(Midlet.is_gamerun);
        Game.waitFor("the game loop to end", () -> !Game.midlet.thread.isAlive());
    }
}
