/*
 * Shows one game item at a time as a 3D model with its name, description and type, stepping around
 * a list chosen by the intent's "category" extra. Models are created on first use into modelCache,
 * one slot per item, and the neighbour in the direction of travel is created ahead so the next
 * step finds it already made. The renderer reports loaded models through ItemViewerHandler, which
 * hides the progress bar that updateItemInfo shows for an unloaded item. Touches on the top bar go
 * to a GestureDetector, and the activity closes itself when paused.
 */
package com.garvinex.swords.activity;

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

import unnamed.GameItem;
import unnamed.SurfaceRenderer;
import unnamed.HostActivity;
import unnamed.ModelViewRenderer;
import unnamed.RenderNode;
import unnamed.ScreenGrab;
import unnamed.Shield;
import unnamed.Sword;

public class SwItemViewer extends HostActivity implements View.OnClickListener, View.OnTouchListener {

  private SwSurfaceView surfaceView;
  private SurfaceRenderer glRenderer;
  ModelViewRenderer modelRenderer;
  private TextView itemNameView;
  private TextView itemDescriptionView;
  private TextView attackStrengthView;
  private TextView criticalPercentView;
  private TextView energyView;
  private TextView priceView;
  private ImageView priceIconView;
  private SwRpsView rpsView;
  private TextView rpsNameView;
  private Button screenshotButton;
  private View topBar;
  private Handler uiHandler;
  private GestureDetector gestureDetector;

