package app.aforo.histogram;

import I0.g_2;
import I0.h_2;

import J0.i_2;

import Q0.q_2;

import R0.e_2;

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

/**
 * Shows one bar per stored occupancy reading of the station, with percent labels over the bars and
 * one x-axis label per bar.
 */
public class AforoHistogramFragment extends BaseMetroFragment {

	AforoStation aforo;
	BarChart chart;
	int historyCount;

	/**
	 * Entry x is the reading index i, which is the same index LabelAxisFormatter uses to pick a
	 * label. With a count of zero the list is empty.
	 */
	private List buildEntries() {
		final List values = new ArrayList<>();
		if (historyCount > 0) {
			for (int i = 0; i < historyCount; ++i) {
				// Expects getHistorico to hold at least historyCount items.
				final AforoControlInfo info = (AforoControlInfo) aforo.getHistorico().get(i);
				final boolean hidden = OccupancyUtils.isHidden(metroActivity, info);
				final int value = OccupancyUtils.getOccupancyPercent(metroActivity, info);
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
		dataset.R(Color.BLACK);
		dataset.S(10.f);

		final i_2 data = new J0.a_2(dataset);
		data.t(new PercentValueFormatter());

		chart.setData(data);
	}

	public void setAforo(final AforoStation aforo) {
		this.aforo = aforo;
	}

	private void setTotalText(final View parent) {
		final String fmt = metroActivity.getString(R.string.aforo_historico);
		// The string resource carries the literal "XXXX" placeholder, which is replaced by the
		// total.
		final String totalValue = String.valueOf(OccupancyUtils.getTotal(metroActivity, aforo));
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
		// historyCount must be set before buildEntries and setupXAxis run, since both read it.
		historyCount = OccupancyUtils.getHistoryCount(metroActivity, aforo);
		setTotalText(view);

		chart.getDescription().g(false);
		chart.getLegend().g(false);
		chart.setTouchEnabled(false);

		final List values = buildEntries();
		setupXAxis();
		setupYAxis();
		setChartData(values);

		chart.invalidate();
	}

	private void setupXAxis() {
		final List labels = OccupancyUtils.getHistoryLabels(metroActivity, aforo);
		final LabelAxisFormatter formatter = new LabelAxisFormatter(labels);

		chart.setXAxisRenderer(new MultilineXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.c(h_2.a_2.LEFT)));
		// The bottom offset leaves room for the extra label lines that MultilineXAxisRenderer
		// draws below the first one.
		chart.setExtraOffsets(0, 0, 0, 36);

		final g_2 xAxis = chart.getXAxis();
		xAxis.N(g_2.a_2.BOTTOM);
		xAxis.C(-1);
		xAxis.F(false);
		xAxis.G(historyCount);
		xAxis.J(formatter);
	}

	private void setupYAxis() {
		final h_2 leftAxis = chart.getAxisLeft();
		leftAxis.E(0);
		final h_2 rightAxis = chart.getAxisRight();
		rightAxis.E(0);
		leftAxis.D(110);
		rightAxis.D(110);
	}

	public class LabelAxisFormatter extends K0.c_2 {

		private String[] labels = new String[0];

		private int labelCount = 0;

		public LabelAxisFormatter(final Collection labels) {
			if (labels != null) {
				setLabels((String[]) labels.toArray(new String[labels.size()]));
			}
		}

		@Override
		public String d(final float value) {
			final int index = Math.round(value);
			// Values that round up get no label. For example, 2.5 rounds to 3 but truncates to 2,
			// so it returns "", while 2.3 still shows label 2.
			if ((index < 0) || (index >= labelCount) || (index != (int) value)) {
				return "";
			} else {
				return labels[index];
			}
		}

		public void setLabels(final String[] labels) {
			// A null array is stored as empty, so every position then returns "".
			this.labels = labels != null ? labels : new String[]{};
			labelCount = this.labels.length;
		}
	}

	/**
	 * Dibuja las etiquetas del eje X en varias líneas, separadas por saltos de línea.
	 */
	public class MultilineXAxisRenderer extends q_2 {

		public MultilineXAxisRenderer(final R0.j_2 viewPortHandler, final g_2 xAxis, final R0.g_2 transformer) {
			super(viewPortHandler, xAxis, transformer);
		}

		@Override
		protected void f(Canvas c, String formattedLabel, float x, float y, e_2 anchor, float angleDegrees) {
			final String[] substrs = formattedLabel.split("\n");
			// Splitting "" yields [""], so substrs[0] always exists.
			R0.i_2.g(c, substrs[0], x, y, e, anchor, angleDegrees);
			for (int i = 1; i < substrs.length; ++i) {
				// Each further line moves down one text height. At size 12, the third line sits at
				// y + 24.
				R0.i_2.g(c, substrs[i], x, y + e.getTextSize() * i, e, anchor, angleDegrees);
			}
		}
	}

	public class PercentValueFormatter extends K0.c_2 {

		private DecimalFormat format = new DecimalFormat("#");

		@Override
		public String d(final float value) {
			// Values above 100 show as "-". Otherwise the value is rounded to a whole number, so
			// 45.6 gives "46%".
			return (value > 100) ? "-" : new StringBuffer(format.format(value)).append("%").toString();
		}
	}
}
