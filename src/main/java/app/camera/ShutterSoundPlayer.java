/*
 * Plays the shutter sound, creating a fresh MediaPlayer on each play call and releasing it on
 * completion, error or stop; an enabled flag read from and saved to preferences gates playback.
 */
package app.camera;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import app.ui.StyleIds;

public class ShutterSoundPlayer {

    private Context context;
    private MediaPlayer player;

    private boolean enabled = true;

    public  ShutterSoundPlayer(Context context) {
        // The application context is kept, so the player does not hold the passed-in context.
        this.context = context.getApplicationContext();
        enabled = TelescopePrefs.getBoolean(context,"shutter_sound_enabled",true);
    }

    public void release() {
        stop();
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void play() {
        if(!enabled){
            return ;
        }

        try {
            // Stop any existing playback
            stop();

            // Create new MediaPlayer
            player = MediaPlayer.create(context, StyleIds.shutterSound);

            if (player != null) {
                // Release the player once playback has finished
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releases and drops this player as soon as the sound ends.
                        stop();
                    }
                });

                // Start playback
                player.start();
            } else {
                Log.e("ShutterSoundManager", "Failed to create MediaPlayer for shutter sound");
            }

        } catch (Exception e) {
            // Log any exceptions
            Log.e("ShutterSoundManager", "Error playing shutter sound: " + e.getMessage());
            e.printStackTrace();

            // Clean up
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                if (player.isPlaying()) player.stop();
                player.release();
            } catch (Exception e) {
                Log.e("ShutterSoundManager", "Error releasing MediaPlayer: " + e.getMessage());
            } finally {
                // Cleared in finally so a failing release still leaves no stale handle for the
                // next call.
                player = null;
            }
        }
    }

    /**
     * Flips the flag, persists it and returns the new state.
     */
    public boolean toggleEnabled(){
        enabled = !enabled;
        TelescopePrefs.putBoolean(context,"shutter_sound_enabled",enabled);
        return enabled;
    }
}
