import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class BattleScene extends GameScene
{
    public MenuScene hud = null;

    public MapScene map = null;

    public Hero cursor = null;

    public DialogScene dialog = null;

    public boolean dialogOpen = false;

    public static boolean inBattle = false;

    public int stage = 0;

    public BattleScene(GameCanvas game)
    {
        super(game);
    }

    /**
     * Builds the hero, HUD, dialog and map, reporting progress through setFrame. A fresh hero and
     * opening dialog are set up only when game.dialog.exitRequested is false.
     */
    public final void enter()
    {
        if (GameCanvas.musicOn)
            game.stopMusic();
        game.menuScene.setFrame(10);
        cursor = new Hero(game);
        game.menuScene.setFrame(20);
        hud = new MenuScene(game);
        game.menuScene.setFrame(290);
        dialog = new DialogScene(game);
        map = new MapScene(game);
        game.menuScene.setFrame(300);
        if (!game.dialog.exitRequested)
        {
            initHero();
            game.menuScene.setFrame(340);
            dialog.prepare(stage);
            game.menuScene.setFrame(350);
            return;
        }
        return;
    }

    /**
     * Replaces the map built in enter with map 2 and puts the hero at the start point (292, 220).
     */
    private void initHero()
    {
        map = new MapScene(game);
        map.loadMap(2);
        cursor.moveTo(292 , 220 );
        return;
    }

    public final void render(Graphics g)
    {
        if (!SceneManager.isEnabled())
        {
            game.menuScene.drawTransition(g);
            return;
        }
        GraphicsUtil.clearScreen(g, 0);
        map.render(g);
        hud.paint(g);
        if (dialogOpen)
            dialog.render(g);
        return;
    }

    public final void onKey(int key)
    {
        // Keys go to exactly one place: movement while neither a battle nor a dialog is active,
        // otherwise to the HUD in battle, otherwise to the dialog.
        if (!inBattle && !dialogOpen)
        {
            switch (key)
            {
                // Number keys 2/8/4/6 (codes 50/56/52/54) match the negative codes. Directions are
                // 0 up, 1 right, 2 down, 3 left, as the probe offsets below show.
                case -1:
                case 50:
                    cursor.startMove(0);
                    break;

                case -2:
                case 56:
                    cursor.startMove(2);
                    break;

                case -3:
                case 52:
                    cursor.startMove(3);
                    break;

                case -4:
                case 54:
                    cursor.startMove(1);
                    break;

                case -6:
                    if (!inBattle)
                    {
                        inBattle = true;
                        hud.state = 0;
                        return;
                    }
                    break;

                case -5:
                case 53:
                    switch (cursor.direction)
                    {
                        case 0:
                            // The upward probe also reaches past a quarter of bodySize, so it
                            // starts above the hero's body.
                            map.isSolidAt(cursor.posX, (cursor.posY - 4) - (cursor.bodySize >> 2));
                            break;

                        case 1:
                            map.isSolidAt(cursor.posX + 4, cursor.posY);
                            break;

                        case 2:
                            map.isSolidAt(cursor.posX, cursor.posY + 4);
                            break;

                        case 3:
                            map.isSolidAt(cursor.posX - 4, cursor.posY);
                            break;
                    }
                    map.onTileTouched(cursor.posX, cursor.posY);
                    break;
            }
            return;
        }
        if (inBattle)
        {
            hud.onKey(key);
            return;
        }
        if (dialogOpen)
        {
            dialog.onKey(key);
            return;
        }
    }

    public final void onKeyUp(int key)
    {
        // Movement stops on any key release unless a dialog is open.
        if (!dialogOpen)
            cursor.stopMove();
        if (inBattle)
            hud.onKeyUp(key);
        return;
    }

    public final void onAction()
    {
        if (!SceneManager.isEnabled())
        {
            game.menuScene.slideOut();
            return;
        }
        // The hero keeps updating against the map outside battle, even while a dialog is open.
        if (!inBattle)
        {
            cursor.update(map);
            if (dialogOpen)
            {
                dialog.onAction();
                return;
            }
            game.refreshAndWait();
            return;
        }
        if (inBattle && !game.zoomDone)
            game.finishZoom();
        else
            game.refreshAndWaitMillis(50 );
        return;
    }

    /**
     * Centres a 176x220 view on the hero and clamps it to the map. Example: posX 380 on a
     * 400-pixel map gives 292, which is clamped to 224. The upper bound is applied last, so a map
     * smaller than the view gives a negative offset.
     */
    public final void clampCamera()
    {
        GameConfig.valueB = cursor.posY - 110 ;
        if (GameConfig.valueB < 0)
            GameConfig.valueB = 0;
        if (GameConfig.valueB > map.getPixelHeight() - 220 )
            GameConfig.valueB = map.getPixelHeight() - 220 ;
        GameConfig.valueA = cursor.posX - 88 ;
        if (GameConfig.valueA < 0)
            GameConfig.valueA = 0;
        if (GameConfig.valueA > map.getPixelWidth() - 176 )
            GameConfig.valueA = map.getPixelWidth() - 176 ;
        return;
    }

    public final void switchToBattle()
    {
        // Moves control to the menu scene in mode 2; the offset is reset before the scene is
        // switched.
        System.out.println((new StringBuffer()).append("\u6218\u6597\u573A\u666F\u5207\u6362~").toString());
        game.menuScene.reset();
        game.menuScene.resetOffset();
        game.currentScene = game.menuScene;
        game.menuScene.nextAction = 2;
        return;
    }

    public final void reset()
    {
        super.tick = 0;
        // The map is kept; only the hero, HUD and dialog are dropped before System.gc.
        cursor = null;
        hud = null;
        dialog = null;
        System.gc();
        return;
    }

    public final void pause()
    {
        if (GameCanvas.musicOn)
            map.playMusic(MapScene.mapId);
        return;
    }

    public final void update()
    {
        map.releaseMusic(MapScene.mapId);
        return;
    }

    /**
     * The field order must match saveGame exactly. eventFlags has no stored length, so its size
     * must be the same as when the save was written.
     */
    public final void loadGame()
    {
        try
        {
            // With create set to false, a missing store throws, so the first launch falls through
            // to a new game.
            RecordStore rs = RecordStore.openRecordStore("TheHero", false );
            game.menuScene.setFrame(10);
            byte[] data = rs.getRecord(1 );
            game.menuScene.setFrame(20);
            ByteArrayInputStream bais = new ByteArrayInputStream (data);
            game.menuScene.setFrame(30);
            DataInputStream dis = new DataInputStream (bais);
            game.menuScene.setFrame(40);
            for (int i = 0; i < map.eventFlags.length; i++)
                map.eventFlags[i] = dis.readBoolean();
            game.menuScene.setFrame(50);
            MapScene.mapId = dis.readInt();
            stage = dis.readInt();
            game.menuScene.setFrame(60);
            GameConfig.valueA = dis.readInt();
            GameConfig.valueB = dis.readInt();
            cursor.posX = dis.readInt();
            cursor.posY = dis.readInt();
            cursor.direction = dis.readInt();
            game.menuScene.setFrame(70);
            cursor.energy = dis.readInt();
            cursor.maxEnergy = dis.readInt();
            cursor.power = dis.readInt();
            game.menuScene.setFrame(80);
            cursor.maxPower = dis.readInt();
            cursor.gold = dis.readInt();
            game.menuScene.setFrame(90);
            cursor.skillCount = dis.readInt();
            cursor.attackRange = dis.readInt();
            int size = dis.readInt();
            game.menuScene.setFrame(100);
            cursor.skills.removeAllElements();
            for (int i = 0; i < size; i++)
            {
                int id = dis.readInt();
                Hero2 item = new Hero2(id);
                cursor.addItem(item);
                ((Hero2) cursor.skills.elementAt(i)).count = dis.readByte();
            }
            game.menuScene.setFrame(110);
            map.loadMap(MapScene.mapId);
            game.menuScene.setFrame(120);
            cursor.moveTo(cursor.posX, cursor.posY);
            game.menuScene.setFrame(130);
            dialog.prepare(stage);
            game.menuScene.setFrame(140);
            dis.close();
            bais.close();
            rs.closeRecordStore();
            game.menuScene.setFrame(150);
            // Only a complete load returns here; any exception falls through to the new-game setup
            // below.
            return;
        }
        catch (Exception e)
        {
            System.out.println("\u8BFB\u53D6\u51FA\u9519");
        }
        resetState();
        initHero();
        dialog.prepare(stage);
        dialog.enter2();
        return;
    }

    /**
     * Record layout: event flags, map id, stage, two camera ints, position, direction, five stats,
     * skillCount, attackRange, item count, then an int id and a byte quantity per item.
     */
    public final void saveGame()
    {
        game.menuScene.setFrame(10);
        try
        {
            RecordStore rs = RecordStore.openRecordStore("TheHero", true );
            game.menuScene.setFrame(20);
            ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            game.menuScene.setFrame(30);
            DataOutputStream dos = new DataOutputStream (baos);
            game.menuScene.setFrame(40);
            for (int i = 0; i < map.eventFlags.length; i++)
                dos.writeBoolean(map.eventFlags[i]);
            game.menuScene.setFrame(50);
            dos.writeInt(MapScene.mapId);
            dos.writeInt(stage);
            game.menuScene.setFrame(60);
            dos.writeInt(GameConfig.valueA);
            dos.writeInt(GameConfig.valueB);
            game.menuScene.setFrame(70);
            dos.writeInt(cursor.posX);
            dos.writeInt(cursor.posY);
            dos.writeInt(cursor.direction);
            game.menuScene.setFrame(80);
            dos.writeInt(cursor.energy);
            dos.writeInt(cursor.maxEnergy);
            dos.writeInt(cursor.power);
            game.menuScene.setFrame(90);
            dos.writeInt(cursor.maxPower);
            dos.writeInt(cursor.gold);
            game.menuScene.setFrame(100);
            dos.writeInt(cursor.skillCount);
            dos.writeInt(cursor.attackRange);
            game.menuScene.setFrame(110);
            dos.writeInt(cursor.skills.size());
            for (int i = 0; i < cursor.skills.size(); i++)
            {
                dos.writeInt(((Hero2) cursor.skills.elementAt(i)).id);
                dos.writeByte(((Hero2) cursor.skills.elementAt(i)).count);
            }
            game.menuScene.setFrame(120);
            byte[] data = baos.toByteArray();
            game.menuScene.setFrame(130);
            // The first record added to a new store gets id 1, which is the record loadGame reads.
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0 , data.length );
            else
                rs.setRecord(1 , data, 0 , data.length );
            game.menuScene.setFrame(140);
            dos.close();
            baos.close();
            rs.closeRecordStore();
            System.out.println("\u4FDD\u5B58\u6210\u529F");
            game.menuScene.setFrame(150);
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        System.out.println("save store error");
        return;
    }

    /**
     * Sets the starting stats only; gold, items and position are left as they are.
     */
    private void resetState()
    {
        inBattle = false;
        dialogOpen = false;
        stage = 0;
        cursor.energy = 50;
        cursor.maxEnergy = 50;
        cursor.power = 50;
        cursor.maxPower = 50;
        cursor.attackRange = 10;
        cursor.skillCount = 1;
    }
}
