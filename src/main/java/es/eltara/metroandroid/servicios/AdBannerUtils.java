/*
 * Shows or hides sponsored banners at two screen locations using cloud content. showBanner runs a
 * CampaignLoadTask through TaskRunner. Its callback picks the GIF view or the static view for the
 * returned file, then adjusts the top bar title for the recommended-route location. Both display
 * paths look up the local copy of the file. When the copy is missing, unreadable or its view is
 * absent, they fall back to hiding every view of that location and saving a preferences entry
 * built from the file. Views are found by ID through BannerSlot, so the activity must already hold
 * the matching layout.
 */
package es.eltara.metroandroid.servicios;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.analytics.TrackerHelper;
import app.callbacks.CloudSyncCallback;
import app.campaign.CampaignLoadTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.download.AppDataManager;
import app.media.AttachmentUtils;
import app.media.TaskRunner;
import app.media.ViewUtils;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.ArchivoPatrocinado;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.utils.ConnectionUtils;
import es.eltara.metroandroid.views.AnimatedGifView;
import es.eltara.metroandroid.views.MetroBar;
import app.prefs.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Utilidades para la visualización de los banners publicitarios desde el contenido en la nube
public abstract class AdBannerUtils {

    // IDs de los widgets que se visualizan para mostrar los banners
    public enum BannerSlot {
        /**
         * Each constant pairs a location with its GIF or non-GIF view, and the lookups below only
         * read them through resId.
         */
        FALDON_GIF_ANIMADO(R.id.faldon_gif_animado_pantalla_principal),
        FALDON_NO_GIF_ANIMADO(R.id.faldon_no_gif_animado_pantalla_principal),
        TRAYECTO_GIF_ANIMADO(R.id.imagen_publicidad_trayecto_recomendado),
        TRAYECTO_NO_GIF_ANIMADO(R.id.vbp_trayecto_recomendado);

        public final int resId;

        BannerSlot(int resId) {
            this.resId = resId;
        }

        /**
         * Returns the view for one location and file kind, e.g. FALDON with esGif true gives the
         * FALDON_GIF_ANIMADO ID. Any other location leaves the result at 0.
         */
        public static int getViewId(ContenidosNube.Ubicacion2 ubicacion, boolean esGif) {
            int viewId = 0;
            switch (ubicacion) {
                case FALDON:
                    viewId = esGif ? FALDON_GIF_ANIMADO.resId : FALDON_NO_GIF_ANIMADO.resId;
                    break;
                case TRAYECTO_RECOMENDADO:
                    viewId = esGif ? TRAYECTO_GIF_ANIMADO.resId : TRAYECTO_NO_GIF_ANIMADO.resId;
            }
            return viewId;
        }

        /**
         * Lists both views of a location so hideBannerViews can hide the GIF and non-GIF variants
         * together. For any other location the list comes back empty, never null.
         */
        public static List getViewIds(ContenidosNube.Ubicacion2 ubicacion) {
            List viewIds = new ArrayList();
            switch (ubicacion) {
                case FALDON:
                    viewIds.add(FALDON_GIF_ANIMADO.resId);
                    viewIds.add(FALDON_NO_GIF_ANIMADO.resId);
                    break;
                case TRAYECTO_RECOMENDADO:
                    viewIds.add(TRAYECTO_GIF_ANIMADO.resId);
                    viewIds.add(TRAYECTO_NO_GIF_ANIMADO.resId);
                    break;
            }
            return viewIds;
        }
    }

    /**
     * Without a manager or advertising data, the location's views are hidden at once and no task
     * is started. Otherwise CampaignLoadTask picks the file and the callback below does the view
     * work.
     */
    public static void showBanner(final EltaRaActivity activity, AppDataManager csm, final ContenidosNube.Ubicacion2 ubicacion) {
        if (csm == null || csm.getAdvertising() == null) {
            hideBannerViews(activity, ubicacion);
            return;
        }
        TaskRunner.execute(new CampaignLoadTask(activity, ubicacion, new CloudSyncCallback() {
            @Override
            public void onCloudSyncRequested(ArchivoPatrocinado archivo, ContenidosNube.Ubicacion2 ubicacion, EltaRaActivity activity) {
                // A null file means there is no campaign for this location, so its views are
                // hidden.
                if (archivo != null) {
                    if (archivo.isGifAnimado()) {
                        showGifBanner(activity, ubicacion, archivo);
                    } else {
                        showStaticBanner(activity, ubicacion, archivo, archivo.getFichero());
                    }
                    // Runs after either display path, including one that fell back to hiding the
                    // views.
                    updateTrajectoryText(activity, ubicacion, archivo);
                } else {
                    hideBannerViews(activity, ubicacion);
                }
            }
        }));
    }

