/*
 * Shows the items of one category one at a time as 3D models on an OpenGL ES 2.0 surface,
 * alongside each item's name, description and rps values. onCreate chooses the item list from the
 * intent's category extra and wires a ModelScene behind a RenderSwitch as the surface's renderer.
 * nextItem and previousItem move a wrapping index, refresh the text views, ask the scene to
 * transition to the new model, and preload the neighbour in the direction of travel. Models are
 * created lazily and cached in a list parallel to the items. The GL surface is paused and resumed
 * with the activity, and pausing also finishes the activity.
 */
package com.garvinex.swords.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvinex.swords.R;
import com.garvinex.swords.views.SwFPSView;
import com.garvinex.swords.views.SwRpsView;
import com.garvinex.swords.views.SwSurfaceView;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Viewer for browsing the items of one category.
 * 
 * Note that GLSurfaceView doesn't do anything until setRenderer is called.
 *
 */
public class SwItemViewer extends SwActivity 
		implements View.OnClickListener, View.OnTouchListener {
	/** The bar at the top of the window */
	private View topBar;

	private SwSurfaceView surfaceView;
	
	/** Switches rendering to the scene. */
	private render.RenderSwitch renderer;
	
	/** Scene includes model list and animation control */
	render.ModelScene scene;
	
	/**
	 * These are the items of the chosen category. The list must not be empty, because index 0 is
	 * shown immediately and wrapIndex depends on the size.
	 */
	private List items;
	/**
	 * Parallel to items: slot i holds the model built for item i, or null until getItemModel first
	 * asks for it.
	 */
	private ArrayList itemModels;
	/**
	 * Stays within 0 to items.size()-1 because every change goes through wrapIndex.
	 */
	private int currentIndex;
	private Handler handler;
	private GestureDetector gestureDetector;
	
	/**
	 * Package-visible; in this class it is hidden at start and made visible only by showItem.
	 */
	ProgressBar loadingBar;
	
	/** Individual item data backing views */
	private TextView nameView;
	private TextView descriptionView;
	private TextView attackView;
	private TextView criticalView;
	private TextView energyView;
	private TextView priceView;
	private ImageView priceIconView;
	private SwRpsView rpsView;
	private TextView rpsNameView;
	private Button screenshotButton;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_viewer);
		
		topBar = findViewById(R.id.item_viewer_top);
		
		// Install our SurfaceView.
		surfaceView = (SwSurfaceView) findViewById(R.id.surfaceView);


		// Set GLSurfaceView functionality only if runtime supports it
        if (gl.GlSupport.isEs2Supported()) {
        	// Tell the surface view we want to create an OpenGL ES 2.0-compatible
            // context, and set an OpenGL ES 2.0-compatible renderer.
            surfaceView.setEGLContextClientVersion(2);
            scene = new render.ModelScene();
        } else {
            logger.fatal("OpenGL ES 2.0 required");
        }
        
        renderer = new render.RenderSwitch();
        renderer.switchTo(scene);

        surfaceView.setRenderer(renderer);
        scene.setSurfaceView(surfaceView);
        
        loadingBar = (ProgressBar)findViewById(R.id.progressBar);
        loadingBar.setVisibility(View.INVISIBLE);
        
        scene.fpsView = (SwFPSView) findViewById(R.id.debugFPS);
        
        nameView = (TextView) findViewById(R.id.itemName);
        descriptionView = (TextView) findViewById(R.id.itemDescription);
        attackView = (TextView) findViewById(R.id.itemAttackStrength);
        criticalView = (TextView) findViewById(R.id.itemCriticalPercent);
        energyView = (TextView) findViewById(R.id.itemEnergy);
        priceView = (TextView) findViewById(R.id.itemPrice);
        priceIconView = (ImageView) findViewById(R.id.itemPriceIcon);
        rpsView = (SwRpsView) findViewById(R.id.itemRps);
        rpsNameView = (TextView) findViewById(R.id.itemRpsName);
        screenshotButton = (Button) findViewById(R.id.screenshot);
                
        handler = new ItemViewerHandler(this);
        scene.handler = handler;
        
        screenshotButton.setOnClickListener(new ScreenshotClickListener(this));

        gestureDetector = new GestureDetector(this, new ItemGestureListener(this));
 

        String category = getIntent().getStringExtra("category");
        if (category != null) {
	        if (category.equals("hilts"))
	        	items = game.HiltCatalog.getHilts(false);
	        else if (category.equals("blades"))
	        	items = game.BladeCatalog.getBlades();
	        else if (category.equals("gems"))
	        	items = game.Item.getByCategory(3, false);
	        else if (category.equals("potions"))
	        	items = game.Item.getByCategory(5, false);
	        
        	// An empty list is caught here rather than later at items.get(0).
        	Assert.assertTrue("items.size() == 0; did we miss items init?", items.size() > 0);
        	
			currentIndex = 0;
			// Filling with nulls gives the list its full size, so set(index, ...) in getItemModel
			// works and null marks a model not yet built.
			itemModels = new ArrayList(items.size());
			for (int i = 0; i < items.size(); i++)
				itemModels.add(null);
			
		    topBar.setOnTouchListener(this);
		    // The texts and loading bar come first, then the first model is created.
		    // preloadItem(1) then creates the next item's model ahead of the first forward step.
		    showItem();
			scene.setModel(getItemModel(currentIndex));
			preloadItem(1);
        } else {
        	Assert.fail("deprecated");
        }
			
		String loaderStats = getIntent().getStringExtra("loaderStats");
		if (loaderStats != null) {
			Toast.makeText(this, loaderStats, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Any click delivered here advances to the next item; the clicked view is not checked.
		nextItem();
	}
	
	final void nextItem() {
		currentIndex = wrapIndex(currentIndex + 1);
		showItem();
		// nextItem passes true and previousItem passes false, so the scene can tell the two
		// directions apart.
		scene.transitionToModel(getItemModel(currentIndex), true);
		// Preloading in the direction of travel creates the following item's model before the user
		// reaches it.
		preloadItem(1);
	}
	
	final void previousItem() {
		currentIndex = wrapIndex(currentIndex - 1);
		showItem();
		scene.transitionToModel(getItemModel(currentIndex), false);
		preloadItem(-1);
	}
	
	/**
	 * Wraps only one step past either end, which is all nextItem and previousItem need. With 4
	 * items, 4 becomes 0 and -1 becomes 3. This is not a modulus, so callers must move by one.
	 */
	private int wrapIndex(int index) {
		if (index < 0)
			index = items.size()-1;
		else if (index >= items.size())
			index = 0;
		
		return index;
	}
	
	private game.Item showItem() {
		game.Item item = (game.Item)items.get(currentIndex);
		// The bar is shown when the current model is missing or still loading; this method never
		// hides it.
		if (!isItemLoaded(currentIndex))
			loadingBar.setVisibility(View.VISIBLE);
		
        nameView.setText(item.getName());
        descriptionView.setText(item.getDescription());
        rpsView.setRps(item.rps);
        rpsNameView.setText(item.rps.getInfo().name);
		
		return item;
	}
	
	private void preloadItem(int delta) {
		int nextBladeIndex = wrapIndex(currentIndex + delta);
		getItemModel(nextBladeIndex);
	}
	
	/**
	 * Models are built on first request and then cached, so revisiting an item reuses its model.
	 * With a single item, preloading wraps to index 0 and gets the cached model back.
	 */
	private mesh.Model getItemModel(int index) {
		mesh.Model result = (mesh.Model)itemModels.get(index);
		if (result == null) {
			result = ((game.Item)items.get(index)).createModel();
			itemModels.set(index, result);
		}
		return result;
	}
	
	private boolean isItemLoaded(int index) {
		mesh.Model model =  (mesh.Model)(itemModels.get(index));
		// Returns false both when the model has not been created and when it exists but has not
		// finished loading.
		return model != null && model.isLoaded();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The activity must call the GL surface view's onResume() on activity onResume().
		surfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The activity must call the GL surface view's onPause() on activity onPause().
        surfaceView.onPause();
        
        // Leaving this screen ends the activity, so it does not stay on the back stack.
        finish();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result is ignored and true is returned regardless, so the top bar
		// consumes every touch event it receives.
		if (gestureDetector.onTouchEvent(event)) {
		}
		return true;
	}
	
}
