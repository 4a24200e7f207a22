/*
 * Keeps SwApplication.screenOn in step with the system's screen on and off broadcasts and passes
 * each new state to MusicPlayer. registerScreenReceiver builds a filter for the two screen actions
 * and registers a fresh receiver on the application context. That context is set in
 * SwApplication.onCreate, so registration must come after it, and each further call adds another
 * receiver.
 */
package com.garvinex.swords;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.MusicPlayer;

class ScreenReceiver extends BroadcastReceiver
	{
	/**
	 * Private, so instances come only from registerScreenReceiver.
	 */
	private ScreenReceiver()
		{
		}

	@Override
	public void onReceive(Context context, Intent intent)
		{
		// The filter admits only the two screen actions; any other action would fall through both
		// branches and change nothing.
		if (intent.getAction().
				equals(Intent.ACTION_SCREEN_OFF))
			{
			SwApplication.screenOn = false;
			SwApplication.log.debug("ScreenReceiver.onReceive() screenOn ", SwApplication.screenOn);
			MusicPlayer.onScreenStateChanged(SwApplication.screenOn);
			}
		else if (intent.getAction().
				equals(Intent.ACTION_SCREEN_ON))
			{
			SwApplication.screenOn = true;
			SwApplication.log.debug("ScreenReceiver.onReceive() screenOn ", SwApplication.screenOn);
			MusicPlayer.onScreenStateChanged(SwApplication.screenOn);
			}
		}

	// Tracks screen on/off broadcasts
	public static void registerScreenReceiver()
		{
		SwApplication.log.debug("ScreenReceiver.registerScreenReceiver()");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		ScreenReceiver receiver = new ScreenReceiver();

		SwApplication.getContext().registerReceiver(receiver, filter);
		}
	}
