/*
 * Plays a bundled title video full-screen on a SurfaceView and closes the activity when the video
 * ends. Playback needs three events, in any order: the surface is created, the asynchronous
 * prepare finishes, and a nonzero video size is reported. Each of these callbacks sets its flag
 * and calls startVideoIfReady. That method builds the player once the surface exists, but starts
 * it only when the other two flags are also set. Destroying the surface releases the player.
 */
package com.garvinex.swords.screens;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garvinex.swords.R;

import junit.framework.Assert;

public class SplashScreen extends SwActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, 
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	private SurfaceView videoView;
	private SurfaceHolder videoHolder;
	private MediaPlayer mediaPlayer;
	/**
	 * These flags record which of the independent callbacks have fired; playerStarted also keeps
	 * prepareVideo from building a second player.
	 */
	private boolean surfaceReady = false, videoSizeKnown = false, 
			videoPrepared = false, playerStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.debug(new Object[]{"SplashScreen onCreate()"});
		
		setContentView(R.layout.splashscreen);

		videoView = (SurfaceView) findViewById(R.id.splash_video);
		Assert.assertNotNull("surfaceView is null", videoView);
		videoHolder = videoView.getHolder();
		videoHolder.addCallback(this);
		// Push buffers let the media player post decoded frames straight to the surface; newer
		// platforms set this type themselves and ignore the call.
		videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);		
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startVideoIfReady();
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		surfaceReady = false;
		// The player draws into this surface, which must not be used after this callback returns,
		// so it is released here.
		stopPlayback();
	}

	public void stopPlayback() {
		releasePlayer();
	}

	/**
	 * Sets up the media player once the surface exists. startVideoPlayback() must be
	 * called to actually start playback.
	 * @return			true if the player has been set up, false if the surface is not ready yet.
	 */
	private boolean prepareVideo() {
		if (!surfaceReady) return false;
		// playerStarted is set before setup runs; a failed setup releases the player and finishes
		// the activity.
		if (playerStarted) return true;	// player already set up
		playerStarted = true;

		try {
			AssetFileDescriptor assetFile = getAssets().openFd("videos/TitleScreen_v02.mp4");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnErrorListener(this);
			// The asset is stored inside the package file, so the player needs the offset and
			// length of its bytes there, not just the descriptor.
			mediaPlayer.setDataSource(assetFile.getFileDescriptor(), assetFile.getStartOffset(), assetFile.getDeclaredLength());
			// The platform allows the caller to close the descriptor as soon as setDataSource
			// returns.
			assetFile.close();
			mediaPlayer.setDisplay(videoHolder);

			// Listeners are attached before the asynchronous prepare, so onPrepared sets
			// videoPrepared.
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);			
			mediaPlayer.prepareAsync();
		} catch (Exception ex) {
			logger.error("Media player setup error", ex);
			releasePlayer();
			finish();
		}
		// After a failure releasePlayer has cleared playerStarted, so the caller gets false and no
		// start is attempted.
		return playerStarted;
	}

	private void startVideoPlayback() {
		logger.debug(new Object[]{"startVideoPlayback"});
		if (videoPrepared && videoSizeKnown) {
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		} else {
			logger.debug(new Object[]{"startVideoPlayback() when flags " + videoPrepared + " " + videoSizeKnown});
		}
	}

	public void startVideoIfReady() {
		if (prepareVideo()) {
			startVideoPlayback();
		}
	}
	
	public void onPrepared(MediaPlayer mediaplayer) {
		videoPrepared = true;
		startVideoIfReady();
	}

	public void onVideoSizeChanged(MediaPlayer mediaplayer, int i, int j) {
		logger.debug(new Object[]{"onVideoSizeChanged called"});
		// A zero dimension leaves videoSizeKnown false, so playback waits for a later valid size
		// report.
		if (i == 0 || j == 0) {
			logger.error("invalid video width(" + i + ") or height(" + j + ")");
			return;
		}
		videoSizeKnown = true;
		startVideoIfReady();
	}

	public void onCompletion(MediaPlayer mediaplayer) {
		logger.debug(new Object[]{"SplashScreen onCompletion()"});
		finish();
	}

	public boolean onError(MediaPlayer mediaplayer, int i, int j) {
		logger.error("Media player error: what=" + i + ", extra=" + j);
		// Returning false reports the error as unhandled, which makes the player call
		// onCompletion, and that finishes the activity.
		return false;
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Clearing the flag lets a later surface creation build a fresh player.
		playerStarted = false;
	}

}
