// Stand-in for Google Play Services' PlusOneButton: a view inflated from layouts; without Google+
// it offers nothing to press and stays empty.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
