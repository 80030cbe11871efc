import javax.microedition.lcdui.Graphics;

public final class ImageDrawer
{
    public MapLoader tileMap = null;

    public ImageDrawer(MapLoader tileMap)
    {
        this.tileMap = tileMap;
    }

    /**
     * The clip covers only this image, from y minus its height down to y, to match the BOTTOM|LEFT
     * anchor. The clip is not restored afterwards.
     */
    public final void drawNpc(Graphics g, int kind, int x , int y )
    {
        g.setClip(x , y  - tileMap.npcImages[kind].getHeight(), tileMap.npcImages[kind].getWidth(), tileMap.npcImages[kind].getHeight());
        g.drawImage(tileMap.npcImages[kind], x , y , Graphics.BOTTOM | Graphics.LEFT);
        return;
    }
}
