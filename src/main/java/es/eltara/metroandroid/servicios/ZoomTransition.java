/*
 * Animates an image view from a thumbnail's on-screen rectangle until it fills a container, and
 * back again. zoomIn cancels any running animation, puts both rectangles in the container's
 * coordinates and widens the start one to the container's aspect ratio. It then hides the
 * thumbnail and starts the forward animation. A click on the enlarged view runs the reverse and
 * restores the thumbnail at the end. currentAnimator is shared by both directions, so each new
 * animation first cancels the one in progress.
 */
package es.eltara.metroandroid.servicios;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * Amplía una miniatura a la imagen completa, animando desde la posición de la miniatura hasta
 * ocupar el contenedor. Un toque en la imagen ampliada la devuelve a la miniatura.
 */
public class ZoomTransition {

    /**
     * The set now running, or null; it starts as the value the caller passes and is replaced by
     * each call to animate.
     */
    private Animator currentAnimator;
    private final long duration;
    private final View root;
    private final int containerId;
    private final int imageId;

    public ZoomTransition(Animator currentAnimator, long duration, View root, int containerId, int imageId) {
        this.currentAnimator = currentAnimator;
        this.duration = duration;
        this.root = root;
        this.containerId = containerId;
        this.imageId = imageId;
    }

    public void zoomIn(final View thumbView, Bitmap bitmap) {
        final ImageView expandedImage = root.findViewById(imageId);
        View container = root.findViewById(containerId);
        // If a view or the bitmap is missing, zoomIn does nothing and the thumbnail stays visible.
        if (expandedImage == null || container == null || bitmap == null) {
            return;
        }
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        expandedImage.setImageBitmap(bitmap);

        // Límites inicial (la miniatura) y final (el contenedor), relativos al contenedor.
        final Rect startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point offset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        container.getGlobalVisibleRect(finalBounds, offset);
        // Subtracting the container's global origin turns both screen rectangles into coordinates
        // relative to the container.
        startBounds.offset(-offset.x, -offset.y);
        finalBounds.offset(-offset.x, -offset.y);

        // Se conserva la proporción: el lado inicial sobrante se reparte a ambos lados.
        final float startScale;
        // Example: final 1000x500 (ratio 2) and thumbnail 100x100 (ratio 1) means the final is
        // wider, so startScale = 100/500 = 0.2, startWidth = 200 and deltaWidth = 50. The start
        // rectangle grows to 200x100, centred on the thumbnail.
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        thumbView.setAlpha(0f);
        expandedImage.setVisibility(View.VISIBLE);
        // With the pivot at the top-left corner, scaling grows from the point set by X and Y, so
        // startBounds.left and startBounds.top are the image's real starting corner.
        expandedImage.setPivotX(0f);
        expandedImage.setPivotY(0f);

        animate(expandedImage, startBounds.left, finalBounds.left, startBounds.top, finalBounds.top, startScale, 1f, null);

        expandedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }
                // The reverse starts from the current position and scale, so a click during the
                // zoom shrinks the image back from wherever it is.
                animate(expandedImage, expandedImage.getX(), startBounds.left, expandedImage.getY(), startBounds.top,
                        expandedImage.getScaleX(), startScale, new Runnable() {
                            @Override
                            public void run() {
                                thumbView.setAlpha(1f);
                                expandedImage.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }

    private void animate(View view, float fromX, float toX, float fromY, float toY, float fromScale, float toScale,
                         final Runnable onEnd) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, View.X, fromX, toX))
                .with(ObjectAnimator.ofFloat(view, View.Y, fromY, toY))
                .with(ObjectAnimator.ofFloat(view, View.SCALE_X, fromScale, toScale))
                .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, fromScale, toScale));
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after cancel, so a cancelled shrink still restores the
                // thumbnail and hides the image.
                currentAnimator = null;
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        currentAnimator = set;
        set.start();
    }
}
