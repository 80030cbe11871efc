/*
 * Runs the exploration scene. enter builds the hero, menu, dialog and map. After that, onAction
 * drives each frame and render draws the map, the menu and any open dialog. Key input goes to hero
 * movement, the menu or the dialog, depending on the menuOpen and dialogOpen flags. menuOpen is
 * static, so every instance shares it. clampCamera writes the camera position into GameConfig from
 * the hero's position. saveGame and loadGame write and read one record in the "TheHero" record
 * store in a fixed field order, and loadGame needs enter to have built the hero, map and dialog
 * first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class BattleScene extends GameScene
{
    public MenuScene menu = null;

    public MapScene map = null;

    public Hero hero = null;

    public DialogScene dialog = null;

    public boolean dialogOpen = false;

    /**
     * Static, so it is one flag for every instance of the scene; resetState clears it.
     */
    public static boolean menuOpen = false;

    /**
     * Passed to dialog.prepare and stored in the save record between the map id and the camera.
     */
    public int stage = 0;

    public BattleScene(GameCanvas game)
    {
        super(game);
    }

    /**
     * Builds the hero, menu, dialog and map, reporting progress through setProgress. A fresh hero and
     * opening dialog are set up only when game.title.continueGame is false.
     */
    public final void enter()
    {
        if (GameCanvas.musicOn)
            game.stopMusic();
        game.sceneManager.setProgress(10);
        hero = new Hero(game);
        game.sceneManager.setProgress(20);
        menu = new MenuScene(game);
        game.sceneManager.setProgress(290);
        dialog = new DialogScene(game);
        map = new MapScene(game);
        game.sceneManager.setProgress(300);
        // When continuing, the hero keeps its constructed state and no map is loaded here. Only a
        // new game places the hero and prepares the dialog for the current stage.
        if (!game.title.continueGame)
        {
            initHero();
            game.sceneManager.setProgress(340);
            dialog.prepare(stage);
            game.sceneManager.setProgress(350);
            return;
        }
        return;
    }

    private void initHero()
    {
        // Used both for a new game and as the fallback after a failed load, so it always builds a
        // fresh map instead of reusing the one from enter.
        map = new MapScene(game);
        map.loadMap(2);
        hero.moveTo(292 , 220 );
        return;
    }

    public final void render(Graphics g)
    {
        // While a transition runs, only the transition is drawn, and onAction slides it out
        // instead of updating the hero.
        if (!SceneManager.isEnabled())
        {
            game.sceneManager.drawTransition(g);
            return;
        }
        // Later draws land on top: first the map, then the menu, then the dialog when it is open.
        GraphicsUtil.clearScreen(g, 0);
        map.render(g);
        menu.paint(g);
        if (dialogOpen)
            dialog.render(g);
        return;
    }

    public final void onKey(int key)
    {
        // Keys go to exactly one place: movement while neither the menu nor a dialog is open,
        // otherwise to the open menu, otherwise to the dialog.
        if (!menuOpen && !dialogOpen)
        {
            switch (key)
            {
                // Each direction has two key codes. 50, 56, 52 and 54 are the character codes of
                // the keypad digits 2, 8, 4 and 6.
                case -1:
                case 50:
                    hero.startMove(0);
                    break;

                case -2:
                case 56:
                    hero.startMove(2);
                    break;

                case -3:
                case 52:
                    hero.startMove(3);
                    break;

                case -4:
                case 54:
                    hero.startMove(1);
                    break;

                // Opens the menu at state 0. From then on, keys go to menu.onKey until menuOpen is
                // cleared.
                case -6:
                    if (!menuOpen)
                    {
                        menuOpen = true;
                        menu.state = 0;
                        return;
                    }
                    break;

                // The action key (53 is the digit 5) probes 4 pixels ahead in the facing
                // direction, then reports the hero's own position to the map.
                case -5:
                case 53:
                    // The direction codes match the probe offsets: 0 checks above, 1 right, 2
                    // below and 3 left. Upward also subtracts a quarter of bodySize, so a bodySize
                    // of 16 probes 8 pixels above.
                    switch (hero.direction)
                    {
                        case 0:
                            map.isSolidAt(hero.posX, (hero.posY - 4) - (hero.bodySize >> 2));
                            break;

                        case 1:
                            map.isSolidAt(hero.posX + 4, hero.posY);
                            break;

                        case 2:
                            map.isSolidAt(hero.posX, hero.posY + 4);
                            break;

                        case 3:
                            map.isSolidAt(hero.posX - 4, hero.posY);
                            break;
                    }
                    map.onTileTouched(hero.posX, hero.posY);
                    break;
            }
            return;
        }
        if (menuOpen)
        {
            menu.onKey(key);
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
        // A key release stops movement whenever no dialog is open, including while the menu is
        // open. The menu also receives the release.
        if (!dialogOpen)
            hero.stopMove();
        if (menuOpen)
            menu.onKeyUp(key);
        return;
    }

    public final void onAction()
    {
        if (!SceneManager.isEnabled())
        {
            game.sceneManager.slideOut();
            return;
        }
        // The hero keeps updating against the map while the menu is closed, dialog or not.
        if (!menuOpen)
        {
            hero.update(map);
            if (dialogOpen)
            {
                dialog.onAction();
                return;
            }
            game.refreshAndWait();
            return;
        }
        // While the menu is open, finishZoom is called until the game reports the zoom done. After
        // that, refreshAndWaitMillis is called with 50 each frame.
        if (menuOpen && !game.zoomDone)
            game.finishZoom();
        else
            game.refreshAndWaitMillis(50 );
        return;
    }

    public final void clampCamera()
    {
        // Centers the hero in a 176-by-220 window (110 and 88 are half of each span) and clamps it
        // inside the map. For a 400-pixel-wide map and posX 380, cameraX starts at 292 and is
        // clamped to 224. If the map is smaller than the window, the last clamp wins and the
        // camera goes negative.
        GameConfig.cameraY = hero.posY - 110 ;
        if (GameConfig.cameraY < 0)
            GameConfig.cameraY = 0;
        if (GameConfig.cameraY > map.getPixelHeight() - 220 )
            GameConfig.cameraY = map.getPixelHeight() - 220 ;
        GameConfig.cameraX = hero.posX - 88 ;
        if (GameConfig.cameraX < 0)
            GameConfig.cameraX = 0;
        if (GameConfig.cameraX > map.getPixelWidth() - 176 )
            GameConfig.cameraX = map.getPixelWidth() - 176 ;
        return;
    }

    public final void switchToBattle()
    {
        System.out.println("\u6218\u6597\u573A\u666F\u5207\u6362~");
        game.sceneManager.reset();
        game.sceneManager.resetOffset();
        game.currentScene = game.sceneManager;
        game.sceneManager.nextAction = 2;
        return;
    }

    public final void reset()
    {
        super.tick = 0;
        // The map is kept; only the hero, menu and dialog are dropped before System.gc.
        hero = null;
        menu = null;
        dialog = null;
        // Until enter runs again, any method here that touches the hero, menu or dialog would hit
        // null.
        System.gc();
        return;
    }

    public final void onResume()
    {
        // Both hooks use the static MapScene.mapId, which loadGame sets from the save record.
        if (GameCanvas.musicOn)
            map.playMusic(MapScene.mapId);
        return;
    }

    public final void onHide()
    {
        map.releaseMusic(MapScene.mapId);
        return;
    }

    public final void loadGame()
    {
        try
        {
            // Passing false means the store is not created, so a missing save throws and ends in
            // the new-game path below.
            RecordStore rs = RecordStore.openRecordStore("TheHero", false );
            game.sceneManager.setProgress(10);
            byte[] data = rs.getRecord(1 );
            game.sceneManager.setProgress(20);
            ByteArrayInputStream bais = new ByteArrayInputStream (data);
            game.sceneManager.setProgress(30);
            DataInputStream dis = new DataInputStream (bais);
            game.sceneManager.setProgress(40);
            // Fields are read in exactly the order saveGame writes them. The flag count comes from
            // map.eventFlags.length, so it must equal the count when the save was made.
            for (int i = 0; i < map.eventFlags.length; i++)
                map.eventFlags[i] = dis.readBoolean();
            game.sceneManager.setProgress(50);
            MapScene.mapId = dis.readInt();
            stage = dis.readInt();
            game.sceneManager.setProgress(60);
            GameConfig.cameraX = dis.readInt();
            GameConfig.cameraY = dis.readInt();
            hero.posX = dis.readInt();
            hero.posY = dis.readInt();
            hero.direction = dis.readInt();
            game.sceneManager.setProgress(70);
            hero.energy = dis.readInt();
            hero.maxEnergy = dis.readInt();
            hero.power = dis.readInt();
            game.sceneManager.setProgress(80);
            hero.maxPower = dis.readInt();
            hero.gold = dis.readInt();
            game.sceneManager.setProgress(90);
            hero.skillCount = dis.readInt();
            hero.damage = dis.readInt();
            int size = dis.readInt();
            game.sceneManager.setProgress(100);
            // Clearing first makes the loaded items replace the current list rather than add to
            // it.
            hero.items.removeAllElements();
            for (int i = 0; i < size; i++)
            {
                int id = dis.readInt();
                Hero2 item = new Hero2(id);
                // The quantity is set on the element at index i, so this relies on addItem having
                // just appended the new item at that index.
                hero.addItem(item);
                ((Hero2) hero.items.elementAt(i)).count = dis.readByte();
            }
            game.sceneManager.setProgress(110);
            // As in a new game, the map is loaded before the hero is placed and the dialog is
            // prepared for the stage.
            map.loadMap(MapScene.mapId);
            game.sceneManager.setProgress(120);
            hero.moveTo(hero.posX, hero.posY);
            game.sceneManager.setProgress(130);
            dialog.prepare(stage);
            game.sceneManager.setProgress(140);
            dis.close();
            bais.close();
            rs.closeRecordStore();
            game.sceneManager.setProgress(150);
            return;
        }
        catch (Exception e)
        {
            System.out.println("\u8BFB\u53D6\u51FA\u9519");
        }
        // Any failure above ends here, including a missing store or a short record. The stats and
        // stage are reset, the new-game map and position are set up, and the opening script
        // starts.
        resetState();
        initHero();
        dialog.prepare(stage);
        dialog.startScript();
        return;
    }

    /**
     * Record layout: event flags, map id, stage, two camera ints, position, direction, five stats,
     * skillCount, damage, item count, then an int id and a byte quantity per item.
     */
    public final void saveGame()
    {
        game.sceneManager.setProgress(10);
        try
        {
            // Passing true creates the store on the first save.
            RecordStore rs = RecordStore.openRecordStore("TheHero", true );
            game.sceneManager.setProgress(20);
            ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            game.sceneManager.setProgress(30);
            DataOutputStream dos = new DataOutputStream (baos);
            game.sceneManager.setProgress(40);
            for (int i = 0; i < map.eventFlags.length; i++)
                dos.writeBoolean(map.eventFlags[i]);
            game.sceneManager.setProgress(50);
            dos.writeInt(MapScene.mapId);
            dos.writeInt(stage);
            game.sceneManager.setProgress(60);
            dos.writeInt(GameConfig.cameraX);
            dos.writeInt(GameConfig.cameraY);
            game.sceneManager.setProgress(70);
            dos.writeInt(hero.posX);
            dos.writeInt(hero.posY);
            dos.writeInt(hero.direction);
            game.sceneManager.setProgress(80);
            dos.writeInt(hero.energy);
            dos.writeInt(hero.maxEnergy);
            dos.writeInt(hero.power);
            game.sceneManager.setProgress(90);
            dos.writeInt(hero.maxPower);
            dos.writeInt(hero.gold);
            game.sceneManager.setProgress(100);
            dos.writeInt(hero.skillCount);
            dos.writeInt(hero.damage);
            game.sceneManager.setProgress(110);
            // The count goes before the items so loadGame knows how many id-and-quantity pairs
            // follow.
            dos.writeInt(hero.items.size());
            for (int i = 0; i < hero.items.size(); i++)
            {
                // The quantity is one byte. writeByte keeps the low 8 bits and readByte
                // sign-extends, so a count round-trips unchanged only within -128 to 127; 200
                // reads back as -56.
                dos.writeInt(((Hero2) hero.items.elementAt(i)).id);
                dos.writeByte(((Hero2) hero.items.elementAt(i)).count);
            }
            game.sceneManager.setProgress(120);
            byte[] data = baos.toByteArray();
            game.sceneManager.setProgress(130);
            // The first record added to a fresh store gets id 1. That is the id loadGame reads and
            // later saves overwrite.
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0 , data.length );
            else
                rs.setRecord(1 , data, 0 , data.length );
            game.sceneManager.setProgress(140);
            dos.close();
            baos.close();
            rs.closeRecordStore();
            System.out.println("\u4FDD\u5B58\u6210\u529F");
            game.sceneManager.setProgress(150);
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        System.out.println("save store error");
        return;
    }

    private void resetState()
    {
        // These are the starting values for a new game or a failed load. Gold, items and position
        // are not touched here.
        menuOpen = false;
        dialogOpen = false;
        stage = 0;
        hero.energy = 50;
        hero.maxEnergy = 50;
        hero.power = 50;
        hero.maxPower = 50;
        hero.damage = 10;
        hero.skillCount = 1;
    }
}
