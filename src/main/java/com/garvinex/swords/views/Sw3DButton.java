package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AnimationTimer;
import unnamed.Bone;
import unnamed.BonePose;
import unnamed.Bounds;
import unnamed.GameClock;
import unnamed.Logger;
import unnamed.ModelSpinner;
import unnamed.RenderNode;
import unnamed.SpinMode;
import unnamed.SwMatrix;
import unnamed.TextureSprite;
import unnamed.Vector3;

// A button that shows a spinning 3D model in place of a regular button face.
// 3D button is actually mostly a viewport into 3D world, placed over the button's bounds.
public class Sw3DButton extends SwButton {
  private static final Logger log = new Logger(Sw3DButton.class);

  private Vector3
      screenCenter = new Vector3(),
      modelCenter; // from renderState
  private Bounds renderState;
  private RectF drawingBounds;

  public boolean spinEnabled = true;
  private long startTime; // from getAnimTimeMillis
  private float spinTime;
  private SwMatrix
      rotationSnapshot = new SwMatrix();
  private RenderNode model;
  private ModelSpinner spinAnimator = new ModelSpinner(SpinMode.SPIN, 12.0f);
  private BonePose projector = new BonePose(); // scratch for unprojecting screen points
  private float
      modelDistance; // Distance from eye at which we want to place model
  private TextureSprite outline;
  private Matrix transform = new Matrix();
  private RectF savedBounds = null;

  public Sw3DButton(Context context) {
    super(context);
  }

  public Sw3DButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Sw3DButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  // Called from the SwButton constructor, before this class's field initializers run.
  @Override
  protected void initTextStyle() {
    // Fields assigned here must have no initializer, or it would run afterwards and overwrite
    // them. helper is already set by SwButton.setup.
    startTime = AnimationTimer.getAnimTimeMillis();
    outline =
        new TextureSprite(helper.getCurrentIcon());
  }

