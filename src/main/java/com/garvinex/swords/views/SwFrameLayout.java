/*
 * Makes a FrameLayout measure itself from specs produced by AutoScaleParams, which are built from
 * the XML attributes. Only the two constructors that receive an AttributeSet create those params.
 * A view built from code alone keeps autoScale null, so measuring logs a failure and falls back to
 * the specs supplied by the parent.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.AutoScaleParams;

import unnamed.Logger;

/**
 * Extends FrameLayout to work in the autoscale environment.
 */
public class SwFrameLayout extends FrameLayout {

	private static Logger log = new Logger(SwFrameLayout.class);

  /**
   * Stays null when the view is constructed without attributes, which sends onMeasure down the
   * fallback path.
   */
  protected AutoScaleParams autoScale = null;

	public SwFrameLayout(Context context) {
		super(context);
		initView(context);
	}

	public SwFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		autoScale = AutoScaleParams.create(context, attrs, 0.0f, 0.0f);
		initView(context);
	}

	public SwFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		autoScale = AutoScaleParams.create(context, attrs, 0.0f, 0.0f);
		initView(context);
	}

	private void initView(Context context) {
		SwApplication.initEditMode(this);
	}


	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		if (autoScale != null) {

			// Let the autoscale params compute the measure specs.
      int widthSpec  = autoScale.getExactWidthMeasureSpec  (widthMeasureSpec, heightMeasureSpec);
      int heightSpec = autoScale.getExactHeightMeasureSpec (widthMeasureSpec, heightMeasureSpec);
      // Use the base class functionality with our own measure specs
			super.onMeasure (widthSpec, heightSpec);

		} else {
			// Measuring still succeeds with the parent's own specs; only the log records the
			// problem.
			log.fail("missing autoscale params?");
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
