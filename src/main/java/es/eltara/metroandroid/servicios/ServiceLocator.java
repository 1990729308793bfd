/*
 * Holds the single shared network model (lines, stations and route graph) that the station helpers
 * read through getInstance().getNetwork(). setNetwork replaces that model, and isNetworkIncomplete
 * reports whether the model lacks data needed for routing.
 */
package es.eltara.metroandroid.servicios;

import app.network.NetworkInfo2;

public class ServiceLocator {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ServiceLocator instance;
    /**
     * Starts with a fresh NetworkInfo2 so getNetwork has an object to return before setNetwork is
     * called. setNetwork also accepts null.
     */
    private NetworkInfo2 network = new NetworkInfo2();

    private ServiceLocator() {

    }

    public static ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public NetworkInfo2 getNetwork() {
        return network;
    }

    /**
     * True if the model, its line or station list, its graph or the graph's nodes are null or
     * empty.
     */
    public boolean isNetworkIncomplete() {
        return network == null || network.getLineas() == null
                || network.getEstaciones() == null || network.getLineas().isEmpty() || network.getEstaciones().isEmpty()
                || network.getGrafo() == null || network.getGrafo().getNodos() == null || network.getGrafo().getNodos().size() == 0;
    }

    public void setNetwork(NetworkInfo2 network) {
        this.network = network;
    }
}
