import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation loaded from a .sprite file and its image. The .sprite layout (big-endian, as
 * DataInputStream reads it): s8 action count; per action: s8 frame count, then per frame the
 * source rectangle in the image as s16 x, y, width, height. The position is the bottom centre of
 * the frame (the feet).
 */
public final class Sprite
{
    public Image image = null;

    /** frames[action][frame] = {x, y, w, h} in the image */
    public short[][][] frames = null;

    public int action = 0;

    public int currentFrame = 0;

    public int posX = 0;

    public int posY = 0;

    public boolean looping = false;

    public Sprite(String spritePath, String imagePath)
    {
        try
        {
            image = Image.createImage(imagePath);
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(spritePath));
            frames = new short[dis.readByte()][][];
            for (int a = 0; a < frames.length; a++)
            {
                frames[a] = new short[dis.readByte()][4];
                for (int f = 0; f < frames[a].length; f++)
                    for (int k = 0; k < 4; k++)
                        frames[a][f][k] = dis.readShort();
            }
            dis.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void setLooping(boolean looping)
    {
        this.looping = looping;
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    /**
     * Selects an animation and starts it at frame 0.
     */
    public final void setAction(int action)
    {
        this.action = action;
        currentFrame = 0;
    }

    public final void setFrame(int frame)
    {
        currentFrame = frame;
    }

    /**
     * One frame on; after the last frame the animation starts again at frame 0.
     */
    public final void nextFrame()
    {
        currentFrame = (currentFrame + 1) % frameCount();
    }

    public final int frameCount()
    {
        return frames[action].length;
    }

    public final void render(Graphics g)
    {
        short[] r = frames[action][currentFrame];
        int x = posX - (r[2] >> 1);
        int y = posY - r[3];
        g.setClip(x, y, r[2], r[3]);
        g.drawImage(image, x - r[0], y - r[1], Graphics.TOP | Graphics.LEFT);
        GraphicsUtil.resetClip(g);
    }
}
