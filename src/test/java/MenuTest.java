import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 9-12: the in-game menu, items, the shop, save and load; and the item and save rules. */
public class MenuTest {
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        game = Game.start();
        keys(-4, -5, -5); // sound off, new game
    }

    /** Waits for the hero to be free on the map; a failed test may leave the menu open. */
    @Before
    public void toMap() throws Exception {
        world();
        for (int i = 0; i < 80 && game.world.dialogOpen; i++) {
            Game.key(-5); // through the story text
            Thread.sleep(150);
        }
        assertFalse(game.world.dialogOpen);
        game.world.menu.state = -1;
        BattleScene.menuOpen = false;
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            Game.waitFor("the window", () -> game.zoomDone);
            Game.key(code);
        }
    }

    /** Opens the menu, its system button (left of the first), and the given row of its list. */
    static void system(int row) throws Exception {
        keys(-6, -3, -5);
        for (int i = 0; i < row; i++) keys(-2);
        keys(-5);
    }

    static int[] ints(int... v) {
        return v;
    }

    static void world() throws Exception {
        Game.waitFor("the world", () -> game.currentScene == game.world);
    }

    static Hero hero() {
        return game.world.hero;
    }

    /** The gold, then the bag as id, count pairs. */
    static int[] purse(Hero h) {
        int[] v = new int[1 + h.items.size() * 2];
        v[0] = h.gold;
        for (int i = 1; i < v.length; i += 2) {
            Hero2 item = (Hero2) h.items.elementAt(i / 2);
            v[i] = item.id;
            v[i + 1] = item.count;
        }
        return v;
    }

    @Test
    public void job9MenuShowsStatusMagicAndGoalPagesAndClosesWithF2() throws Exception {
        MenuScene menu = game.world.menu;
        keys(-6);
        assertTrue(BattleScene.menuOpen);
        int[][] pages = {{0, 1}, {2, 3}, {1, 4}}; // arrow presses to the button, page shown
        for (int[] page : pages) {
            for (int i = 0; i < page[0]; i++) keys(-4);
            keys(-5);
            assertEquals(page[1], menu.state);
            keys(-7);
            assertEquals(0, menu.state);
        }
        keys(-7);
        assertEquals(-1, menu.state);
        assertFalse(BattleScene.menuOpen);
    }

    @Test
    public void job10UsingItemsRaisesEnergyAndPowerToTheirMaximaAndEmptiesTheBag() throws Exception {
        Hero h = hero();
        h.items.removeAllElements();
        h.addItem(new Hero2(101)); // energy +30, twice
        h.addItem(new Hero2(101));
        h.addItem(new Hero2(107)); // energy and power +50
        h.energy = 10;
        h.power = 5;
        h.gold = 0;
        keys(-6, -4, -5);
        assertEquals(2, game.world.menu.state);
        keys(-5);
        assertEquals(40, h.energy);
        assertArrayEquals(ints(0, 101, 1, 107, 1), purse(h));
        keys(-5); // 70 is held to the maximum, the entry goes at 0
        assertEquals(50, h.energy);
        assertArrayEquals(ints(0, 107, 1), purse(h));
        keys(-5);
        assertArrayEquals(ints(50, 50, 0), ints(h.energy, h.power, h.items.size()));
        keys(-7, -7);
        assertFalse(BattleScene.menuOpen);
    }

    @Test
    public void job11MerchantSellsForThePriceAndBuysBackForHalf() throws Exception {
        // the village through the game's own map change, then up against the merchant
        game.sceneManager.reset();
        game.sceneManager.resetOffset();
        MapScene.pendingEntry = 7;
        game.sceneManager.nextAction = 3;
        game.currentScene = game.sceneManager;
        toMap();
        assertEquals(0, MapScene.mapId);
        Hero h = hero();
        h.items.removeAllElements();
        h.gold = 25;
        h.moveTo(56, 264);
        keys(-1);
        MenuScene menu = game.world.menu;
        for (int i = 0; i < 40 && menu.state != 6; i++) {
            Game.key(-5);
            Thread.sleep(150);
        }
        assertTrue(BattleScene.menuOpen);
        keys(-5, -5, -5); // buy page, twice the first item at 10
        assertEquals(7, menu.state);
        assertArrayEquals(ints(5, 101, 2), purse(h));
        keys(-5); // too little gold: nothing
        assertArrayEquals(ints(5, 101, 2), purse(h));
        keys(-7, -2, -5, -5); // sell page, sell one
        assertEquals(8, menu.state);
        assertArrayEquals(ints(10, 101, 1), purse(h));
        keys(-5);
        assertArrayEquals(ints(15), purse(h));
        keys(-7, -1, -5, -5); // bought again: a new entry of one
        assertArrayEquals(ints(5, 101, 1), purse(h));
        keys(-7, -7);
        assertEquals(-1, menu.state);
        assertFalse(BattleScene.menuOpen);
    }

    @Test
    public void job12SaveLoadMusicTitleAndContinue() throws Exception {
        try {
            RecordStore.deleteRecordStore("TheHero");
        } catch (Exception noSave) {
        }
        system(5); // title
        Game.waitFor("the title", () -> game.currentScene == game.title);
        keys(-4, -5); // continue with no save: a new game and its opening
        world();
        assertTrue(game.world.dialogOpen);
        assertArrayEquals(ints(2, 0, 0), ints(MapScene.mapId, game.world.stage, hero().gold));
        toMap();

        hero().gold = 40;
        int x = hero().posX, y = hero().posY;
        system(1); // save
        world();
        hero().gold = 0;
        hero().moveTo(x + 40, y + 40);
        system(2); // load
        world();
        assertArrayEquals(ints(40, x, y), ints(hero().gold, hero().posX, hero().posY));

        system(4); // music on, then off
        keys(-5);
        assertTrue(GameCanvas.musicOn);
        keys(-4, -5);
        assertFalse(GameCanvas.musicOn);
        keys(-7, -2, -5); // title
        Game.waitFor("the title", () -> game.currentScene == game.title);
        assertFalse(game.running);
        keys(-4, -5); // continue
        world();
        assertArrayEquals(ints(40, x, y), ints(hero().gold, hero().posX, hero().posY));
    }

    @Test
    public void itemRulesStackAtMaxCountUseUpToMaximaBuyOnlyWithGoldSellForHalf() {
        Hero h = new Hero(game);
        h.gold = 100;
        h.addItem(new Hero2(101)); // a found item costs nothing
        h.addItem(new Hero2(101));
        h.addItem(new Hero2(104));
        assertArrayEquals(ints(100, 101, 2, 104, 1), purse(h));
        Hero2 first = (Hero2) h.items.elementAt(0);
        int max = first.count = first.maxCount;
        h.buyItem(new Hero2(101)); // full: nothing added, nothing paid
        assertArrayEquals(ints(100, 101, max, 104, 1), purse(h));
        h.gold = 29;
        h.buyItem(new Hero2(102)); // price 30
        assertArrayEquals(ints(29, 101, max, 104, 1), purse(h));
        h.gold = 30;
        h.buyItem(new Hero2(102));
        assertArrayEquals(ints(0, 101, max, 104, 1, 102, 1), purse(h));

        h.energy = 20;
        h.power = 40;
        assertTrue(h.useItem(2)); // 102: energy +100
        assertTrue(h.useItem(1)); // 104: power +30
        assertArrayEquals(ints(50, 50), ints(h.energy, h.power));
        h.sellItem(0); // 101, price 10
        assertArrayEquals(ints(5, 101, max - 1), purse(h));
    }

    @Test
    public void saveRecordRestoresPositionStatsGoldItemsChestsAndStage() throws Exception {
        BattleScene w = game.world;
        Hero h = w.hero;
        game.paused = true; // the world stands still while it is rewritten
        try {
            Thread.sleep(100);
            h.items.removeAllElements();
            h.addItem(new Hero2(103));
            h.addItem(new Hero2(103));
            h.addItem(new Hero2(110));
            h.moveTo(100, 120);
            h.energy = 70;
            h.maxEnergy = 160;
            h.power = 90;
            h.maxPower = 170;
            h.gold = 321;
            h.skillCount = 2;
            h.damage = 30;
            w.map.eventFlags[3] = true;
            w.stage = 1;
            int map = MapScene.mapId;
            w.saveGame();

            h.items.removeAllElements();
            h.addItem(new Hero2(105));
            h.moveTo(60, 60);
            h.energy = h.power = h.maxEnergy = h.maxPower = h.gold = 50;
            h.skillCount = 1;
            h.damage = 10;
            w.map.eventFlags[3] = false;
            w.stage = 0;
            w.loadGame();

            assertArrayEquals(ints(map, 1, 100, 120, 70, 160, 90, 170, 2, 30), ints(MapScene.mapId, w.stage,
                    h.posX, h.posY, h.energy, h.maxEnergy, h.power, h.maxPower, h.skillCount, h.damage));
            assertArrayEquals(ints(321, 103, 2, 110, 1), purse(h));
            assertTrue(w.map.eventFlags[3]);
        } finally {
            game.paused = false;
        }
    }
}
