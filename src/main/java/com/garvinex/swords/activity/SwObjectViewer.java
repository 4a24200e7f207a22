/*
 * Displays one 3D model file named by the launching intent's data URI, with an arcball controller
 * view and a share button. The file is loaded without blocking and handed straight to the
 * renderer, with the progress bar shown for each load. When the activity receives a new intent,
 * that intent's file replaces the current model.
 */
package com.garvinex.swords.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.garvinex.swords.R;
import com.garvinex.swords.views.Sw3DControllerView;
import com.garvinex.swords.views.SwFPSView;
import com.garvinex.swords.views.SwImageButton;
import com.garvinex.swords.views.SwSurfaceView;

import unnamed.SurfaceRenderer;
import unnamed.HostActivity;
import unnamed.ModelViewRenderer;
import unnamed.RenderNode;
import unnamed.ResourceLoader;
import unnamed.ResourceSource;
import unnamed.ScreenGrab;
import unnamed.StringUtil;

public class SwObjectViewer extends HostActivity {

  private SwSurfaceView surfaceView;
  private SurfaceRenderer glRenderer;
  ModelViewRenderer modelRenderer;
  ProgressBar progressBar;
  private Sw3DControllerView arcballController;
  private SwImageButton shareButton;
  private Handler uiHandler;
  private RenderNode model;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    log.d("Activity: SwObjectViewer onCreate()");
    setContentView(R.layout.object_viewer);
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
    modelRenderer.centerModel = false;
    modelRenderer.setViewport(surfaceView);
    modelRenderer.activity = this;
    modelRenderer.setClearColor(0.4f, 0.4f, 0.4f, 0);
    progressBar = findViewById(R.id.progressBar);
    modelRenderer.fpsView = (SwFPSView) findViewById(R.id.debugFPS);
    arcballController = findViewById(R.id.arcballController);
    shareButton = findViewById(R.id.shareButton);
    uiHandler = new SwObjectViewerHandler(this);
    modelRenderer.handler = uiHandler;
    modelRenderer.attachController(arcballController);
    shareButton.setOnClickListener(new SwObjectViewerClickListener(this));
    loadModelFromIntent(getIntent());
  }


  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    loadModelFromIntent(intent);
  }

  private void loadModelFromIntent(Intent intent) {
    // Shown before each load, including reloads from onNewIntent.
    progressBar.setVisibility(View.VISIBLE);
    String absFile = StringUtil.getPathFromUri(intent.getData());
    // The intent's URI is resolved to a filesystem path and wrapped as a file: source.
    ResourceSource info = new ResourceSource("file:" + absFile);
    info.localFile = true;
    
    // Returns without waiting for the file to load; the renderer gets the node immediately and the
    // same node is kept in model.
    model = ResourceLoader.loadNonBlocking2(info);
    modelRenderer.setModel(model);
  }


  @Override
  protected void onResume() {
    super.onResume();
    // The GL surface pauses and resumes with the activity, so rendering stops while it is in the
    // background.
    surfaceView.onResume();
  }


  @Override
  protected void onPause() {
    super.onPause();
    surfaceView.onPause();
  }

}
