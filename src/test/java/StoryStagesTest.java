import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 14, the rule the story rests on: each stage sets its progress and hands on to the next, in
 * play order (the opening, stage 12 and the ending are in StoryTest). A class of its own, as the
 * walk takes about forty seconds; it uses StoryTest's helpers on its own game session.
 */
public class StoryStagesTest {
    static GameCanvas game;

    @Test
    public void eachStageSetsItsProgressAndHandsOn() throws Exception {
        game = StoryTest.game = Game.start();
        Game.key(-4);
        Game.key(-5); // no sound
        StoryTest.newGame();
        StoryTest.go(6); // the village from the west: stage 14 starts by itself
        StoryTest.drive("stage 14", StoryTest::onMap);
        StoryTest.touch(264, 216); // the girl, then stage 15
        progress("stage 15", 1);
        StoryTest.go(1);
        StoryTest.touch(120, 72); // the zombie
        StoryTest.fight(false); // his guards first
        StoryTest.fight(true);
        StoryTest.drive("stage 2", () -> game.world.stage == 2);
        progress("stage 4 on the hill", 3);
        assertEquals(1, MapScene.mapId);
        assertEquals(160, game.world.hero.maxEnergy);
        StoryTest.go(0); // the hole: stage 5 starts by itself
        progress("stage 5", 4);
        StoryTest.touch(200, 104); // the spider
        StoryTest.fight(true);
        StoryTest.drive("stage 6", () -> game.world.stage == 5);
        progress("stage 7 on the hill", 6);
        assertEquals(300, game.world.hero.maxEnergy);
        StoryTest.go(3); // the ghost cave
        StoryTest.touch(72, 296); // the demon
        StoryTest.fight(true);
        StoryTest.drive("stage 8", () -> game.world.stage == 7);
        progress("stage 11 on the hill", 8);
        assertEquals(1, MapScene.mapId);
        assertEquals(400, game.world.hero.maxEnergy);
        assertEquals(3, game.world.hero.skillCount);
    }

    /** Pages through the stage until it has closed with this progress. */
    static void progress(String stage, int progress) throws Exception {
        StoryTest.drive(stage, () -> StoryTest.onMap() && game.world.stage == progress);
    }
}
