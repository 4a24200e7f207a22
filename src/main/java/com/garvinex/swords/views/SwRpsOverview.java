/*
 * A dialog that shows the rune rules text next to two legend icons. initViews renders the rules
 * string resource through Html.fromHtml into styled text. It then switches one legend view to the
 * strong outline and the other to the weak outline, which also empties their icons so that only
 * the frames are drawn.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import com.garvinex.swords.R;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import unnamed.StringUtil;

public class SwRpsOverview extends SwDialogView {

    private SwAutoScaleTextView text ;
    private SwRpsView outlineStrong;
    private SwRpsView outlineWeak ;


    public SwRpsOverview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public SwRpsOverview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SwRpsOverview(Context context) {
        super(context) ;
    }


    @Override
    public void initViews(Context context)
    {
        super.initViews(context);

        text = (SwAutoScaleTextView)findViewById(R.id.rpsOverviewText) ;
        text.setText(Html.fromHtml(StringUtil.getString(R.string.rps_overview))) ;
        outlineStrong = (SwRpsView)findViewById(R.id.rpsOutlineStrong) ;
        outlineWeak = (SwRpsView)findViewById(R.id.rpsOutlineWeak) ;

        outlineStrong.showStrongOutline();
        outlineWeak.showWeakOutline();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.rps_overview ;
    }
}
