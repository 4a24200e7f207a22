// Stand-in for Google Play Services' SignInButton: a plain button labelled for Google sign-in,
// inflated from layouts.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain Button here, whereas the Play Services SignInButton is a FrameLayout holding its own
 * styled button.
 */
public class SignInButton extends Button {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }
}
