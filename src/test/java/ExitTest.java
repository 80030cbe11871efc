import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4: the title's exit button ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitButtonEndsTheGame() throws Exception {
        GameCanvas game = Game.start();
        Game.waitFor("the title menu", () -> game.currentScene == game.dialog && game.dialog != null);
        Game.key(-7); // no sound
        while (game.dialog.tick != 4) Game.key(-4);
        Game.key(-5);
        assertFalse(Midlet.is_gamerun);
        Game.waitFor("the game loop to end", () -> !Game.midlet.td.isAlive());
    }
}
