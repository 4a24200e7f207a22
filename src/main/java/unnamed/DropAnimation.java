/*
 * Plays one loot drop on screen: the object falls from the origin point to the camera's height,
 * then glides to a point in front of the eye sized to fill most of the screen height, with a
 * lens-flare glow drawn along its path. draw() runs each frame, and its first call lays the drop
 * out and attaches an arcball controller to the view. The controller's touch messages go to
 * DropMessageHandler, which stops the automatic spin. Battle events are cleared on the bus when
 * the drop lands and when collection ends. Collection, a shrink toward a screen point, starts on
 * the first draw after setCollectTarget.
 */
package unnamed;

import android.os.Handler;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.Sw3DControllerView;

import java.util.AbstractSet;
import java.util.Arrays;

/**
 * Effect that animates a single loot drop.
 * Instance created to animate just the single drop.
 */
public class DropAnimation extends RenderNode {
	static final Logger log = new Logger(DropAnimation.class);

	private Drop drop;
	private Vector3 originPosition;  // start of tumble
	private Vector3 startPosition;
	private Vector3 endPosition;
	private Vector3 finalPosition;
	private float objectSize;
	
	/**
	 * Scale applied around all drawing in draw(); spinTimer multiplies the spin rate, 1 normally
	 * and 3 for upgrades.
	 */
	public FloatTween dropTimer = new FloatTween();
	public FloatTween spinTimer = new FloatTween(1.0f);
	/**
	 * World time of the first frame in which the model was loaded; every animation time is
	 * measured from it.
	 */
	private float startTime;
	
	/**
	 * rotation holds the controller's arcball rotation, rotationTemp the automatic spin, and
	 * rotationCombined their product, which every copy uses.
	 */
	private Quaternion rotation = new Quaternion();
	private Quaternion rotationTemp = new Quaternion();
	private Quaternion rotationCombined = new Quaternion();
	
	private int count;
	
	private RenderNode model;
	private EffectBase extraModel;
	/**
	 * Per-copy arrays filled by layoutDrop, each of length count.
	 */
	private Vector3[] offsets;
	private float[] spinDelays, spinPeriods;
	private Vector3[] spinAxes;
	private boolean started = false;
	private boolean collecting = false;
	private boolean upgrade = false;
	private boolean landed = false;
	private boolean claimSent = false;
	/**
	 * Set by DropMessageHandler on any touch message; after that the automatic spin stops and
	 * keeps its last angle.
	 */
	boolean handled = false;
	private boolean laidOut = false;
	private boolean multiple;
	
	/**
	 * A target set by setCollectTarget that the next draw turns into the world point
	 * collectTarget.
	 */
	private boolean collectPending = false;
	private int collectX, collectY;
	private Vector3 collectTarget;
	private float collectStartTime;

	private ArcballTouchController controller = new ArcballTouchController();
	private Handler controllerHandler;
	private Sw3DControllerView view;
	private BattleEventBus listener;
	
	/**
	 * Uniform value in [-0.5, 0.5).
	 */
	private static float randomSignedOffset() {
		return (float)(Math.random() - 0.5);
	}

	public static final ResourceSource coinTexture = new ResourceSource("assets:textures/silverLoonie_128x128.png");
	private LensFlare glow;
	
	public static Map3D createGoldDrop() {
		return Map3D.createCylinder(105,27.3f,11,true,Shape.createMetal("gold", coinTexture, .945f, .819f, .114f));
	}
	public static Map3D createSilverDrop() {
		return Map3D.createCylinder(42,10.92f,11,true,Shape.createMetal("silver", coinTexture, .788f, .753f, .733f));
	}
	
	/**
	 * Picks the model and copy count from the drop type. Only item drops take objectSize from the
	 * model's extent, and weapons also get an effect drawn with the model, placed by the weapon's
	 * model bounds.
	 */
	public DropAnimation(Drop drop, Vector3 originPosition, Sw3DControllerView view, BattleEventBus listener) {
		this.view = view;
		this.drop = drop;
		this.listener = listener;
		this.originPosition = new Vector3(originPosition);
		objectSize = 405;
		
		switch (drop.type) {
		case ITEM:
			{
				GameItem item = drop.item.getItem();
				model = item.loadModel();
				objectSize = model.getExtent();
				count = drop.count;
				if (item instanceof BaseWeapon) {
					BaseWeapon weapon = (BaseWeapon)item;
					
					extraModel = weapon.getAnimationAt(3.0f);
					extraModel.positioner = weapon.getModelBounds(model);
					extraModel.setActive(true);
				}
			}
			break;
		case GOLD:
			model = createGoldDrop();
			count = drop.count;
			break;
		case SILVER:
			model = createSilverDrop();
			count = drop.count;
			break;
		case UPGRADE:
			model = Gem.getByOrder(drop.item.getItem().order).loadModel();
			count = 1;
			upgrade = true;
			spinTimer.setValue(3.0f);
			break;
		default:
			count = 0;
			log.error("TODO");
			break;
		}
		glow = new LensFlare(700, 0.6f * .5f, 0.6f * .5f, 0.6f * .5f);

		controllerHandler = new DropMessageHandler(this, listener);
	}

