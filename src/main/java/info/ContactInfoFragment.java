/*
 * Shows the contact screen and wires each contact control to an outgoing intent. ContactAction
 * lists each contact control as an intent action, a view id and a string resource id.
 * onViewCreated binds every ContactAction to its view and keeps the views in contactViews, in the
 * same order as ContactAction.values(). It then disables the phone control on devices without
 * telephony. Last, it adds click handlers for the website text and the page button. Those handlers
 * share openUrl, which wraps a VIEW intent in a chooser.
 */
package info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseMetroFragment;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;

public class ContactInfoFragment extends BaseMetroFragment {

    /**
     * Filled by bindContactViews; index i holds the view for ContactAction.values()[i], so an
     * entry's ordinal gives its view.
     */
    View[] contactViews;

    /**
     * The action is the intent action fired on click. The string behind labelId becomes the intent
     * data, so that text must parse as a URI the action can handle.
     */
    public enum ContactAction {
        INTENT_DIAL1(Intent.ACTION_DIAL, R.id.phone, R.string.telefono),
        INTENT_CHATBOT("android.intent.action.VIEW", R.id.infoContacto_chatbot_button, R.string.informacion_contacto_chatbot),
        INTENT_FACEBOOK("android.intent.action.VIEW", R.id.facebook, R.string.informacion_contacto_redes_sociales_facebook),
        INTENT_TWITTER("android.intent.action.VIEW", R.id.twitter, R.string.informacion_contacto_redes_sociales_twitter),
        INTENT_INSTAGRAM("android.intent.action.VIEW", R.id.instagram, R.string.informacion_contacto_redes_sociales_instagram),
        INTENT_LINKEDIN("android.intent.action.VIEW", R.id.linkedin, R.string.informacion_contacto_redes_sociales_linkedin),
        INTENT_TIKTOK("android.intent.action.VIEW", R.id.tiktok, R.string.informacion_contacto_redes_sociales_tiktok);

        public final String action;
        public final int viewId;
        public final int labelId;

        ContactAction(String palarbaClave, int viewId, int labelId) {
            this.action = palarbaClave;
            this.viewId = viewId;
            this.labelId = labelId;
        }
    }

    //region Métodos vida
    @Override
    public String getTagEstadistica() {
        // Fixed string returned as this screen's getTagEstadistica value.
        return "Informacion_Contacto";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_info, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before the phone check runs, so the phone view gets a click
        // handler and may then be disabled. A disabled view does not fire its click listener from
        // touch.
        bindContactViews(view);
        hidePhoneIfUnsupported(view);
        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
        bindActions(view);
    }
    //endregion

    //region Enlaces contacto
    private void bindContactViews(View view) {
        // values() returns the constants in declaration order, which is what keeps contactViews
        // indexed by ordinal.
        ContactAction[] actions = ContactAction.values();
        contactViews = new View[actions.length];
        for (int i = 0; i < actions.length; i++) {
            ContactAction action = actions[i];
            contactViews[i] = bindContactView(view, action.action, action.viewId, action.labelId);
        }
    }

    private void bindActions(View view) {
        view.findViewById(R.id.infoContacto_web).setOnClickListener(v -> openWebsite(view, v));
        view.findViewById(R.id.infoRedes_button).setOnClickListener(v -> openPage(v));
    }

    private void hidePhoneIfUnsupported(View view) {
        // Devices without FEATURE_TELEPHONY, such as many tablets, cannot dial, so the phone
        // control is disabled rather than removed from the layout.
        if (!metroActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            view.findViewById(R.id.phone).setEnabled(false);
        }
    }

    private void openWebsite(View view, View v) {
        openUrl("http://" + ((TextView) v).getText().toString());
    }

    private void openPage(View v) {
        openUrl(getString(R.string.metro_madrid_pagina));
    }

    /**
     * Wraps a VIEW intent in a chooser with no title. If no activity can handle it, the exception
     * is caught and printed, so the tap does nothing.
     */
    private void openUrl(String url) {
        try {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up viewId inside the given root and attaches the click action. It returns the view so
     * bindContactViews can store it.
     */
    protected View bindContactView(View view, String palabraClave, int viewId, int etiqueta) {
        View contactView = view.findViewById(viewId);
        setContactAction(palabraClave, contactView, etiqueta);
        return contactView;
    }

    protected void setContactAction(final String palabraClave, View view, final int etiqueta) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resource is read at click time rather than at bind time, so a configuration
                // change picks up the current locale's value.
                String valorPalabaraClave = getResourceString(etiqueta);
                // Only for ACTION_SENDTO is the text treated as a bare address and wrapped as a
                // mailto URI. For every other action, the whole text is parsed as a URI.
                Uri e = palabraClave.equals(Intent.ACTION_SENDTO) ? Uri.fromParts("mailto", valorPalabaraClave, null) : Uri.parse(valorPalabaraClave);
                Intent intent = new Intent(palabraClave, e);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, null));
            }
        });
    }
    //endregion
}
