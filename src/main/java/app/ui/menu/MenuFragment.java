/*
 * Builds the main menu screen inside a side drawer. onViewCreated looks up each button, wires it
 * through the inherited bindClickAction or through setNavigationClick, styles it, and sets its
 * visibility from activity flags and stored badge counts. Each navigation tap closes the drawer
 * and then hands a title string id, plus data (a url, a content link, a Boolean or null), to the
 * inherited listener. The public update methods re-read those flags and counts, so they can be
 * called again later. Window inset listeners, added last, keep the bar, scroll content and footer
 * clear of the system bars.
 */
package app.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.base.BaseMetroFragment;
import app.media.ViewUtils;
import util.StatusTextStyler;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.EnlaceContenido;
import es.eltara.metroandroid.servicios.AvisoManager;
import es.eltara.metroandroid.servicios.LocaleManager;
import es.eltara.metroandroid.servicios.LocaleManager.Language;
import es.eltara.metroandroid.servicios.NotificationBadgePrefs;
import es.eltara.metroandroid.views.MetroBar;

public class MenuFragment extends BaseMetroFragment {

    private Button mapButton;
    private Button routesButton;
    private Button linesButton;
    private Button stopsButton;
    private Button networkButton;
    private Button ticketButton;
    private Button ticketAltButton;
    private Button aboutButton;
    private Button shopButton;
    private Button tariffButton;
    private Button mapAltButton;
    private Button guideButton;
    private Button infoButton;
    private Button alertButton;
    private Button gamesButton;
    private Button taxiButton;
    private Button parkingButton;
    private Button cultureButton;
    private Button cultureAltButton;
    private Button feedbackButton;
    private Button scheduleButton;

    private ImageView countImage;
    private ImageView badgeImage;
    private ImageView flagImage;
    private MetroBar metroBar;
    private DrawerLayout drawerLayout;

