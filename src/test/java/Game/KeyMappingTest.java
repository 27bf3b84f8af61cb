/*
 * Checks how the game turns key codes into action bits. Both fixed codes and the codes the
 * emulated phone gives for the standard game actions are tried. The device's two soft buttons are
 * then pressed through MicroEmulator's input method, and each must reach the game as its bit.
 */
package Game;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

public class KeyMappingTest {

    @BeforeClass
    public static void startThePhone() throws Exception {
        Phone.start();
    }

    @Test
    public void keysMapToTheGamesActions() {
        GameScreen game = Phone.game;
        // Pairs of key code and action bit: the soft keys give 32 and 64 whatever their sign, the
        // digits 2, 4, 5, 6 and 8 give up 4, left 1, fire 16, right 2 and down 8, and '1' gives no
        // action.
        int[][] keys = {{-21, 32}, {21, 32}, {-22, 64}, {22, 64}, {'2', 4}, {'4', 1}, {'5', 16}, {'6', 2}, {'8', 8}, {'1', 0}};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(String.valueOf(keys[i][0]), keys[i][1], game.mapKeyCode(keys[i][0]));
        }
        int[][] actions = {{Canvas.UP, 4}, {Canvas.DOWN, 8}, {Canvas.LEFT, 1}, {Canvas.RIGHT, 2}, {Canvas.FIRE, 16}};
        for (int i = 0; i < actions.length; i++) {
            // The canvas is asked for the phone's own code for each game action, so this holds
            // whichever keys the device file assigns to them.
            assertEquals(actions[i][1], game.mapKeyCode(GameScreenBase.canvas.getKeyCode(actions[i][0])));
        }
    }

    @Test
    public void thePhonesSoftKeysReachTheGame() throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        Vector buttons = DeviceFactory.getDevice().getButtons();
        String[] names = {"SOFT1", "SOFT2"};
        int[] actions = {32, 64};
        for (int i = 0; i < names.length; i++) {
            J2SEButton button = null;
            for (int b = 0; b < buttons.size(); b++) {
                if (((J2SEButton) buttons.elementAt(b)).getName().equals(names[i])) {
                    button = (J2SEButton) buttons.elementAt(b);
                }
            }
            // keyState is cleared first, so the wait below ends as soon as the press, delivered on
            // the emulator's side, sets it, or after about a second.
            GameScreen.keyState = 0;
            input.buttonPressed(button, '\0');
            for (int wait = 0; wait < 50 && GameScreen.keyState == 0; wait++) {
                Thread.sleep(20);
            }
            input.buttonReleased(button, '\0');
            // The check reads lastKeyAction after the release, so that field must keep the bit
            // once the key is up.
            assertEquals(names[i], actions[i], GameScreen.lastKeyAction);
        }
    }
}
