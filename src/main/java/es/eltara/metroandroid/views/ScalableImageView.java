/*
 * An image view that sizes itself from its drawable: width comes from the measure spec, scaled by
 * a factor read from string resources when it exceeds the image's intrinsic width, and height
 * keeps the image's aspect ratio. Any failure falls back to ImageView's own measuring.
 */
package es.eltara.metroandroid.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;

public class ScalableImageView extends ImageView {

	public boolean scalingEnabled = true;
	
	private EltaRaActivity activity;
	
    public ScalableImageView(Context context) {
		super(context);
		
		// The context must be a EltaRaActivity, or the constructor throws ClassCastException.
		activity = (EltaRaActivity) context;
		
	}

    public ScalableImageView(Context context, AttributeSet attrs) {
      super(context, attrs);

      activity = (EltaRaActivity) context;
    }

    public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      activity = (EltaRaActivity) context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	try {
	    	Drawable d = getDrawable();
	
	        if (d == null) {
	            setMeasuredDimension(0, 0);
	        } else {
	            int width = MeasureSpec.getSize(widthMeasureSpec);	           	            
	            	                        
	            // With a spec width of 1000, an intrinsic 500 by 300 image and a factor string of
	            // 0.8, width becomes 800 and height 480; the height spec is not consulted.
	            if (width > d.getIntrinsicWidth())
	            	width = (int) (width * Double.valueOf(activity.getResources().getString(R.string.factor_max_imagen)));	            
	            		            
	            int height = (width * d.getIntrinsicHeight()) / d.getIntrinsicWidth();
	            setMeasuredDimension(width, height);
	        }	
    	} catch (Exception e) {
    		scalingEnabled = false;
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }		
}
