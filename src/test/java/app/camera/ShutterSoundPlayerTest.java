/*
 * Checks that the shutter sound's on/off switch is stored in shared prefs and that play() creates
 * a media player only while the sound is enabled. Players are counted through a Robolectric
 * MediaPlayer create listener installed in setUp.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ShutterSoundPlayerTest {
    private Context context;
    /**
     * Count of MediaPlayer instances created so far. JUnit builds a new test object per test, so
     * it starts at 0, and each enabled play() is expected to add one.
     */
    private int players;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Gives every data source an 80 ms duration and no preparation delay, so the shadow player
        // can be prepared and started without a real sound file.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(80, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players++);
    }

    /** The sound plays by default; switched off it stays silent, also for a new player (kept in prefs). */
    @Test
    public void onOffIsKeptInPrefsAndHonouredByPlay() {
        ShutterSoundPlayer sound = new ShutterSoundPlayer(context);
        assertTrue(sound.isEnabled());
        sound.play();
        assertEquals(1, players);

        // toggleEnabled returns the new state. The stored key is flipped too, so a second player
        // built from the same context reads it.
        assertFalse(sound.toggleEnabled());
        assertFalse(TelescopePrefs.getBoolean(context, "shutter_sound_enabled", true));
        sound.play();
        assertEquals(1, players);

        // The new player starts from the stored off state, and only after it is toggled back on
        // does play() create the second player.
        ShutterSoundPlayer next = new ShutterSoundPlayer(context);
        assertFalse(next.isEnabled());
        next.play();
        assertEquals(1, players);
        assertTrue(next.toggleEnabled());
        next.play();
        assertEquals(2, players);
        next.release();
    }
}
