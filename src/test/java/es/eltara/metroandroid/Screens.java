/*
 * Test helpers that read a screen the way a user sees it. visibleTexts walks a view tree
 * depth-first and keeps the non-empty texts of shown TextViews, parents before children.
 * screenshot renders the window's decor view into a bitmap and writes it as a PNG file.
 */
package es.eltara.metroandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: the texts an activity shows, and a PNG of its window. */
final class Screens {
    /**
     * Static helpers only; never instantiated.
     */
    private Screens() {
    }

    static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when this view or any ancestor is hidden or detached, so returning here
        // prunes the whole subtree.
        if (!v.isShown()) {
            return;
        }
        // Subclasses such as Button and EditText count too; null and empty texts are left out.
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are visited in index order, so the list follows the layout's drawing order.
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the decor view into a bitmap and writes it under target/screenshots (native graphics). */
    static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from throwing when the decor has no size yet, e.g.
        // before layout.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The screenshot.dir system property overrides the default folder; a second call with the
        // same name overwrites the file.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (OutputStream os = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }
}