    /**
     * Each listener reads only the system-bar insets and returns the insets unchanged, so they are
     * not consumed by these views.
     */
    private void setupInsetListeners(View root) {
        // Footer: bottom margin from the window insets
        View footer = root.findViewById(R.id.faded_footer);
        ViewCompat.setOnApplyWindowInsetsListener(footer, (v, insets) -> {
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // A margin lifts the whole footer above the bottom bar. For example, a 48 px bottom
            // inset gives a 48 px bottom margin and replaces the margin the layout set.
            lp.bottomMargin = barInsets.bottom;
            v.setLayoutParams(lp);
            return insets;
        });

        // Scroll content: bottom padding from the window insets
        View scroll = root.findViewById(R.id.menu_scroll);
        ViewCompat.setOnApplyWindowInsetsListener(scroll, (v, insets) -> {
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the bottom padding is replaced, so the last items can scroll clear of the bar
            // while left, top and right padding keep their values.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), barInsets.bottom);
            return insets;
        });

        // MetroBar: top padding from the window insets
        View metrobar = root.findViewById(R.id.menu_metrobar);
        ViewCompat.setOnApplyWindowInsetsListener(metrobar, (v, insets) -> {
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Top padding moves the bar's content below the status bar, while its background still
            // draws under the padded area.
            v.setPadding(v.getPaddingLeft(), barInsets.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    /**
     * Only the start-edge drawer is checked and closed. Every setNavigationClick tap and the
     * language button pass through here.
     */
    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    private void setupLanguageButton(View root) {
        Button languageButton = (Button) root.findViewById(R.id.boton_idioma);
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                // The dialog gets this fragment's activity directly and is shown under the tag
                // Idiomas in the activity's support fragment manager.
                LanguageDialogFragment.newInstance(metroActivity).show(
                        metroActivity.getSupportFragmentManager(), "Idiomas");
            }
        });
        styleButton(languageButton);
    }

    /**
     * A null button is skipped without error. title is a string resource id and data is forwarded
     * as given. For example, the games button sends R.string.boton_juegos with its game url.
     */
    protected void setNavigationClick(Button button, final int title, final Object data) {
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeDrawer();
                    // The same title can come from several buttons. Routes and universities both
                    // lead here with boton_rutas and null.
                    listener.onIndexedItem(title, data);
                }
            });
        }
    }

    /**
     * The view argument is not used. The url goes out under the about title, so a tap on the logo
     * makes the same listener call as the about button, which is wired with the same url.
     */
    private void openWebPage(String url, View view) {
        listener.onIndexedItem(R.string.boton_about, url);
    }

    private void styleButton(Button b) {
        if (b != null) {
            // Like setNavigationClick, styling is skipped for a null button.
            StatusTextStyler.applyStyle(getContext(), b, 0, 7);
        }
    }

    @Override
    public String getTagEstadistica() {
        return "Menu_Principal";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only looked up here. updateAlertButton, further down, wires and styles it and uses this
        // field without a null check.
        alertButton = (Button) view.findViewById(R.id.boton_alerta);

        routesButton = (Button) view.findViewById(R.id.boton_rutas);
        // Primary buttons use the inherited bindClickAction. Their alternate twins go through
        // setNavigationClick with the same title id.
        bindClickAction(routesButton, R.string.boton_rutas);
        styleButton(routesButton);
        setNavigationClick((Button) view.findViewById(R.id.boton_universities), R.string.boton_rutas, null);
        linesButton = (Button) view.findViewById(R.id.boton_lineas);
        setNavigationClick(linesButton, R.string.boton_lineas, null);
        flagImage = (ImageView) view.findViewById(R.id.flag_image);
        // Runs right after flagImage is assigned, because the update does nothing while the image
        // is null.
        updateFlagVisibility();

        shopButton = (Button) view.findViewById(R.id.boton_tienda);
        // The shop sends a content link object with a link type rather than a bare url string.
        setNavigationClick(shopButton, R.string.boton_tienda, new EnlaceContenido(EnlaceContenido.TipoEnlace.TIENDA_METRO, "https://www.shop.example"));
        tariffButton = (Button) view.findViewById(R.id.boton_energy);
        mapAltButton = (Button) view.findViewById(R.id.boton_tarifas);
        // Both tariff entries pass Boolean false as data, while most other entries send null or a
        // url.
        bindClickActionWithData(tariffButton, R.string.boton_tarifas, false);
        setNavigationClick(mapAltButton, R.string.boton_tarifas, false);
        styleButton(tariffButton);

        // Read once so the logo tap and the about button share the same url.
        final String attUrl = getString(R.string.url_att);
        ImageView attImage = (ImageView) view.findViewById(R.id.at_t_logo);
        attImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openWebPage(attUrl, view);
            }
        });
        aboutButton = (Button) view.findViewById(R.id.boton_about);
        setNavigationClick(aboutButton, R.string.boton_about, attUrl);

        stopsButton = (Button) view.findViewById(R.id.boton_paradas);
        networkButton = (Button) view.findViewById(R.id.boton_red);
        bindClickAction(stopsButton, R.string.boton_paradas);
        setNavigationClick(networkButton, R.string.boton_paradas, null);
        styleButton(stopsButton);

        guideButton = (Button) view.findViewById(R.id.boton_guia);
        setNavigationClick(guideButton, R.string.boton_guia, null);
        styleButton(guideButton);

        infoButton = (Button) view.findViewById(R.id.boton_informacion);
        // The info button's data is the text of a string resource, not a url.
        setNavigationClick(infoButton, R.string.boton_informacion, getString(R.string.contenido_mapa));
        styleButton(infoButton);

        // Must come after the alertButton lookup above.
        updateAlertButton();

        mapButton = (Button) view.findViewById(R.id.boton_mapa);
        countImage = (ImageView) view.findViewById(R.id.count_image);
        // Shows the count icon only when the stored news count is above zero.
        updateCountIcon();
        setNavigationClick(mapButton, R.string.boton_mapa, null);
        styleButton(mapButton);

        gamesButton = (Button) view.findViewById(R.id.boton_juegos);
        updateGamesButton();
        setNavigationClick(gamesButton, R.string.boton_juegos, "https://games.transit.example/game");

        Button historyButton = (Button) view.findViewById(R.id.boton_historia);
        setNavigationClick(historyButton, R.string.boton_historia, null);
        styleButton(historyButton);

        taxiButton = (Button) view.findViewById(R.id.boton_taxi);
        setNavigationClick(taxiButton, R.string.boton_taxi, null);
        // The click listener is attached before visibility is set, so it stays in place even while
        // the button is hidden.
        updateTaxiButton();

        Button vandalismButton = (Button) view.findViewById(R.id.boton_vandalismo);
        Button vandalismAltButton = (Button) view.findViewById(R.id.boton_vandalismo_alt);
        // The primary vandalism button passes null as data, matching what its alternate sends.
        bindClickActionWithData(vandalismButton, R.string.boton_vandalismo, null);
        setNavigationClick(vandalismAltButton, R.string.boton_vandalismo, null);
        styleButton(vandalismButton);

        parkingButton = (Button) view.findViewById(R.id.boton_parking);
        setNavigationClick(parkingButton, R.string.boton_parking, null);
        updateParkingButton();

        scheduleButton = (Button) view.findViewById(R.id.boton_horarios);
        setNavigationClick(scheduleButton, R.string.boton_horarios, null);

        badgeImage = (ImageView) view.findViewById(R.id.badge_image);
        updateCountBadge();
        setNavigationClick((Button) view.findViewById(R.id.boton_sextante), R.string.boton_sextante, null);
        setupLanguageButton(view);

        ticketButton = (Button) view.findViewById(R.id.boton_ticket);
        ticketAltButton = (Button) view.findViewById(R.id.boton_ticket_alt);
        bindClickAction(ticketButton, R.string.boton_ticket);
        setNavigationClick(ticketAltButton, R.string.boton_ticket, null);
        styleButton(ticketButton);

        // For web users both ticket entries are hidden after they were already wired and styled,
        // so no ticket entry is visible.
        if (AvisoManager.isWebUser(metroActivity)) {
            ticketButton.setVisibility(View.GONE);
            ticketAltButton.setVisibility(View.GONE);
        }

        // Culture
        cultureButton = (Button) view.findViewById(R.id.boton_cultura);
        cultureAltButton = (Button) view.findViewById(R.id.boton_cultura_alt);
        String urlCultura;
        Language idioma = LocaleManager.loadLanguage(metroActivity);
        // Only Spanish selects the Spanish guide. Any other language, for example English, gets
        // the English page. Both culture buttons share the chosen url.
        if (idioma == Language.ESPANIOL) {
            urlCultura = "https://www.transit.example/es/guiacultural";
        } else {
            urlCultura = "https://www.transit.example/en/culturalguide";
        }
        bindClickActionWithData(cultureButton, R.string.boton_cultura, urlCultura);
        setNavigationClick(cultureAltButton, R.string.boton_cultura, urlCultura);
        styleButton(cultureButton);

        feedbackButton = (Button) view.findViewById(R.id.boton_feedback);
        setNavigationClick(feedbackButton, R.string.boton_feed_back, null);
        styleButton(feedbackButton);

        // Forced visible whatever visibility the layout gives it.
        feedbackButton.setVisibility(View.VISIBLE);

        // MetroBar
        metroBar = (MetroBar) view.findViewById(R.id.metroBar);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        };
        drawerLayout.addDrawerListener(drawerListener);

        // Setup MetroBar click listener
        metroBar.setLeftIcon(R.drawable.ic_menu_lateral).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left bar icon opens the same start drawer that closeDrawer shuts.
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // Setup MetroBar icon
        metroBar.setIconoCamVisible();

        // Called after the left icon and listener are set, so the icon's visibility then follows
        // whether any notification badge is stored.
        updateBarState();

        // Added last, once every view above is found. The listeners apply when insets are next
        // dispatched to these views.
        setupInsetListeners(view);
    }

    /**
     * Does nothing until both the activity and the badge view exist, so it can be called before
     * onViewCreated. Visibility is true only for a positive aviso count: a count of 3 shows the
     * badge and 0 passes false.
     */
    public void updateCountBadge() {
        if (metroActivity != null && badgeImage != null) {
            // The application context is used for the stored counts rather than the activity
            // itself.
            Context context = metroActivity.getApplicationContext();
            int numAvisos = NotificationBadgePrefs.getAvisosCount(context);
            ViewUtils.setVisible(badgeImage, (numAvisos > 0));
        }
    }

    /**
     * Guarded the same way as the other badge updaters. The left icon's visibility follows
     * hasAnyBadge.
     */
    public void updateBarState() {
        if (metroActivity != null && metroBar != null) {
            Context context = metroActivity.getApplicationContext();
            boolean tieneNotificacion = NotificationBadgePrefs.hasAnyBadge(context);
            metroBar.setLeftVisible(tieneNotificacion);
        }
    }

    public void updateFlagVisibility() {
        if (metroActivity != null && flagImage != null) {
            ViewUtils.setVisible(flagImage, NotificationBadgePrefs.hasLineaBadges(metroActivity.getApplicationContext()));
        }
    }

    public void updateCountIcon() {
        if (metroActivity != null && countImage != null) {
            Context context = metroActivity.getApplicationContext();
            int numAvisos = NotificationBadgePrefs.getNoticiasCount(context);
            ViewUtils.setVisible(countImage, (numAvisos > 0));
        }
    }

    /**
     * Unlike the guarded updaters, this one assumes metroActivity and taxiButton are already set.
     * Visibility follows the activity's ttp flag.
     */
    public void updateTaxiButton() {
        ViewUtils.setVisible(taxiButton, metroActivity.isTtpFlag());
    }

    /**
     * Same assumption as the taxi update. Parking visibility follows the activity's avisos flag.
     */
    public void updateParkingButton() {
        ViewUtils.setVisible(parkingButton, metroActivity.isAvisosFlag());
    }

    /**
     * Only ever shows and wires the button. When the flag is false it attaches no listener here
     * and leaves the visibility the layout defined.
     */
    public void updateAlertButton() {
        if (metroActivity.isPlanosFlag()) {
            alertButton.setVisibility(View.VISIBLE);
            setNavigationClick(alertButton, R.string.boton_alerta, null);
            styleButton(alertButton);
        }
    }

    /**
     * Games is visible only when the content flag is on and the user is not a web user. For
     * example, a true flag with a web user gives false.
     */
    public void updateGamesButton() {
        if (metroActivity != null && gamesButton != null) {
            boolean stateResetRequired = AvisoManager.isWebUser(metroActivity);
            ViewUtils.setVisible(gamesButton, metroActivity.isContentFlag() && !stateResetRequired);
        }
    }

}
