/*
 * Shows a string in the position_title view found in the constructor's layout. When the string
 * contains "href" in any letter case, it first has ViewUtils make that same view id under the
 * given root clickable.
 */
package app.links;

import app.media.ViewUtils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import es.eltara.metroandroid.R;

public class HtmlLinkBinder {

   private Activity activity;
   private TextView titleView;

   public HtmlLinkBinder(Activity activity, View layout) {
      this.activity = activity;
      this.titleView = (TextView) layout.findViewById(R.id.position_title);
   }

   private boolean containsHref(String text) {
      return text != null && text.toLowerCase().contains("href");
   }

   public void bindLinkText(View rootView, String text) {
      if (containsHref(text)) {
         ViewUtils.makeClickable(rootView, R.id.position_title);
      }
      titleView.setText(text);
   }
}
