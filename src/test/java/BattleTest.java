/*
 * Drives one game session, started with sound off, through mountain battles and checks their
 * damage, energy, power, gold, retreat and victory-before-defeat rules. Helpers read
 * BattleScene2's private fields by reflection to learn the enemy and the digits the prompt
 * expects, so a test can answer right or wrong on purpose. Tests run in name order; each but the
 * last ends back on the map, and the defeat test must come last as it leaves the title.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 13: battles on the mountain, fought with digits, skills, items and retreat; and their rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the defeat test, last, ends at the title
public class BattleTest {
    static GameCanvas game;
    static Hero hero;

    /**
     * Presses through the opening story until no dialog is open, so the hero can walk and battles
     * can start from the map.
     */
    @BeforeClass
    public static void newGameWithoutSound() throws Exception {
        game = Game.start();
        Game.key(-4); // sound prompt: 'off'
        Game.key(-5);
        Game.key(-5); // New game
        Game.waitFor("the world", () -> game.currentScene == game.world && game.world != null);
        while (game.world.dialogOpen) Game.key(-5); // the opening story
        hero = game.world.hero;
    }

    /**
     * Reads a private field of the current battle; it throws while no battle is showing, as
     * game.battle is then null.
     */
    static Object field(String name) throws Exception {
        Field f = BattleScene2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game.battle);
    }

    /**
     * The tests fight and target only the first enemy.
     */
    static Enemy enemy() throws Exception {
        return ((Enemy[]) field("enemies"))[0];
    }

    /**
     * The boss flag is set before the switch, so the new battle starts with it.
     */
    static void battle(boolean boss) throws Exception {
        game.world.dialog.bossMode = boss;
        game.world.switchToBattle();
        waitMenu(0);
    }

    /**
     * Also waits for zoomDone, so the next key lands on a settled menu.
     */
    static void waitMenu(int state) throws Exception {
        Game.waitFor("battle menu " + state, () -> game.currentScene == game.battle && game.battle.inMenu
                && game.battle.menuState == state && game.zoomDone);
    }

    /** Types the digits the prompt shows, or a wrong first digit. */
    static void answer(boolean heroTurn, boolean right) throws Exception {
        // Waits for both the active flag and a non-zero start time on the expected side's turn.
        Game.waitFor("digit prompt", () -> !game.battle.inMenu && (Boolean) field("heroTurn") == heroTurn
                && (Boolean) field("sequenceActive") && (Long) field("sequenceStartTime") != 0);
        int[] shown = (int[]) field("expectedDigits");
        int first = shown[0], second = shown[1];
        // Key codes 48 to 57 are the digits 0 to 9; a wrong first digit is the shown one plus one,
        // wrapping, so a shown 9 sends key 48.
        Game.key(48 + (right ? first : (first + 1) % 10));
        Game.key(48 + second);
    }

    /**
     * Damage 9999 lets one right answer end any fight; damage goes back to 10 afterwards.
     */
    static void win() throws Exception {
        hero.damage = 9999;
        Game.key(-5);
        Game.key(-5);
        answer(true, true);
        waitMenu(5);
        Game.key(-5);
        Game.waitFor("the map", () -> game.currentScene == game.world && game.battle == null);
        hero.damage = 10;
    }

    @Test
    public void battleStartsAfterWalkingOnTheMountainAndIsWonWithDigitsAndASkill() throws Exception {
        // Alternates the -3 and -4 keys, each held up to 20 ticks of 50 ms, about a second, until
        // an encounter leaves the map; 20 steps is the budget.
        for (int i = 0; i < 20 && game.currentScene == game.world; i++) {
            int key = i % 2 == 0 ? -3 : -4;
            game.keyPressed(key);
            for (int t = 0; t < 20 && game.currentScene == game.world; t++) Thread.sleep(50);
            game.keyReleased(key);
        }
        // Recorded only once the walk has left the map, so the end can check the hero returns to
        // the very spot and gains exactly the enemy's gold.
        int x = hero.posX, y = hero.posY, gold = hero.gold;
        waitMenu(0);
        Enemy enemy = enemy();
        assertEquals(100, enemy.kind);
        // pausing the battle with the music off shows the pause screen; Enter resumes
        game.hideNotify();
        assertTrue(game.paused);
        Game.key(-5);
        assertFalse(game.paused);

        Game.key(-5); // attack
        Game.key(-5); // the one enemy
        answer(true, true);
        answer(false, true); // the enemy's turn, dodged
        waitMenu(0);
        // Enemy hp 30 less the hero's damage 10; the dodged enemy turn leaves energy at 50.
        assertEquals(30 - 10, enemy.hp);
        assertEquals(50, hero.energy);

        Game.key(-4); // skill
        Game.key(-5);
        Game.waitFor("skill page", () -> game.zoomDone);
        Game.key(-5); // skill 0: 30 more
        waitMenu(5);
        Game.key(-5);
        Game.waitFor("the map", () -> game.currentScene == game.world && game.battle == null);
        assertEquals(gold + enemy.gold, hero.gold);
        if (enemy.drop != null) assertTrue(hero.items.contains(enemy.drop));
        assertEquals(x, hero.posX);
        assertEquals(y, hero.posY);
    }

    @Test
    public void retreatLeavesAPlainFightSoonerOrLaterButNeverABossFight() throws Exception {
        int x = hero.posX, y = hero.posY;
        battle(false);
        // Retreat is a chance: up to 30 tries, and each failure hands the turn to the enemy, which
        // must be dodged before the menu returns.
        for (int i = 0; i < 30 && game.currentScene == game.battle; i++) {
            Game.key(-3); // retreat
            Game.key(-5);
            if (game.currentScene == game.battle) {
                answer(false, true); // it failed: the enemy's turn follows
                waitMenu(0);
            }
        }
        Game.waitFor("the map", () -> game.currentScene == game.world && game.battle == null);
        assertEquals(x, hero.posX);
        assertEquals(y, hero.posY);

        battle(true);
        // Four failed retreats show a boss fight cannot be left this way; the fight then has to be
        // won.
        for (int i = 0; i < 4; i++) {
            Game.key(-3);
            Game.key(-5);
            answer(false, true);
            waitMenu(0);
        }
        win();
        // Cleared so later battles are plain ones.
        game.world.dialog.bossMode = false;
    }

    @Test
    public void skillsDealTheirDamageAndCostTheirPowerItemsSpendTheTurn() throws Exception {
        hero.skillCount = 3;
        battle(false);
        // Hp 180 is exactly the three skills' damage, 30 + 50 + 100, so only the third skill
        // brings the fight to state 5.
        enemy().hp = 30 + 50 + 100;
        // Selecting an unaffordable skill spends nothing and keeps the skill page, state 2.
        hero.power = 24; // skill 0 costs 25: the page stays open
        Game.key(-4);
        Game.key(-5);
        waitMenu(2);
        Game.key(-5);
        assertTrue(game.battle.inMenu);
        assertEquals(2, game.battle.menuState);
        assertEquals(24, hero.power);
        Game.key(-7);

        hero.items.removeAllElements();
        // One item of +30 energy: 10 becomes 40, the bag empties, and the turn passes to the
        // enemy.
        hero.addItem(new Hero2(101)); // +30 energy
        hero.energy = 10;
        Game.key(-4);
        Game.key(-4);
        Game.key(-5);
        waitMenu(3);
        Game.key(-5);
        answer(false, true);
        waitMenu(0);
        assertEquals(40, hero.energy);
        assertTrue(hero.items.isEmpty());

        // Maximum raised too, so power can sit at 999 and each cost reads as 999 minus the cost.
        hero.maxPower = hero.power = 999;
        int[][] damageAndCost = {{30, 25}, {50, 60}, {100, 80}};
        for (int s = 0; s < 3; s++) {
            int hp = enemy().hp;
            Game.key(-4);
            Game.key(-5);
            waitMenu(2);
            for (int i = 0; i < s; i++) Game.key(-4);
            Game.key(-5);
            // Skills 1 and 2 ask for a target; skill 0 does not.
            if (s > 0) Game.key(-5); // the target
            if (s < 2) {
                answer(false, true);
                waitMenu(0);
            } else {
                waitMenu(5); // hp 0 is a win
            }
            assertEquals(hp - damageAndCost[s][0], enemy().hp);
            assertEquals(999 - damageAndCost[s][1], hero.power);
            hero.power = 999;
        }
        Game.key(-5);
        Game.waitFor("the map", () -> game.currentScene == game.world && game.battle == null);
    }

    @Test
    public void victoryIsCheckedBeforeDefeatAndDefeatReturnsToTheTitle() throws Exception {
        battle(false);
        hero.energy = 0; // both sides empty after the hit: still a win
        win();

        // Energy 1: a missed attack and an undodged hit bring it to 0 or below, and the loss
        // screen, state 6, follows.
        hero.energy = 1;
        battle(false);
        int hp = enemy().hp;
        Game.key(-5);
        Game.key(-5);
        answer(true, false); // a wrong digit misses
        answer(false, false); // and a wrong dodge is hit
        waitMenu(6);
        assertEquals(hp, enemy().hp);
        assertTrue(hero.energy <= 0);
        Game.key(-5);
        // Defeat leaves the title with the game stopped, which is why this test sorts last.
        Game.waitFor("the title", () -> game.currentScene == game.title && !game.running);
    }
}
