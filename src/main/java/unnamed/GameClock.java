/*
 * Holds the clock and transforms for rendering: world time taken from the animation timer, with
 * pause, play speed and fixed-step handling, plus the viewport, view, projection and a stack of
 * model matrices. The view, projection·view, model·view and model·view·projection products are
 * cached. Each setter, push or pop marks the affected caches dirty, and the getters rebuild them
 * on the next access. updateWorldTime must run before getWorldTime returns a real time; its first
 * call only starts the timer. The state id changes on construction and on resetTime, so holders
 * can detect a reset with isStale. Unprojection inverts the cached projection·view to map window
 * points back to world space.
 */
package unnamed;

import android.opengl.Matrix;

import java.util.ArrayList;

/**
 * Per-thread render state: world time, viewport, view and projection transforms
 * and the model matrix stack.
 */

public final class GameClock {
	static final Logger log = new Logger(GameClock.class);
	
	/**
	 * Counter shared by all instances; ids start at 1.
	 */
	private static int nextStateId=1;
	private synchronized int nextStateId() {
		return nextStateId++;
	}
	
	private int stateId;
	private int viewportWidth, viewportHeight;
	/**
	 * Holds the edges x0, y0, x1, y1, not width and height. RenderStateCopy reads this array
	 * directly.
	 */
	int[] viewport = new int[4];
	private SwMatrix projection = new SwMatrix();
	private Bone viewTransform = new Bone();
	private SwMatrix spareMatrix = new SwMatrix();
	/** Cached products; each is recomputed lazily when its dirty flag is set. */
	private SwMatrix viewMatrix = new SwMatrix();
	private SwMatrix projectionView = new SwMatrix();
	private boolean viewTransformChanged = false, viewMatrixDirty = false, projectionViewDirty = false;
	
	private SwMatrix modelViewMatrix = new SwMatrix();
	private SwMatrix modelViewProjection = new SwMatrix();
	private SwMatrix inverseViewProjection = new SwMatrix();
	private boolean modelViewDirty = false;
	private boolean cachedModelIdentity;
	private boolean modelIdentityDirty = false;
	private boolean modelViewProjectionDirty = false;
	/** inverseViewProjection is only recomputed when it is needed. */
	private boolean inverseDirty = false;

	/**
	 * Index 0 is the root slot created in init, and stackDepth points at the current top. Slots
	 * above the top are kept for reuse after pops.
	 */
	private ArrayList<SwMatrix> modelStack;
	private int stackDepth;
	/**
	 * Zero means the timer has not started yet; getWorldTime, resume and setPlaySpeed2 all check
	 * it.
	 */
	private long tStart;
	private float tWorld;
	private float tPrev;
	private float playSpeed = 1;
	/** advance world time by a fixed 1/15 s per update */
	public boolean fixedStep = false;
	private boolean paused = false;
	
	/** ground height, used when placing shadows */
	private float groundHeight;
	/** Optionally scale the objects. */
	private float uniformScale = 1f;
	
	private ColorTween position = new ColorTween();

	
	private float nearPlane, farPlane;

	public GameClock() {
		init();
	}
	
	/**
	 * Only the viewport, view transform and projection are copied. Time, the model stack and scale
	 * start fresh.
	 */
	public GameClock(final GameClock copyFrom) {
		init();
		copyFrom(copyFrom);
	}
	
	private void init() {
		modelStack = new ArrayList<SwMatrix>();
		modelStack.add(new SwMatrix());
		stackDepth = 0;
		stateId = nextStateId();
	}
	
	public void copyFrom(final GameClock template) {
		setViewport2(template.viewport[0], template.viewport[1], template.getViewportWidth(), template.getViewportHeight());
		setViewTransform(template.viewTransform);
		setProjection(template.projection);
	}
	