	/**
	 * Runs once, on the first draw, because it needs the camera. It sets the start, end and final
	 * positions, each copy's offset and spin, and hooks the arcball controller to the view.
	 */
	private void layoutDrop(GameClock cam) {
		float fillFraction;

		if (laidOut) return;

		// Portrait: calculate full size
		fillFraction = 0.80f;

		// Portrait: if object is >2x bigger than it should be compared to regular size, make look full screen
		if ((objectSize / 300) > 2 ) { 
			fillFraction = 0.95f;	
			log.debug("drop object is 'big'");
		}
		
		float screenXMiddle = SwApplication.getScreenLongSide() * 0.5f;
		final Vector3 top = new Vector3();
		final Vector3 bottom = new Vector3();
		final Vector3 eyePosition = new Vector3();
		
		// Margin above and below: fillFraction 0.80 gives 0.10, so the two rays pass through 10%
		// and 90% of the screen's short side at the middle of the long side.
		float screenBuffer = (1 - fillFraction) / 2;

		final Bone viewTransform = new Bone();
		
		cam.copyViewTransformTo(viewTransform);
		cam.unproject(screenXMiddle, SwApplication.getScreenShortSide() * screenBuffer,top,eyePosition);
		cam.unproject(screenXMiddle, SwApplication.getScreenShortSide() * (1 - screenBuffer),bottom,eyePosition);
		
		startPosition = new Vector3(originPosition);
		endPosition = new Vector3(originPosition);
		// The fall ends at the camera's height, straight above or below the origin.
		endPosition.y = viewTransform.translation.y;
		
		// Half the angle between the top and bottom rays; t is the distance along each ray at
		// which half the object size spans that half-angle.
		float halfAngle = (float) Math.acos(top.dot(bottom)) / 2;
		float t = (objectSize / 2) / (float) Math.sin(halfAngle);

		Vector3 topScaled = new Vector3(top);
		topScaled.scale(t);
		Vector3 bottomScaled = new Vector3(bottom);
		bottomScaled.scale(t);

		finalPosition = new Vector3();
		// The midpoint of the scaled rays, shifted by the eye position, is centred between the top
		// and bottom screen points.
		finalPosition.lerp(topScaled, bottomScaled, 0.5f);
		finalPosition.addInto(eyePosition, finalPosition);

		float finalPositionDistance = finalPosition.distance(eyePosition);
		log.assertTrue(!(Float.isInfinite(finalPositionDistance) || Float.isNaN(finalPositionDistance)),
				"finalPositionDistance is ",finalPositionDistance,", t ",t," halfAngle ",halfAngle,", screenBuffer ",screenBuffer,
				" dropScreenFraction ",fillFraction,", eyePosition ",eyePosition,", finalPosition ",finalPosition,
				", screenHeight ",SwApplication.getScreenShortSide()," screenXMiddle ",screenXMiddle,
				", top ",top,", bottom ",bottom,
				", VP ",Arrays.toString(cam.getProjectionView().values),
				", invVP ",Arrays.toString(cam.getInverseViewProjection().values));

		// Pull forward if it's too far back
		float objectMaxDiagonal = (float) Math.sqrt(3.0f * (objectSize * objectSize) / 4);
		log.debug("drop eye distance to finalPosition ",finalPositionDistance," objectMaxDimension ",objectSize," objectMaxDiagonal ",objectMaxDiagonal);

		// objectMaxDiagonal is half a cube's space diagonal, s·√3/2 (about 351 for s = 405), so
		// this is the distance to the object's nearest possible corner.
		finalPositionDistance -= objectMaxDiagonal;
		// If that corner lies inside the near plane, the position moves along the eye-to-position
		// direction by the shortfall, which puts the corner exactly on the near plane.
		if (finalPositionDistance < cam.getNearPlane()) {
			log.warn("drop min position ",finalPositionDistance," less than hither ",cam.getNearPlane());
			Vector3 finalPositionMoved = new Vector3();
			finalPosition.subtractInto(eyePosition, finalPositionMoved);
			finalPositionMoved.normalize();
			finalPositionMoved.scale(cam.getNearPlane() - finalPositionDistance);
			finalPosition.addInto(finalPositionMoved, finalPosition);
			log.debug("new drop min position ",finalPosition.distance(eyePosition) - objectMaxDiagonal);
		}
		
		offsets = new Vector3[count];
		spinAxes = new Vector3[count];
		spinDelays = new float[count];
		spinPeriods = new float[count];
		multiple = count > 1;
		if (multiple) {
			Vector3 dimensions = new Vector3();
			model.getMaxBounds().subtractInto(model.getMinBounds(), dimensions);
			// Squared length of the bounding-box diagonal; it is compared with squared distances
			// below, so copies stay at least one diagonal apart.
			float minDistanceToCenter = dimensions.x * dimensions.x + dimensions.y * dimensions.y + dimensions.z * dimensions.z;
			// Each offset component falls within ±spawnRadius/2; for example, a diagonal of 100
			// gives a spawnRadius of 355.
			float spawnRadius = 405 - 0.5f * (float) Math.sqrt(minDistanceToCenter);
			
			int overlaps = 0;
			outer: for (int i = 0; i < count; i++) {
				inner: do {
					boolean conflicts = false;
					// A random position is retried until it clears every earlier copy.
					offsets[i] = new Vector3(randomSignedOffset() * spawnRadius, randomSignedOffset() * spawnRadius, randomSignedOffset() * spawnRadius);
					for (int j = 0; j < i; j++) {
						if (offsets[i].distanceSquared(offsets[j]) < minDistanceToCenter) {
							conflicts = true;
							// The overlap count is shared by all copies. After more than 400
							// rejections the spacing drops to zero, which no squared distance is
							// below, so every later try is accepted.
							if (overlaps++ > 400) {
								log.warn("Too many overlaps!");
								minDistanceToCenter = 0;
							}
							break;
						}
					}
					if (conflicts) continue inner;
					
					spinAxes[i] = new Vector3(randomSignedOffset(), randomSignedOffset(), randomSignedOffset());
					spinAxes[i].normalize();
					// Each copy starts up to one second late and turns once every 3.6 to 10.8
					// seconds about its own random axis.
					spinDelays[i] = - 1.0f * (float)Math.random();
					spinPeriods[i] = 7.2000003f * (0.5f + (float)Math.random());
					break inner;
				} while (true);
			}
		} else {
			// A single copy sits at the centre and turns about Y once every 7.2 seconds.
			offsets[0] = new Vector3();
			spinAxes[0] = new Vector3(0,1,0);
			spinDelays[0] = 0;
			spinPeriods[0] = 7.2000003f;
		}
		
		rotationTemp.setIdentity();

		// The arcball sphere is centred on the final position; its radius is half the object size
		// at fill 0.80 and about 0.42 of it at 0.95.
		controller.setSphere(finalPosition, (objectSize * (0.8f / fillFraction))/2);
		controller.addRotation(viewTransform.rotation);
		view.setController(controller);
		controller.setHandler(controllerHandler);
		
		laidOut = true;
	}

