/*
 * A departure board panel that shows one of three states: a loading spinner, an arrival made of a
 * time and an optional line, or a single status message. initViews picks a regular or large
 * layout, finds its parts and hides the content outside the layout editor. setStopTime wraps its
 * input and hands it to setArrivalTime, which formats the data with ArrivalInfoFormatter and
 * matches the text against known status strings to pick the show method; showNoInfo sets a
 * fallback message directly.
 */
package es.eltara.metroandroid.views;

import util.StatusTextStyler;
import util.ArrivalInfoFormatter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.tiempoEspera.InfoTeleindicador;
import es.eltara.metroandroid.modelo.tiempoEspera.InfoTiempoEspera;
import es.eltara.metroandroid.modelo.tiempoEspera.TiempoEsperaTeleindicador;
import es.eltara.metroandroid.servicios.ResourceUtils;

public class TeleindicadorView extends FrameLayout {

    private TextView destinationText;
    private TextView lineText;
    private TextView secondaryText;
    private TextView statusText;
    /**
     * Shown only by showArrival; every other state makes it INVISIBLE.
     */
    private View resultsView;
    private ProgressBar progressBar;

    public TeleindicadorView(Context context) {
        super(context);
        initViews(context, null);
    }

    public TeleindicadorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public TeleindicadorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * INVISIBLE rather than GONE keeps the panel's size while nothing is shown. The progress bar
     * is left alone here, so callers set it themselves.
     */
    private void hideContent() {
        resultsView.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
    }

    private void initViews(Context context, AttributeSet attrs) {
        int type = 0;
        if (attrs != null) {
            TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TeleindicadorView, 0, 0);
            try {
                // Only 1 selects the large layout; 0, the default, and every other value give the
                // regular one. Both layouts need all six ids looked up below.
                type = attributeArray.getInt(R.styleable.TeleindicadorView_teleindicadorType, 0);
            } finally {
                attributeArray.recycle();
            }
        }
        int layoutId = (type == 1) ? R.layout.widget_teleindicador_grande : R.layout.widget_teleindicador;
        View root = LayoutInflater.from(getContext()).inflate(layoutId, this);
        resultsView = root.findViewById(R.id.results_view);
        destinationText = root.findViewById(R.id.destination_text);
        lineText = root.findViewById(R.id.line_text);
        secondaryText = root.findViewById(R.id.secondary_text);
        statusText = root.findViewById(R.id.status_text);
        progressBar = root.findViewById(R.id.progress_bar);
        // In the layout editor the placeholder content stays visible for the preview; at runtime
        // the panel starts empty until data arrives.
        if (!isInEditMode()) {
            hideContent();
        }
    }

    private void showUnavailable() {
        resultsView.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(ResourceUtils.getLocalizedString(getContext(), R.string.isonot));
        statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.medium_orange));
        // Bold and orange with a size argument of 6, where the other status messages use black,
        // normal and 7.
        StatusTextStyler.applyStyle(getContext(), statusText, Typeface.BOLD, 6);
    }

    private void showArrival(String time, String line) {
        resultsView.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.INVISIBLE);
        // A null line hides both the line and the secondary text; the secondary text only ever has
        // its visibility changed here.
        if (line == null) {
            lineText.setVisibility(View.INVISIBLE);
            secondaryText.setVisibility(View.INVISIBLE);
        } else {
            lineText.setVisibility(View.VISIBLE);
            secondaryText.setVisibility(View.VISIBLE);
            lineText.setText(line);
            lineText.setContentDescription(getContext().getString(R.string.tts_stations_line) + " " + line);
        }
        destinationText.setText(time);
        destinationText.setContentDescription(getContext().getString(R.string.tts_stations_time) + " " + time);
    }

    private void showNoNextArrival() {
        resultsView.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(ResourceUtils.getLocalizedString(getContext(), R.string.noproxsalidas));
        statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        StatusTextStyler.applyStyle(getContext(), statusText, Typeface.NORMAL, 7);
    }

    private void showNoService() {
        resultsView.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(ResourceUtils.getLocalizedString(getContext(), R.string.noservicio2));
        statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        StatusTextStyler.applyStyle(getContext(), statusText, Typeface.NORMAL, 7);
    }

    public void setStopTime(InfoTeleindicador infoTeleindicador, boolean isLoading) {
        if (isLoading) {
            hideContent();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            // No-next-departures is shown first as the default, so null info leaves that message
            // on screen.
            showNoNextArrival();
            if (infoTeleindicador != null) {
                TiempoEsperaTeleindicador tiempoEsperaTeleindicador = new TiempoEsperaTeleindicador(infoTeleindicador);
                setArrivalTime(tiempoEsperaTeleindicador, false);
            }
        }
    }

    /**
     * While loading, content is hidden and the spinner shown; the spinner stays until a call with
     * isLoading false or showNoInfo.
     */
    public void setArrivalTime(InfoTiempoEspera info, boolean isLoading) {
        if (isLoading) {
            hideContent();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            showNoNextArrival();
            if (info != null) {
                // The formatter returns the display text and the line; the text is compared by
                // exact equality with three resource strings, and anything else is taken as an
                // arrival time. For example, a text equal to R.string.isonot shows the unavailable
                // message instead of a time.
                Pair<String, String> result = ArrivalInfoFormatter.format(getContext(), info);
                if (result.first.equals(getContext().getResources().getString(R.string.noservicio2))) {
                    showNoService();
                } else if (result.first.equals(getContext().getResources().getString(R.string.noproxsalidas))) {
                    showNoNextArrival();
                } else if (result.first.equals(getContext().getResources().getString(R.string.isonot))) {
                    showUnavailable();
                } else {
                    showArrival(result.first, result.second);
                }
            }
        }
    }

    /**
     * Sets no colour or style, so the message keeps whatever the previous status call applied.
     */
    public void showNoInfo() {
        hideContent();
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(ResourceUtils.getLocalizedString(getContext(), R.string.nohay_informacion2));
    }
}
