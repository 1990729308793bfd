/*
 * Shows one station's occupancy history as a bar chart that does not respond to touch, with a
 * caption giving the history's duration. onCreateView inflates the layout and keeps the chart;
 * onViewCreated then reads the history count, fills the caption, builds the bars, sets up both
 * axes and attaches the data. The station must be set through newInstance or setAforo before the
 * view is created, because every later step reads it. Inner classes turn bar indexes into axis
 * labels, turn values into percentage text, and draw labels over several lines.
 */
package app.aforo.histogram;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;

import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import app.base.BaseMetroFragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.fragments.aforo.AforoBarDataSet;
import es.eltara.metroandroid.fragments.aforo.AforoBarEntry;
import es.eltara.metroandroid.modelo.aforo.AforoControlInfo;
import es.eltara.metroandroid.modelo.aforo.AforoStation;
import es.eltara.metroandroid.servicios.OccupancyUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AforoHistogramFragment extends BaseMetroFragment {

	AforoStation aforo;
	BarChart chart;
	int historyCount;

	/**
	 * Builds one entry per index from 0 to historyCount - 1, reading history item i, so the
	 * history list must hold at least historyCount items; a count of zero or less gives an empty
	 * list. Each entry takes the index as x and the percentage as y, and its flag is the negation
	 * of the over-threshold check.
	 */
	private List buildEntries() {
		final List values = new ArrayList<>();
		if (historyCount > 0) {
			for (int i = 0; i < historyCount; ++i) {
				final AforoControlInfo info = (AforoControlInfo) aforo.getHistorico().get(i);
				final boolean hidden = OccupancyUtils.isOverThreshold(metroActivity, info);
				final int value = OccupancyUtils.getPercentage(metroActivity, info);
				final AforoBarEntry item = new AforoBarEntry(i, value, !hidden);
				values.add(item);
			}
		}
		return values;
	}

	public static AforoHistogramFragment newInstance(final AforoStation aforo) {
		final AforoHistogramFragment fragment = new AforoHistogramFragment();
		fragment.setAforo(aforo);
		return fragment;
	}

	private void setChartData(final List values) {
		final AforoBarDataSet dataset = new AforoBarDataSet(metroActivity, values);
		dataset.setValueTextColor(Color.BLACK);
		dataset.setValueTextSize(10.f);

		// Setting the formatter on the whole data object applies percentage text to every value
		// label.
		final ChartData data = new BarData(dataset);
		data.setValueFormatter(new PercentValueFormatter());

		chart.setData(data);
	}

	public void setAforo(final AforoStation aforo) {
		this.aforo = aforo;
	}

	private void setTotalText(final View parent) {
		// The caption's "XXXX" placeholder is replaced by the history duration in minutes.
		final String fmt = metroActivity.getString(R.string.aforo_historico);
		final String totalValue = String.valueOf(OccupancyUtils.getHistoryDurationMinutes(metroActivity, aforo));
		((TextView) parent.findViewById(R.id.total)).setText(fmt.replace("XXXX", totalValue));
	}

	@Override
	public String getTagEstadistica() {
		return "Histograma_Aforo_Fragment";
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_aforo_histogram, container, false);
		chart = rootView.findViewById(R.id.chart);

		return rootView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// historyCount must be set before buildEntries and setupXAxis, because both read it.
		historyCount = OccupancyUtils.getHistoryCount(metroActivity, aforo);
		setTotalText(view);

		chart.getDescription().setEnabled(false);
		chart.getLegend().setEnabled(false);
		chart.setTouchEnabled(false);

		final List values = buildEntries();
		setupXAxis();
		setupYAxis();
		setChartData(values);

		// Forces a redraw once axes and data are in place.
		chart.invalidate();
	}

	private void setupXAxis() {
		final List labels = OccupancyUtils.getHistoryTexts(metroActivity, aforo);
		final LabelAxisFormatter formatter = new LabelAxisFormatter(labels);

		// The multi-line renderer replaces the default one, and the 36-unit bottom offset leaves
		// room for the extra label lines under the axis.
		chart.setXAxisRenderer(new MultilineXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
		chart.setExtraOffsets(0, 0, 0, 36);

		final XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAxisLineColor(Color.WHITE);
		xAxis.setDrawGridLines(false);
		// Asks for as many labels as there are history items.
		xAxis.setLabelCount(historyCount);
		xAxis.setValueFormatter(formatter);
	}

	private void setupYAxis() {
		final YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setAxisMinimum(0);
		final YAxis rightAxis = chart.getAxisRight();
		rightAxis.setAxisMinimum(0);
		// Both axes run from 0 to 110, so a full 100% bar stays below the top edge.
		leftAxis.setAxisMaximum(110);
		rightAxis.setAxisMaximum(110);
	}

	public class LabelAxisFormatter extends ValueFormatter {

		private String[] labels = new String[0];

		private int labelCount = 0;

		public LabelAxisFormatter(final Collection labels) {
			if (labels != null) {
				// A null collection leaves the empty default labels.
				setLabels((String[]) labels.toArray(new String[labels.size()]));
			}
		}

		@Override
		public String getFormattedValue(final float value) {
			// The rounded index must equal the truncated value and fall within the labels. For
			// example, 1.5 rounds to 2 but truncates to 1, so it gives "". A value of 3.0 with
			// three labels is out of range, so it also gives "".
			final int index = Math.round(value);
			if ((index < 0) || (index >= labelCount) || (index != (int) value)) {
				return "";
			} else {
				return labels[index];
			}
		}

		public void setLabels(final String[] labels) {
			// A null array becomes empty, and labelCount stays equal to the array length.
			this.labels = labels != null ? labels : new String[]{};
			labelCount = this.labels.length;
		}
	}

	/**
	 * Dibuja las etiquetas del eje X en varias líneas, separadas por saltos de línea.
	 */
	public class MultilineXAxisRenderer extends XAxisRenderer {

		public MultilineXAxisRenderer(final ViewPortHandler viewPortHandler, final XAxis xAxis, final Transformer transformer) {
			super(viewPortHandler, xAxis, transformer);
		}

		@Override
		protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
			// Draws the first line at y and shifts each later line down by its index times the
			// text size. For example, with a text size of 20, "A\nB" draws "B" at y + 20.
			final String[] substrs = formattedLabel.split("\n");
			Utils.drawXAxisValue(c, substrs[0], x, y, mAxisLabelPaint, anchor, angleDegrees);
			for (int i = 1; i < substrs.length; ++i) {
				Utils.drawXAxisValue(c, substrs[i], x, y + mAxisLabelPaint.getTextSize() * i, mAxisLabelPaint, anchor, angleDegrees);
			}
		}
	}

	public class PercentValueFormatter extends ValueFormatter {

		private DecimalFormat format = new DecimalFormat("#");

		@Override
		public String getFormattedValue(final float value) {
			// Values above 100 show as "-". Other values lose their decimals and get a "%" suffix,
			// so 57.6 shows as "58%".
			return (value > 100) ? "-" : new StringBuffer(format.format(value)).append("%").toString();
		}
	}
}
