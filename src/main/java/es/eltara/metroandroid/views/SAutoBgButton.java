/*
 * A button whose backgrounds, when set through setBackgroundDrawable, are wrapped in a one-layer
 * StateDimDrawable. That wrapper watches the button's drawable state, darkening the layer while
 * the button is pressed and fading it while disabled, so a plain background gives state feedback
 * without a selector.
 */
package es.eltara.metroandroid.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class SAutoBgButton extends Button {
        public SAutoBgButton(Context context) {
                super(context);
        }      
        
        @Override
        public void setBackgroundDrawable(Drawable d) {   
                StateDimDrawable newBackground = new StateDimDrawable(d);
                super.setBackgroundDrawable(newBackground);
        }
        
        public SAutoBgButton(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        public SAutoBgButton(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
        }

        protected class StateDimDrawable extends LayerDrawable {
            /**
             * Multiplies each colour channel by 0xcc out of 0xff, about 80 percent, and adds 1 to
             * blue; a white pixel becomes 204, 204, 205.
             */
            protected ColorFilter pressedFilter = new LightingColorFilter(0xffcccccc, 0x000001);
                /**
                 * Alpha out of 255, so a disabled button draws at about 39 percent opacity.
                 */
                protected int disabledAlpha = 100;
                protected int enabledAlpha = 255;

                public StateDimDrawable(Drawable children) {
                        super(new Drawable[] { children });
                        
                }

                @Override
                protected boolean onStateChange(int[] states) {   
                        boolean enabled = false;
                        boolean pressed = false;
                        // The state array lists only the states that hold, so a missing
                        // state_enabled means the button is disabled.
                        for (int state : states) {
                                if (state == android.R.attr.state_enabled)
                                        enabled = true;
                                else if (state == android.R.attr.state_pressed)
                                        pressed = true;
                        }
                        
                        // Mutated first so the filter and alpha change only this drawable, not
                        // others sharing its constant state.
                        mutate();
                        if (enabled && pressed) {
                                // The pressed branch leaves alpha as it was last set, normally the
                                // enabled value of 255.
                                setColorFilter(pressedFilter);
                        } else if (!enabled) {
                                setColorFilter(null);
                                setAlpha(disabledAlpha);
                        } else {
                                setColorFilter(null);
                                setAlpha(enabledAlpha);
                        }
                        
                        invalidateSelf();
                        return super.onStateChange(states);
                }

                @Override
                public boolean isStateful() {                    
                        return true;
                }
        }
}
