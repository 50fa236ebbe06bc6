/*
 * Plays the video file named by the launching intent's "path" extra, using UniversalVideoView and
 * its media controller. playVideo defers setup to a post on the video area so it runs after
 * onCreate returns, and it closes the activity if the path is missing or the player throws.
 * savedPosition carries the playback point: onPause records it while playing, onResume and
 * playVideo seek to it, and the instance-state bundle keeps it across recreation.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import app.ui.LayoutIds2;
import app.ui.ViewIds;

/**
 * Plays the file named by the "path" extra; the fullscreen callback onScaleChange toggles the action bar and
 * changes what back does.
 */
public class VideoViewActivity extends AppCompatActivity implements UniversalVideoView.VideoViewCallback {
    
    UniversalVideoView videoView;
    UniversalMediaController mediaController;
    /**
     * Replaced in onCreate by the extra, or by null when there is no intent; playVideo treats null
     * and empty alike.
     */
    String videoPath = "";
    View videoArea;
    /**
     * Milliseconds into the video; 0 means start from the beginning, since both seek sites require
     * a positive value.
     */
    private int savedPosition;
    /**
     * Holds the last value from onScaleChange and is read by the back callback.
     */
    private boolean fullscreen;
    
    private void playVideo() {
        videoArea.post(new Runnable() {
            @Override
            public void run() {
                // The post can run after the activity has begun closing, in which case it does
                // nothing.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (videoPath == null || videoPath.isEmpty()) {
                    Log.e("VideoViewActivity", "setVideoAreaSize: path is null or empty, cannot play");
                    finish();
                    return;
                }
                
                ViewGroup.LayoutParams lp = videoArea.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoArea.setLayoutParams(lp);
                
                // IllegalStateException is caught before Exception because Java requires the
                // narrower type first; both paths log and close the activity.
                try {
                    videoView.setVideoPath(videoPath);
                    videoView.requestFocus();
                    // A positive savedPosition, for example 42000, starts playback 42 seconds in.
                    if (savedPosition > 0) videoView.seekTo(savedPosition);
                    videoView.start();
                    mediaController.setTitle("Video player");
                } catch (IllegalStateException e) {
                    Log.e("VideoViewActivity", "setVideoAreaSize: MediaPlayer illegal state: " + e.getMessage());
                    finish();
                } catch (Exception e) {
                    Log.e("VideoViewActivity", "setVideoAreaSize: error starting video: " + e.getMessage());
                    finish();
                }
            }
        });
    }
    
    private void updateActionBar(boolean show) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (show) {
                ab.show();
            } else {
                ab.hide();
            }
        }
    }
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (fullscreen) {
                    videoView.setFullscreen(false);
                } else {
                    // Disabling this callback before redispatching lets the next handler, normally
                    // the activity's default, close the screen; without it the call would come
                    // straight back into this method.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
        
        setContentView(LayoutIds2.activity_video_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // getStringExtra returns null when the extra is absent.
        videoPath = getIntent() != null ? getIntent().getStringExtra("path") : null;
        
        videoArea = findViewById(ViewIds.video_layout);
        videoView = findViewById(ViewIds.video_view);
        mediaController = findViewById(ViewIds.media_controller);
        videoView.setMediaController(mediaController);
        playVideo();
        // Registered after playVideo, but playVideo only posts its work, so the callback is in
        // place before playback starts.
        videoView.setVideoViewCallback(this);
        
       
    }
    
  
    
    @Override
    public void onScaleChange(boolean isFullscreen) {
        fullscreen = isFullscreen;
        // Both branches set the same fill-parent size; what changes with fullscreen is the action
        // bar and the stored flag.
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = videoArea.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoArea.setLayoutParams(layoutParams);
            
        } else {
            ViewGroup.LayoutParams layoutParams = videoArea.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoArea.setLayoutParams(layoutParams);
        }
        updateActionBar(!isFullscreen);
        
       
    }
    
    /**
     * These player-event callbacks take no action; pausing and resuming are handled by the
     * activity's onPause and onResume.
     */
    @Override
    public void onPause(MediaPlayer mp) {
       
       
        
    }
    
    
    
    @Override
    public void onStart(MediaPlayer mp) {
    
    
    }
    
    @Override
    public void onBufferingStart(MediaPlayer mp) {
    
    
    }
    
    @Override
    public void onBufferingEnd(MediaPlayer mp) {
        
        
    }
    
   
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onPause runs before this, so the stored value is the latest position captured while
        // playing.
        outState.putInt("SEEK_POSITION_KEY", savedPosition);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read back by onResume and by playVideo's seek.
        savedPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Back from a pause: continue from the position saved in onPause.
        if (videoView != null && savedPosition > 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // savedPosition changes only when videoView.isPlaying() returns true; otherwise it keeps its
        // previous value.
        if (videoView != null && videoView.isPlaying()) {
            // The position is read before pausing, for example 15000 ms, and onResume then seeks
            // back to it.
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }
}
