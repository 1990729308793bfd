/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, class com.github.mikephil.charting.renderer.XAxisRenderer),
 * which no registry reachable from this build serves. Own code, only the members the app calls.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the x axis line and its labels: labelCount labels spread evenly over the x range, each at
 * the middle of its slot, below the content for the BOTTOM positions and above it otherwise.
 */
public class XAxisRenderer {

    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;
    protected Paint mAxisLinePaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setColor(Color.BLACK);
        mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaintAxisLabels() {
        return mAxisLabelPaint;
    }

    public void renderAxisLabels(Canvas c, float xMin, float xMax) {
        if (!mXAxis.isEnabled() || mXAxis.getLabelCount() <= 0) {
            return;
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                || mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE;
        // A fixed 4-pixel gap. MPAndroidChart uses the axis's y offset, draws the INSIDE positions
        // within the content and puts BOTH_SIDED labels on both edges.
        float y = bottom ? mViewPortHandler.contentBottom() + 4f : mViewPortHandler.contentTop() - 4f;
        MPPointF anchor = MPPointF.getInstance(0.5f, bottom ? 0f : 1f);
        int count = mXAxis.getLabelCount();
        float step = (xMax - xMin) / count;
        for (int i = 0; i < count; i++) {
            // These are evenly spaced slot middles, whereas MPAndroidChart labels the axis entries
            // it has computed.
            float value = xMin + step * (i + 0.5f);
            float[] pos = new float[]{value, 0f};
            mTrans.pointValuesToPixel(pos);
            String label = mXAxis.getValueFormatter().getAxisLabel(value, mXAxis);
            drawLabel(c, label, pos[0], y, anchor, 0f);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        // Unlike MPAndroidChart, TOP_INSIDE and BOTH_SIDED get only a bottom line here.
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? mViewPortHandler.contentTop()
                : mViewPortHandler.contentBottom();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
