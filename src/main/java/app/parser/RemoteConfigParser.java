/*
 * Reads a remote configuration JSON whose "versiones" object holds file versions, feature flags,
 * messages and display settings. loadEntries first reads the application version, then builds a
 * map from each downloadable file or cloud content to its VersionArchivo, which pairs that file's
 * version with the application version. Every other public getter is independent: it parses
 * configJson again and reads one key of "versiones". Each returns null, false or 0 when the config
 * is empty, and a config without "versiones" makes it throw JSONException.
 */
package app.parser;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.media.DateUtils;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.aforo.AforoConfig;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyDisplayConfig;
import es.eltara.metroandroid.modelo.nube.Archivo;
import es.eltara.metroandroid.modelo.nube.Archivo.TipoArchivo;
import es.eltara.metroandroid.modelo.nube.ContenidoNube;
import es.eltara.metroandroid.modelo.nube.InfoRecomendacion;
import es.eltara.metroandroid.modelo.nube.MensajeInfo;
import es.eltara.metroandroid.modelo.nube.VersionArchivo;
import es.eltara.metroandroid.servicios.LocaleManager.Language;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RemoteConfigParser {
	/**
	 * Application version read from the APLICACION tag; set by loadEntries before any entry is
	 * built and passed to every VersionArchivo as its second argument.
	 */
	private int version;
	private String configJson;

	/**
	 * Raw map from Archivo or ContenidoNube keys to VersionArchivo values, with null values for
	 * general and tourist maps; it stays null until loadEntries runs with a non-empty config.
	 */
	private HashMap entries;

	public RemoteConfigParser(String configJson, EltaRaActivity activity) {
		this.configJson = configJson;

		this.entries = null;
	}

	/**
	 * Returns null for an empty config. Otherwise it walks every TipoArchivo: general and tourist
	 * map arrays go through addGeneralMap, line maps through addLineMap, four types are skipped,
	 * and every remaining type needs an integer under its tag, or the JSONException ends the load.
	 */
	public HashMap loadEntries() throws JSONException {

		// Read application version
		version = readAppVersion();

		if (configJson != null && configJson.length() > 0) {
			entries = new HashMap();
			JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");
			for (TipoArchivo tipoArchivo : TipoArchivo.values()) {

				switch (tipoArchivo) {
				case MAPA_GENERAL:
				case MAPA_TURISTICO:
					JSONArray ja = versions.getJSONArray(tipoArchivo.tag);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject mapItem = ja.getJSONObject(i);
						addGeneralMap(mapItem, tipoArchivo);
					}
					break;
				case APLICACION:
				case PUBLICIDAD_FALDON:
				case PUBLICIDAD_TRAYECTO:
                case CORTE_LINEA:
					break;
				case MAPA_LINEA:
					JSONArray jl = versions.getJSONArray(tipoArchivo.tag);
					for (int i = 0; i < jl.length(); i++) {
						JSONObject mapItem = jl.getJSONObject(i);
						addLineMap(mapItem, tipoArchivo);
					}
					break;
				default:
					addSimpleEntry(versions, tipoArchivo);
					break;
				}
			}
		}
		return entries;
	}

	/**
	 * Three-valued: null without a config, false when "juego_metro" is absent, otherwise its
	 * boolean. isBalanceQueryEnabled, isMaintenanceMode and isLineCut follow the same rule with
	 * their own keys.
	 */
	public Boolean isMetroGame() throws JSONException {
		Boolean metroGame = null;

		if (!TextUtils.isEmpty(configJson)) {
			// Read versions

			JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");

			metroGame = false;
			if (versions.has("juego_metro")) {
				metroGame = versions.getBoolean("juego_metro");
			}
		}
		return metroGame;
	}

	/**
	 * Maps each Language to the string stored under its code; a missing translation becomes an
	 * empty string, so every language has an entry.
	 */
	private HashMap readMessageMap(JSONObject item) {
		HashMap mensajes_traducidos = new HashMap();
		for (Language lang : Language.values()) {
			String trad = item.optString(lang.code);
			mensajes_traducidos.put(lang, trad);
		}
		return mensajes_traducidos;
	}

	/**
	 * Same as readMessageMap, but the key is the prefix followed by the language code, as in
	 * "demora_alta_" plus the code.
	 */
	private HashMap readPrefixedMessageMap(JSONObject item, String pref) {
		HashMap mensajes_traducidos = new HashMap();
		for (Language lang : Language.values()) {
			String trad = item.optString(pref + lang.code);
			mensajes_traducidos.put(lang, trad);
		}
		return mensajes_traducidos;
	}

	/**
	 * Returns null when there is no config or no "mensajeInfo" array. Each item needs "id",
	 * "fechaIni" and "fechaFin", and one date DateUtils cannot parse throws ParseException, which
	 * discards the whole list.
	 */
	public List getInfoMessages() throws JSONException, ParseException {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions

			JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");

			if (versions.has("mensajeInfo")) {
				JSONArray infoArray = versions.getJSONArray("mensajeInfo");
				List mensajes = new ArrayList();
				for (int i = 0; i < infoArray.length(); i++) {
					JSONObject item = infoArray.getJSONObject(i);
					int id = item.getInt("id");
					Date fechaIni = DateUtils.parseStartOfDay(item.getString("fechaIni"));
					Date fechaFin =  DateUtils.parseEndOfDay(item.getString("fechaFin"));
					HashMap messages = readMessageMap(item);
					mensajes.add(new MensajeInfo(id, fechaIni, fechaFin, messages));

				}
				return mensajes;
			}
		}
		return null;
	}

	/**
	 * The messages are read from the same object as "versionAndroid", keyed directly by language
	 * code.
	 */
	public InfoRecomendacion getRecommendedVersion() throws JSONException {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");
			if (versions.has("versionRecomendada")) {
				InfoRecomendacion recommended = new InfoRecomendacion();
				JSONObject recommendedVersion = versions.getJSONObject("versionRecomendada");
				recommended.setVersionRecomendada(recommendedVersion
						.getInt("versionAndroid"));
				recommended.setMensajesRecomendacion(readMessageMap(recommendedVersion));
				return recommended;
			}
		}
		return null;
	}

	/**
	 * Returns 0 when either the config or the key is missing.
	 */
	public int getMinAndroidVersion() throws JSONException {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");
			if (versions.has("versionMinimaAndroid")) {
				return versions.getInt("versionMinimaAndroid");
			}
		}
		return 0;
	}

	public Boolean isBalanceQueryEnabled() throws JSONException{
		Boolean balanceQueryEnabled = null;

		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
            JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");
			balanceQueryEnabled = false;
			if (versions.has("consultaSaldo")) {
				balanceQueryEnabled = versions.getBoolean("consultaSaldo");
			}
		}
		return balanceQueryEnabled;
	}

	/**
	 * optInt gives 0 when the key is absent or not numeric; getNearbyStationDistance reads its key
	 * the same way.
	 */
	public int getCarouselRefreshSeconds() throws JSONException {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");
			return versions.optInt("seg_refresco_carrusel");
		}
		return 0;
	}

	/**
	 * Unlike the other flags, this result is a primitive, so a missing config, an absent key and a
	 * false value all give false.
	 */
	public boolean isNewMultimodal() throws JSONException {
        Boolean newMultimodal = null;

        if (!TextUtils.isEmpty(configJson)) {
            // Read versions
            JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");
			newMultimodal = false;
            if (versions.has("nuevoMultimodal")) {
				newMultimodal = versions.getBoolean("nuevoMultimodal");
            }
        }
        return newMultimodal != null && newMultimodal;
	}

	public Boolean isMaintenanceMode() throws JSONException {
		Boolean maintenanceMode = null;

		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");
			maintenanceMode = false;
			if (versions.has("modo_mantenimiento_commit")) {
				maintenanceMode = versions.getBoolean("modo_mantenimiento_commit");
			}
		}
		return maintenanceMode;
	}
	
	
	/**
	 * Returned as the raw string, or null when the config or the key is missing.
	 */
	public String getInstallationsStartTime() throws JSONException {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");
			if (versions.has("horaInicioInstalaciones")) {
				return versions.getString("horaInicioInstalaciones");
			}
		}
		return null;
	}

	/**
	 * An absent color key yields optString's empty string, for which Color.parseColor throws
	 * IllegalArgumentException. The message maps use one prefix per occupancy level, followed by
	 * the language code.
	 */
	public OccupancyDisplayConfig getOccupancyStats() throws JSONException {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");
			if (versions.has("estadisticas_ocupacion_trenes")) {

				OccupancyDisplayConfig config = new OccupancyDisplayConfig();
				JSONObject stats = versions.getJSONObject("estadisticas_ocupacion_trenes");
				config.setGradoOcupacionActivo(stats.optBoolean("visible"));

				String colorMuyBaja = stats.optString("color_ocupacion_muy_baja");
				config.setColorOcupacionMuyBaja(Color.parseColor(colorMuyBaja));
				String colorBaja = stats.optString("color_ocupacion_baja");
				config.setColorOcupacionBaja(Color.parseColor(colorBaja));
				String colorMedia = stats.optString("color_ocupacion_media");
				config.setColorOcupacionMedia(Color.parseColor(colorMedia));
				String colorAlta = stats.optString("color_ocupacion_alta");
				config.setColorOcupacionAlta(Color.parseColor(colorAlta));
				String colorNoInfo = stats.optString("color_sin_informacion");
				config.setColorNoInformacion(Color
						.parseColor(colorNoInfo));

				HashMap textOcuMuyBaja = readPrefixedMessageMap(stats, "ocupacion_muy_baja_");
				config.setMensajesOcupacionMuyBaja(textOcuMuyBaja);
				HashMap textOcuBaja = readPrefixedMessageMap(stats, "ocupacion_baja_");
				config.setMensajesOcupacionBaja(textOcuBaja);
				HashMap textOcuMedia = readPrefixedMessageMap(stats, "ocupacion_media_");
				config.setMensajesOcupacionMedia(textOcuMedia);
				HashMap textOcuAlta = readPrefixedMessageMap(stats, "ocupacion_alta_");
				config.setMensajesOcupacionAlta(textOcuAlta);
				HashMap textOcuNoInfo = readPrefixedMessageMap(stats, "ocupacion_sin_informacion_");
				config.setMensajesNoInformacion(textOcuNoInfo);

				return config;
			}
		}
		return null;
	}

	/**
	 * Numeric settings use optInt, so each missing one becomes 0 and a missing "aforo" flag
	 * becomes false; messages come from the three delay levels.
	 */
	public AforoConfig getCrowdControl() throws JSONException {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");
			if (versions.has("control_aforo")) {

				AforoConfig config = new AforoConfig();
				JSONObject control = versions.getJSONObject("control_aforo");
				config.setAforoActivo(control.optBoolean("aforo"));
				int num_barras_histograma = control.optInt("num_barras_histograma");
				config.setNumBarrasHistograma(num_barras_histograma);
				int num_barras_demora_alta = control.optInt("num_barras_demora_alta");
				config.setNumBarrasDemoraAlta(num_barras_demora_alta);
				int num_barras_demora_media = control.optInt("num_barras_demora_media");
				config.setNumBarrasDemoraMedia(num_barras_demora_media);
				int porcentaje_deshabilitar_control_aforo = control.optInt("porcentaje_deshabilitar_control_aforo");
				config.setPorcentajeDeshabilitarControlAforo(porcentaje_deshabilitar_control_aforo);

				HashMap textDemoraAlta = readPrefixedMessageMap(control, "demora_alta_");
				config.setMensajesDemoraAlta(textDemoraAlta);
				HashMap textDemoraMedia = readPrefixedMessageMap(control, "demora_media_");
				config.setMensajesDemoraMedia(textDemoraMedia);
				HashMap textDemoraBaja = readPrefixedMessageMap(control, "demora_baja_");
				config.setMensajesDemoraBaja(textDemoraBaja);

				return config;
			}
		}
		return null;
	}

	public int getNearbyStationDistance() throws JSONException {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");
			return versions.optInt("distacia_maxima_estaciones_cercanas");
		}
		return 0;
	}

    public Boolean isLineCut() throws JSONException {
        Boolean cutLine = null;

        if (!TextUtils.isEmpty(configJson)) {
            // Read versions
			JSONObject versions = new JSONObject(configJson).getJSONObject("versiones");
			cutLine = false;
			if (versions.has("corteLinea")) {
				cutLine = versions.getBoolean("corteLinea");
			}
        }
        return cutLine;
    }

	/**
	 * For a non-empty config it requires "versiones" and an integer under the APLICACION tag; an
	 * empty config gives 0.
	 */
	private int readAppVersion() throws JSONException {
		int version = 0;
		if (configJson != null && configJson.length() > 0) {
			JSONObject mainObject = new JSONObject(configJson);
			JSONObject versions = mainObject.getJSONObject("versiones");
			version = versions.getInt(TipoArchivo.APLICACION.tag);
		}
		return version;
	}

	/**
	 * Pairs the version under this type's tag with the application version; a missing or
	 * non-integer tag throws and stops loadEntries.
	 */
	private void addSimpleEntry(JSONObject items, TipoArchivo tipoArchivo)
			throws JSONException {
		Archivo archivo = new Archivo(tipoArchivo);
		// Read version attribute
		int newVersion = items.getInt(tipoArchivo.tag);
		VersionArchivo versionArchivo = new VersionArchivo(newVersion, version);
		entries.put(archivo, versionArchivo);
	}

	/**
	 * The line code is optional, and "animado" defaults to false. A JSONException while reading is printed,
	 * and the item is skipped, because the put is the last step.
	 */
	private void addLineMap(JSONObject map, TipoArchivo tipoArchivo) {
		ContenidoNube contenidoNube = new ContenidoNube(tipoArchivo);
		try {
			// Read line code
			if (map.has("linea")) {
				String lineCode = map.getString("linea");
				contenidoNube.setId(lineCode);
			}

			// Is animated
			boolean isGifAnimado = false;
			if (map.has("animado")) {
				isGifAnimado = map.getBoolean("animado");
			}
			contenidoNube.setGifAnimado(isGifAnimado);

			// Read new version
			int newVersion = map.getInt("version");
			VersionArchivo versionArchivo = new VersionArchivo(newVersion, version);
			// Add map to available list
			entries.put(contenidoNube, versionArchivo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires "inicio", "fin", "animado" and "archivo". Any failure, a date parse error included,
	 * is printed and the item skipped; stored entries get a null version.
	 */
	private void addGeneralMap(JSONObject map, TipoArchivo tipoArchivo) {
		try {
			Date fechaInicio = DateUtils.parseStartOfDay(map
					.getString("inicio"));
			Date fechaFin =  DateUtils.parseEndOfDay(map.getString("fin"));
			boolean isGifAnimado = map.getBoolean("animado");
			String file = map.getString("archivo");

			ContenidoNube contenidoNube = new ContenidoNube(tipoArchivo,
					fechaInicio, fechaFin, file, isGifAnimado);

			// When an equal content is already a key, the loop finds that stored key so its end
			// date can be compared. The new item replaces it only if it ends later: an equal entry
			// ending three days after the stored one replaces it, while one ending earlier or at
			// the same instant leaves the old one in place.
			if (entries.containsKey(contenidoNube)) {
				ContenidoNube contenidoExistente = null;
				for (Archivo entry : ((HashMap<Archivo, VersionArchivo>) entries).keySet()) {
					if (entry instanceof ContenidoNube
							&& entry.equals(contenidoNube))
						contenidoExistente = (ContenidoNube) entry;
				}
				if (contenidoExistente != null){
					if (contenidoNube.getFechaFin().after(
							contenidoExistente.getFechaFin())) {
						entries.remove(contenidoExistente);
						entries.put(contenidoNube, null);
					}
				}

			} else {
				entries.put(contenidoNube, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
