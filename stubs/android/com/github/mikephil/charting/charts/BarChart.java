/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, class
 * com.github.mikephil.charting.charts.BarChart), which no registry reachable from this build
 * serves. Own code, only the members the app calls: a plain View that draws the bars it is given,
 * their value labels and the x axis.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Bar i of a set is centred on its entry's x and is BAR_WIDTH wide; the x range runs half a slot
 * beyond the first and last entry. The y range comes from the left axis, or from 0 and the
 * largest value when the axis has no bounds.
 */
public class BarChart extends View {

    /**
     * Fixed here, whereas MPAndroidChart takes the width from BarData.setBarWidth, with 0.85 as
     * its default.
     */
    private static final float BAR_WIDTH = 0.85f;
    private static final float BASE_OFFSET_DP = 10f;
    private static final float AXIS_LABEL_SIZE_DP = 10f;

    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private XAxisRenderer mXAxisRenderer;
    private BarData mData;
    /**
     * Only stored: this stub reads it nowhere. In MPAndroidChart, setTouchEnabled(false) turns off
     * gestures; this plain View handles no touch either way.
     */
    private boolean mTouchEnabled = true;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        setWillNotDraw(false);
    }

    /**
     * Takes the erased type of the library's generic setData; a bar chart shows BarData only.
     */
    public void setData(ChartData data) {
        mData = (BarData) data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    /**
     * onDraw never draws the description or the legend, which MPAndroidChart draws when they are
     * enabled.
     */
    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    /**
     * Extra space around the content, in dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where MPAndroidChart draws its no-data text.
        if (mData == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        Paint labelPaint = mXAxisRenderer.getPaintAxisLabels();
        labelPaint.setTextSize(AXIS_LABEL_SIZE_DP * density);
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float labelSpace = mXAxis.isEnabled() ? metrics.descent - metrics.ascent + 4f : 0f;
        boolean labelsBelow = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;

        float base = BASE_OFFSET_DP * density;
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(base + mExtraLeft * density,
                base + mExtraTop * density + (labelsBelow ? 0f : labelSpace),
                base + mExtraRight * density,
                base + mExtraBottom * density + (labelsBelow ? labelSpace : 0f));

        float xMin = -0.5f;
        float xMax = mData.getMaxEntryCount() - 0.5f;
        prepare(mLeftAxisTransformer, mAxisLeft, xMin, xMax);
        prepare(mRightAxisTransformer, mAxisRight, xMin, xMax);

        canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        float yBase = yMin(mAxisLeft);
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float[] pts = new float[]{entry.getX() - BAR_WIDTH / 2f, entry.getY(),
                        entry.getX() + BAR_WIDTH / 2f, yBase};
                mLeftAxisTransformer.pointValuesToPixel(pts);
                mBarPaint.setColor(set.getColor(i));
                canvas.drawRect(pts[0], Math.min(pts[1], pts[3]), pts[2], Math.max(pts[1], pts[3]), mBarPaint);
            }
        }
        canvas.restore();

        MPPointF valueAnchor = MPPointF.getInstance(0.5f, 1f);
        for (BarDataSet set : mData.getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(set.getValueTextSize() * density);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float[] pts = new float[]{entry.getX(), entry.getY()};
                mLeftAxisTransformer.pointValuesToPixel(pts);
                float top = Math.max(pts[1], mViewPortHandler.contentTop());
                Utils.drawXAxisValue(canvas, mData.getValueFormatter().getBarLabel(entry),
                        pts[0], top - 2f * density, mValuePaint, valueAnchor, 0f);
            }
        }

        // Only the x axis is drawn. MPAndroidChart also draws the labels and grid lines of enabled
        // y axes.
        mXAxisRenderer.renderAxisLine(canvas);
        mXAxisRenderer.renderAxisLabels(canvas, xMin, xMax);
    }

    private void prepare(Transformer transformer, YAxis axis, float xMin, float xMax) {
        float yMin = yMin(axis);
        float yMax = Float.isNaN(axis.getAxisMaximum()) ? mData.getYMax() : axis.getAxisMaximum();
        if (Float.isNaN(yMax) || yMax <= yMin) {
            yMax = yMin + 1f;
        }
        transformer.prepareMatrixValuePx(xMin, xMax - xMin, yMax - yMin, yMin);
    }

    private float yMin(YAxis axis) {
        return Float.isNaN(axis.getAxisMinimum()) ? 0f : axis.getAxisMinimum();
    }
}
