/*
 * Plays a bundled title video on a SurfaceView and closes the activity when the video ends.
 * Playback waits on three asynchronous events: the surface being created, the player being
 * prepared, and a nonzero video size. Each event sets a flag and calls maybeStartPlayback. The
 * player is built once the surface exists, and playback starts only when the last of the other two
 * events arrives. Destroying the surface releases the player, and completion or a setup failure
 * finishes the activity.
 */
package com.garvinex.swords.activity;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garvinex.swords.R;

import junit.framework.Assert;

import unnamed.HostActivity;

public class SplashScreen extends HostActivity
    implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {


  private SurfaceView surfaceView;
  private SurfaceHolder surfaceHolder;
  private MediaPlayer mediaPlayer;
  /**
   * Set by surfaceCreated and cleared by surfaceDestroyed; no player is built while it is false.
   */
  private boolean surfaceReady = false;
  private boolean videoSizeKnown = false;
  private boolean mediaPrepared = false;
  /**
   * True from the moment a player is built until releasePlayer runs; it keeps preparePlayer from
   * building a second player.
   */
  private boolean playbackStarted = false;
  
  
  @Override
  public void onCreate(Bundle b) {
    super.onCreate(b);
    log.d("SplashScreen onCreate()");
    this.setContentView(R.layout.splashscreen);

    surfaceView = findViewById(R.id.splash_video);
    Assert.assertNotNull("surfaceView is null", surfaceView);

    // Register for surface callbacks
    surfaceHolder = surfaceView.getHolder();
    surfaceHolder.addCallback(this);
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  /*
   * SurfaceHolder.Callback methods
   */
  
  @Override
  public void surfaceChanged(SurfaceHolder sh, int f, int w, int h) {
  }
  
  @Override
  public void surfaceCreated(SurfaceHolder sh) {
    surfaceReady = true;
    maybeStartPlayback();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder sh) {
    // Surface will be destroyed when we return, so stop the playback.
    surfaceReady = false;
    stopVideo();
  }

  public void stopVideo() {
    releasePlayer();
  }
  
  /**
   * @return true if we've prepared for playback
   */
  private boolean preparePlayer() {
    if (!surfaceReady) {
      // Don't start unless all systems are go.
      return false;
    }

    if (playbackStarted) {
      // Don't call this twice.
      return playbackStarted;
    }
    // Set before the try so later calls return early; if setup throws, releasePlayer resets it, so
    // this method then returns false.
    playbackStarted = true;

    try {
      AssetFileDescriptor assetFileDescriptor = getAssets().openFd(
          "videos/TitleScreen_v02.mp4");
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setOnErrorListener(this);
      mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
          assetFileDescriptor.getStartOffset(), 
          assetFileDescriptor.getDeclaredLength());
      // The player no longer needs the descriptor once setDataSource returns, so it is closed
      // before prepare.
      assetFileDescriptor.close();
      mediaPlayer.setDisplay(surfaceHolder);
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnVideoSizeChangedListener(this);
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      // Listeners are attached before the asynchronous prepare, so onPrepared sets mediaPrepared.
      mediaPlayer.prepareAsync();
    } 
    catch (Exception e) {
      log.error("Media player setup error", e);
      // Without a player the video can never complete, so close the splash here.
      releasePlayer();
      finish();
    }

    return playbackStarted;
  }
  
  private void startPlayback() {
    log.d("startVideoPlayback");
    // Called on every flag change, so until both flags are set this only logs, as it does right
    // after surfaceCreated while the player is still preparing.
    if (mediaPrepared && videoSizeKnown) {
      mediaPlayer.seekTo(0);
      mediaPlayer.start();
    } 
    else {
      log.d("startVideoPlayback() when flags " + mediaPrepared + " "
          + videoSizeKnown);
    }
  }

  /*
   * called from multiple asynchronous callbacks to decide whether to start
   * playback
   */
  public void maybeStartPlayback() {
    // Once a player exists preparePlayer returns true, so the first call from surfaceCreated
    // builds it and later calls from onPrepared or onVideoSizeChanged go on to startPlayback.
    if (preparePlayer()) {
      startPlayback();
    }
  }
  
  /**
   * MediaPlayer.OnPreparedListener methods
   */

  /** Called when media is ready for playback */
  @Override
  public void onPrepared(MediaPlayer mp) {
    mediaPrepared = true;
    maybeStartPlayback();
  }

  /**
   * MediaPlayer.OnVideoSizeChangedListener methods
   */

  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    log.d("onVideoSizeChanged called");
    // A zero dimension does not count as a known size, so playback keeps waiting for a later call
    // with real dimensions.
    if (width == 0 || height == 0) {
      log.error("invalid video width(" + width + ") or height("
          + height + ")");
      return;
    }
    videoSizeKnown = true;
    maybeStartPlayback();
  }

  /**
   * MediaPlayer.OnCompletionListener
   */
  @Override
  public void onCompletion(MediaPlayer mediaplayer) {
    log.d("SplashScreen onCompletion()");
    finish();
  }

  /**
   * MediaPlayer.OnErrorListener
   */
  @Override
  public boolean onError(MediaPlayer player, int what, int extra) {
    log.error("Media player error: what=" + what + ", extra=" + extra);
    // Returning false leaves the error unhandled, which makes MediaPlayer call onCompletion, so
    // the splash finishes after a playback error too.
    return false;
  }

  /**
   * Release all media related resources
   */
  private void releasePlayer() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    // Resetting this lets a later surfaceCreated build a fresh player.
    playbackStarted = false;
  }
}