	public synchronized void updateWorldTime() {
		// The first call only records the start; tWorld becomes 0 and tPrev is left as it was.
		if (tStart==0) {
			tStart = AnimationTimer.getAnimTimeMillis();
			tWorld = 0;
		} else if (paused == false) {
			float tWorldNew;
			// Fixed step ignores the timer and adds 1/15 s per call. Otherwise, for example, 3000
			// ms elapsed at playSpeed 2 gives 1.5 s.
			if (fixedStep) tWorldNew = tWorld + 1/15f;
			else tWorldNew = (float)(AnimationTimer.getAnimTimeMillis() - tStart)/1000 / playSpeed; 
			if (tWorldNew < tWorld) {
				// time never goes backwards; only larger jumps are reported
				final float tolerance = Math.max(1f/1000, tWorld*5e-7f);
				// Example tolerance: 1 ms at tWorld 100 and 5 ms at tWorld 10000. Smaller backward
				// steps are clamped without logging.
				if (tWorld - tWorldNew > tolerance)
					log.fail("newTWorld < tWorld: " + tWorldNew + " < " + tWorld + ", forcing dT == 0");
				tWorldNew = tWorld;
			}
			tPrev = tWorld;
			tWorld = tWorldNew;
		}
	}
	
	public void setWorldTime(final float worldTime) {
		// Pausing stops the next update from overwriting this time. tStart is left alone, so
		// resume rebases it on the value set here.
		paused = true;
		tWorld = worldTime;
	}
	
	public void resetTime() {
		log.debug("resetTime");
		tStart = 0;
		tPrev = 0;
		// The next updateWorldTime restarts at 0. The new id marks holders of the old id as stale.
		// The pause state is unchanged.
		stateId = nextStateId();
	}
	
	/** get time since tStart -- only valid after updateWorldTime() */
	public float getWorldTime() {
		if (tStart==0) { // we only start the timer in updateWorldTime()
			log.error("getTWorld() called before updateWorldTime");
			return 0;
		}
		return tWorld;
	}

	public boolean isStale(final int staleId) {
		return stateId != staleId;
	}

	public int getStateId() {
		return stateId;
	}

	/** also prefer setPaused */
	public void pause() {
		log.debug("pause");
		paused = true;
	}
	/** also prefer setPaused */
	public synchronized void resume() {
		if (paused==false) {
			log.debug("resume() with tPaused false");
		}
		else {
			log.debug("resume");
			// Rebasing tStart resumes from the paused tWorld instead of jumping ahead by the pause
			// length. Example: tWorld 2 s at speed 1 with the timer at 10000 ms gives tStart 8000.
			if (tStart != 0) // in case we've never had an updateTime()
				tStart = AnimationTimer.getAnimTimeMillis() - Math.round(tWorld * 1000 * playSpeed);
			paused = false;
		}
	}
	public void setPaused(boolean isPaused) {
		if (isPaused != isPaused()) {
			if (isPaused)
				pause();
			else
				resume();
		}
	}
	public boolean isPaused() {
		return paused;
	}
	
	/** Set relative play speed. */
	public synchronized void setPlaySpeed2(final float playSpeed) {
		if (playSpeed != this.playSpeed) {
			log.debug("setPlaySpeed changed to ", playSpeed);
			// Shifting tStart keeps the world time continuous across the speed change. Example:
			// tWorld 4 s going from speed 1 to 2 moves tStart back by 4000 ms, so
			// (now-tStart)/1000/2 is still 4.
			if (tStart != 0) // in case we've never had an updateTime()
				tStart += (long)(1000 * tWorld * (this.playSpeed - playSpeed));
			else
				log.debug("setPlaySpeed() called before updateWorldTime");
			this.playSpeed = playSpeed;
		}
	}
	
	public float getPlaySpeed() {
		return playSpeed;
	}
	
	public void setViewport2(final int viewportX, final int viewportY, final int width, final int height) {
		// Width and height are stored separately because unprojection reads them on every call.
		// Cached matrices are not marked dirty.
		viewportWidth = width;
		viewportHeight = height;
		viewport[0] = viewportX;
		viewport[1] = viewportY;
		viewport[2] = viewportX + width;
		viewport[3] = viewportY + height;
	}
	public int getViewportWidth() {
		return viewportWidth;
	}
	public int getViewportHeight() {
		return viewportHeight;
	}
	
