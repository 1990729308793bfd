/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, class com.github.mikephil.charting.utils.MPPointF),
 * which no registry reachable from this build serves. Own code, only the members the app calls.
 */
package com.github.mikephil.charting.utils;

/**
 * A point; used as the anchor of a label, as fractions of the label's width and height.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        return new MPPointF(x, y);
    }
}
