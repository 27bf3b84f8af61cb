/*
 * Reads SoundManager's private players array by reflection. It checks that the title music at
 * index 0 has started after the first frame, and that starting a race clears it and closes it.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class TitleMusicTest {

    private static Player[] players() throws Exception {
        Field field = SoundManager.class.getDeclaredField("players");
        field.setAccessible(true);
        return (Player[]) field.get(null);
    }

    @Test
    public void theTitleMusicPlaysUntilTheRaceReleasesIt() throws Exception {
        start();
        frame();
        Player music = players()[0];
        assertNotNull(music);
        assertEquals(Player.STARTED, music.getState());
        toMainMenu();
        choose(0);
        startTheStage();
        assertNull(players()[0]);
        // The player object the test kept shows it was closed, not merely dropped from the array.
        assertEquals(Player.CLOSED, music.getState());
    }
}