	public void setViewTransform(Bone viewTransform) {
		viewTransform.checkValid();
		this.viewTransform.set(viewTransform);
		viewTransformChanged = true;
		// Every cache that depends on the view is marked dirty, including the model-based products
		// and the inverse.
		modelIdentityDirty = modelViewDirty = modelViewProjectionDirty = inverseDirty = projectionViewDirty = viewMatrixDirty = true;
	}
	public void copyViewTransformTo(Bone outputTransform) {
		outputTransform.set(viewTransform);
	}
	public void setProjection(SwMatrix projection) {
		projection.checkValid();
		this.projection.set(projection);
		// Only the caches built on the projection are marked dirty; the view and model·view caches
		// stay valid.
		modelViewProjectionDirty = inverseDirty = projectionViewDirty = true;
	}
	
	public void setProjectionMatrix(float left, float right,
			float bottom, float top, float near, float far) {
		projection.setFrustum(left, right, bottom, top, near, far);
		modelViewProjectionDirty = inverseDirty = projectionViewDirty = true;
	}

	/** set projection matrix; fovx = horizontal field-of-view of viewer; aspect = screen width / height */
	public void setFrustum(final float fovx, final float aspect, final float nearPlane, final float farPlane) {
		// nearPlane and farPlane are stored for callers; the projection itself is rebuilt by
		// setPerspective.
		this.nearPlane = nearPlane;
		this.farPlane = farPlane;
		projection.setPerspective(fovx, aspect, nearPlane, farPlane);
		
		modelViewProjectionDirty = true;
		inverseDirty = true;
		projectionViewDirty = true;
	}
	/** place (position and orientation) of view in worldCoords. */
	public void extractTransform(Bone resultTransform) { 
		// Rotation comes from the view transform, but translation comes from the current top of
		// the model stack.
		resultTransform.rotation.copyFrom(viewTransform.rotation);
		getModelMatrix().getTranslation(resultTransform.translation);
	}
	public float getNearPlane() {
		return nearPlane;
	}
	
	public SwMatrix getViewMatrix() {
		// Rebuilt from viewTransform only after a view change, using viewMatrixTmp as scratch.
		if (viewMatrixDirty) {
			viewTransform.multiplyInto(viewMatrix, viewMatrixTmp);
			viewMatrixDirty = false;
		}
		return viewMatrix;
	}
	private Bone viewMatrixTmp = new Bone();
	
	/** matrix is relative to parent's model matrix */
	public void pushModel(SwMatrix matrix) {
		matrix.checkValid();
		stackDepth++;
		// The depth warning is skipped once a GL error has happened.
		if (stackDepth>20 && false==RenderNode.hadGlError())
			log.error("Model stack depth > 20 -- leak?");
		// Depth only rises by one per push, so it equals the size exactly when one new slot is
		// needed.
		if (stackDepth==modelStack.size()) {
			// resize
			modelStack.add(new SwMatrix());
		}
		// At depth 1 the matrix is stored as given, without combining it with the root slot.
		// Deeper levels store the parent multiplied with the matrix.
		if (stackDepth==1) modelStack.get(stackDepth).set(matrix);
		else modelStack.get(stackDepth-1).multiply(matrix, modelStack.get(stackDepth));
		modelIdentityDirty = modelViewDirty = modelViewProjectionDirty = true;
	}
	
	/** Note: for non-rigid transforms, use pushTransformRaw, not this. */
	public void pushTransform(final Bone transform) {
		transform.checkValid();
		// scratchMatrix is shared by every push helper. That works because pushModel copies or
		// multiplies it into a stack slot before returning.
		transform.toMatrix(scratchMatrix);
        pushModel(scratchMatrix);
	}
	/** pushes the transform without combining it with the parent's model matrix */
	public void pushTransformRaw(final Bone transform) {
		transform.checkValid();
        transform.toMatrix(scratchMatrix); 
        // Goes through pushMatrix, so the top becomes exactly this transform and ignores the
        // parent.
        pushMatrix(scratchMatrix);
	}

