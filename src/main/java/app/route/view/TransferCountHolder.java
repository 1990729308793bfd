/*
 * Keeps references to the time label and the alert button inside a walking row so that the adapter
 * can update a recycled row without searching for its views again. The adapter builds it once per
 * inflated row, stores it as the row's tag and calls setCount on each bind.
 */
package app.route.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;

public class TransferCountHolder {
	
	// ---------------------------------------------------------------------------------------
	//
	// Fields
	//
	// ---------------------------------------------------------------------------------------
	
	private TextView countView;		
	private ImageButton actionButton;
	

	// ---------------------------------------------------------------------------------------
	//
	// Constructor
	//
	// ---------------------------------------------------------------------------------------
	
	public TransferCountHolder (View view) {
		this.countView = (TextView) view.findViewById(R.id.tiempo_tramo);
		this.actionButton = (ImageButton) view.findViewById(R.id.alerta_button);
	}
	
	
	// ---------------------------------------------------------------------------------------
	//
	// Minutes
	//
	// ---------------------------------------------------------------------------------------
	
	public void setCount (int minutes, MetroApplication app) {
		
		// A positive value shows text such as "7 " followed by the minutes string. Zero or less
		// hides the label but keeps its space in the layout.
		if (minutes > 0) {
			Context applicationContext = app.getApplicationContext();
			String minutesSuffix = applicationContext.getString(R.string.trayecto_min);
			this.countView.setText(minutes + " " + minutesSuffix);
			this.countView.setVisibility(View.VISIBLE);
		}
		else {
			this.countView.setVisibility(View.INVISIBLE);
		}
	}
}
