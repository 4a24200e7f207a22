/*
 * Captures from a GameClock what unprojection needs (view transform, projection·view and viewport
 * size) so another thread can turn screen points into world rays without touching the clock.
 * snapshot and unprojectRay lock on this object. copyState makes an independent copy of the
 * matrices under the same lock. The viewport width and height are fixed at construction; snapshot
 * does not refresh them.
 */
package unnamed;

import android.opengl.Matrix;

/**
 * Use snapshot to copy the state needed for unprojecting,
 * then call unprojectRay(x, y, pose) to get a ray.  Thread-safe.
 * 
 * Warning: not guaranteed to be internally consistent
 */

public class RenderStateCopy implements Cloneable {
	private SwMatrix projectionView = new SwMatrix();
	private Bone viewTransform = new Bone();
	/**
	 * Same array object as the source clock's, so it follows later viewport changes on the clock,
	 * unlike the width and height fields.
	 */
	private int[] viewport;
	private int viewportWidth, viewportHeight;
	private SwMatrix inverseViewProjection = new SwMatrix();
	private boolean inverseDirty = false;
	private boolean valid = false;
	
	@Override
	public Object clone() {
		// Delegates to copyState instead of Object.clone, so the copy gets its own matrices and
		// bone.
		return copyState();
	}
	
	private RenderStateCopy() {}

	public RenderStateCopy(GameClock sourceClock) {
		viewport = sourceClock.viewport;
		viewportWidth = sourceClock.getViewportWidth();
		viewportHeight = sourceClock.getViewportHeight();
	}

	public synchronized void snapshot(GameClock sourceClock) {
		sourceClock.copyViewTransformTo(viewTransform);
		projectionView.set(sourceClock.getProjectionView());
		// Only marks the inverse dirty. The inversion runs in the next unprojectInto.
		inverseDirty = true;
		valid = true;
	}

	public boolean isValid() {
		return valid;
	}
	
	public synchronized void unprojectRay(final float screenX, final float screenY, BonePose outPose) {
		final Vector3 result = outPose.direction;
		final Vector3 camera = outPose.origin;
		unprojectInto(screenX, screenY, 0, result);
		result.subtractInto(viewTransform.translation, result);
		result.normalize();
		camera.copyFrom(viewTransform.translation);
	}
	
	private void unprojectInto(float windowX, float windowY, final float screenz, final Vector3 result) {
		// The inverse is rebuilt lazily from the latest snapshot.
		if (inverseDirty) {
			inverseViewProjection.set(projectionView);
			inverseViewProjection.invert();
			inverseDirty = false;
		}
		
		// Uses the same window-to-normalized mapping as GameClock.unprojectPoint, with y flipped
		// against the height stored at construction.
		final float window_y = (viewportHeight - windowY);
		
		// Map x, y and z from window coordinates to the range -1 to 1
		final float in0 = (float) (windowX) / viewportWidth * 2f - 1f; // x
		final float in1 = (float) (window_y) / viewportHeight * 2f - 1f; // y
		final float in2 = screenz * 2 - 1; // z
		final float in3 = 1f; // w == 1
		final float[] in = {in0, in1, in2, in3};
		
		final float[] out = new float[4];
		Matrix.multiplyMV(out, 0, inverseViewProjection.values, 0, in, 0);
		
		// Dividing by w turns the homogeneous result into a world point. A zero w is reported as
		// fatal before the division.
		if (out[3] == 0) GameClock.log.fatal("w == 0?!?");
		final float w = 1/out[3];

		result.x = out[0] * w;
		result.y = out[1] * w;
		result.z = out[2] * w;
	}

	/** for guaranteed-consistent snapshot, call copyState() and read from the copy */
	public RenderStateCopy copyState() {
		RenderStateCopy stateClone = new RenderStateCopy();
		synchronized(this) {
			// Matrices and the bone are copied into new objects, but the viewport array is still
			// shared.
			stateClone.viewport = viewport;
			stateClone.viewportWidth = viewportWidth;
			stateClone.viewportHeight = viewportHeight;
			stateClone.projectionView = new SwMatrix(projectionView);
			stateClone.viewTransform = new Bone(viewTransform);
			stateClone.inverseViewProjection = new SwMatrix(inverseViewProjection);
			stateClone.inverseDirty = inverseDirty;
			stateClone.valid = valid;
		}
		return stateClone;
	}
}