	public void pushTranslation(Vector3 t) {
		t.warnIfNaN();
		scratchMatrix.setIdentity();
		scratchMatrix.translate2(t);
		pushModel(scratchMatrix);
	}
	public void pushUniformScale(float s) {
		scratchMatrix.setIdentity();
		scratchMatrix.scale(s, s, s);
		pushModel(scratchMatrix);
	}
	public void pushScale(float x, float y, float z) {
		scratchMatrix.setIdentity();
		scratchMatrix.scale(x, y, z);
		pushModel(scratchMatrix);
	}
	public void pushTranslate(float x, float y, float z) {
		scratchMatrix.setIdentity();
		scratchMatrix.translate(x, y, z);
		pushModel(scratchMatrix);
	}
	public void pushRotation(Quaternion q) {
		q.warnIfNaN();
		q.toMatrix(scratchMatrix);
		pushModel(scratchMatrix);
	}
	private SwMatrix scratchMatrix = new SwMatrix();
	
	public void pushMatrix(final SwMatrix matrix) {
		matrix.checkValid();
		stackDepth++;
		if (stackDepth==modelStack.size()) {
			// resize
			modelStack.add(new SwMatrix());
		}
		// There is no depth warning here, unlike pushModel. Popping restores the parent slot,
		// which was never changed.
		modelStack.get(stackDepth).set(matrix);
		modelIdentityDirty = modelViewDirty = modelViewProjectionDirty = true;
	}
	
	/**
	 * Writes into the caller's matrix, not into projection, so no cache is marked dirty. Near and
	 * far are 0 and -1.
	 */
	public void setOrthoMatrix(SwMatrix matrix) {
		// bottom and top swapped, so y grows downward as in window coordinates
   		Matrix.orthoM(matrix.values, 0, viewport[0], viewport[2], viewport[3], viewport[1], 0f, -1f);
	}
	
	public void popModel() {
		// The popped slot keeps its matrix for reuse. The model caches are marked dirty because
		// the top changed.
		stackDepth--;
		if (stackDepth < 0) log.fatal("Model stack underflow");
		modelIdentityDirty = modelViewDirty = modelViewProjectionDirty = true;
	}

	public void popModels(int count) {
        while (count-- > 0)
			popModel();
	}
	
	/** returns current modelStack. Don't modify! */
	public SwMatrix getModelMatrix() {
		return modelStack.get(stackDepth);
	}
	
	/** True when the model matrix mirrors (its 3x3 part has a negative determinant). */
	public boolean isFlipped() {
		// Values are read column-major: indices 0–2, 4–6 and 8–10 are the first three columns of
		// the 3×3 part.
		float[] m = getModelMatrix().values;
		return m[0] * (m[5] * m[10] - m[6] * m[9]) - m[4] * (m[1] * m[10] - m[2] * m[9]) + m[8] * (m[1] * m[6] - m[2] * m[5]) < 0;
	}

	public boolean isModelIdentity() {
		if (modelIdentityDirty) {
			cachedModelIdentity = getModelMatrix().isIdentity();
			modelIdentityDirty = false;
		}
		return cachedModelIdentity;
	}

	public void resetModelStack() {
		// Discards every push at once, keeping the slots for reuse.
		stackDepth = 0;
		modelIdentityDirty = modelViewDirty = modelViewProjectionDirty = true;
	}

	public boolean isModelStackRoot() {
		return stackDepth==0;
	}
	public SwMatrix getProjectionView() {
		if (projectionViewDirty) {
			// getViewMatrix refreshes the view first, so a stale view never reaches this product.
			projection.multiply(getViewMatrix(), projectionView);
			projectionViewDirty = false;
		}
		return projectionView;
	}
	public SwMatrix getModelView() {
		if (modelViewDirty) {
			// Uses the current top, so a getter called after a pop returns the parent's product.
			getViewMatrix().multiply(getModelMatrix(), modelViewMatrix);
			modelViewDirty = false;
		}
		return modelViewMatrix;
	}
	public SwMatrix getModelViewProjection() {
		if (modelViewProjectionDirty) {
			getProjectionView().multiply(getModelMatrix(), modelViewProjection);
			modelViewProjectionDirty = false;
		}
		return modelViewProjection;
	}

