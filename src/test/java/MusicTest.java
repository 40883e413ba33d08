import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

    @Test
    public void withMusicOnTheMenuAndTheGamePlayTheirMidi() throws Exception {
        GameCanvas canvas = Emulator.startToMenu(true);
        MediaPlayerHelper sound = (MediaPlayerHelper) Emulator.get(canvas, "soundPlayer");
        waitForPlaying(sound, "/sound/menu.mid");
        Emulator.startGame(canvas);
        waitForPlaying(sound, "/sound/game.mid");
        // leaving the menu starts its tune again just before the game's: only one may stay
        Emulator.waitFor(() -> sequencers() == 1);
        Thread.sleep(500);
        assertEquals(1, sequencers());
    }

    /** Each MIDI player that Java Sound opens runs one sequencer thread until it is closed. */
    private static int sequencers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Java Sound Sequencer")) {
                count++;
            }
        }
        return count;
    }

    private static void waitForPlaying(MediaPlayerHelper sound, String midi) throws Exception {
        // one player at a time: the one read here may be closed and replaced just after
        Emulator.waitFor(() -> {
            Player player = MediaPlayerHelper.getPlayer(sound);
            return midi.equals(MediaPlayerHelper.getMediaName(sound)) && player != null
                    && player.getState() == Player.STARTED
                    && "audio/midi".equals(player.getContentType());
        });
        assertEquals(-1, MediaPlayerHelper.getLoopCount(sound));
    }
}
