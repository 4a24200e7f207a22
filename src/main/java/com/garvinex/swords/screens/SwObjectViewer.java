package com.garvinex.swords.screens;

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

/**
 * An object viewer.
 * 
 * Note that GLSurfaceView doesn't do anything until setRenderer is called.
 *
 */
public class SwObjectViewer extends SwActivity {
	/**
	 * GL surface that stays idle until a renderer is set.
	 */
	private SwSurfaceView surfaceView;
	
	/** Switches rendering to the scene. */
	private render.RenderSwitch renderer;
	
	/** Scene includes model list and animation control */
	render.ModelScene scene;
	
	private mesh.Model model;
	ProgressBar loadingBar;
	private Handler handler;
	private Sw3DControllerView controllerView;
	private SwImageButton shareButton;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		logger.debug(new Object[]{"Activity: SwObjectViewer onCreate()"});

		setContentView(R.layout.object_viewer);
		
		// Install our SurfaceView.
		surfaceView = (SwSurfaceView) findViewById(R.id.surfaceView);


		// Set GLSurfaceView functionality only if runtime supports it
        if (gl.GlSupport.isEs2Supported()) {
        	// Tell the surface view we want to create an OpenGL ES 2.0-compatible
            // context, and set an OpenGL ES 2.0-compatible renderer.
            surfaceView.setEGLContextClientVersion(2);
            scene = new render.ModelScene();
        } else {
            // If ES 2.0 is missing, scene stays null and is still used below.
            logger.fatal("OpenGL ES 2.0 required");
        }
        
        renderer = new render.RenderSwitch();
        renderer.switchTo(scene);

        surfaceView.setRenderer(renderer);
        scene.autoRotate = false;
        scene.setSurfaceView(surfaceView);
        scene.activity = this;
        // Mid grey with alpha 0.
        scene.setClearColor(0.4f, 0.4f, 0.4f, 0.0f);
        
        loadingBar = (ProgressBar)findViewById(R.id.progressBar);
        
        scene.fpsView = (SwFPSView) findViewById(R.id.debugFPS);
        
        controllerView = (Sw3DControllerView) findViewById(R.id.arcballController);
        shareButton = (SwImageButton) findViewById(R.id.shareButton);
                
        handler = new ObjectViewerHandler(this);
        scene.handler = handler;
        scene.setController(controllerView);
        
        shareButton.setOnClickListener(new ShareClickListener(this));
        
        loadModelFromIntent(getIntent());
	}	
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// A new intent replaces the shown model instead of starting a second viewer.
    	loadModelFromIntent(intent);
    }
	
	private void loadModelFromIntent(Intent intent) {
		loadingBar.setVisibility(View.VISIBLE);
        String path = util.SwUtil.getPath(intent.getData());
        fetch.ModelRequest request = new fetch.ModelRequest("file:" + path);
        // Loads straight from the file each time, so a changed file on disk shows up.
        request.skipCache = true;
        model = loader.ModelLoader.load(request);
        // The loading bar shown above is left for other code to hide once the model is ready.
        scene.setModel(model);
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
	}
	
}