	public float getGroundHeight() {
		return groundHeight;
	}
	
	/** ray that starts from the camera position and goes through the screen point */
	public void unprojectRay(float screenX, float screenY, BonePose result) {
		// screenz 0 is the near plane (z -1 in normalized coordinates). The direction runs from
		// viewTransform's translation to that unprojected point.
		unprojectPoint(screenX, screenY, 0, result.direction);
		result.direction.subtractInto(viewTransform.translation, result.direction);
		result.direction.normalize();
		result.origin.copyFrom(viewTransform.translation);
	}	
	/** screenX, screenY: window coordinates, y growing downward */
	public void unproject(float screenX, float screenY, Vector3 resultRay, Vector3 cameraPosition) {
		unprojectPoint(screenX, screenY, 0, resultRay);
		resultRay.subtractInto(viewTransform.translation, resultRay);
		resultRay.normalize();
		cameraPosition.copyFrom(viewTransform.translation);
	}
	public void unprojectCenter(Vector3 resultRay, Vector3 cameraPosition) {
		unproject(getViewportWidth() * 0.5f, getViewportHeight() * 0.5f, resultRay, cameraPosition);
	}
	
	/** world position for this window position */
    public void unprojectPoint(final float windowX, final float windowY, final float screenz, final Vector3 result) {    		
		// An invalid viewport is only logged; the code continues.
		if (getViewportWidth() == 0 || getViewportHeight() == 0)
			log.error("Invalid viewport; did you call setViewport()? " + viewport[0] + " " + viewport[1] + " " + viewport[2] + " " + viewport[3]);
		// The inverse is computed only here, so getInverseViewProjection can be stale until a
		// point is unprojected.
		if (inverseDirty) {
			inverseViewProjection.set(getProjectionView());
			inverseViewProjection.invert();
			inverseDirty = false;
		}
		
		// Flips y, then maps to -1..1. Example: height 800, windowY 200 gives window_y 600 and in1
		// 0.5. Width 400, windowX 100 gives in0 -0.5.
		final float window_y = (viewportHeight - windowY);
		
		// Map x, y and z from window coordinates to the range -1 to 1
		final float in0 = (float) (windowX) / viewportWidth * 2f - 1f; // x
		final float in1 = (float) (window_y) / viewportHeight * 2f - 1f; // y
		final float in2 = screenz * 2 - 1; // z
		final float in3 = 1f; // w == 1
		
		inverseViewProjection.multiplyPoint(in0, in1, in2, in3, result);
	}
    	
	public SwMatrix getInverseViewProjection() {
		// Returns the matrix as it is even while dirty, only logging a warning.
		if (inverseDirty) log.warn("dbgGetinvVPMatrix dirtyIVP");
		return inverseViewProjection;
	}
	
	public void applyPosition(ColorTween applyContrib) {
		// Advances the tween with this clock, then copies its resulting value into position.
		applyContrib.advance(this);
		position.copyFrom(applyContrib);
	}
	public void resetPosition() {
		position.setRgb(0, 0, 0);
	}


	public ColorTween getPosition() {
		return position;
	}

	public void applyScale(FloatTween applyScale) {
		applyScale.advance(this);
		uniformScale = applyScale.value;
	}
	public void setScale(float newScale) {
		uniformScale = newScale;
	}
	public float multiplyScale(float v) {
		// Returns the previous scale so the caller can restore it with setScale.
		float oldScale = uniformScale;
		uniformScale *= v;
		return oldScale;
	}
	public void setUniformScaleValue(float uniformScale) {
		this.uniformScale = uniformScale;
	}
	public void resetScale() {
		uniformScale = 1;
	}
	public float getScale() {
		return uniformScale;
	}
	
}
