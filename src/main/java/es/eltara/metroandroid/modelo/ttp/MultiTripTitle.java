/*
 * Transport title that adds a count of trips still available to the fields it inherits from
 * TransportTitle.
 */
package es.eltara.metroandroid.modelo.ttp;

public class MultiTripTitle extends TransportTitle {

    protected int numViajesDisponibles;

    public int getNumViajesDisponibles() {
        return numViajesDisponibles;
    }

    public void setNumViajesDisponibles(int numViajesDisponibles) {
        this.numViajesDisponibles = numViajesDisponibles;
    }

    @Override
    public String toString() {
        return "TituloMultiviaje{" +
                "numViajesDisponibles=" + numViajesDisponibles +
                '}';
    }

    public MultiTripTitle(){

    }

    // Crea un MultiTripTitle a partir de la información contenida en titulo.
    public MultiTripTitle(TransportTitle titulo){
        // Only the general data is taken from titulo. The fare, counts and numViajesDisponibles
        // keep their defaults. A null titulo or null general data leaves the DatosGeneralesTitulo
        // that the superclass field initializer created.
        if (titulo != null && titulo.getDatosGenerales() != null){
            this.datosGenerales = titulo.getDatosGenerales().clone();
        }
    }
}
