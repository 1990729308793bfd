package app.parser;

import android.graphics.Color;
import android.text.TextUtils;

import L4.a_2;
import L4.b_2;
import L4.c_2;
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
import es.eltara.metroandroid.servicios.LanguageManager.Language;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Reads settings from the "versiones" object of the remote config. Each getter parses configJson
 * again. With empty text, getters return null, false or 0 without parsing.
 */
public class RemoteConfigParser {
	private int version;
	private String configJson;

	private HashMap entries;

	public RemoteConfigParser(String configJson, EltaRaActivity activity) {
		this.configJson = configJson;

		this.entries = null;
	}

	/**
	 * readAppVersion must run first, because every VersionArchivo is built with that version.
	 * Returns null when the config is empty.
	 */
	public HashMap loadEntries() throws b_2 {

		// Read application version
		version = readAppVersion();

		if (configJson != null && configJson.length() > 0) {
			entries = new HashMap();
			c_2 versions = new c_2(configJson).g("versiones");
			for (TipoArchivo tipoArchivo : TipoArchivo.values()) {

				// Each file type has its own handling. Map arrays add one entry per item, and all
				// other types fall to addSimpleEntry.
				switch (tipoArchivo) {
				case MAPA_GENERAL:
				case MAPA_TURISTICO:
					a_2 ja = versions.f(tipoArchivo.tag);
					for (int i = 0; i < ja.g(); i++) {
						c_2 mapItem = ja.c(i);
						addGeneralMap(mapItem, tipoArchivo);
					}
					break;
				// These types add no entry here. APLICACION is read separately, into version.
				case APLICACION:
				case PUBLICIDAD_FALDON:
				case PUBLICIDAD_TRAYECTO:
                case CORTE_LINEA:
					break;
				case MAPA_LINEA:
					a_2 jl = versions.f(tipoArchivo.tag);
					for (int i = 0; i < jl.g(); i++) {
						c_2 mapItem = jl.c(i);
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
	 * Three states: null when there is no config, false when "juego_metro" is absent, otherwise
	 * the stored flag.
	 */
	public Boolean isMetroGame() throws b_2 {
		Boolean metroGame = null;

		if (!TextUtils.isEmpty(configJson)) {
			// Read versions

			c_2 versions = new c_2(configJson).g("versiones");

			metroGame = false;
			if (versions.j("juego_metro")) {
				metroGame = versions.c("juego_metro");
			}
		}
		return metroGame;
	}

	/**
	 * Every Language gets an entry keyed by the enum, read from the key equal to its code.
	 */
	private HashMap readMessageMap(c_2 item) {
		HashMap mensajes_traducidos = new HashMap();
		for (Language lang : Language.values()) {
			String trad = item.y(lang.code);
			mensajes_traducidos.put(lang, trad);
		}
		return mensajes_traducidos;
	}

	/**
	 * Same as readMessageMap, except the key is prefix plus code. For example, "demora_alta_" plus
	 * a code gives "demora_alta_" followed by that code.
	 */
	private HashMap readPrefixedMessageMap(c_2 item, String pref) {
		HashMap mensajes_traducidos = new HashMap();
		for (Language lang : Language.values()) {
			String trad = item.y(pref + lang.code);
			mensajes_traducidos.put(lang, trad);
		}
		return mensajes_traducidos;
	}

	/**
	 * The start date is taken at start of day and the end date at end of day, so the last day
	 * counts in full. Returns null when the config or "mensajeInfo" is missing.
	 */
	public List getInfoMessages() throws b_2, ParseException {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions

			c_2 versions = new c_2(configJson).g("versiones");

			if (versions.j("mensajeInfo")) {
				a_2 infoArray = versions.f("mensajeInfo");
				List mensajes = new ArrayList();
				for (int i = 0; i < infoArray.g(); i++) {
					c_2 item = infoArray.c(i);
					int id = item.e("id");
					Date fechaIni = DateUtils.parseStartOfDay(item.i("fechaIni"));
					Date fechaFin =  DateUtils.parseEndOfDay(item.i("fechaFin"));
					HashMap messages = readMessageMap(item);
					mensajes.add(new MensajeInfo(id, fechaIni, fechaFin, messages));

				}
				return mensajes;
			}
		}
		return null;
	}

	public InfoRecomendacion getRecommendedVersion() throws b_2 {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			c_2 versions = new c_2(configJson).g("versiones");
			if (versions.j("versionRecomendada")) {
				InfoRecomendacion recommended = new InfoRecomendacion();
				c_2 recommendedVersion = versions.g("versionRecomendada");
				recommended.setVersionRecomendada(recommendedVersion
						.e("versionAndroid"));
				recommended.setMensajesRecomendacion(readMessageMap(recommendedVersion));
				return recommended;
			}
		}
		return null;
	}

	/**
	 * 0 when the config or the key is missing.
	 */
	public int getMinAndroidVersion() throws b_2 {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			c_2 versions = new c_2(configJson).g("versiones");
			if (versions.j("versionMinimaAndroid")) {
				return versions.e("versionMinimaAndroid");
			}
		}
		return 0;
	}

	public Boolean isBalanceQueryEnabled() throws b_2{
		Boolean balanceQueryEnabled = null;

		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
            c_2 versions = new c_2(configJson).g("versiones");
			balanceQueryEnabled = false;
			if (versions.j("consultaSaldo")) {
				balanceQueryEnabled = versions.c("consultaSaldo");
			}
		}
		return balanceQueryEnabled;
	}

	/**
	 * There is no presence check on the key. 0 is returned only for an empty config.
	 */
	public int getCarouselRefreshSeconds() throws b_2 {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			c_2 versions = new c_2(configJson).g("versiones");
			return versions.t("seg_refresco_carrusel");
		}
		return 0;
	}

