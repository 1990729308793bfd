/*
 * Orders Concepto objects by their orden field, smallest first.
 */
package es.eltara.metroandroid.modelo.ttp;

import java.text.Collator;
import java.util.Comparator;

public class ConceptoComparator implements Comparator {

    protected Collator collator;

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast, so anything other than a Concepto throws ClassCastException.
        return compare((Concepto) o1, ((Concepto) o2));
    }

    public int compare(Concepto c1, Concepto c2) {
        // Boxing and then compareTo returns -1, 0 or 1 with no subtraction that could overflow.
        return  Integer.valueOf(c1.getOrden()).compareTo(Integer.valueOf(c2.getOrden()));
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }
}
