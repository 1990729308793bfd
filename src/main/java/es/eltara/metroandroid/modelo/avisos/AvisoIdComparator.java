/*
 * Orders notices by idInterno with the highest first, for use with sorting utilities.
 */
package es.eltara.metroandroid.modelo.avisos;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparador que ordena los Aviso por idInterno de forma descendente
 */
public class AvisoIdComparator implements Comparator<Aviso> {

    protected Collator collator;

    public AvisoIdComparator() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * Long.compareTo returns -1, 0 or 1, and the sign is then flipped: comparing id 5 with id 9
     * gives -1, flipped to 1, so 9 sorts first. A null on either side counts as equal.
     */
    @Override
    public int compare(Aviso aviso, Aviso t1) {
        if ((aviso != null) && (t1 != null)) {
            Long id1 = aviso.getIdInterno();
            Long id2 = t1.getIdInterno();
            return id1.compareTo(id2) * -1;
        }
        return 0;
    }
}