  // Reimplement with our own layout constraints,
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // autoscale is set in every SwButton constructor, so null is unexpected here; the fallback
    // measures with the raw specs.
    if (autoscale != null) {
      super.onMeasure(
          autoscale.getExactWidthMeasureSpec(widthMeasureSpec, heightMeasureSpec),
          autoscale.getExactHeightMeasureSpec(widthMeasureSpec, heightMeasureSpec));
    } else {
      log.fail("missing autoscale params?");
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  // Scratch for the view's location on screen.
  private int[] locActual = new int[2];

  // This is going to be the box where the 3D object draws itself.
  @Override
  protected void drawText(Canvas canvas) {
    // Records the on-screen box for draw() instead of drawing text. It adds the
    // translate-animation offset, which the screen location does not include.
    getLocationOnScreen(locActual);
    float left = locActual[0];
    float top = locActual[1];
    SwAnimatedPosition locAnimTemp = getTranslateAnimation();
    if (locAnimTemp != null) {
      left += locAnimTemp.getX();
      top += locAnimTemp.getY();
    }
    int inset = 0;
    // Purchased buttons keep the model inside the border, e.g. a view 100 px wide with a 4 px
    // border leaves 92 px.
    if (isPurchased()) {
      inset = helper.getBorderWidth();
    }
    final RectF loc = new RectF();
    loc.left = left + inset + getPaddingLeft();
    loc.top = top + inset + getPaddingTop();
    loc.right = left + getWidth() - inset - getPaddingRight();
    loc.bottom = top + getHeight() - inset - getPaddingBottom();
    log.warnIf(
        getPaddingLeft() > 0
            || getPaddingRight() > 0
            || getPaddingTop() > 0
            || getPaddingBottom() > 0,
        "padding >0 not supported");
    // A new RectF is assigned each time and never changed afterwards, so a reader holding the
    // reference sees one consistent box.
    drawingBounds = loc;
  }

  @Override
  public void setVisibility(int visibility) {
    int prevVis = getVisibility();
    // draw() skips the model until drawText recomputes the location.
    if (visibility == View.VISIBLE && visibility != prevVis) {
      // Re-get the location.
      drawingBounds = null;
    }
    super.setVisibility(visibility);
  }

  public RectF get3DDrawingBounds() {
    return (drawingBounds == null) ? null : new RectF(drawingBounds);
  }

  public void setModel(RenderNode model) {
    if (model != null) {
      Bounds bounds = new Bounds();
      model.accumulateBounds(bounds);
      renderState = bounds;
      modelCenter = bounds.getCenter();
    } else {
      renderState = null;
    }
    this.model = model;
  }

  public RenderNode getModel() {
    return model;
  }

  // Tell us how far from the eye we'd like display to project this model.
  public void setModelDistance(float distance) {
    modelDistance = distance;
    log.assertFalse(Float.isNaN(distance), "setModelDistance ", distance);
  }

  private void projectToModel(
      GameClock context, float screenX, float screenY, Vector3 out) {
    // Each point is taken modelDistance along its ray, so all five edge points share one depth.
    context.unprojectRay(screenX, screenY, projector);
    projector.pointAt(modelDistance, out);
    log.assertFalse(
        out.isNaN(),
        "projectToModelDistance out ",
        out,
        " modelDistance ",
        modelDistance,
        " screenX ",
        screenX,
        " screenY ",
        screenY);
  }

  // Scratch points projected from the edges of the drawing bounds.
  private Vector3
      leftPoint = new Vector3(),
      rightPoint = new Vector3(),
      topPoint = new Vector3(),
      bottomPoint = new Vector3();
  private float[] screenPos = new float[2];

  // Set how model should spin.
  public void setSpinStyle(SpinMode style) {
    spinAnimator.setMode(style);
  }

  // base rotation handed to spinAnimator
  private Bone
      tilt = new Bone();

  private void drawOutline(GameClock context, RectF bounds) {
    outline.setScreenRect(bounds);
    outline.draw(context);
  }

  public void draw(final GameClock context, boolean suspendAnimation) {
    if (getVisibility() != VISIBLE) return;
    boolean isEnabled = isEnabled();
    float oldScale = Float.NaN;
    // Disabled buttons draw at quarter scale; the returned old scale is restored at the end.
    if (!isEnabled) oldScale = context.multiplyScale(0.25f);
    RenderNode loadedModel = model;
    // Read once, so the null check and the use below see the same values.
    RectF bounds = drawingBounds;
    if (loadedModel != null && bounds != null) {
      // project from screen to 3D locations out in world at the model's
      //   projection distance
      float centerX = bounds.centerX();
      float centerY = bounds.centerY();
      projectToModel(context, centerX, centerY, screenCenter); // in world
      projectToModel(context, bounds.left, centerY, leftPoint);
      projectToModel(context, bounds.right, centerY, rightPoint);
      projectToModel(context, centerX, bounds.top, topPoint);
      projectToModel(context, centerX, bounds.bottom, bottomPoint);
      // Box size in world units at model depth. E.g. width 2.0, height 1.5 and maxExtent 3.0 give
      // scale 0.5, fitting the model's largest extent to the smaller axis.
      float width = leftPoint.distance(rightPoint);
      float height = topPoint.distance(bottomPoint);
      // Fit the smaller axis
      float size = Math.min(width, height);

      if (autoscale.isWidthEnabled()) drawOutline(context, bounds);
      // Applied in reverse push order: recentre, spin about the model's centre, scale, then move
      // to screenCenter. popModels must match the push count.
      context.pushTranslation(screenCenter); // places center of model at drawn location
      context.pushUniformScale(size / renderState.getMaxExtent());
      if (spinEnabled)
        {
        // Base rotation = whatever's naturally in world
        context.copyViewTransformTo(
            tilt);
        spinAnimator.setBaseRotation(tilt.rotation);
      }
      if (!suspendAnimation) {
        // Seconds since creation, e.g. 2500 ms gives 2.5. When suspended, the last spinTime is
        // reused so the model holds its angle.
        spinTime = (AnimationTimer.getAnimTimeMillis() - startTime) / 1000f;
      }
      context.pushRotation(spinAnimator.getRotation(spinTime));
      // Snapshot the rotation at an approximate time.
      synchronized (rotationSnapshot) {
        // Taken before the recentring translate, so copyRotation gets position, scale and spin
        // without the centre offset.
        rotationSnapshot.set(context.getModelMatrix());
      }
      // center the model.
      context.pushTranslate(-modelCenter.x, -modelCenter.y, -modelCenter.z);
      loadedModel.draw(context);
      context.popModels(4); // pops the four transforms pushed above
    }
    if (!isEnabled) context.setUniformScaleValue(oldScale);
  }

  @Override
  public boolean isAvailable() {
    return false;
  }

  // Copies the button's most recent model matrix, as snapshotted during draw.
  public void copyRotation(SwMatrix transform) {
    synchronized (rotationSnapshot) {
      transform.set(rotationSnapshot);
    }
  }
}
