package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class TourTest {

    @Test
    public void aTourIsBoughtStaffedEquippedRacedSavedAndContinued() throws Exception {
        start();
        toMainMenu();
        choose(1);
        assertTrue(shows("New tour"));
        // No tour saved yet, so only New tour shows.
        assertFalse(shows("Continue tour"));
        press(SOFT_LEFT);
        assertEquals(5, page());
        newTourWithTeam(1);
        // The team at shop place 1 costs 45000 of the 69000 to start with.
        assertEquals(69000 - 45000, GameScreen.money);
        // Shop place 1 is team number 2.
        assertEquals(2, GameScreen.playerTeamNumber);
        assertEquals(5, game.titleScreen.selectedIndex);
        frame();
        assertTrue(shows("C.Sartres"));
        press(RIGHT);
        press(SOFT_RIGHT);
        assertEquals(24, page());
        // Riders 5 to 9 are this team, as the bonus check divides by 5; rider 6 is followed.
        assertEquals(6, GameScreen.followedRider);

        // Staff: a physio of level 1
        frames(32);
        assertTrue(shows("Physio"));
        // RIGHT picks physio level 1, which costs 5000.
        press(RIGHT);
        press(FIRE);
        frame();
        assertTrue(shows("Confirm?"));
        press(FIRE);
        assertEquals(24000 - 5000, GameScreen.money);
        assertEquals(1, GameScreen.physioLevel);

        // The stage, then the equipment: a helmet, a frame, no wheels
        frame();
        frame();
        assertTrue(shows("Stage 1 - 8 km - Londres -> Londres"));
        press(FIRE);
        frames(32);
        assertTrue(shows("Gimo Monia"));
        press(FIRE);
        frame();
        assertTrue(shows("Obrea Spaceship"));
        press(FIRE);
        frame();
        assertTrue(shows("Shinano WR55"));
        // Soft right passes the wheels unbought, counted in equipmentSkipped; the two FIREs bought
        // 2500 in all.
        press(SOFT_RIGHT);
        assertEquals(19000 - 500 - 2000, GameScreen.money);
        assertEquals(1, GameScreen.equipmentSkipped);
        frame();
        assertTrue(shows("Start the stage?"));
        press(FIRE);
        press(FIRE);

        // The race, the rankings, and the tour goes on to the next stage, saved
        while (GameScreen.playScreen == null) {
            frame();
        }
        assertEquals(0, RaceView.trackIndex);
        // The player follows the team's fourth rider, who finishes down the ranking
        for (int rider = 7; rider <= 8; rider++) {
            // Held until the followed rider changes, one rider per pass, from 6 to 8.
            game.keyPressed(RIGHT);
            while (GameScreen.followedRider != rider) {
                frame();
            }
            game.keyReleased(RIGHT);
            frame();
        }
        raceToFinish();
        assertEquals(26, page());
        // The team's bonus: (35 - rank) x 100 € for each of its riders, over the whole ranking
        Field sorted = TourScreen.class.getDeclaredField("sortedOrder");
        sorted.setAccessible(true);
        // sortedOrder is not public; it holds rider indices by stage rank.
        int[] order = (int[]) sorted.get(game.titleScreen);
        int expected = 0;
        for (int rank = 0; rank < 35; rank++) {
            if (order[rank] / 5 == 1) {
                // First place adds 3500, last place 100.
                expected += (35 - rank) * 100;
            }
        }
        assertEquals(expected, GameScreen.teamBonus);
        frames(32);
        assertTrue(shows("Stage ranking"));
        assertTrue(shows("Next"));
        press(SOFT_RIGHT);
        assertEquals(27, page());
        frame();
        assertTrue(shows("General ranking"));
        press(SOFT_LEFT);
        // Two soft-lefts from the general ranking lead on to the next stage's page (24).
        press(SOFT_LEFT);
        assertEquals(24, page());
        assertEquals(1, GameScreen.progress);
        // Moving on saves the tour in record 1.
        assertTrue(GameScreen.hasRecord(1));
        int money = GameScreen.money;
        int time = GameScreen.generalTimes[6];
        assertTrue(time > 0);

        // Back to the main menu, then the saved tour goes on
        frame();
        frame();
        // Soft left from the stage page returns to the main menu.
        press(SOFT_LEFT);
        assertEquals(5, page());
        // A new tour's shop left from its last team
        choose(1);
        press(SOFT_RIGHT);
        press(FIRE);
        frames(32);
        for (int i = 0; i < 6; i++) {
            press(RIGHT);
        }
        // Leaving the shop must not touch the saved tour, as Continue below shows.
        press(SOFT_LEFT);
        assertEquals(5, page());
        // Cleared so the values checked below can only come from the saved record.
        GameScreen.money = 0;
        GameScreen.progress = 0;
        GameScreen.playerTeamNumber = -1;
        choose(1);
        assertTrue(shows("Continue tour"));
        choose(1);
        // A continued tour passes page 31 before the stage page.
        assertEquals(31, page());
        press(SOFT_RIGHT);
        assertEquals(24, page());
        assertEquals(money, GameScreen.money);
        assertEquals(1, GameScreen.progress);
        assertEquals(2, GameScreen.playerTeamNumber);

        // The results: the team's bonus, then the money it brings
        int bonus = GameScreen.teamBonus;
        assertTrue(bonus > 0);
        frames(32);
        assertTrue(shows("Team bonus"));
        assertTrue(shows(bonus + "€"));
        press(FIRE);
        frames(32);
        // The bonus joins the money once the results are passed.
        assertEquals(money + bonus, GameScreen.money);
        assertTrue(shows("Finance:" + GameScreen.money + "€"));

        // Past the preparation to the equipment, from its first item
        for (int i = 0; i < 6; i++) {
            press(FIRE);
            frames(32);
        }
        assertTrue(shows("Gimo Monia"));
        // Soft right moves to the next item without buying.
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        frame();
        assertTrue(shows("Shinano WR55"));
    }
}
