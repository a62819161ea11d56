package com.raldalio.booster.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the main screen's mode and percent. No font is named, so it keeps the default one.
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
