/*
 * STAND-IN for com.wang.avi.AVLoadingIndicatorView (a loading-animation library that no registry
 * serves): a plain View, so the layouts that hold one inflate and the fragments can show or hide it.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws and animates nothing, unlike the library's indicator.
 */
public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
