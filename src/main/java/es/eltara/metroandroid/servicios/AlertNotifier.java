/*
 * Turns incoming alert text into Android notifications and, when one is tapped, moves the app to
 * the matching screen. processNotification hands the text to handleText, which classifies it:
 * first by the noticia prefixes, then by a leading "Línea" (incidencia), then through
 * DateUtils.classifyAlert (aviso states). handleText also updates badge counters and aviso state,
 * and showNotification posts the result on the "eltara" channel. buildIntent writes
 * "TipoNotificacion" and related extras, and the activity-side handlers read those extras back and
 * remove them once handled. The static tablesLoading flag and the singleton instance, whose
 * activity updateAvisos uses, are the shared state.
 */
package es.eltara.metroandroid.servicios;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.alertas.AlertaAviso;
import es.eltara.metroandroid.modelo.alertas.AlertaLinea;
import es.eltara.metroandroid.modelo.alertas.MensajeAlerta;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.modelo.red.lineas.Linea;

import app.station.LineMapFragment;
import app.ui.menu.MenuFragment;
import app.network.NetworkInfo2;
import app.news.NewsListFragment;
import app.notices.ui.NoticeListFragment;
import app.prefs.Preferences;
import app.media.DateUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AlertNotifier {

    /**
     * Set to true in initTables just before manager.reload() and cleared at the end of
     * updateAvisos, so only one table reload runs at a time.
     */
    public static boolean tablesLoading = false;
    /**
     * Alert text starting with any of these prefixes is treated as a noticia in handleText; the
     * prefixes are checked in order and the first match wins.
     */
    public static final String[] noticiaPrefixes = { ".", "-" };

    /**
     * Created on first getInstance call; updateAvisos reaches the activity through it, so
     * getInstance and setActivity must run before updateAvisos gets to its unregister step.
     */
    private static AlertNotifier instance;

    public EltaRaActivity activity;

    /**
     * Applies a result map keyed by aviso id. A positive key gives NO_REGISTRADO, -1 gives
     * NO_PROCEDE, and any other key leaves that entry untouched. Avisos the manager already holds
     * are updated in place, while new ones take the key as id and the state, then are saved.
     */
    public static void updateAvisos(AvisoManager manager, HashMap<Long, Aviso> resultado) {
        if (resultado != null) {
            Set<Long> keys = resultado.keySet();

            Iterator<Long> it = keys.iterator();
            while (it.hasNext()) {
                Long k = it.next();
                Aviso aviso = resultado.get(k);

                // When AvisoManager.getAvisos() returns null, every entry is skipped, but the
                // listener check and the flag reset below still run.
                if (AvisoManager.getAvisos() == null) {
                    continue;
                }
                Aviso.EstadoAviso estado = null;
                if (k > 0) {
                    estado = Aviso.EstadoAviso.NO_REGISTRADO;
                } else if (k == -1) {
                    estado = Aviso.EstadoAviso.NO_PROCEDE;
                }

                if (estado != null) {
                    if (manager.containsAviso(aviso)) {
                        manager.updateAviso(aviso, k, estado);
                    } else {
                        aviso.setId(k);
                        aviso.setEstado(estado);
                        manager.saveAviso(aviso);
                    }
                }
            }

            // The network listener stays registered only while some entry still has a zero id, as
            // judged by containsZeroId; otherwise it is unregistered here.
            if (!AvisoManager.containsZeroId(resultado)) {
                instance.activity.unregisterNetworkListener();
            }
        }
        // Reset outside the null check, so a null result also ends the loading phase and lets
        // initTables reload again later.
        tablesLoading = false;
    }

    /**
     * Registers the "eltara" channel at default importance with a blue light and vibration. The
     * pattern reads: wait 0 ms, vibrate 1000, pause 500, vibrate 1000. The channel id must match
     * the one given to NotificationCompat.Builder in showNotification, which calls this method
     * only on Android O and later, where NotificationChannel exists.
     */
    public static void createNotificationChannel(Context context){
        NotificationChannel channel = null;
        String channelID = "eltara";
        String description = "Metro de Madrid";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        channel = new NotificationChannel(channelID, "Metro de Madrid" , importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
        channel.enableVibration(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }


    private static void initTables(Context context, AvisoManager manager) {
        String tmp = Preferences.getString(context, "tablas_creadas", null);
        // Reloads only when the "tablas_creadas" preference holds a non-empty value and no load is
        // in progress. The flag is raised before reload so that a second alert arriving before
        // updateAvisos resets it does not start another reload.
        if (!TextUtils.isEmpty(tmp) && !tablesLoading) {
            tablesLoading = true;
            manager.reload();
        }
    }

    public static boolean isIncidenciaIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        android.os.Bundle b = intent.getExtras();

        // Returns true only for an extra type of incidencia together with a non-null line id; the
        // type goes through lookup rather than valueOf.
        if (b != null && b.containsKey("TipoNotificacion")) {
            MensajeAlerta.TipoAlerta tipo = MensajeAlerta.TipoAlerta.lookup(b.getString("TipoNotificacion"));
            String idLinea = b.getString("IdLineaNotificacion");
            if (tipo == MensajeAlerta.TipoAlerta.incidencia && idLinea != null) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasLineas() {
        // True only when the network from ServiceLocator exists and has at least one line.
        NetworkInfo2 r = ServiceLocator.getInstance().getNetwork();
        return r != null && r.getLineas() != null && r.getLineas().size() != 0;
    }

    /**
     * Extraer identificador numérico de la línea
     */
    private static String extractLinea(String alerta) {
        String numLinea = null;
        // Keeps the text before the first colon and splits it on "Línea", returning the trimmed
        // piece after the first occurrence. Example: "Línea 6: tramo cerrado" gives prefix "Línea
        // 6", split ["", " 6"], result "6". With no colon, or no "Línea" before it, the result is
        // null.
        int pos = alerta.indexOf(":");
        if (pos > -1) {
            String text = alerta.substring(0, pos);
            String[] data = text.split("Línea");
            if (data != null && data.length >= 2) {
                numLinea = data[1];
                if (numLinea != null) {
                    numLinea = numLinea.trim();
                }
            }
        }
        return numLinea;
    }

    /**
     * Buscar el identificador alfanumérico de la linea que coincide con la búsqueda
     */
    private static String findLineaId(NetworkInfo2 r, String linea) {
        // Matches a line by either its id or its name and returns the id, so a number taken from
        // alert text resolves to the network's id. The first match wins; the result is null when
        // there are no lines or no match.
        List<Linea> lineas = r.getLineas();
        if (lineas != null) {
            for (Linea l : lineas) {
                if (l.getId().equals(linea) || l.getNombre().equals(linea)) {
                    return l.getId();
                }
            }
        }
        return null;
    }

    /**
     * Obtener el identificador de notificación en función del tipo de notificación
     * @param intent Intent con los datos de la intención
     * @return identificador numérico
     */
    private static int notificationId(Intent intent, MensajeAlerta.TipoAlerta tipo) {
        // The result is both the notification id and the PendingIntent request code. Noticias get
        // a clock-based id so each one shows separately. Avisos use 20 plus their number and
        // incidencias 10 plus their line, so a later alert about the same aviso or line replaces
        // the earlier one. General alerts keep 1 and replace each other.
        int id = 1;
        switch (tipo) {
            case noticia:
                id = timeBasedId();
                break;
            case aviso_registrado:
            case aviso_resuelto:
            case aviso_no_procede:
                id = avisoNotificationId(intent);
                break;
            case incidencia:
                id = incidenciaNotificationId(intent);
                break;
        }

        return id;
    }

    /**
     * Obtener el identificador del aviso
     * @param intent Datos del intent
     * @return identifcador numérico
     */
    private static int avisoNotificationId(Intent intent) {
        int id = 20;
        if (intent.hasExtra("NumAvisoNotificacion")) {
            try {
                String idaviso = intent.getStringExtra("NumAvisoNotificacion");
                // Example: a number that parses to 345 gives 365. Any exception in parsing keeps
                // the base 20, and so does a value outside int range, since parseInt rejects it.
                id += Integer.parseInt(String.valueOf(AvisoManager.parseId(idaviso)));
            } catch (Exception ex) {

            }
        }
        return id;
    }

    /**
     * Obtener el identificador de la notificación de la linea desde la información del intent
     */
    private static int incidenciaNotificationId(Intent intent) {
        int id = 10;
        if (intent.hasExtra("IdLineaNotificacion")) {
            try {
                String linea = intent.getStringExtra("IdLineaNotificacion");
                // Example: line "6" gives 16, while a non-numeric line such as "R" keeps 10, so
                // every non-numeric line shares id 10. A digit string too large for an int throws
                // and also keeps 10.
                if (TextUtils.isDigitsOnly(linea)) {
                    id += Integer.parseInt(linea);
                }
            } catch (Exception ex) {

            }
        }
        return id;
    }

    /**
     * @return Obtiene un identificador único basado en la fecha
     */
    private static int timeBasedId() {
        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();
        // The cast keeps only the low 32 bits of the millisecond clock, so the value can be
        // negative; alerts handled in different milliseconds get different ids.
        return ((int) time) + 1;
    }

    /**
     * Obtener la instancia a una unica instancia del alertNotifier
     * @return Instancia
     */
    public static AlertNotifier getInstance() {
        // Created on first call and kept in the static field for every later caller.
        if (instance == null) {
            instance = new AlertNotifier();
        }
        return instance;
    }

    private static Intent buildIntent(Service service, MensajeAlerta alerta) {
        Intent i = null;
        // Returns null for a null alert. The type is written as the enum name, which the handle
        // methods parse back with valueOf or lookup. The casts require aviso-typed alerts to be
        // AlertaAviso and incidencia alerts to be AlertaLinea.
        if (alerta != null) {
            i = new Intent(service, EltaRaActivity.class);
            i.putExtra("TipoNotificacion", alerta.getTipo().name());
            switch (alerta.getTipo()) {
                case aviso_registrado:
                case aviso_resuelto:
                case aviso_no_procede:
                    i.putExtra("NumAvisoNotificacion", ((AlertaAviso) alerta).getNumAviso());
                    break;
                case incidencia:
                    i.putExtra("IdLineaNotificacion", ((AlertaLinea) alerta).getIdLinea());
                    break;
            }
            // CLEAR_TOP reuses an existing EltaRaActivity in the task instead of stacking a
            // new one on top of it.
            i.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return i;
    }

    private static MensajeAlerta createAvisoAlerta(MensajeAlerta.TipoAlerta tipo, String alerta) {
        MensajeAlerta alertaAviso;
        // When no numeric id can be taken from the text, the alert falls back to type general.
        // buildIntent then adds no aviso extra, and notificationId stays at 1.
        String aviso = DateUtils.extractNumericId(alerta);
        if (!TextUtils.isEmpty(aviso)) {
            alertaAviso = new AlertaAviso(tipo, aviso);
        } else {
            alertaAviso = new MensajeAlerta(MensajeAlerta.TipoAlerta.general, alerta);
        }
        //Datos del aviso
        alertaAviso.setTexto(alerta);

        return alertaAviso;
    }

    private static MensajeAlerta createIncidenciaAlerta(String alerta) {
        MensajeAlerta alertaIncidencia;
        // Falls back to a general alert when extractLinea finds no line, that is, when there is no
        // colon or no "Línea" before it.
        String linea = extractLinea(alerta);
        if (linea != null) {
            alertaIncidencia = new AlertaLinea(linea);
        } else {
            alertaIncidencia = new MensajeAlerta(MensajeAlerta.TipoAlerta.general, alerta);
        }
        alertaIncidencia.setTexto(alerta);
        return alertaIncidencia;
    }


    private static Notification buildNotification(Service service, NotificationCompat.Builder incidenciaBuilder) {
        Notification notification = null;
        try {
            // Adds the large icon, builds the notification, then hides the platform "right_icon"
            // view in each RemoteViews that is present. getIdentifier returns 0 when that id does
            // not exist, so the hiding is skipped. Any exception stops the hiding part-way; if it
            // came before build finished, the builder is built again below.
            Bitmap icon = BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.notification_circle_big);
            incidenciaBuilder.setLargeIcon(icon);
            notification = incidenciaBuilder.build();

            // Hide the small icon that the system draws over the large one
            int nidRightIcon = service.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (nidRightIcon != 0) {
                if (notification.contentView != null) {
                    notification.contentView.setViewVisibility(nidRightIcon, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(nidRightIcon, View.INVISIBLE);
                }
                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(nidRightIcon, View.INVISIBLE);
                }
            }

        } catch (Exception ex) {

        }
        if (notification == null) {
            notification = incidenciaBuilder.build();
        }
        return notification;
    }

    public static void processNotification(Service service, AvisoManager manager, String alerta) {
        // Entry point from the service. Posting the notification comes first, then the config
        // refresh; tables are initialised only when the config store reports no activity.
        MetroApplication app = (MetroApplication) service.getApplicationContext();

        handleText(service, manager, alerta);
        app.refreshConfig();

        if (app.getConfigStore().getActivity() == null) {
            initTables(app, manager);
        }
    }

    private static void showNotification(Service service, MensajeAlerta alerta) {
        // FLAG_CANCEL_CURRENT, combined with the per-type request code, makes a newer alert with
        // the same id replace the older PendingIntent and its extras. Recent Android versions
        // require FLAG_IMMUTABLE or FLAG_MUTABLE, and setAutoCancel removes the notification once
        // it is tapped.
        Intent i = buildIntent(service, alerta);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(service.getBaseContext());
        int notificationId = notificationId(i, alerta.getTipo());
        PendingIntent intent = PendingIntent.getActivity(service, notificationId, i,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder incidenciaBuilder = new NotificationCompat.Builder(service,"eltara")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_circle)
                .setContentTitle("Metro de Madrid")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alerta.getTexto()))
                .setContentText(alerta.getTexto())
                .setColor(ContextCompat.getColor(service.getApplicationContext(), R.color.genericRed))
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        // The channel must exist before a notification is posted on it on O and later;
        // createNotificationChannel is called on every alert.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel(service);
            incidenciaBuilder.setChannelId("eltara");
        }

        incidenciaBuilder.setContentIntent(intent);
        Notification notification = buildNotification(service, incidenciaBuilder);
        notificationManager.notify(notificationId, notification);
    }

    private static void handleText(Service service, AvisoManager manager, String alerta) {
        MensajeAlerta alertaJson = null;
        // With null or empty text, alertaJson stays null and nothing is posted. Otherwise it
        // starts as a general alert, so text that matches no category is still shown.
        if (!TextUtils.isEmpty(alerta)) {

            int badgeCount;
            alertaJson = new MensajeAlerta(MensajeAlerta.TipoAlerta.general, alerta);

            //Obtener el tipo de noticia en función de las cabeceras conocidas
            MensajeAlerta.TipoAlerta tipoNotificacion = null;
            for (int i = 0; i < noticiaPrefixes.length; i++) {
                if (alerta.startsWith(noticiaPrefixes[i])) {
                    tipoNotificacion = MensajeAlerta.TipoAlerta.noticia;
                    alertaJson = new MensajeAlerta(MensajeAlerta.TipoAlerta.noticia, alerta);
                    // The noticia badge counts up by one for each noticia alert.
                    badgeCount = NotificationBadgePrefs.getNoticiasCount(service.getApplicationContext()) + 1;
                    NotificationBadgePrefs.setNoticiasCount(service.getApplicationContext(), badgeCount);
                    break;
                }
            }

            //Si no hay noticia dinos si es una incidencia
            if (tipoNotificacion == null && alerta.startsWith("Línea")) {
                tipoNotificacion = MensajeAlerta.TipoAlerta.incidencia;
                String linea = extractLinea(alerta);
                // The per-line badge works as a flag, not a count: text containing "Solucionad"
                // sets the line to 0, and any other incidencia sets it to 1. linea is passed as
                // is, even when extractLinea returned null.
                if (alerta.contains("Solucionad")) {
                    NotificationBadgePrefs.setLineaCount(service.getApplicationContext(), linea, 0);
                } else {
                    NotificationBadgePrefs.setLineaCount(service.getApplicationContext(), linea, 1);
                }
                alertaJson = createIncidenciaAlerta(alerta);
            }

            //Si no es noticia ni linea prueba si es aviso.
            if (tipoNotificacion == null) {
                tipoNotificacion = DateUtils.classifyAlert(service.getApplicationContext(), alerta);
                // When classifyAlert returns null, the alert stays general.
                if (tipoNotificacion != null) {
                    alertaJson = createAvisoAlerta(tipoNotificacion, alerta);

                    //Registrar el tipo de agumento sobre la tabla
                    Aviso.EstadoAviso estado = null;
                    switch (tipoNotificacion) {
                        case aviso_registrado:
                            estado = Aviso.EstadoAviso.REGISTRADO;
                            break;
                        case aviso_resuelto:
                            estado = Aviso.EstadoAviso.RESUELTO;
                            break;
                        case aviso_no_procede:
                            estado = Aviso.EstadoAviso.NO_PROCEDE;
                            break;
                    }
                    if (estado != null) {
                        badgeCount = NotificationBadgePrefs.getAvisosCount(service.getApplicationContext()) + 1;
                        NotificationBadgePrefs.setAvisosCount(service.getApplicationContext(), badgeCount);

                        // The same numeric id that createAvisoAlerta used is parsed here; the
                        // stored state changes only when the manager finds a type for that id.
                        String strId = DateUtils.extractNumericId(alerta);
                        long id = AvisoManager.parseId(strId);
                        Aviso.TipoAviso tipo = manager.findTipoById(strId, id);
                        if (tipo != null) {
                            manager.updateEstadoById(id, tipo, estado);
                        }

                    }
                }
            }
        }

        if (alertaJson != null) {
            showNotification(service, alertaJson);
        }
    }

    /**
     * Handles only the three aviso types. valueOf needs the exact enum name, as buildIntent writes
     * it. When the back stack is empty, the menu is placed first so that Back from the list lands
     * there. Registrado and resuelto clear the aviso badge and open the notice list; no_procede
     * lowers the badge by one. The extras are removed afterwards, so handling the same intent
     * again does nothing.
     */
    public static void handleAvisoIntent(EltaRaActivity contexto, Intent intent) {
        if (intent != null) {
            android.os.Bundle b = intent.getExtras();
            if (b != null && b.containsKey("TipoNotificacion")) {
                MensajeAlerta.TipoAlerta tipo = MensajeAlerta.TipoAlerta.valueOf(b.getString("TipoNotificacion"));

                if (tipo == MensajeAlerta.TipoAlerta.aviso_registrado || tipo == MensajeAlerta.TipoAlerta.aviso_resuelto || tipo == MensajeAlerta.TipoAlerta.aviso_no_procede) {
                    FragmentManager fragmentManager = contexto.getSupportFragmentManager();
                    if (fragmentManager.getBackStackEntryCount() == 0) {
                        FragmentNavigator.getInstance().replaceFragmentWithTag(contexto, new MenuFragment(), "Menu");
                    }

                    //Limpiar contrador
                    if (tipo == MensajeAlerta.TipoAlerta.aviso_registrado || tipo == MensajeAlerta.TipoAlerta.aviso_resuelto) {
                        NotificationBadgePrefs.setAvisosCount(contexto.getApplicationContext(), 0);
                        //Obtener la lista de aviso
                        List<Aviso> avisos = contexto.getAvisosManager().listAvisos();
                        // With no stored avisos, nothing opens beyond the menu.
                        if (avisos != null && avisos.size() > 0) {
                            Fragment frag = contexto.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
                            NoticeListFragment f = NoticeListFragment.newInstance(avisos);
                            // An existing list is popped first, so it is replaced by a fresh one
                            // instead of being stacked.
                            if (!(frag instanceof NoticeListFragment)) {
                                FragmentNavigator.getInstance().replaceFragment(contexto, f);
                            } else {
                                fragmentManager.popBackStack();
                                FragmentNavigator.getInstance().replaceFragment(contexto, f);
                            }
                        }
                    } else {
                        int badgeCount = NotificationBadgePrefs.getAvisosCount(contexto.getApplicationContext());
                        NotificationBadgePrefs.setAvisosCount(contexto.getApplicationContext(), badgeCount - 1);
                    }
                    intent.removeExtra("NumAvisoNotificacion");
                    intent.removeExtra("TipoNotificacion");
                }
            }

        }
    }

    /**
     * When the intent has extras, the whole back stack is cleared so the menu is the only screen;
     * without extras the menu replaces the current fragment. A null intent does nothing.
     */
    public static void openMenu(EltaRaActivity contexto, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle b = intent.getExtras();
        FragmentManager fragmentManager = contexto.getSupportFragmentManager();
        if (b != null) {
            fragmentManager.popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentNavigator.getInstance().replaceFragmentWithTag(contexto, new MenuFragment(), "Menu");
    }

    /**
     * Opens the line map for the line in the extras; findLineaId accepts either the line's id or
     * its name. A null intent does nothing.
     */
    public static void handleIncidenciaIntent(EltaRaActivity contexto, Intent intent) {
        if (intent == null) {
            return;
        }

        android.os.Bundle b = intent.getExtras();

        if (b != null && b.containsKey("TipoNotificacion")) {
            MensajeAlerta.TipoAlerta tipo = MensajeAlerta.TipoAlerta.valueOf(b.getString("TipoNotificacion"));
            String idLinea = b.getString("IdLineaNotificacion");
            if (tipo == MensajeAlerta.TipoAlerta.incidencia && idLinea != null) {
                FragmentManager fragmentManager = contexto.getSupportFragmentManager();
                // When the back stack is empty, the menu becomes the base screen so Back from the
                // line map returns there.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    FragmentNavigator.getInstance().replaceFragmentWithTag(contexto, new MenuFragment(), "Menu");
                }

                // When the network has no lines, the badge is not cleared and no line opens, but
                // the extras are still removed below.
                if (hasLineas()) {
                    NotificationBadgePrefs.setLineaCount(contexto.getApplicationContext(), idLinea, 0);

                    NetworkInfo2 r = ServiceLocator.getInstance().getNetwork();
                    String id = findLineaId(r, idLinea);
                    if (id != null) {
                        Linea l = r.getLinea(id);
                        if (l != null) {
                            Fragment frag = contexto.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);

                            if (!(frag instanceof LineMapFragment)) {
                                contexto.onIndexedItem(R.string.analytics_root_linea, l);
                            } else {
                                LineMapFragment fmapa = (LineMapFragment) frag;
                                // The map for the same line is popped before reopening so it is
                                // not duplicated; a map for another line stays underneath.
                                if (fmapa.getLine().equals(l)) {
                                    fragmentManager.popBackStack();
                                }
                                contexto.onIndexedItem(R.string.analytics_root_linea, l);
                            }
                        } else {
                            //No hemos podido asignar una línea valida
                            openMenu(contexto, intent);
                        }
                    }
                }
                // The extras are removed so a re-delivered intent does not open the map again.
                intent.removeExtra("IdLineaNotificacion");
                intent.removeExtra("TipoNotificacion");
            }

        }
    }

    public static void openNoticias(EltaRaActivity contexto, Intent intent) {
        if (intent == null) {
            return;
        }
        // The noticias badge is reset even when the intent carries no extras; the news screen is
        // opened only when extras are present.
        NotificationBadgePrefs.setNoticiasCount(contexto.getApplicationContext(), 0);
        android.os.Bundle b = intent.getExtras();

        FragmentManager fragmentManager = contexto.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            FragmentNavigator.getInstance().replaceFragmentWithTag(contexto, new MenuFragment(), "Menu");
        }
        if (b != null) {
            Fragment frag = contexto.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
            if (!(frag instanceof NewsListFragment)) {
                contexto.onIndexedItem(R.string.analytics_root_noticias, null);
            } else {
                // An existing news list is popped first, so the new one replaces it instead of
                // stacking.
                fragmentManager.popBackStack();
                contexto.onIndexedItem(R.string.analytics_root_noticias, null);
            }
        }
    }

    public static void handleIntent(EltaRaActivity contexto, Intent intent) {
        if (intent == null) {
            return;
        }

        android.os.Bundle b = intent.getExtras();

        // Only noticia and general are handled here. Other types fall through, and their extras
        // are left for handleAvisoIntent and handleIncidenciaIntent.
        if (b != null && b.containsKey("TipoNotificacion")) {
            MensajeAlerta.TipoAlerta tipo = MensajeAlerta.TipoAlerta.valueOf(b.getString("TipoNotificacion"));
            switch (tipo) {
                case noticia:
                    openNoticias(contexto, intent);
                    intent.removeExtra("TipoNotificacion");
                    break;
                case general:
                    openMenu(contexto, intent);
                    intent.removeExtra("TipoNotificacion");
                    break;
            }

        }
    }

    public EltaRaActivity getActivity() {
        return activity;
    }

    /**
     * Must be set before updateAvisos can unregister the network listener through the singleton.
     */
    public void setActivity(EltaRaActivity activity) {
        this.activity = activity;
    }
}
