package com.garvinex.swords.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import java.util.ArrayList;

/**
 * A base activity class to provide common and useful functionality.
 */
public abstract class SwActivity extends Activity {
	// Run some static initializers exactly once per process.
	private static boolean initialized = false;
	
	/**
	 * Base content, hidden while any overlay is shown and revealed when the last one closes.
	 */
	private ViewGroup overlayContainer;	
	/**
	 * Only overlays in this list may be shown or hidden, and all of them get resume, pause and
	 * destroy calls.
	 */
	private ArrayList overlays = new ArrayList();
	private Overlay currentOverlay = null;
	/**
	 * The renderer active before the first overlay opened, restored when the last overlay closes;
	 * null while no overlay is showing.
	 */
	private render.SubRenderer priorRenderSwitch;
	
	/** Logger for this activity type */
	protected util.Logger logger;
	
	/** The time we started keeping track of this session. */
	private long sessionStartTime = 0;	
	
	protected void setOverlayContainer(ViewGroup container) {
		overlayContainer = container;
	}
		
	protected final void addOverlay(Overlay overlay) {
		overlays.add(overlay);
	}
	
	public render.RenderSwitch getRenderer() {
		return null;
	}
	
	/**
	 * Keeps the screen on while the activity is running.
	 */
	protected void keepScreenOn() {
		Window wind = getWindow();
		wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Overlays form a stack through setPriorOverlay: showing one over another covers it, and
	 * hiding the top one reveals the one below. Showing the current overlay again only logs a
	 * warning.
	 */
	public final synchronized void showOverlay(Overlay overlay) {
		logger.assertTrue(overlays.contains(overlay), new Object[]{"showOverlay() ", overlay, " has not been added"});

		if (currentOverlay == overlay) {
			logger.warn("showOverlay already showing ", overlay);
			return;
		}
		
		render.RenderSwitch renderer = getRenderer();
		
		// Prepare to enter the overlay 
		if (currentOverlay != null)
			overlay.setPriorOverlay(currentOverlay);
		else {
			if (renderer != null) {
				// Set only when no overlay is showing, so a stale value means a hide was skipped.
				logger.assertNull(priorRenderSwitch, new Object[]{"priorRenderer not null?"});
				priorRenderSwitch = renderer.getCurrent();
			}
		}
		
		overlay.onShow();
		
		// Switch rendering to the overlay's renderer, if it has one
		render.SubRenderer overlayRenderSwitch = overlay.getRenderer();
		if (overlayRenderSwitch != null) {
			logger.assertNotNull(renderer, new Object[]{"overlay ", overlay, " has renderer but ", this, " has no renderSwitch"});
			renderer.switchTo(overlayRenderSwitch);
		}

		// Display the overlay window
		overlay.setVisibility(View.VISIBLE);
		
		// The new overlay is made visible before the old one is hidden, so there is no frame with
		// neither shown.
		if (currentOverlay != null) {
			// Exit the old overlay, if applicable
			currentOverlay.onCovered();							
			currentOverlay.setVisibility(View.INVISIBLE);
		} else {
			// Hide the base content
			if(overlayContainer != null) overlayContainer.setVisibility(View.INVISIBLE);			
		}
	
		currentOverlay = overlay;
	}
	
	/**
	 * Return the overlay currently being shown, or otherwise, null.
	*/
	public Overlay getCurrentOverlay() {
		return currentOverlay;
	}
	
	/**
	 * Find out if an overlay is currently being shown.
	 */
	public boolean hasOverlay() {
		return getCurrentOverlay() != null;
	}
	
	/**
	 * Only the overlay currently on top may be hidden.
	 */
	public final synchronized void hideOverlay(Overlay overlay) {
		logger.assertTrue(overlays.contains(overlay), new Object[]{"hideOverlay() ", overlay, " has not been added"});
		logger.assertTrue(currentOverlay == overlay, new Object[]{"hideOverlay() ", currentOverlay, " != ", overlay});

		render.RenderSwitch renderer = getRenderer();
		
		// Restore the prior render switch
		Overlay prior = overlay.getPriorOverlay();
		if (prior != null) {
			logger.assertNotNull(prior.getRenderer(), new Object[]{"no renderer in prior overlay"});
			// Uses the renderer without a null check, so an overlay stacked on another needs the
			// activity to supply a render switch.
			renderer.switchTo(prior.getRenderer());
		} else if (priorRenderSwitch != null) {
			logger.assertNotNull(renderer, new Object[]{"priorRenderer != null but renderSwitch is null"});
			renderer.switchTo(priorRenderSwitch);
			// Cleared so the next first-level overlay can store its own prior renderer.
			priorRenderSwitch = null;
		}
		
		// Prepare to exit the overlay
		overlay.onHide();

		// Hide the overlay window
		overlay.setVisibility(View.INVISIBLE);

		// Update the view state: whether overlay container or prior overlay
		if (prior != null) {
			prior.onRevealed();
			prior.setVisibility(View.VISIBLE);
			
			currentOverlay = prior;
			// Unlinks the hidden overlay so it can be shown again later on top of any other.
			overlay.setPriorOverlay(null);
		} else {
			currentOverlay = null;
			
			// Reveal the base content
			if(overlayContainer != null) overlayContainer.setVisibility(View.VISIBLE);
			
			// Called only when the stack empties, not when returning to a prior overlay.
			onOverlayHidden(overlay);
		}				
	}
	
	public void onOverlayHidden(Overlay overlay) {
		// Base activity takes no action
	}
	
	public boolean isOverlayActive() {
		return currentOverlay != null ? currentOverlay.isActive() : false;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initStatics();

		// Log the current system specs for diagnostic purposes
		if (SwApplication.shouldLogSpecs()) logEvent(
				"Specs", 
				"ProcessMB", 
				Build.MANUFACTURER + "."+ Build.MODEL + "." + Build.DEVICE + " " + Build.VERSION.RELEASE, 
				SwApplication.getProcessMemoryMb());

		// Initialize logger for this activity type
		logger = new util.Logger(getClass());	

		logger.debug(new Object[]{"SwActivity onCreate pid ", Integer.valueOf(android.os.Process.myPid()), " ", SwApplication.getInstanceInfo()});

		SwApplication.registerLogger(logger);
	}
	
	private static synchronized void initStatics() {
		// Run these initializers exactly once
		if (!initialized) {
			// Set before the initializers run, so if one throws it is not run again.
			initialized = true;
			
			core.GameTables.init();
			core.GameConfig.init();
			util.SwUtil.init();		
		}
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		logger.debug(new Object[]{"SwActivity onStart ", SwApplication.getInstanceInfo()});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		logger.debug(new Object[]{"SwActivity onRestart ", SwApplication.getInstanceInfo()});
	}

	/** Called when the activity is resumed (shown for the first time or resumed after pause) */
	@Override
	protected void onResume() {
		super.onResume();

		logger.debug(new Object[]{"SwActivity onResume ", SwApplication.getInstanceInfo()});
		// Paired with endSession in onPause; each start expects the previous session to have
		// ended.
		startSession();
		
		for (Object obj : overlays)
			((Overlay)obj).onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		logger.debug(new Object[]{"SwActivity onNewIntent pid ", Integer.valueOf(android.os.Process.myPid()), " ", SwApplication.getInstanceInfo()});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		logger.debug(new Object[]{"SwActivity onConfigurationChanged ", SwApplication.getInstanceInfo()});		
	}
	
	@Override
	public void finish() {
		super.finish();
		logger.debug(new Object[]{"SwActivity finish ", SwApplication.getInstanceInfo()});
	}
	
	/** Call when the activity resumes from paused state */
	private void startSession() {
		logger.assertTrue(sessionStartTime == 0, new Object[]{"startCurrentSession with non-zero tSessionStart"});
		sessionStartTime = SystemClock.uptimeMillis();
	}
	
	public synchronized int getSessionSeconds() {
		if (sessionStartTime == 0)
			return 0;
		
		// Rounded to whole seconds, e.g. 4499 ms gives 4 and is not counted, while 4500 ms gives 5
		// and is.
		int sessionSeconds = (int)Math.round((SystemClock.uptimeMillis() - sessionStartTime) / 1000.0);
		
		// Sessions shorter than 5 seconds are not counted
		return sessionSeconds >= 5 ? sessionSeconds : 0;
	}
	
	/** Call when the activity pauses */
	private synchronized void endSession() {
		logger.assertTrue(sessionStartTime != 0, new Object[]{"endCurrentSession with zero tSessionStart"});

		int sessionSeconds = getSessionSeconds();
		if (sessionSeconds > 0) {			
			game.Stats.addSessionSeconds(sessionSeconds);
		}
		
		// Zero marks that no session is running, which startSession asserts on.
		sessionStartTime = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		logger.debug(new Object[]{"SwActivity onPause ", SwApplication.getInstanceInfo()});

		endSession();
		
		for (Object obj : overlays)
			((Overlay)obj).onPause();		
	}

	@Override
	protected synchronized Dialog onCreateDialog(int id) {
		Dialog result;
		
		// The top overlay gets the first chance to build a dialog; it falls back to the activity
		// only when it returns null.
		if (currentOverlay != null) {
			if ((result = currentOverlay.onCreateDialog(id)) != null)
				return result;
		}
		
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		logger.debug(new Object[]{"SwActivity onDestroy ", SwApplication.getInstanceInfo()});
		
		releaseRootView();
		
		for (Object obj : overlays)
			((Overlay)obj).onDestroy();	
		
		// Suggests a collection after the view tree and overlays have let go of their drawables
		// and views.
		System.gc();
	}
	
	protected void releaseRootView() {
		View root = findViewById(R.id.RootView);
		if (root == null)
			logger.info("No RootView for " + getClass().getName());
		else
			recycleViews(root);
	}
	
	/** 
	 * Remove all callback references for all backgrounds in this group and all sub-groups.
	*/
	private void recycleViews(View view) {		
        // Detaching drawable callbacks breaks their references back to the view, so the activity
        // can be collected.
        if (view.getBackground() != null) {
    		view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
        	// Children are recycled before removeAllViews, because removing them first would leave
        	// nothing to walk.
        	for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
        		recycleViews(((ViewGroup)view).getChildAt(i));

    		((ViewGroup)view).removeAllViews();
        }
	}
	
	public Dialog createAlertDialog(int dialogId, String title, String msg, boolean addIcon, DialogInterface.OnClickListener okCallback) {
		AlertDialog.Builder builder;
		
		builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		
		if (addIcon) builder.setIcon(android.R.drawable.stat_sys_warning);
		
		if (msg != null)
			builder.setMessage(msg);
		
		// Not cancelable, so the dialog closes only through the OK button and its callback.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, okCallback);
							
		AlertDialog alert = builder.create(); 
	
		registerDismissListener(dialogId, alert);

		return alert;
	}	
	
	/** 
	 * A variation of the basic alert dialog that also allows you to override the OK button with another button
	*/
	public Dialog createAlertDialogWithButton(int dialogId, String title, String msg, int buttonId, boolean addIcon, DialogInterface.OnClickListener okCallback) {
		AlertDialog.Builder builder;
		
		builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		
		if (addIcon) builder.setIcon(android.R.drawable.stat_sys_warning);
		
		if (msg != null)
			builder.setMessage(msg);
		
		builder.setCancelable(false);
		builder.setPositiveButton(buttonId, okCallback);
							
		AlertDialog alert = builder.create(); 
	
		registerDismissListener(dialogId, alert);

		return alert;
	}
	
	protected void registerDismissListener(int dialogId, Dialog dialog) {
		dialog.setOnDismissListener(new DismissListener(this, dialogId));
	}
		
	/** 
	 * Slide several views in or out of view together.
	 * @param views		A list of views to be slid together. 
	 * @param direction The side the views slide from or to.
	 * @param in		Whether to slide views into view or out of view.
	 * @param dur		The duration in ms to complete the animation.
	*/
	public void slideViews(View[] views, Side direction, boolean in, int dur) {
        for (View view : views)
        	slideView(view, direction, in, dur);
	}	 
	
	/** 
	 * Slides a view in from or out to the given side. A view sliding out is disabled
	 * first, with its enabled state saved so it can be restored when it slides back in.
	*/
	public void slideView(View view, Side direction, boolean in, int dur) {

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		
		// A slide-out of a view that is already not visible is dropped, so its saved enabled state
		// is not overwritten.
		if (!in && view.getVisibility() != View.VISIBLE) {
			// Nothing to do for stale slide out request of invisible element.
			return;
		}
				
		Animation anim = null;
		switch (direction) {
        case TOP:
	        {
	        	// The distance includes the margin so the view moves fully off its edge, e.g.
	        	// height 80 plus margin 10 moves 90 pixels.
	        	int dist = view.getHeight() + layoutParams.topMargin;  // use top field of margins
	        	if (in) {
	        		// slide in from top
	  	        	anim = new TranslateAnimation( 0, 0, -dist, 0 );
				} else {
					// slide out back up top
		  	        anim = new TranslateAnimation( 0, 0, 0, -dist );				
				}
	        }
	        break;

        case BOTTOM:
        	{
        		int dist = view.getHeight() + layoutParams.bottomMargin;  // use bottom field of margins
	        	if (in) {
	        		// slide in from bottom
	  	        	anim = new TranslateAnimation( 0, 0, dist, 0 );
				} else {
					// slide out back down bottom
		  	        anim = new TranslateAnimation( 0, 0, 0, dist );				
				}
	        }
        	break;

        case LEFT:
            {
            	int dist = view.getWidth() + layoutParams.leftMargin;  // use left horizontal field of margins
	        	if (in) {
	        		// slide in from left
		        	anim = new TranslateAnimation( -dist, 0, 0, 0 );
	        	} else {
	        		// slide out back left
		  	        anim = new TranslateAnimation( 0, -dist, 0, 0 );
	        	}
            }
            break;
        
        case RIGHT:
            {
            	int dist = view.getWidth() + layoutParams.rightMargin;  // use right horizontal field of margins  
		        if (in) {
		        	// slide in from right
		        	anim = new TranslateAnimation( dist, 0, 0, 0 );
		        } else {
		        	// slide out back right
			        anim = new TranslateAnimation( 0, dist, 0, 0 );
		        }
            }
            break;
		}        

		if (in) {
			// Restore the saved enabled state
			restoreEnabledState(view);

			// Make visible so we can see the slide
			view.setVisibility(View.VISIBLE);
		} else {

			// Saves the state before disabling, or the saved value would always be disabled.
			disableAndSaveState(view, view.isEnabled());

			// Disable but don't hide yet
			view.setEnabled(false);
		}
			
		// In slow motion the duration is scaled, e.g. 300 ms with factor 4 gives 1200 ms.
		anim.setDuration(util.DebugSettings.isSlowMotion() ? (int)(dur * util.DebugSettings.getSlowMotionFactor()) : dur); 
        anim.setAnimationListener(new SlideAnimationListener(this, in, view));
        anim.setInterpolator( new AccelerateInterpolator( 1.0f ) );
        view.startAnimation( anim );
	}
	
	/**
	 * Saves the enabled state of this view before it is disabled. This allows us to restore
	 * enabled state later, for example, when the view slides back into view.
	 */
	public void disableAndSaveState(View view, boolean enabled) {		
		view.setTag(R.id.save_enabled_tag, enabled ? EnabledState.WAS_ENABLED : EnabledState.WAS_DISABLED);
	}
	
	public void restoreEnabledState(View view) {
		// Enabled unless a disabled state was saved.
		Object tag = view.getTag(R.id.save_enabled_tag);
		// A view with no saved tag counts as enabled.
		view.setEnabled(tag == null || tag == EnabledState.WAS_ENABLED);
	}
	
	/** 
	 * Log an analytics event.
	*/
	public void logEvent(String category, String action, String label, int value) {
		analytics.Analytics.trackEvent(category, action, label, value);
	}
	
	/**
	 * Log a tag to analytics.
	 */
	public void logTag(String tag) {
		analytics.Analytics.trackTag(tag);
	}
}
