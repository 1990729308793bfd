/*
 * Orders station location entries (Ubicacion) for sorting. Entries of different types are ordered
 * by their description, and within one type the type decides the key: lifts and stairs by the
 * number found before the first '-' in their description, platforms by their line, and every other
 * type by description text. The Object overload only casts and delegates, so passing anything that
 * is not a Ubicacion throws ClassCastException.
 */
package es.eltara.metroandroid.modelo.red.estaciones;

import android.text.TextUtils;

import java.text.Collator;
import java.util.Comparator;

public class UbicacionComparator implements Comparator {
    protected Collator collator;

    /**
     * Takes the text before the first '-', keeps only its digits and parses them as a number, so
     * "Ascensor 3 - Salida" gives 3 and "Escalera 12 - Andén" gives 12, and 3 sorts before 12.
     * With no '-', or no digits before it, the result is 99. Digits from separate groups are
     * joined, so "A1 B2 - X" gives 12.
     */
    private Integer getIdentificador(String desc){
        Integer identificador = new Integer(99);
        int pos = desc.indexOf('-');
        if (pos >= 0){
            String ident = desc.substring(0,pos);
            ident = ident.replaceAll("\\D+",""); // reemplaza los caracteres que no sean digitos
            identificador = TextUtils.isEmpty(ident)? identificador :Integer.valueOf(ident);
        }
        return identificador;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compare((Ubicacion)lhs, (Ubicacion) rhs);
    }

    public int compare(Ubicacion lhs, Ubicacion rhs){
        int ordenCriterio = 0; // por defecto devolver cero
        if (lhs.getTipoUbicacion()!= rhs.getTipoUbicacion()) {
            return lhs.getDescripcion().compareTo(rhs.getDescripcion());
        }
        else {
            switch (lhs.getTipoUbicacion()){
                case ASCENSOR:
                    ordenCriterio = getIdentificador(lhs.getDescripcion()).compareTo(getIdentificador(rhs.getDescripcion()));
                    return ordenCriterio;
                case ESCALERA:
                    ordenCriterio = getIdentificador(lhs.getDescripcion()).compareTo(getIdentificador(rhs.getDescripcion()));
                    return ordenCriterio;
                case ACCESO:
                case VESTIBULO:
                case PASILLO:
                case ESTACION:
                    return lhs.getDescripcion().compareTo(rhs.getDescripcion());
                case ANDEN:
                    // Lines compare as numbers only when both are non-empty and all digits, so "2" sorts before
                    // "10". Otherwise they use plain string order, where "10" sorts before "2".
                    if (!TextUtils.isEmpty(lhs.getLinea()) && !TextUtils.isEmpty(rhs.getLinea())
                            && TextUtils.isDigitsOnly(lhs.getLinea()) && TextUtils.isDigitsOnly(rhs.getLinea())) {
                        return Integer.valueOf(lhs.getLinea()).compareTo(Integer.valueOf(rhs.getLinea()));
                    }
                    else{
                        return lhs.getLinea().compareTo(rhs.getLinea());
                    }
                default:
                    return lhs.getDescripcion().compareTo(rhs.getDescripcion());

            }
        }
    }

    @Override
    public boolean equals(Object object) {
        return false;
    }


}
