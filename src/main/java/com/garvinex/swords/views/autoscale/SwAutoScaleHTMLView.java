package com.garvinex.swords.views.autoscale;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import unnamed.Logger;

/**
 * TextView which scales its drawn text size based on screen resolution.
 *
 * Also interprets its initial text as HTML.
 */
public class SwAutoScaleHTMLView extends SwAutoScaleTextView {
    private static Logger log = new Logger(SwAutoScaleHTMLView.class);


	public SwAutoScaleHTMLView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
        applyAutoscale();
    }

	public SwAutoScaleHTMLView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
        applyAutoscale();
    }

	public SwAutoScaleHTMLView(final Context context) {
		super(context);
        applyAutoscale();
    }


    /**
     * Outside edit mode, interpret the current text as HTML.
     */
    private void applyAutoscale() {
        if (!isInEditMode()) {
            // Only the text present at construction, such as from layout XML, is parsed as HTML;
            // text set later is shown as given. Layout previews in edit mode keep the raw markup.
            setText(Html.fromHtml(getText().toString()));
        }
    }
}