	/**
	 * Returns a primitive, so no config and an absent key both give false.
	 */
	public boolean isNewMultimodal() throws b_2 {
        Boolean newMultimodal = null;

        if (!TextUtils.isEmpty(configJson)) {
            // Read versions
            c_2 versions = new c_2(configJson).g("versiones");
			newMultimodal = false;
            if (versions.j("nuevoMultimodal")) {
				newMultimodal = versions.c("nuevoMultimodal");
            }
        }
        return newMultimodal != null && newMultimodal;
	}

	public Boolean isMaintenanceMode() throws b_2 {
		Boolean maintenanceMode = null;

		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			c_2 versions = new c_2(configJson).g("versiones");
			maintenanceMode = false;
			if (versions.j("modo_mantenimiento_commit")) {
				maintenanceMode = versions.c("modo_mantenimiento_commit");
			}
		}
		return maintenanceMode;
	}
	
	
	public String getInstallationsStartTime() throws b_2 {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			c_2 versions = new c_2(configJson).g("versiones");
			if (versions.j("horaInicioInstalaciones")) {
				return versions.i("horaInicioInstalaciones");
			}
		}
		return null;
	}

	public OccupancyDisplayConfig getOccupancyStats() throws b_2 {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			c_2 versions = new c_2(configJson).g("versiones");
			if (versions.j("estadisticas_ocupacion_trenes")) {

				OccupancyDisplayConfig config = new OccupancyDisplayConfig();
				c_2 stats = versions.g("estadisticas_ocupacion_trenes");
				config.setGradoOcupacionActivo(stats.p("visible"));

				// Color.parseColor throws IllegalArgumentException on an unrecognised colour
				// string. That exception is unchecked and leaves this method uncaught.
				String colorMuyBaja = stats.y("color_ocupacion_muy_baja");
				config.setColorOcupacionMuyBaja(Color.parseColor(colorMuyBaja));
				String colorBaja = stats.y("color_ocupacion_baja");
				config.setColorOcupacionBaja(Color.parseColor(colorBaja));
				String colorMedia = stats.y("color_ocupacion_media");
				config.setColorOcupacionMedia(Color.parseColor(colorMedia));
				String colorAlta = stats.y("color_ocupacion_alta");
				config.setColorOcupacionAlta(Color.parseColor(colorAlta));
				String colorNoInfo = stats.y("color_sin_informacion");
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

	public AforoConfig getCrowdControl() throws b_2 {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			c_2 versions = new c_2(configJson).g("versiones");
			if (versions.j("control_aforo")) {

				AforoConfig config = new AforoConfig();
				c_2 control = versions.g("control_aforo");
				config.setAforoActivo(control.p("aforo"));
				int num_barras_histograma = control.t("num_barras_histograma");
				config.setNumBarrasHistograma(num_barras_histograma);
				int num_barras_demora_alta = control.t("num_barras_demora_alta");
				config.setNumBarrasDemoraAlta(num_barras_demora_alta);
				int num_barras_demora_media = control.t("num_barras_demora_media");
				config.setNumBarrasDemoraMedia(num_barras_demora_media);
				int porcentaje_deshabilitar_control_aforo = control.t("porcentaje_deshabilitar_control_aforo");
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

	public int getNearbyStationDistance() throws b_2 {
		if (!TextUtils.isEmpty(configJson)) {
			// Read versions
			c_2 versions = new c_2(configJson).g("versiones");
			return versions.t("distacia_maxima_estaciones_cercanas");
		}
		return 0;
	}

    public Boolean isLineCut() throws b_2 {
        Boolean cutLine = null;

        if (!TextUtils.isEmpty(configJson)) {
            // Read versions
			c_2 versions = new c_2(configJson).g("versiones");
			cutLine = false;
			if (versions.j("corteLinea")) {
				cutLine = versions.c("corteLinea");
			}
        }
        return cutLine;
    }

	/**
	 * 0 when the config is empty. Otherwise the value under the APLICACION tag.
	 */
	private int readAppVersion() throws b_2 {
		int version = 0;
		if (configJson != null && configJson.length() > 0) {
			c_2 mainObject = new c_2(configJson);
			c_2 versions = mainObject.g("versiones");
			version = versions.e(TipoArchivo.APLICACION.tag);
		}
		return version;
	}

	/**
	 * Keyed by an Archivo of this type, so a repeated type replaces the earlier entry.
	 */
	private void addSimpleEntry(c_2 items, TipoArchivo tipoArchivo)
			throws b_2 {
		Archivo archivo = new Archivo(tipoArchivo);
		// Read version attribute
		int newVersion = items.e(tipoArchivo.tag);
		VersionArchivo versionArchivo = new VersionArchivo(newVersion, version);
		entries.put(archivo, versionArchivo);
	}

	/**
	 * The line code is optional, and "animado" defaults to false. A b_2 while reading is printed,
	 * and the item is skipped, because the put is the last step.
	 */
	private void addLineMap(c_2 map, TipoArchivo tipoArchivo) {
		ContenidoNube contenidoNube = new ContenidoNube(tipoArchivo);
		try {
			// Read line code
			if (map.j("linea")) {
				String lineCode = map.i("linea");
				contenidoNube.setId(lineCode);
			}

			// Is animated
			boolean isGifAnimado = false;
			if (map.j("animado")) {
				isGifAnimado = map.c("animado");
			}
			contenidoNube.setGifAnimado(isGifAnimado);

			// Read new version
			int newVersion = map.e("version");
			VersionArchivo versionArchivo = new VersionArchivo(newVersion, version);
			// Add map to available list
			entries.put(contenidoNube, versionArchivo);
		} catch (b_2 e) {
			e.printStackTrace();
		}
	}

	/**
	 * General and tourist maps are stored with a null version. Items that are equal as keys keep
	 * only the one with the later end date.
	 */
	private void addGeneralMap(c_2 map, TipoArchivo tipoArchivo) {
		try {
			Date fechaInicio = DateUtils.parseStartOfDay(map
					.i("inicio"));
			Date fechaFin =  DateUtils.parseEndOfDay(map.i("fin"));
			boolean isGifAnimado = map.c("animado");
			String file = map.i("archivo");

			ContenidoNube contenidoNube = new ContenidoNube(tipoArchivo,
					fechaInicio, fechaFin, file, isGifAnimado);

			if (entries.containsKey(contenidoNube)) {
				ContenidoNube contenidoExistente = null;
				// The stored key instance is needed because it holds the end date that is
				// compared.
				for (Archivo entry : ((HashMap<Archivo, VersionArchivo>) entries).keySet()) {
					if (entry instanceof ContenidoNube
							&& entry.equals(contenidoNube))
						contenidoExistente = (ContenidoNube) entry;
				}
				if (contenidoExistente != null){
					if (contenidoNube.getFechaFin().after(
							contenidoExistente.getFechaFin())) {
						// Removal first matters: HashMap.put with an equal key keeps the old key
						// object and replaces only the value.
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
