/*
 * An image view with no behaviour of its own: each of its three constructors only forwards its
 * arguments to the matching AppCompatImageView constructor.
 */
package es.eltara.metroandroid.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AnimatedGifView extends androidx.appcompat.widget.AppCompatImageView {

    public AnimatedGifView(Context context) {
        super(context);
    }

    public AnimatedGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
