/*
 * Tries the controls of one shared quick race: effort keys, the action bar, changing the followed
 * rider and the race menu. The methods run in name order, so the menu test, which quits the race,
 * comes last.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The menu's quit comes last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceControlsTest {

    @BeforeClass
    public static void startARace() throws Exception {
        start();
        toMainMenu();
        choose(0);
        startTheStage();
        frames(20);
    }

    @Test
    public void effortGoesUpWithPoundAndDownWithStar() {
        Enemy rider = GameScreen.playScreen.followedRider;
        int cap = rider.speedCap;
        // '#' lowers speedCap by 10 and '*' raises it by 10, so the pair leaves it where it was.
        press('#');
        assertEquals(cap - 10, rider.speedCap);
        press('*');
        assertEquals(cap, rider.speedCap);
    }

    @Test
    public void actionBarKeysChangeTheRidersState() {
        Enemy rider = GameScreen.playScreen.followedRider;
        // SOFT_RIGHT opens the action bar. While it is open, the digits set the rider's state: '3'
        // gives 3, '1' gives 1 and '7' gives 4.
        press(SOFT_RIGHT);
        press('3');
        assertEquals(3, rider.state);
        press('1');
        assertEquals(1, rider.state);
        press('7');
        assertEquals(4, rider.state);
        // A second SOFT_RIGHT closes the bar, so '3' leaves the state at 4.
        press(SOFT_RIGHT);
        press('3');
        assertEquals(4, rider.state);
    }

    @Test
    public void followedRiderChangesWithLeftAndRight() {
        int followed = GameScreen.followedRider;
        // RIGHT is held for up to 20 frames, until the followed rider changes.
        game.keyPressed(RIGHT);
        for (int i = 0; i < 20 && GameScreen.followedRider == followed; i++) {
            frame();
        }
        game.keyReleased(RIGHT);
        // The index wraps over five riders, so RIGHT from 4 gives 0, and the race's followedRider
        // must be the rider at the new index.
        assertEquals((followed + 1) % 5, GameScreen.followedRider);
        assertSame(GameScreen.playScreen.riders[GameScreen.followedRider], GameScreen.playScreen.followedRider);
        game.keyPressed(LEFT);
        for (int i = 0; i < 20 && GameScreen.followedRider != followed; i++) {
            frame();
        }
        game.keyReleased(LEFT);
        assertEquals(followed, GameScreen.followedRider);
    }

    @Test
    public void menuContinuesTheRaceOrQuitsToTheMainMenu() throws Exception {
        // SOFT_LEFT opens the menu with Continue marked. FIRE takes it, and the race goes on with
        // nextScreen still 1.
        press(SOFT_LEFT);
        assertTrue(GameScreen.menuOpen);
        assertTrue(shows("->Continue<-"));
        assertTrue(shows("Quit"));
        press(FIRE);
        assertFalse(GameScreen.menuOpen);
        assertEquals(1, GameScreen.nextScreen);
        // DOWN then marks Quit. FIRE and one more frame drop the race view and return to the main
        // menu, page 5.
        press(SOFT_LEFT);
        press(DOWN);
        assertTrue(shows("->Quit<-"));
        press(FIRE);
        frame();
        assertNull(GameScreen.playScreen);
        assertEquals(5, page());
    }
}
