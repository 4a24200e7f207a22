/*
 * A RelativeLayout whose XML constructor reads AutoScaleParams from its attributes. onMeasure then
 * replaces the parent's measure specs with exact ones derived from those params, so the params,
 * not the children, decide the layout's size.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.AutoScaleParams;

import unnamed.Logger;

public class SwRelativeLayout extends RelativeLayout
{
    private static Logger log = new Logger(SwRelativeLayout.class);

   private AutoScaleParams autoscaleParams = null ;


   /**
    * When built in code, no attributes are read, so autoscaleParams stays null and onMeasure takes
    * its else branch.
    */
   public SwRelativeLayout(Context context)
   {
      super(context);
      init(context) ;
   }


   public SwRelativeLayout(Context context, AttributeSet attrs)
   {
       super(context, attrs);
       autoscaleParams = AutoScaleParams.create(context, attrs, 0.0f, 0.0f) ;
       init(context);
   }


   private void init(Context context)
   {
      SwApplication.initEditMode(this) ;
   }


   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
           if (autoscaleParams != null) {
               // Each of the width and height specs is derived from both incoming specs.
               super.onMeasure(autoscaleParams.getExactWidthMeasureSpec(widthMeasureSpec, heightMeasureSpec),
                       autoscaleParams.getExactHeightMeasureSpec(widthMeasureSpec, heightMeasureSpec));
           } else {
               log.fail("missing autoscale params?") ;
               super.onMeasure(widthMeasureSpec, heightMeasureSpec);
           }
   }


}
