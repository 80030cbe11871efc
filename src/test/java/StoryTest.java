import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 14-16: the story, the pause screen, music; and which script the story picks where. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // one game session: each test starts where the last one left it
public class StoryTest {
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        game = Game.start();
        Game.key(-5); // sound on
    }

    @Test
    public void a_mapBattleWinAndFailPlayTheirTracksAndSoundOffStopsThem() throws Exception {
        newGame();
        assertEquals("/music/game_2.mid", mapTrack().songPath);
        assertEquals(Player.STARTED, mapTrack().player.getState());
        startBattle();
        assertNull(mapTrack());
        assertEquals(Player.STARTED, battleTrack(0));
        endBattle(true);
        assertEquals(Player.STARTED, battleTrack(1));
        Game.key(-5);
        Game.waitFor("the map", () -> game.currentScene == game.world);
        assertEquals(Player.STARTED, mapTrack().player.getState());
        startBattle();
        endBattle(false);
        assertEquals(Player.STARTED, battleTrack(2));
        Game.key(-5);
        Game.waitFor("the title", () -> game.currentScene == game.title);
        game.pauseMusic(); // closed, then loaded and played again
        game.resumeMusic();
        Player title = game.music.player;
        assertEquals(Player.STARTED, title.getState());
        while (game.title.tick != 3) Game.key(-4); // the sound button: off
        Game.key(-5);
        Game.key(-4);
        Game.key(-5);
        Game.key(-7);
        assertFalse(GameCanvas.musicOn);
        assertEquals(Player.CLOSED, title.getState());
    }

    @Test
    public void b_storyRunsFromTheOpeningToPlayAndFromThePalaceToTheEndingAndTitle() throws Exception {
        newGame(); // poem, place name, lines and goal, paged with fire
        assertEquals(2, MapScene.mapId);
        assertEquals(0, game.world.stage);
        walkLeft();
        game.world.stage = 8; // the palace, entered through the village's south exit
        go(2);
        drive("stage 12", () -> onMap() && game.world.stage == 9);
        touch(120, 248); // the king
        Game.waitFor("the curtain", () -> game.currentScene == game.world);
        game.paused = true; // touched again while his story runs: it goes on
        Thread.sleep(200);
        game.world.map.isSolidAt(120, 235);
        game.world.map.onTileTouched(120, 248);
        game.paused = false;
        assertSame(game.world, game.currentScene);
        fight(true);
        drive("the ending", () -> game.currentScene == game.title);
        assertEquals(10, game.world.stage);
        assertFalse(game.running);
    }

    @Test
    public void c_prepareChoosesTheScriptByMapAndProgress() throws Exception {
        DialogScene d = new DialogScene(game);
        Object[][] picks = { // map, progress, file, lines, stage
            {0, 0, "0.dat", 4, 14}, {1, 2, "3.dat", 7, 4}, {1, 5, "6.dat", 7, 7}, {1, 7, "10.dat", 5, 11},
            {2, 0, "0.dat", 4, 1}, {2, 1, "1.dat", 22, 2}, {3, 3, "4.dat", 4, 5}, {3, 4, "4.dat", 4, 6},
            {4, 6, "7.dat", 5, 8}, {5, 8, "11.dat", 9, 12}, {5, 9, "11.dat", 9, 13}};
        int[][] misses = {{0, 1}, {1, 3}, {2, 2}, {3, 5}, {4, 7}, {5, 10}};
        int map = MapScene.mapId;
        try {
            for (Object[] p : picks) {
                MapScene.mapId = (Integer) p[0];
                d.prepare((Integer) p[1]);
                assertTrue(d.hasScript);
                assertEquals(p[4], field(d, "scriptId"));
                assertArrayEquals(game.textLoader.load((String) p[2], (Integer) p[3]), d.scriptLines);
            }
            String[] last = d.scriptLines; // a miss keeps the script loaded before
            for (int[] m : misses) {
                MapScene.mapId = m[0];
                d.prepare(m[1]);
                assertFalse(d.hasScript);
                assertSame(last, d.scriptLines);
            }
        } finally {
            MapScene.mapId = map;
        }
    }

    @Test
    public void d_pauseScreenResumesShowsHelpGoesToTheTitleAndExits() throws Exception {
        pause(); // on the title: "press any key"
        assertFalse(game.running);
        Game.key(-1);
        assertFalse(game.paused);
        newGame();
        Game.key(-6); // the in-game menu is open when the window is minimised
        pause();
        assertTrue(game.running);
        Game.key(-2);
        Game.key(-5);
        assertTrue(game.dialogOpen); // help
        Game.key(-7);
        Game.key(-5); // resume
        assertFalse(game.paused);
        assertTrue(BattleScene.menuOpen); // the menu is still open
        pause();
        Game.key(-2);
        Game.key(-2);
        Game.key(-5); // main menu
        Game.waitFor("the title", () -> game.currentScene == game.title);
        newGame();
        walkLeft(); // the menu left open before does not hold the keys
        startBattle();
        pause();
        Game.key(-5);
        assertFalse(game.paused);
        assertSame(game.battle, game.currentScene);
        pause();
        Game.key(-1); // exit, the last entry
        Game.key(-5);
        Game.waitFor("the game loop to end", () -> !Game.midlet.thread.isAlive());
    }

    static boolean onMap() {
        return game.currentScene == game.world && !game.world.dialogOpen;
    }

    /** Pages with fire until done; a press every tick would keep cutting the typed line short. */
    static void drive(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.call(); ) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            game.keyPressed(-5);
            Thread.sleep(40);
            game.keyReleased(-5);
            Thread.sleep(60);
        }
    }

    static void newGame() throws Exception {
        while (game.title.tick != 0) Game.key(-4);
        Game.key(-5);
        Game.waitFor("the game", () -> game.currentScene == game.world);
        drive("the opening", StoryTest::onMap);
    }

    static void walkLeft() throws Exception {
        int x = game.world.hero.posX;
        game.keyPressed(-3);
        Game.waitFor("the hero to walk", () -> game.world.hero.posX < x);
        game.keyReleased(-3);
    }

    /** Switches map as the exits do; entry is a MapScene.setupStage case. */
    static void go(int entry) throws Exception {
        game.sceneManager.reset();
        game.sceneManager.resetOffset();
        game.currentScene = game.sceneManager;
        game.sceneManager.nextAction = 3;
        MapScene.pendingEntry = entry;
        Game.waitFor("the map", () -> game.currentScene == game.world);
    }

    /** Walks up into the figure standing just above (x, y). */
    static void touch(int x, int y) throws Exception {
        game.world.hero.moveTo(x, y);
        game.keyPressed(-1);
        Game.waitFor("the figure to speak", () -> game.world.dialogOpen);
        game.keyReleased(-1);
    }

    static void startBattle() throws Exception {
        game.world.switchToBattle(); // as enough steps do
        Game.waitFor("a battle", () -> game.currentScene == game.battle);
    }

    static void endBattle(boolean won) throws Exception {
        Method finish = BattleScene2.class.getDeclaredMethod("finishBattle", boolean.class);
        finish.setAccessible(true);
        finish.invoke(game.battle, won);
        Game.waitFor("the result screen", () -> game.zoomDone);
    }

    /** Pages on to the story's next battle, checks its boss flag, wins it. */
    static void fight(boolean boss) throws Exception {
        drive("a battle", () -> game.currentScene == game.battle);
        assertEquals(boss, game.world.dialog.bossMode);
        assertEquals(boss, field(game.battle, "bossMode"));
        endBattle(true);
        Game.key(-5);
        Game.waitFor("the map", () -> game.currentScene == game.world);
    }

    /** Minimises and restores the window: MicroEmulator calls pauseApp, then startApp. */
    static void pause() throws Exception {
        MIDletBridge.getMIDletAccess(Game.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(Game.midlet).startApp();
        // startApp shows the canvas and queues a hideNotify behind it: wait until that has run
        boolean[] done = {false};
        Game.midlet.display.callSerially(() -> Game.midlet.display.callSerially(() -> done[0] = true));
        Game.waitFor("the restore", () -> done[0]);
        assertTrue(game.paused);
    }

    static MidiPlayer mapTrack() throws Exception {
        return ((MidiPlayer[]) field(game.world.map, "musicTracks"))[MapScene.mapId];
    }

    static int battleTrack(int i) throws Exception {
        return ((MidiPlayer[]) field(game.battle, "music"))[i].player.getState();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