	/**
	 * Takes screen coordinates; the target is resolved on the next draw, where the camera is
	 * available.
	 */
	public void setCollectTarget(int x, int y) {
		log.assertFalse(collectPending, "collectPending already set");
		collectX = x;
		collectY = y;
		collectPending = true;
	}
	
	private void beginCollect(GameClock cam) {
		if (collectPending) {
			// Detaching the controller stops touches from rotating the drop while it flies to the
			// target.
			view.setController(null);
			controller.setEnabled(false);

			collectTarget = new Vector3();
			// Unprojects the screen point at depth parameter 0.1 to get the world point the drop
			// shrinks toward.
			cam.unprojectPoint(collectX, collectY, 0.1f, collectTarget);

			collectStartTime = cam.getWorldTime();
			collecting = true;
			collectPending = false;
		}
	}
	
	private boolean isCollectFinished(GameClock cam) {
		return collecting && (cam.getWorldTime() - collectStartTime) > 1.0f;
	}
	
	private void interpolatePosition(float t, Vector3 dst) {
		// Blends in two stages. The fall from start to end reaches ease argument 1 at t = 0.5, and
		// the blend toward finalPosition starts at t = 0.3 and reaches argument 1 at t = 1; for
		// example, t = 0.65 gives arguments 1.3 and 0.5.
		dst.lerp(startPosition, endPosition, AnimSet.easeInSine(t * 2));
		dst.lerp(dst, finalPosition, AnimSet.easeInOutSine((t-.3f)/.7f));
	}
	
