/*
 * Pairs a station id with a distance in metres and orders such pairs by distance, so sorting a
 * list of them puts the nearest station first.
 */
package es.eltara.metroandroid.modelo.red.estaciones;

public class DistanciaEstacion implements Comparable<DistanciaEstacion> {
    protected float metros;
    protected int idEstacion;

    public DistanciaEstacion(float distnace, int idEst) {
        super();
        this.metros = distnace;
        this.idEstacion = idEst;
    }

    @Override
    public int compareTo(DistanciaEstacion otherDistanceAndStation) {
        int result = 0;
        // A null argument compares as equal (0) instead of throwing.
        if (otherDistanceAndStation != null) {
            result = Float.valueOf(this.metros).compareTo(otherDistanceAndStation.getMetros());
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // Equality looks only at metros, so two different stations at the same distance count as
        // equal.
        return ((DistanciaEstacion) other).getMetros() == this.metros;
    }

    public int getIdEstacion() {
        return idEstacion;
    }

    public float getMetros() {
        return this.metros;
    }

    public void setIdEstacion(int idEstacion) {
        this.idEstacion = idEstacion;
    }

    public void setMetros(float metros) {
        this.metros = metros;
    }

    public String toString() {
        String result = "IdEstacion:" + this.idEstacion;
        result += "Metros:" + this.metros;
        return result;
    }
}
