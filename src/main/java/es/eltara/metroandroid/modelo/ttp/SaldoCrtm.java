/*
 * Holds a card balance as a list of Concepto lines kept sorted by their orden value.
 */
package es.eltara.metroandroid.modelo.ttp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaldoCrtm {

    /** Conceptos del saldo, ordenados por su campo orden */
    List<Concepto> listaConceptos;

    private void ordenarListaConceptos() {
        if (listaConceptos != null){
            Collections.sort(listaConceptos, new ConceptoComparator());
        }
    }

    /**
     * Creates the list on first use and re-sorts after each add; the sort is stable, so lines with
     * equal orden stay in insertion order. Adding orden 2 and then orden 1 gives [1, 2].
     */
    public void anyadirConcepto(Concepto concepto) {
        if (listaConceptos == null) {
            listaConceptos = new ArrayList<>();
        }
        listaConceptos.add(concepto);
        ordenarListaConceptos();
    }

    public List<Concepto> getListaConceptos() {
        return listaConceptos;
    }

    /**
     * Stores the list as given, without sorting; the order is restored only on the next add.
     */
    public void setListaConceptos(List<Concepto> listaConceptos) {
        this.listaConceptos = listaConceptos;
    }

    @Override
    public String toString() {
        return "SaldoCrtm{" +
                "listaConceptos=" + listaConceptos +
                '}';
    }
}
