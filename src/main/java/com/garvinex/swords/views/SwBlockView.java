/*
 * Draws short 8-pixel lines that mark body zones: half-transparent blue for zones predicted to be
 * attacked, and a separate line for the zone currently blocked. setBlock and setPredictedAttacks
 * replace the two zone sets and request a redraw. onDraw advances a fade animator whose fraction
 * blends the blocked color from green, or from yellow when ultra, toward red.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garvinex.swords.SwApplication;

import java.util.ArrayList;
import java.util.EnumSet;

import unnamed.AttackType;
import unnamed.FadeAnimator;
import unnamed.Logger;
import unnamed.StringUtil;
import unnamed.Zone;

// Shows where you've blocked, using positions same as anatomy.
public class SwBlockView extends View {
  private static Logger log = new Logger(SwBlockView.class);
  private FadeAnimator flashAnimator = new FadeAnimator(1f); // drives the red flash
  private EnumSet<Zone> blockedZones = EnumSet.noneOf(Zone.class);

  private EnumSet<Zone> predictedZones = EnumSet.noneOf(Zone.class);
  private Paint zonePaint = new Paint();
  private Paint predictedPaint = new Paint();
  private boolean ultra;

  public SwBlockView(Context context) {
    super(context);
  }

  public SwBlockView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public SwBlockView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  /**
   * Only the two constructors that take attributes run this; the context-only constructor leaves
   * both paints at their defaults.
   */
  private void init(Context context, AttributeSet attrs) {
    SwApplication.initEditMode(this);
    zonePaint.setStrokeWidth(8f);
    predictedPaint.setStrokeWidth(8f);
    predictedPaint.setColor(Color.BLUE);
    predictedPaint.setAlpha(128);
  }

  public void setBlock(Zone zone, boolean ultra) {
    log.debug("xxx setBlock ", zone);
    // A null zone clears the block; otherwise the set holds just that one zone.
    blockedZones =
        (zone != null) ? EnumSet.of(zone) : EnumSet.noneOf(Zone.class);
    this.ultra = ultra;
    invalidate();
  }

  public void setPredictedAttacks(ArrayList<AttackType> attacks) {
    log.debug("xxx setPredictedAttacks ", attacks);
    predictedZones.clear();
    if (attacks != null) {
      for (AttackType attack : attacks) {
        // Several attacks on the same zone collapse into one entry, since the set holds each zone
        // at most once.
        predictedZones.add(attack.zone);
      }
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    flashAnimator.update(this);

    // Moves the origin to 32.5% of the width and about 10% of the height; drawZone's coordinates
    // are relative to that point.
    canvas.translate(getWidth() * 0.325f, getHeight() * 0.099999994f);
    float fraction = flashAnimator.getFraction();
    zonePaint.setColor(
        StringUtil.blendColors((ultra) ? Color.YELLOW : Color.GREEN, Color.RED, fraction));
    // Predicted zones are drawn first, so a blocked zone in the same spot paints over them.
    for (Zone zone : predictedZones) {
      drawZone(canvas, zone, predictedPaint);
    }
    for (Zone zone : blockedZones) {
      drawZone(canvas, zone, zonePaint);
    }
  }

  private void drawZone(Canvas canvas, Zone zone, Paint zonePaint) {
    // Zones sit in a box 35% of the view wide and 80% tall; for a 200x100 view that box is 70x80,
    // so L_LEG runs from (70,60) to (70,80) after the shift, which is (135,70) to (135,90) on the
    // view.
    float width = this.getWidth() * 0.35f;
    float height = this.getHeight() * 0.80f;
    switch (zone) {
      case L_LEG:
        canvas.drawLine(
            width * 1.0f,
            height * 0.75f,
            width * 1.0f,
            height * 1.0f,
            zonePaint);
        break;
      case L_SIDE:
        canvas.drawLine(
            width * 1.0f,
            height * 0.3f,
            width * 1.0f,
            height * 0.6f,
            zonePaint);
        break;
      case R_LEG:
        canvas.drawLine(
            width * 0.0f,
            height * 0.75f,
            width * 0.0f,
            height * 1.0f,
            zonePaint);
        break;
      case R_SIDE:
        canvas.drawLine(
            width * 0.0f,
            height * 0.3f,
            width * 0.0f,
            height * 0.6f,
            zonePaint);
        break;
      case TORSO:
        canvas.drawLine(
            width * 0.5f, height * 0.4f, width * 0.5f, height * 0.7f, zonePaint);
        break;
      case HEAD:
        canvas.drawLine(
            width * 0.3f, height * 0.1f, width * 0.7f, height * 0.1f, zonePaint);
        break;
      default:
        log.fail("Unknown zone ", zone);
        break;
    }
  }
}
