import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5-8: new game, walking the six maps, talking, chests; and the map rules under them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // job5 first, on the fresh game
public class WorldTest {
    static GameCanvas game;
    static BattleScene w;

    @BeforeClass
    public static void newGame() throws Exception {
        game = Game.start();
        Game.key(-4); // sound prompt: no sound
        Game.key(-5);
        Game.key(-5); // New game
        Game.waitFor("the world", () -> game.currentScene == game.world && game.world != null);
        w = game.world;
    }

    static void hold(int key, Callable<Boolean> until) throws Exception {
        game.keyPressed(key);
        try {
            Game.waitFor("a walk with key " + key, until);
        } finally {
            game.keyReleased(key);
            Thread.sleep(80);
        }
    }

    static Callable<Boolean> onMap(int id) {
        return () -> game.currentScene == w && MapScene.mapId == id;
    }

    static void closeDialog() throws Exception {
        for (int i = 0; i < 80 && w.dialogOpen; i++) {
            Game.key(-5);
            Thread.sleep(150);
        }
        assertFalse(w.dialogOpen);
    }

    /** Hands over to setupStage(entry) the way an exit does. */
    static void enterMap(int entry, int map) throws Exception {
        closeDialog();
        w.hero.stepCount = 0; // no random battle in the walk
        game.sceneManager.reset();
        game.sceneManager.resetOffset();
        MapScene.pendingEntry = entry;
        game.sceneManager.nextAction = 3;
        game.currentScene = game.sceneManager;
        Game.waitFor("map " + map, onMap(map));
    }

    static void assertAt(int x, int y) {
        assertEquals(x + "," + y, w.hero.posX + "," + w.hero.posY);
    }

    static void assertSays(int npcDat) {
        assertTrue(w.dialogOpen);
        assertEquals(w.dialog.dialogTexts[npcDat], w.dialog.currentLines[0]);
    }

    @Test
    public void job5_newGameOpensOnTheMountainThenPlayGoesOn() throws Exception {
        assertEquals(2, MapScene.mapId);
        assertEquals(0, w.stage);
        assertTrue(w.dialogOpen); // the opening story
        assertAt(288, 112);
        closeDialog();
        hold(-2, () -> w.hero.posY / 16 == 13);
        hold(-4, onMap(0)); // the east road down to the village
        assertAt(20, 184);
        assertTrue(w.dialogOpen); // the first goal
        closeDialog();
    }

    @Test
    public void job6_wallsStopTheHeroAndExitsLeadBetweenTheMaps() throws Exception {
        w.stage = 0;
        enterMap(5, 0); // village (16,2)
        hold(-1, onMap(1)); // the hill road is always open
        assertAt(52, 300);
        hold(-3, () -> !w.hero.moving); // the hill's west wall
        assertAt(16, 300);
        hold(-2, onMap(0));
        assertAt(260, 32);
        hold(-3, () -> !w.hero.moving); // the sign at (5,2)
        assertAt(96, 32);
        closeDialog();
        hold(-1, () -> w.dialog.textShowing); // the cave road is shut at stage 0
        assertTrue(w.hero.posY > 48);
        assertSays(30);
        closeDialog();
        w.stage = 9; // every road open, no arrival story
        hold(-1, onMap(3));
        assertAt(92, 292);
        hold(-2, onMap(0));
        assertAt(112, 28);
        enterMap(3, 4); // the palace's door is walked in job 8
        hold(-3, onMap(0));
        assertAt(292, 120);
    }

    @Test
    public void job7_npcsAndSignsShowTheirTextsWithEnter() throws Exception {
        w.stage = 1;
        enterMap(6, 0); // village (1,11)
        hold(-1, () -> w.dialogOpen); // up against the sign at (1,9)
        closeDialog();
        Game.key(-5); // Enter, facing the sign
        assertSays(20);
        closeDialog();
        hold(-4, () -> w.hero.posX / 16 == 2);
        hold(-1, () -> w.dialogOpen); // up against the old man at (1..2,3)
        int line = 6 + w.dialog.talkVariant;
        assertSays(line);
        closeDialog();
        Game.key(-5); // Enter, facing him: his next line
        assertSays(line == 8 ? 6 : line + 1);
        closeDialog();
    }

    @Test
    public void job8_aChestOpensOnceGivesAnItemAndStaysOpen() throws Exception {
        w.stage = 9;
        enterMap(2, 5); // palace (9,1)
        hold(-3, () -> w.dialogOpen); // the chest at (4,1)
        assertEquals(21, DialogScene.mode);
        assertTrue(w.map.eventFlags[6]);
        assertEquals(5, w.map.tileMap.buildingData[8][0]); // shown open
        closeDialog();
        assertEquals(1, w.hero.items.size()); // into the new game's empty bag
        Game.key(-5); // Enter at the open chest
        assertFalse(w.dialogOpen);
        hold(-4, () -> w.hero.posX >= 128);
        hold(-1, onMap(0)); // out, and back in
        hold(-2, onMap(5));
        assertEquals(5, w.map.tileMap.buildingData[8][0]);
        hold(-3, () -> !w.hero.moving);
        assertFalse(w.dialogOpen);
        assertEquals(1, ((Hero2) w.hero.items.elementAt(0)).count);
    }

