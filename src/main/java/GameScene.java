/*
 * Base type for every scene: holds the shared GameCanvas and a tick counter, and declares the
 * entry, draw, key, per-frame, resume and hide hooks that subclasses implement.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameScene
{
    public GameCanvas game = null;

    public int tick = 0;

    public GameScene(GameCanvas engine)
    {
        game = engine;
    }

    public abstract void enter();

    public abstract void render(Graphics g);

    public abstract void onKey(int k);

    public abstract void onKeyUp(int k);

    public abstract void onAction();

    public abstract void onResume();

    public abstract void onHide();
}
