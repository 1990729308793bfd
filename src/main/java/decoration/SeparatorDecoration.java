/*
 * Reserves space below every RecyclerView item except the last and draws the given drawable there,
 * across the list width inside its padding. getItemOffsets and onDraw share isLast, so space is
 * reserved only where a separator is drawn. A null drawable reserves and draws nothing.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Dibuja el separador bajo cada elemento de la lista, salvo el último.
 */
public class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private final Drawable separator;

    public SeparatorDecoration(Drawable separator) {
        this.separator = separator;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (separator != null && !isLast(view, parent, state)) {
            // The gap equals the drawable's intrinsic height; for example, a 2 px divider adds 2
            // px below each item.
            outRect.set(0, 0, 0, separator.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (separator == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin, which is where the offset reserved in
            // getItemOffsets lies.
            int top = child.getBottom() + params.bottomMargin;
            separator.setBounds(left, top, right, top + separator.getIntrinsicHeight());
            separator.draw(canvas);
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the adapter position with itemCount - 1; with 5 items, only position 4 is last.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
