package app.avisos;

import es.eltara.metroandroid.modelo.avisos.Aviso;

import java.util.HashMap;
import java.util.List;

/**
 * Interfaz que define las operaciones de acceso al dispositivo interno para leer y persistir avisos.
 */

public interface AvisoStore {
   public void updateEstado(long idInterno, Aviso.TipoAviso tipoAviso, Aviso.EstadoAviso estado);
   public void saveAviso(Aviso aviso);
   public void loadAvisos();
   public void updateAviso(Aviso aviso, long idInterno, Aviso.EstadoAviso estado);
   /**
    * The only operation that hands its result back to the caller; the loading and updating methods
    * here return nothing.
    */
   public List getAvisosByIdApp(long idApp);
   public void updateEstados(HashMap estadosAvisos);
   public void hasPendientes();
}
