/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, class com.github.mikephil.charting.utils.Utils),
 * which no registry reachable from this build serves. Own code, only the members the app calls.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Utils {

    /**
     * Draws one line of text so that the anchor point of its box (fractions of its width and
     * height) sits at (x, y), turned by angleDegrees around that point.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint,
                                      MPPointF anchor, float angleDegrees) {
        Paint.Align savedAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float width = paint.measureText(text);
        float height = metrics.descent - metrics.ascent;
        float drawX = -width * anchor.x;
        float drawY = -height * anchor.y - metrics.ascent;
        if (angleDegrees != 0f) {
            c.save();
            c.translate(x, y);
            c.rotate(angleDegrees);
            c.drawText(text, drawX, drawY, paint);
            c.restore();
        } else {
            c.drawText(text, x + drawX, y + drawY, paint);
        }
        paint.setTextAlign(savedAlign);
    }
}
