/*
 * A Button whose typeface is handed to ViewUtils right after the Button constructor runs: the
 * code-only constructor passes a new FontLoader to applyTypeface, while both XML constructors pass
 * their AttributeSet to applyTypefaceFromAttributes instead.
 */
package es.eltara.metroandroid.views;

import app.media.ViewUtils;

import util.FontLoader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Generic button implementation used to initialise the TypeFace
 *
 */
public class TTFButton extends Button {

    public TTFButton(Context context) {
        super(context);
        ViewUtils.applyTypeface(this, context, new FontLoader());
    }

    public TTFButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewUtils.applyTypefaceFromAttributes(this, context, attrs);
    }

    public TTFButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewUtils.applyTypefaceFromAttributes(this, context, attrs);
    }
}
