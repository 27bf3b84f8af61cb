/*
 * Keeps a static, growable pool of MIDI players, each made from a byte array by loadSound and
 * started at the shared volume and mute settings. The one constructed instance becomes the
 * listener of every player made afterwards, so it must be created before sounds are loaded. When a
 * player reaches the end of its media, the listener closes it and frees its slot unless
 * keepPlayers is set. Callers refer to sounds by slot index and free them with releaseSound or
 * releaseAll.
 */
package Game;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {

    private static long delayMs = 0L;
    /**
     * While active, delayMs drops by one per advanceDelay call, and the delay switches off once it
     * reaches zero.
     */
    private static boolean delayActive = false;
    private static boolean keepPlayers = false;
    private static int volume = 50;
    private static boolean muted = false;
    /**
     * Holds the control of the most recently loaded player only.
     */
    private static VolumeControl volumeControl;

    private static int playerCount = 0;
    private static Player[] players = null;
    // The listener of the players loadSound makes
    private static SoundManager listener;

    private static final void tickDelay() {
        if (delayActive) {
            if (delayMs <= 0L) {
                delayMs = 0L;
                delayActive = false;
                return;
            }
            delayMs -= 1L;
        }
    }

    public static final void advanceDelay() {
        tickDelay();
    }

    public final void playerUpdate(Player player, String eventType, Object eventData) {
        try {
            if (eventType.equals(PlayerListener.END_OF_MEDIA) && player.getState() != Player.CLOSED) {
                System.out.println("NEOMAD -->> MADMedia::playerUpdate -- stop player");
                if (keepPlayers) {
                    return;
                }
                player.stop();
                player.deallocate();
                player.close();
                for (int index = 0; index < playerCount; index++) {
                    // Slots are matched by reference; clearing a slot lets loadSound reuse it.
                    if (players[index] == player) {
                        players[index] = null;
                    }
                }
            }
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("NEOMAD -->> MADMedia::playerUpdate -- Exception : ").append(e.toString()).toString());
        }
    }

    public static final int allocatePlayers(int count) {
        if (playerCount != 0) {
            return 0;
        }
        // playerCount is set before the array check, and 1 is returned only when a new array is
        // created.
        playerCount = count;
        if (players != null && players.length > 0) {
            return 0;
        }
        players = new Player[playerCount];

        for (int i = 0; i < playerCount; i++) {
            players[i] = null;
        }
        return 1;
    }

    public static final void growPlayers() {
        if (playerCount == 0) {
            allocatePlayers(1);
            return;
        }
        playerCount++;
        // The copy keeps every index, and the one new slot at the end is where loadSound puts the
        // sound that found no free slot.
        Player[] grown = new Player[playerCount];

        int i;
        for (i = 0; i < playerCount - 1; i++) {
            grown[i] = players[i];
        }
        grown[i] = null;
        if (players.length > 0) {
            players = null;
        }
        players = grown;
    }

    public static final int loadSound(byte[] data) {
        int index;
        // Find the first free slot
        for (index = 0; index < playerCount && players[index] != null; index++) {
            ;
        }
        // No free slot means index equals the old count, which growPlayers has just made valid.
        if (index == playerCount) {
            growPlayers();
        }
        try {
            players[index] = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
            players[index].addPlayerListener(listener);
            players[index].realize();
            volumeControl = (VolumeControl) players[index].getControl("VolumeControl");
            volumeControl.setLevel(volume);
            volumeControl.setMute(muted);
            players[index].start();
            return index;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("NEOMAD -->> MADMedia::loadSound ()-- Exception : ").append(e.toString()).toString());
            releaseSound(index);
            // Failure frees the slot and returns -2; success returns the slot index.
            return -2;
        }
    }

    public static final int releaseSound(int index) {
        try {
            // Returns 0 for an empty slot, 1 after closing a player, and -2 for any exception,
            // including an index out of range.
            if (players == null || players[index] == null) {
                return 0;
            }
            if (players[index].getState() != Player.CLOSED) {
                players[index].stop();
                players[index].deallocate();
            }
            players[index].close();
            players[index] = null;
            return 1;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("NEOMAD -->> MADMedia::releaseSound (").append(index).append(")-- Exception : ").append(e.toString()).toString());
            return -2;
        }
    }

    public static final int releaseAll() {
        int count = 0;

        for (int index = 0; index < playerCount; index++) {
            if (releaseSound(index) == 1) {
                count++;
            }
        }
        // With the count at zero, the next loadSound starts a fresh one-slot pool through
        // growPlayers.
        playerCount = 0;
        players = null;
        return count;
    }

    public SoundManager() {
        listener = this;
    }
}