    /** Runs checks with the game loop held; the map id is put back after. */
    static void paused(Callable<Void> checks) throws Exception {
        closeDialog();
        int map = MapScene.mapId;
        game.paused = true;
        Thread.sleep(200);
        try {
            checks.call();
        } finally {
            MapScene.mapId = map;
            game.paused = false;
        }
    }

    static MapScene load(int id, boolean[] flags) {
        MapScene m = new MapScene(game);
        m.eventFlags = flags;
        m.loadMap(id);
        return m;
    }

    static void walk(Hero h, MapScene m, int dir) {
        h.startMove(dir);
        for (int i = 0; i < 200 && h.moving; i++) h.update(m);
    }

    @Test
    public void rules_solidTilesAndMapEdgesStopTheHero() throws Exception {
        paused(() -> {
            MapScene m = load(0, new boolean[8]); // village
            assertTrue(m.isSolidAt(8, 8)); // wall
            assertFalse(m.isSolidAt(24, 24));
            assertTrue(m.isSolidAt(3 * 16 + 8, 7 * 16 + 8)); // the child
            Hero h = new Hero(game);
            h.moveTo(100, 196); // (6,12)
            walk(h, m, 0);
            assertEquals(172, h.posY); // probed 13 px up: wall in row 9
            walk(h, m, 2);
            assertEquals(204, h.posY); // wall in row 13
            h.moveTo(132, 68); // (8,4), open west border
            walk(h, m, 3);
            assertEquals(4, h.posX);
            return null;
        });
    }

    @Test
    public void rules_villageRoadsOpenWithStoryProgress() throws Exception {
        w.stage = 0;
        enterMap(5, 0);
        // exit tile; a stage it is shut at, push-back mode and direction; first open stage, entry
        int[][] roads = {{0, 11, 0, 17, 1, 1, 1}, {6, 0, 1, 18, 2, 3, 0}, {19, 7, 4, 19, 3, 6, 3},
            {12, 19, 6, 20, 0, 8, 2}};
        paused(() -> {
            for (int[] r : roads) {
                int x = r[0] * 16 + 8, y = r[1] * 16 + 8;
                w.stage = r[2];
                w.map.isSolidAt(x, y);
                w.map.onTileTouched(x, y);
                assertSame(w, game.currentScene);
                assertEquals(r[3], DialogScene.mode);
                assertTrue(w.dialogOpen && w.hero.moving);
                assertEquals(r[4], w.hero.direction);
                w.hero.stopMove();
                w.dialog.active = w.dialogOpen = false;
                w.stage = r[5];
                w.map.isSolidAt(x, y);
                w.map.onTileTouched(x, y);
                assertSame(game.sceneManager, game.currentScene);
                assertEquals(3, game.sceneManager.nextAction);
                assertEquals(r[6], MapScene.pendingEntry);
                game.currentScene = w;
            }
            w.stage = 2; // between the stages the east road names, it gives the line of stages 3-4
            w.map.isSolidAt(19 * 16 + 8, 7 * 16 + 8);
            w.map.onTileTouched(19 * 16 + 8, 7 * 16 + 8);
            assertEquals(w.dialog.dialogTexts[32], w.dialog.currentLines[0]);
            w.hero.stopMove();
            w.dialog.active = w.dialogOpen = false;
            return null;
        });
    }

    @Test
    public void rules_chestsOpenOnceSetTheirOwnFlagAndStayOpenOnReload() throws Exception {
        // map, chest tile, the tile it is touched from, flag, building, closed and open image
        int[][] chests = {{2, 3, 17, 3, 16, 1, 37, 8, 9}, {2, 10, 3, 10, 2, 0, 12, 8, 9},
            {3, 3, 2, 3, 1, 2, 0, 1, 2}, {3, 14, 15, 14, 14, 3, 1, 1, 2}, {4, 17, 2, 17, 3, 4, 0, 1, 2},
            {5, 13, 1, 13, 2, 5, 9, 4, 5}, {5, 4, 1, 5, 1, 6, 8, 4, 5}, {5, 11, 16, 11, 15, 7, 16, 4, 5}};
        w.stage = 0;
        paused(() -> {
            for (int[] c : chests) {
                MapScene m = load(c[0], new boolean[8]);
                for (int pass = 0; pass < 2; pass++) {
                    assertTrue(m.isSolidAt(c[1] * 16 + 8, c[2] * 16 + 8));
                    m.onTileTouched(c[3] * 16 + 8, c[4] * 16 + 8);
                    assertEquals(pass == 0, w.dialogOpen); // opens once
                    assertTrue(pass == 1 || DialogScene.mode == 21 && w.dialog.item.id / 100 == 1);
                    w.dialog.item = null;
                    w.dialog.active = w.dialogOpen = false;
                    game.resetWindow();
                }
                for (int f = 0; f < 8; f++) assertEquals(f == c[5], m.eventFlags[f]);
                MapScene reloaded = load(c[0], m.eventFlags);
                for (int[] d : chests)
                    if (d[0] == c[0]) {
                        int shown = d == c ? d[8] : d[7];
                        assertEquals(shown, m.tileMap.buildingData[d[6]][0]);
                        assertEquals(shown, reloaded.tileMap.buildingData[d[6]][0]);
                    }
            }
            return null;
        });
    }
}