    /**
     * Only the recommended-route location touches the top bar. A Metro-sponsored file keeps the
     * sponsorship title at its default size; any other file gets the plain title at 17 dip.
     */
    private static void updateTrajectoryText(EltaRaActivity activity, ContenidosNube.Ubicacion2 ubicacion, ArchivoPatrocinado archivo) {
        if (ubicacion == ContenidosNube.Ubicacion2.TRAYECTO_RECOMENDADO) {
            MetroBar barraSuperior = activity.findViewById(R.id.barra);
            String descripcion = activity.getString(R.string.patrocinio_ruta_recomendada);
            if (!archivo.isPatrocinioMetro()) {
                descripcion = activity.getString(R.string.barra_superior_trayecto_recomendado);
                barraSuperior.setTitleSize(TypedValue.COMPLEX_UNIT_DIP, 17F);
            }
            barraSuperior.setTitle(descripcion);
        }
    }

    /**
     * The GIF is loaded asynchronously with Glide. A failed load deletes the local copy and falls
     * back, while the click listener below is set straight away whatever the load result.
     */
    private static void showGifBanner(final EltaRaActivity activity, final ContenidosNube.Ubicacion2 ubicacion, final ArchivoPatrocinado archivo) {
        AnimatedGifView version;
        version = activity.findViewById(BannerSlot.getViewId(ubicacion, true));
        File localFile = AttachmentUtils.getCloudFile(archivo, archivo.getFichero(), activity);
        if (localFile != null && localFile.exists() && version != null) {
            Glide.with(activity).load(localFile).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide put the drawable into the view itself.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Removes the unreadable local copy before the location falls back to hidden
                    // views.
                    AttachmentUtils.deleteFile(archivo, archivo.getFichero(), activity);
                    showFallbackBanner(activity, ubicacion, archivo);
                    return false;
                }
            }).into(version);
            setOpenUrlClickListener(activity, version, archivo.getUrl());
        } else {
            showFallbackBanner(activity, ubicacion, archivo);
        }
    }

    /**
     * Decodes the whole file into a bitmap on the calling thread. A null bitmap means the file
     * cannot be decoded, so it is deleted and the location falls back.
     */
    private static void showStaticBanner(EltaRaActivity activity, ContenidosNube.Ubicacion2 ubicacion, ArchivoPatrocinado archivo, String fileName) {
        ImageView version = activity.findViewById(BannerSlot.getViewId(ubicacion, false));
        File localFile = AttachmentUtils.getCloudFile(archivo, fileName, activity);
        if (localFile != null && localFile.exists() && version != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
            if (bitmap == null) {
                AttachmentUtils.deleteFile(archivo, fileName, activity);
                showFallbackBanner(activity, ubicacion, archivo);
                return;
            }
            BitmapDrawable imageBitmap = new BitmapDrawable(activity.getResources(), bitmap);
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            // Height is one eighth of the screen width in pixels, e.g. a 1080 px wide screen gives
            // a 135 px banner. This relies on the view already having layout params.
            version.getLayoutParams().height = (int) (0.125 * screenWidth);
            version.setImageDrawable(imageBitmap);
            setOpenUrlClickListener(activity, version, archivo.getUrl());
        } else {
            showFallbackBanner(activity, ubicacion, archivo);
        }
    }

    /**
     * Clicks do nothing while offline. Online, they report an advertising event carrying the URL
     * and open the URL with an ACTION_VIEW intent.
     */
    private static void setOpenUrlClickListener(final EltaRaActivity activity, View v, final String url) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectionUtils.isNetworkAvailable(activity)) {
                    TrackerHelper.reportEvent(activity.getLocationManager(), "Publicidad", "Publicidad", url);
                    Intent intencion = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intencion);
                }
            }
        });
    }

    /**
     * Hides both views of the location and stores an entry built from the file by
     * Preferences.buildEntry.
     */
    private static void showFallbackBanner(EltaRaActivity activity, ContenidosNube.Ubicacion2 ubicacion, ArchivoPatrocinado archivo) {
        hideBannerViews(activity, ubicacion);
        Preferences.save(Preferences.buildEntry(archivo, activity), activity);
    }

    /**
     * Matches by substring anywhere in the URL, so "youtube" inside a query string also counts.
     * Null or empty gives false.
     */
    public static boolean isVideoUrl(String url) {
        boolean esVideo = false;
        if (!TextUtils.isEmpty(url)) {
            esVideo = url.contains("youtube") || url.contains("vimeo");
        }
        return esVideo;
    }

    /**
     * Hides every view listed for the location, both GIF and non-GIF, unboxing each ID from the
     * raw list.
     */
    public static void hideBannerViews(EltaRaActivity activity, ContenidosNube.Ubicacion2 ubicacion) {
        List viewIds = BannerSlot.getViewIds(ubicacion);
        if (viewIds != null) {
            for (Object viewId : viewIds) {
                View view = activity.findViewById(((Integer)viewId).intValue());
                ViewUtils.setVisible(view, false);
            }
        }
    }
}
