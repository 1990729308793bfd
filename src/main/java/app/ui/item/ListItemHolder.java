/*
 * Caches the icon, title, subtitle and check box of one list row when constructed, so bind can
 * refill them for each data position without searching the view tree again. The caller supplies
 * one check listener, and bind passes it the row's position through the check box tag.
 */
package app.ui.item;

import app.media.ViewUtils;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.views.TTFCheckBox;

/**
 * Holder UI con patrón ViewHolder: resuelve views UNA sola vez y las cachea.
 */
public class ListItemHolder {

    private final CompoundButton.OnCheckedChangeListener checkListener;
    private final TextView titleText;
    private final TextView subtitleText;
    private final ImageView icon;
    private final TTFCheckBox checkBox;

    public ListItemHolder(View view,
                          CompoundButton.OnCheckedChangeListener checkListener) {

        this.checkListener = checkListener;
        titleText = view.findViewById(R.id.text_title);
        subtitleText = view.findViewById(R.id.text_subtitle);
        icon = view.findViewById(R.id.image_icon);
        checkBox = view.findViewById(R.id.check);

    }

    public void bind(int iconRes,
                     String title,
                     String subtitle,
                     boolean checked,
                     int position,
                     boolean checkVisible) {

        icon.setImageResource(iconRes);
        titleText.setText(title);
        subtitleText.setText(subtitle);
        // The tag is set before setChecked because, on a reused row, the listener attached by an
        // earlier bind is still present and fires if the state changes; it then reads the new
        // position.
        checkBox.setTag(position);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(checkListener);

        if (checkVisible) {
            ViewUtils.setVisible(checkBox, true);
        } else {
            ViewUtils.setVisible(checkBox, false);
        }
    }
}
