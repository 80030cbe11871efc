import javax.microedition.lcdui.Graphics;

public final class ImageDrawer
{
    public MapLoader images = null;

    public ImageDrawer(MapLoader imgs)
    {
        images = imgs;
    }

    /**
     * The clip covers only this frame, from y minus its height down to y, to match the BOTTOM|LEFT
     * anchor. The clip is not restored afterwards.
     */
    public final void drawFrame(Graphics g, int frameIndex, int x , int y )
    {
        g.setClip(x , y  - images.npcImages[frameIndex].getHeight(), images.npcImages[frameIndex].getWidth(), images.npcImages[frameIndex].getHeight());
        g.drawImage(images.npcImages[frameIndex], x , y , Graphics.BOTTOM | Graphics.LEFT);
        return;
    }
}
