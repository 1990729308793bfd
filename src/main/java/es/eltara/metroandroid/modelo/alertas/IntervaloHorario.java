package es.eltara.metroandroid.modelo.alertas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clase que define un intervalo horario
 */
public class IntervaloHorario {


    /**
     * Raw times are held as at least four characters "HHmm" with no separator, for example "0830".
     * The *Formateada getters insert the colon, and shorter strings make them throw.
     */
    String horaInicio;
    String horaFin;
    private final static char SEPARADOR_DATE = ':';

    /**
     * Parses "HH:mm" with only the time fields set, so the date part defaults to 1 January 1970
     * and comparisons reduce to time of day. The locale is fixed so parsing does not follow the
     * device setting. Returns null for null or unparseable input.
     */
    public static Date getDateFromString(String hora){
        Date date = null;
        if (hora != null) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.FRENCH);
                date = simpleDateFormat.parse(hora);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * For example (8, 5) gives "08:05".
     */
    public static String getHoraFormateada(int hora, int minuto) {
        return getValorFormateado(hora) + SEPARADOR_DATE + getValorFormateado(minuto);
    }
    /**
     * Método que devuelve el string con un formato pasado a partir de un int que quiere transformarse.
     * El formato depende de una plantilla. %02d indica que se muestra con un dígito de 2 caracteres el int
     * Si el int es menor que 10 unidades se rellena por delante con un 0 para tener 2 caracteres.
     *
     * @param value Valor que se quiere transformar al formato deseado
     * @return El String con el formato deseado
     */
    public static String getValorFormateado(int value) {
        // For example 7 gives "07", while 123 keeps all three digits.
        return String.format("%02d", value);
    }
    /**
     * Comprueba si las hora pasadas (String) son iguales a las del intervalo
     *
     * @param horaFin2 hora final comparada
     * @return true iguales false en caso contrario
     */
    private boolean horaFinIgual(String horaFin2) {
        // Two nulls count as equal; exactly one null does not.
        boolean result = false;
        if (horaFin != null && horaFin2 != null) {
            result = horaFin.equals(horaFin2);
        }else if(horaFin == null && horaFin2 == null){
            result = true;
        }
        return result;
    }

    /**
     * Comprueba si las hora pasadas (String) son iguales a las del intervalo
     *
     * @param horaInicio2 hora inicial comparada
     * @return true iguales false en caso contrario
     */
    private boolean horaInicioIgual(String horaInicio2) {
        boolean result = false;
        if (horaInicio != null && horaInicio2 != null) {
            result = horaInicio.equals(horaInicio2);
        }else if(horaInicio == null && horaInicio2 == null){
            result = true;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses the raw strings, so "0830" and "08:30" differ. hashCode sums the same two
        // strings, with null contributing 0, which keeps it consistent with equals.
        boolean result = false;
        if (obj instanceof IntervaloHorario) {
            IntervaloHorario intervaloHorarioAComparar = (IntervaloHorario) obj;
            result = horaInicioIgual(intervaloHorarioAComparar.getHoraInicio()) && horaFinIgual(intervaloHorarioAComparar.getHoraFin());
        }
        return result;
    }

    /**
     * Both intervals need start and end set. The comparisons are strict, so touching intervals
     * such as 08:00-09:00 and 09:00-10:00 are not reported as overlapping.
     */
    public boolean estaSolapadoCon(IntervaloHorario intervaloHorario) {
        boolean result = false;
        if (intervaloHorario != null) {
            Date fini = getDateFromString(getHoraInicioFormateada());
            Date ffin = getDateFromString(getHoraFinFormateada());
            Date fini2 = getDateFromString(intervaloHorario.getHoraInicioFormateada());
            Date ffin2 = getDateFromString(intervaloHorario.getHoraFinFormateada());
            if (fini.before(ffin2) && fini2.before(ffin)) {
                result = true;
            }
        }
        return result;
    }

    public String getHoraFin() {
        return horaFin;
    }

    public String getHoraFinFormateada() {
        return getHoraFormateada(horaFin);
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public String getHoraInicioFormateada() {
        return getHoraFormateada(horaInicio);
    }

    /**
     * For example "0830" gives "08:30". Characters after the fourth are dropped, and null passes
     * through unchanged.
     */
    public static String getHoraFormateada(String hora){
        if(hora != null){
            hora = hora.substring(0, 2) + SEPARADOR_DATE + hora.substring(2,4);
        }
        return hora;
    }

    @Override
    public int hashCode() {
        int result = 0;
        if(horaInicio!=null) {
            result += horaInicio.hashCode();
        }
        if(horaFin!=null) {
            result += horaFin.hashCode();
        }
        return result;
    }

    /**
     * Returns false when either end is missing. Equal times also give false, and so does a range
     * crossing midnight such as "2300"-"0100".
     */
    public boolean horaInicioMenorHoraFin() {

        if(horaInicio !=null && horaFin!=null){
            Date date1 = getDateFromString(getHoraInicioFormateada());
            Date date2 = getDateFromString(getHoraFinFormateada());
            return date1.before(date2);
        }
        return false;
    }

    public void setHoraFin(String horaFin) {
        this.horaFin = horaFin;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public IntervaloHorario(String horaInicio,String horaFin) {
        this.horaInicio = horaInicio;
        this.horaFin = horaFin;
    }

    /**
     * Leaves both times null until the setters are called.
     */
    public IntervaloHorario() {

    }
}
