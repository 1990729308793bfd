package es.eltara.metroandroid.modelo.alertas;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.lineas.Linea;

/**
 *  Clase que define un objeto Alerta:
 *  Define los días de la semana, intervalos horarios y línea a la que afecta
 */
public class Alerta {

    /**
     * Enum que define los posibles días de la semana que podemos obtener desde un objeto Calendar:
     * LUNES = Calendar.MONDAY = 2
     * MARTES = Calendar.TUESDAY = 3
     * MIERCOLES = Calendar.WEDNESDAY = 4
     * JUEVES = Calendar.THURSDAY = 5
     * VIERNES = Calendar.FRIDAY = 6
     * SABADO = Calendar.SATURDAY = 7
     * DOMINGO = Calendar.SUNDAY = 1
     */
    public enum DiaSemana {
        /**
         * Declared Monday first, so values() runs Monday to Sunday, and an ordinal never equals
         * idDia (LUNES has ordinal 0 but idDia 2). Match against
         * Calendar.get(Calendar.DAY_OF_WEEK) through idDia only.
         */
        LUNES(Calendar.MONDAY,R.string.LUNES,"Lun", "Mon",R.string.MONDAY_SIMPLE),
        MARTES(Calendar.TUESDAY,R.string.MARTES,"Mar", "Tue",R.string.TUESDAY_SIMPLE),
        MIERCOLES(Calendar.WEDNESDAY,R.string.MIERCOLES,"Mie", "Wed",R.string.WEDNESDAY_SIMPLE),
        JUEVES(Calendar.THURSDAY,R.string.JUEVES,"Jue", "Thu",R.string.THURSDAY_SIMPLE),
        VIERNES(Calendar.FRIDAY,R.string.VIERNES,"Vie", "Fri",R.string.FRIDAY_SIMPLE),
        SABADO(Calendar.SATURDAY,R.string.SABADO,"Sab", "Sat",R.string.SATURDAY_SIMPLE),
        DOMINGO(Calendar.SUNDAY,R.string.DOMINGO,"Dom", "Sun",R.string.SUNDAY_SIMPLE);
        public final int idDia;
        public final int idTexto;
        public final String abrevES;
        public final String abrevEN;
        public final int idAbrev;

        DiaSemana(int id, int idTexto, String abrevES, String abrevEN, int idAbrev){
            this.idDia = id;
            this.idTexto = idTexto;
            this.abrevES = abrevES;
            this.abrevEN = abrevEN;
            this.idAbrev = idAbrev;
        }

        /**
         * Exact, case-sensitive match on the English abbreviation. Returns null when nothing
         * matches, so "mon" or a null argument gives null.
         */
        public static DiaSemana getDiaSemanaEN(String abrevie){
            DiaSemana abrev = null;
            for(DiaSemana diaS : DiaSemana.values()){
                if(diaS.abrevEN.equals(abrevie)){
                    abrev = diaS;
                    break;
                }
            }
            return abrev;
        }

        /**
         * Same lookup for the Spanish abbreviation. The stored forms carry no accents, so "Mié"
         * returns null while "Mie" returns MIERCOLES.
         */
        public static DiaSemana getDiaSemanaES(String abrevie){
            DiaSemana abrev = null;
            for(DiaSemana diaS : DiaSemana.values()){
                if(diaS.abrevES.equals(abrevie)){
                    abrev = diaS;
                    break;
                }
            }
            return abrev;
        }
    }

    /**
     * Días de la semana a los que afecta la alerta
     */
    protected List<DiaSemana> listaDiasSemana;

    /**
     * Intervalos horarios durante los que aplica la alerta
     */
    protected List<IntervaloHorario> listaIntervalosHorarios;

    /**
     * Línea a la que afecta la alerta
     */
    protected Linea linea;

    protected String claveServidor;

