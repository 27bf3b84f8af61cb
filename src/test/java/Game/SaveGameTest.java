/*
 * Checks saving and loading through the MIDlet's record stores. A tour saved in record 1 loads
 * back its fields. A cleared record loads nothing and leaves the state alone. Money saved on its
 * own loads back.
 */
package Game;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveGameTest {

    @BeforeClass
    public static void startThePhone() throws Exception {
        Phone.start();
    }

    @Test
    public void aSavedTourLoadsBack() {
        GameScreen.playerTeam = 3;
        GameScreen.money = 12345;
        GameScreen.progress = 7;
        GameScreen.teamEnergy[4] = 44;
        GameScreen.bestGeneralTimes[2] = 987654;
        GameScreen.gameSpeed = 2;
        // Saves, then overwrites each field with another value, so the load must restore every
        // one.
        GameScreen.saveGame(1);
        GameScreen.playerTeam = 0;
        GameScreen.money = 0;
        GameScreen.progress = 0;
        GameScreen.teamEnergy[4] = 0;
        GameScreen.bestGeneralTimes[2] = 0;
        GameScreen.gameSpeed = 4;
        // With speedChosen at 0, the saved speed replaces gameSpeed.
        GameScreen.speedChosen = 0;
        assertTrue(GameScreen.loadGame(1));
        assertEquals(3, GameScreen.playerTeam);
        // playerTeamNumber is set on load to playerTeam plus one, so 3 gives 4.
        assertEquals(4, GameScreen.playerTeamNumber);
        assertEquals(12345, GameScreen.money);
        assertEquals(7, GameScreen.progress);
        assertEquals(44, GameScreen.teamEnergy[4]);
        assertEquals(987654, GameScreen.bestGeneralTimes[2]);
        assertEquals(2, GameScreen.gameSpeed);
        // A speed chosen in the options stays
        GameScreen.gameSpeed = 1;
        GameScreen.speedChosen = 1;
        assertTrue(GameScreen.loadGame(1));
        assertEquals(1, GameScreen.gameSpeed);
        // Reset so the flag does not carry into later loads.
        GameScreen.speedChosen = 0;
    }

    @Test
    public void anEmptyRecordLoadsNothing() {
        GameScreen.saveGame(2);
        assertTrue(GameScreen.hasRecord(2));
        GameScreen.clearRecord(2);
        assertFalse(GameScreen.hasRecord(2));
        GameScreen.progress = 5;
        assertFalse(GameScreen.loadGame(2));
        assertEquals(5, GameScreen.progress);
    }

    @Test
    public void savedMoneyLoadsFromTheMoneyStore() throws Exception {
        // Sets up the store named TDF2007M with at least one record before money is saved into it.
        RecordStore store = RecordStore.openRecordStore("TDF2007M", true);
        store.addRecord(null, 0, 0);
        store.closeRecordStore();
        // Even with record 1 cleared, loadMoney must find the 70000 that saveMoney wrote.
        GameScreen.clearRecord(1);
        GameScreen.money = 70000;
        GameScreen.saveMoney();
        GameScreen.money = 0;
        assertTrue(GameScreen.loadMoney());
        assertEquals(70000, GameScreen.money);
    }
}
