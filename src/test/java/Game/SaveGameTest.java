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
        GameScreen.saveCounter = 3;
        GameScreen.money = 12345;
        GameScreen.progress = 7;
        GameScreen.trophies[4] = 44;
        GameScreen.topScores[2] = 987654;
        GameScreen.version = 2;
        GameScreen.saveGame(1);
        GameScreen.saveCounter = 0;
        GameScreen.money = 0;
        GameScreen.progress = 0;
        GameScreen.trophies[4] = 0;
        GameScreen.topScores[2] = 0;
        GameScreen.version = 4;
        GameScreen.saveFormatFlag = 0;
        assertTrue(GameScreen.loadGame(1));
        assertEquals(3, GameScreen.saveCounter);
        assertEquals(4, GameScreen.nextSaveSlot);
        assertEquals(12345, GameScreen.money);
        assertEquals(7, GameScreen.progress);
        assertEquals(44, GameScreen.trophies[4]);
        assertEquals(987654, GameScreen.topScores[2]);
        assertEquals(2, GameScreen.version);
        // A speed chosen in the options stays
        GameScreen.version = 1;
        GameScreen.saveFormatFlag = 1;
        assertTrue(GameScreen.loadGame(1));
        assertEquals(1, GameScreen.version);
        GameScreen.saveFormatFlag = 0;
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
        RecordStore store = RecordStore.openRecordStore("TDF2007M", true);
        store.addRecord(null, 0, 0);
        store.closeRecordStore();
        GameScreen.clearRecord(1);
        GameScreen.money = 70000;
        GameScreen.saveMoney();
        GameScreen.money = 0;
        assertTrue(GameScreen.loadMoney());
        assertEquals(70000, GameScreen.money);
    }
}