    /**
     * Añadir día de la semana a la lista de días de la semana de la alerta
     */
    public void anyadirDiaSemana(DiaSemana diaSemana) {
        // The list is created on first use. A day already present is ignored, so each day appears
        // once and insertion order is kept.
        if(listaDiasSemana == null) {
            listaDiasSemana = new ArrayList<>();
        }
        if(!listaDiasSemana.contains(diaSemana)) {
            listaDiasSemana.add(diaSemana);
        }
    }


    /**
     * Añadir intervalo horario a la lista de intervalos horarios de la alerta
     */
    public void anyadirIntervaloHorario(IntervaloHorario intervaloHorario) {
        // The list is created on first use. Duplicates are judged by IntervaloHorario.equals,
        // which compares the raw start and end strings.
        if(listaIntervalosHorarios == null) {
            listaIntervalosHorarios = new ArrayList<>();
        }
        if(!listaIntervalosHorarios.contains(intervaloHorario)) {
            listaIntervalosHorarios.add(intervaloHorario);
        }
    }

    /**
     * Método que comprueba si los días de alerta de una alerta son todos o parte de los que contiene otra dada
     * @param alerta    Alerta con la que queremos comparar
     * @return          true si alguno de los días de alerta está en la alerta que le pasamos como parámetro
     *                  false si no hay ningún día de alerta de la alerta del primer caso en la alerta del segundo
     */
    public boolean contieneDiasDeAlerta(Alerta alerta){
        // A null alerta gives false. Otherwise both this alert's day list and the other's must be
        // set, since neither is null-checked. The break only leaves the inner loop, but once true
        // the result stays true.
        boolean estaContenido = false;
        if(alerta != null) {
            for (DiaSemana diaSemanaPropia : listaDiasSemana) {
                for (DiaSemana diaSemanaAlerta : alerta.getListaDiasSemana()) {
                    if (diaSemanaAlerta.equals(diaSemanaPropia)) {
                        estaContenido = true;
                        break;
                    }
                }
            }
        }
        return estaContenido;
    }


    public String getClaveServidor(){
        return claveServidor;
    }

    /**
     * Builds an HTML fragment: the short day names joined by "-", then "<br/>", then each interval
     * as "HH:mm-HH:mm" joined by " & ". For example, one day and intervals "0800"-"0930" and
     * "1700"-"1800" give "<day><br/>08:00-09:30 & 17:00-18:00". The "<br/>" is appended even when
     * both lists are null or empty.
     */
    public String getInfoAlerta(Activity activity){
        StringBuilder infoAlerta = new StringBuilder();
        boolean primero = true;
        if(listaDiasSemana!= null){
            for (DiaSemana dia : listaDiasSemana) {
                if (!primero) {
                    infoAlerta.append("-");
                }
                infoAlerta.append(activity.getString(dia.idAbrev));
                primero = false;
            }
        }
        infoAlerta.append("<br/>");
        // Reset so the first interval gets no leading separator.
        primero = true;
        if(listaIntervalosHorarios!= null){
            for (IntervaloHorario intervaloHorario : listaIntervalosHorarios) {
                if(!primero) {
                    infoAlerta.append(" & ");
                }
                infoAlerta.append(intervaloHorario.getHoraInicioFormateada()).append("-");
                infoAlerta.append(intervaloHorario.getHoraFinFormateada());
                primero = false;
            }
        }
        return infoAlerta.toString();
    }

    public Linea getLinea() {
        return linea;
    }

    public List<DiaSemana> getListaDiasSemana() {
        return listaDiasSemana;
    }

    public List<IntervaloHorario> getListaIntervalosHorarios() {
        return listaIntervalosHorarios;
    }

    public void setClaveServidor(String clave){
        claveServidor = clave;
    }

    public void setLinea(Linea linea) {
        this.linea = linea;
    }

    public void setListaDiasSemana(List<DiaSemana> listaDiasSemana) {
        this.listaDiasSemana = listaDiasSemana;
    }

    public void setListaIntervalosHorarios(List<IntervaloHorario> listaIntervalosHorarios) {
        this.listaIntervalosHorarios = listaIntervalosHorarios;
    }

}