	@Override
	public void draw(GameClock c) {
		layoutDrop(c);
		Vector3 interpolated = new Vector3();
		SwMatrix matrixBackup = new SwMatrix();
		if (!c.isModelStackRoot()) log.error("draw() expects empty model transform stack");

		// The camera of this frame, through which the controller unprojects the player's touches.
		controller.setScene(c);
		
		if (model.isLoaded()) {
			if (!started) {
				startTime = c.getWorldTime();
				started = true;
			}
			beginCollect(c);

			float delta = c.getWorldTime() - startTime;
			
			// DROP_CLAIM_FINISHED is cleared once, after one second of collection.
			if (isCollectFinished(c) && !claimSent) {
				listener.clearEvent(BattleEvent.DROP_CLAIM_FINISHED);
				claimSent = true;
			}
			
			c.applyScale(dropTimer);
			if (!collecting) {
				// With several copies the glow waits half a second; its path takes 3 seconds and
				// then stays at the final position.
				float drop = multiple ? delta - 0.5f : delta;
				if (drop > 0) {
					float t = drop / 3;
					
					interpolatePosition(t > 1 ? 1 : t, interpolated);

					c.pushTranslation(interpolated);
					
					glow.draw(c);
					c.popModel();
				}
			}
			
			if (StringUtil.enableTrace) {
				controller.draw(c);
			}
			controller.processEvents(c);
			
			// The automatic spin runs only for a single copy that no touch has reached and that is
			// not being collected.
			if (!handled && !collecting && !multiple) {
				spinTimer.advance(c);

				// At spinTimer value 1 this is one turn per 7.2 seconds starting from 180°, so
				// delta 3.6 gives 360°. Upgrades at value 3 turn every 2.4 seconds and also tilt
				// about X and Z by 10% and 15% of that angle.
				float rotateDegrees = spinTimer.value * delta / 7.2000003f * 360 + 180;
				if (upgrade) {
					Quaternion rotateY = new Quaternion();
					rotationTemp.setAxisAngle(rotateDegrees, 0,1,0);
					rotateY.setAxisAngle(rotateDegrees * .1f, 1,0,0);
					rotateY.multiplyInto(rotationTemp, rotationTemp);
					rotateY.setAxisAngle(rotateDegrees * .15f,0,0,1);
					rotateY.multiplyInto(rotationTemp, rotationTemp);
				} else {
					rotationTemp.setAxisAngle(rotateDegrees, 0,1,0);
				}
			}
			controller.applyRotation(rotation);
			rotation.multiplyInto(rotationTemp, rotationCombined);

			for (int i = 0; i < offsets.length; i++) {
				// spinDelays are zero or negative, so a delayed copy is skipped until its own time
				// starts.
				float t = delta + spinDelays[i];
				if (t < 0) continue;
				if (!collecting) {
					float progress = t / 3;
					// DROP_AT_FINAL_POSITION is cleared once, the first time any copy reaches
					// progress 1.
					if (progress >= 1 && !landed) {
						listener.clearEvent(BattleEvent.DROP_AT_FINAL_POSITION);
						landed = true;
					}
					interpolatePosition(progress, interpolated);
					c.pushTranslation(interpolated);
				} else {
					// Freezes the copy at the path point it had reached when collection began;
					// collecting 1.5 s in gives 0.5.
					float toContract = (collectStartTime - startTime) / 3;
					interpolatePosition(toContract, interpolated); // last position before drop started contracting
					c.pushTranslation(interpolated);
					// Over one second the copy moves all the way from that point to the target and
					// scales from 1 down to 0.05.
					float t2 = (c.getWorldTime() - collectStartTime) / 1;
					Vector3 delta2 = new Vector3();
					collectTarget.subtractInto(interpolated, delta2);
					delta2.scale(t2);
					c.pushTranslation(delta2);
					
					c.pushUniformScale(1 - t2 * 0.95f);
				}
				// Transform order: path position, combined rotation, the copy's offset, its own
				// spin, then the model shifted by its negated bounds vector.
				c.pushRotation(rotationCombined);
				c.pushTranslation(offsets[i]);
				
				if (multiple) {
					float rotateDegrees = (t / spinPeriods[i]) * 360;
					Quaternion rotateOne = new Quaternion();
					rotateOne.setAxisAngle(rotateDegrees, spinAxes[i].x, spinAxes[i].y, spinAxes[i].z);
					c.pushRotation(rotateOne);
				}
				Vector3 centeredOnPivot = model.getBounds();
				c.pushTranslate(-centeredOnPivot.x, -centeredOnPivot.y, -centeredOnPivot.z);
				
				model.draw(c);
				if (extraModel != null) {
					extraModel.draw(c);
				}
				
				// Clears the transforms before the next copy.
				c.resetModelStack();
			}
			c.resetScale();
		}
	}

	@Override
	public void unbind() {
		model.unbind();
		glow.unbind();
	}

	@Override
	public void addItems(AbstractSet<Shape> shapes) {
		model.addItems(shapes);
		glow.addItems(shapes);
	}

	@Override
	public Vector3 getMinBounds() {
		return null;
	}

	@Override
	public Vector3 getMaxBounds() {
		return null;
	}

	@Override
	public Vector3 getBounds() {
		return null;
	}

	@Override
	public float getExtent() {
		return 0;
	}

}