  /**
   * Items for the chosen category; modelCache and every index in this class refer to positions in
   * this list.
   */
  private List<? extends GameItem> items;
  /**
   * Holds one entry per item, null until getModelAt creates that model.
   */
  private ArrayList<RenderNode> modelCache;
  private int currentIndex;
  /**
   * Package-visible so ItemViewerHandler can hide it when a model finishes loading.
   */
  ProgressBar progressBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.item_viewer);
    
    topBar = findViewById(R.id.item_viewer_top);

    surfaceView = findViewById(R.id.surfaceView);
    if (ScreenGrab.supportsGlEs2()) {
      // Request an OpenGL ES 2.0 compatible context.
      surfaceView.setEGLContextClientVersion(2);
      modelRenderer = new ModelViewRenderer();
    } else {
      log.fatal("OpenGL ES 2.0 required");
    }

    glRenderer = new SurfaceRenderer();
    glRenderer.setRenderer(modelRenderer);
    surfaceView.setRenderer(glRenderer);
    modelRenderer.setViewport(surfaceView);
    // The screenshot is shared from this activity.
    modelRenderer.activity = this;
    progressBar = findViewById(R.id.progressBar);
    progressBar.setVisibility(View.INVISIBLE);
    modelRenderer.fpsView = (SwFPSView) findViewById(R.id.debugFPS);

    itemNameView = findViewById(R.id.itemName);
    itemDescriptionView = findViewById(R.id.itemDescription);
    attackStrengthView = findViewById(R.id.itemAttackStrength);
    criticalPercentView = findViewById(R.id.itemCriticalPercent);
    energyView = findViewById(R.id.itemEnergy);
    priceView = findViewById(R.id.itemPrice);
    priceIconView = findViewById(R.id.itemPriceIcon);
    rpsView = findViewById(R.id.itemRps);
    rpsNameView = findViewById(R.id.itemRpsName);
    screenshotButton = findViewById(R.id.screenshot);
    uiHandler = new ItemViewerHandler(this);
    // The renderer posts its model-loaded message here, and this handler runs on the UI thread
    // that created it.
    modelRenderer.handler = uiHandler;
    screenshotButton.setOnClickListener(new ItemViewerClick(this));

    gestureDetector = new GestureDetector(this, new SwItemViewerFlingListener(this));

    // choose an item class
    String category = getIntent().getStringExtra("category");
    if (category != null) {
      if (category.equals("hilts")) {
        items = Shield.getAllShields(false);
      } else if (category.equals("blades")) {
        items = Sword.getAllSwords();
      } else if (category.equals("gems")) {
        items = GameItem.getByCategory(3, false);
      } else if (category.equals("potions")) {
        items = GameItem.getByCategory(5, false);
      }
      Assert.assertTrue("items.size() == 0; did we miss items init?", items.size() > 0);

      currentIndex = 0;
      // create cache
      modelCache = new ArrayList<>(items.size());
      // Filling with nulls gives the list its full size, which set in getModelAt needs; the
      // capacity passed to the constructor alone leaves it empty.
      for (int i = 0; i < items.size(); ++i) {
        modelCache.add(null);
      }
      
      topBar.setOnTouchListener(this);
      updateItemInfo();
      // The first item is shown without animation, and item 1 is created ahead for the first
      // forward step.
      modelRenderer.setModel(getModelAt(currentIndex));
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
  public void onClick(View view) {
    // Any view that uses this activity as its click listener advances to the next item.
    showNextItem();
  }

  final void showNextItem() {
    // Show the next model.
    currentIndex = wrapIndex(currentIndex + 1);
    updateItemInfo();
    // The boolean gives the renderer the direction of the animated change: true here and false in
    // showPreviousItem.
    modelRenderer.setModelAnimated(getModelAt(currentIndex), true);

    preloadItem(1);
  }

  final void showPreviousItem() {
    // Show the previous model.
    currentIndex = wrapIndex(currentIndex - 1);
    updateItemInfo();

    modelRenderer.setModelAnimated(getModelAt(currentIndex), false);

    preloadItem(-1);
  }

  /**
   * Wraps only one step past either end, which covers every caller's plus or minus one: with four
   * items, 3 + 1 gives 0 and 0 - 1 gives 3.
   */
  private int wrapIndex(int index) {
    if (index < 0) {
      index = items.size() - 1;
    } else if (index >= items.size()) {
      index = 0;
    }
    return index;
  }

  private GameItem updateItemInfo() {
    GameItem item = items.get(currentIndex);
    // Only an item whose model is missing or still loading shows the bar; ItemViewerHandler hides
    // it again.
    if (!isModelLoaded(currentIndex)) {
      progressBar.setVisibility(View.VISIBLE);
    }
    itemNameView.setText(item.getName());
    itemDescriptionView.setText(item.getDescription());
    rpsView.setRps(item.getRpsType());
    String rpsName = item.getRpsType().toString();
    rpsNameView.setText(rpsName);
    return item;
  }

  /**
   * Creates the neighbouring model without showing it, so the cache already holds it when the user
   * steps that way.
   */
  private void preloadItem(int delta) {
    getModelAt(wrapIndex(currentIndex + delta));
  }
  
  /**
   * Fills the cache slot on first use and returns the same node afterwards, so each item's model
   * is created at most once per activity.
   */
  private RenderNode getModelAt(int index) {
    RenderNode gameModel = modelCache.get(index);
    if (gameModel == null) {
      gameModel = items.get(index).createDefault();
      modelCache.set(index, gameModel);
    }
    return gameModel;
  }

  private boolean isModelLoaded(int index) {
    RenderNode gameModel = modelCache.get(index);
    return (gameModel != null) && gameModel.isLoaded();
  }

  @Override
  protected void onResume() {
    super.onResume();
    surfaceView.onResume();
  }


  @Override
  protected void onPause() {
    super.onPause();
    surfaceView.onPause();
    // Finishing here means the viewer never outlives a pause and has to be opened again.
    finish();
  }

  @Override
  public boolean onTouch(View v, MotionEvent evt) {
    // Every touch is consumed, whether or not the detector recognised a gesture, so the top bar
    // keeps receiving the rest of each touch sequence.
    if (gestureDetector.onTouchEvent(evt)) {
      return true;
    }
    return true;
  }
  
}
