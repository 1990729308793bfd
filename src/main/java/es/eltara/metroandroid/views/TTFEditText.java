/*
 * An EditText that hands itself to ViewUtils once the EditText constructor returns: built from
 * code it gets applyTypeface with a new FontLoader, while both layout constructors pass their
 * AttributeSet to applyTypefaceFromAttributes.
 */
package es.eltara.metroandroid.views;

import app.media.ViewUtils;

import util.FontLoader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Generic EditText implementation used to initialise the TypeFace
 *
 */
public class TTFEditText extends EditText {

    public TTFEditText(Context context) {
        super(context);
        ViewUtils.applyTypeface(this, context, new FontLoader());
    }

    public TTFEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewUtils.applyTypefaceFromAttributes(this, context, attrs);
    }

    public TTFEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewUtils.applyTypefaceFromAttributes(this, context, attrs);
    }
}
