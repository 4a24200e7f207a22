package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.AutoScaleParams;

import unnamed.Logger;

/** LinearLayout View which measures itself with auto-scale parameters from its layout attributes */
public class SwLinearLayout extends LinearLayout {
	private static Logger log = new Logger(SwLinearLayout.class);

	private AutoScaleParams autoScaleParams = null;

	
	/**Standard initialization */
	public SwLinearLayout(Context context) {
		super(context);
		init(context);
	}

	/**Standard initialization */
	public SwLinearLayout(Context context, AttributeSet attrs) {
		// Only this constructor reads the parameters; instances created in code keep null and fall
		// back in onMeasure.
		super(context, attrs);
        //Read style options specified in layout.
		autoScaleParams = AutoScaleParams.create(context, attrs, 0, 0);
        
        init(context);
	}

	/**Shared setup for both constructors.*/
	private void init(Context context) {
    	SwApplication.initEditMode(this);
	}

	/** Intercept measuring and provide the width and height values from the auto-scale parameters*/
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if (autoScaleParams == null) {
    		log.fail("missing autoscale params?");
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	} else {
    		// Each exact spec is derived from both incoming specs, so the width can depend on the
    		// height and the height on the width.
    		super.onMeasure(autoScaleParams.getExactWidthMeasureSpec(widthMeasureSpec, heightMeasureSpec),
    				autoScaleParams.getExactHeightMeasureSpec(widthMeasureSpec, heightMeasureSpec));
    	}
    }
}
