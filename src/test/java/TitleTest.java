/*
 * Runs the game through simulated key presses on one shared canvas started once in start(), then
 * checks the title menu: the first-run sound prompt, cursor movement, and the help and about
 * pages. It also checks text wrapping, paging limits, ranged random numbers and sorting directly.
 * The tests share the game's state, so each one leaves the title menu open, with no page shown,
 * for the next.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1-3: start, the title menu with its sound prompt, help and about; and the text rules. */
public class TitleTest {
    static GameCanvas game;

    /**
     * Answers the sound prompt before any test runs, so every test begins on the plain title menu
     * with music playing.
     */
    @BeforeClass
    public static void start() throws Exception {
        game = Game.start();
        // the first-run sound prompt: Enter turns sound on
        assertTrue(game.title.screenOpen);
        assertEquals(3, game.title.tick);
        Game.key(-5);
    }

    @Test
    public void startShowsLogosThenTitleAndSoundPromptTurnsMusicOn() throws Exception {
        assertTrue(Game.firstScene instanceof LogoScene);
        assertFalse(game.paused);
        assertFalse(game.title.screenOpen);
        assertTrue(GameCanvas.musicOn);
        assertEquals(Player.STARTED, game.music.player.getState());
    }

    @Test
    public void arrowsMoveOverTheSixButtonsAndWrap() throws Exception {
        int start = game.title.cursorIndex;
        Game.key(-4);
        // From index 5, one step forward gives (5+1)%6 = 0, so the cursor wraps past the last
        // button.
        assertEquals((start + 1) % 6, game.title.cursorIndex);
        Game.key(-3);
        Game.key(-3);
        // One step forward and two back leave a net step of -1, written as +5 mod 6; from 0 that
        // goes 1, 0, 5.
        assertEquals((start + 5) % 6, game.title.cursorIndex);
        Game.key(-4);
        assertEquals(start, game.title.cursorIndex);
    }

    @Test
    public void helpAndAboutPageAndCloseWithF2() throws Exception {
        int[] buttons = {1, 2}; // ids of help and about
        for (int id : buttons) {
            while (game.title.tick != id) Game.key(-4);
            Game.key(-5);
            assertTrue(game.title.screenOpen);
            // Each page opens at its top row, reset on the shared static field.
            assertEquals(0, TextPager.firstRow);
            Game.key(-7);
            assertFalse(game.title.screenOpen);
        }
        // the help text is longer than its box: down pages on
        while (game.title.tick != 1) Game.key(-4);
        Game.key(-5);
        Game.key(-2);
        assertTrue(TextPager.firstRow > 0);
        // Two up presses reach row 0 again, so paging up stops at the top.
        Game.key(-1);
        Game.key(-1);
        assertEquals(0, TextPager.firstRow);
        Game.key(-7);
    }

    @Test
    public void textPagerWrapsAtStarsAndWidthAndStopsPagingAtTheEnds() {
        TextPager pager = new TextPager();
        // A star forces a row break even when the width of 200 would fit both parts.
        assertArrayEquals(new String[] {"ab", "cd"}, pager.wrapText("ab*cd", 200));
        String[] rows = pager.wrapText("word word word word word word word word", 60);
        assertTrue(rows.length > 1);
        StringBuilder joined = new StringBuilder();
        for (String row : rows) joined.append(row);
        // The rows joined with nothing between them give back the input, so wrapping drops no
        // characters.
        assertEquals("word word word word word word word word", joined.toString());

        pager.setText("1*2*3*4*5", 0, 0, 100, 3, false);
        for (int i = 0; i < 5; i++) pager.nextRow(false);
        // With five rows and a three-row box, the last first row is 5 - 3 = 2.
        assertEquals(2, TextPager.firstRow); // rows 3..5 shown, no further
        for (int i = 0; i < 5; i++) pager.prevRow(false);
        assertEquals(0, TextPager.firstRow);
    }

    @Test
    public void randomInRangeIncludesBothEndsInEitherOrderAndSortGoesBothWays() {
        boolean sawLow = false, sawHigh = false;
        for (int i = 0; i < 2000; i++) {
            // The bounds are passed high-first, so the order of the two arguments must not matter.
            int r = RandomUtil.randomInRange(111, 101);
            assertTrue(r >= 101 && r <= 111);
            sawLow |= r == 101;
            sawHigh |= r == 111;
        }
        assertTrue(sawLow && sawHigh);
        assertEquals(7, RandomUtil.randomInRange(7, 7));

        int[] a = {5, 1, 4, 1, 3};
        RandomUtil.sort(a, true);
        assertArrayEquals(new int[] {1, 1, 3, 4, 5}, a);
        RandomUtil.sort(a, false);
        assertArrayEquals(new int[] {5, 4, 3, 1, 1}, a);
    }
}
