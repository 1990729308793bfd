/*
 * Loads the services of one station off the main thread and hands them to a ListCallback on the
 * main thread through onPostExecute. A station that already carries a service list gets that list
 * back. Otherwise the task walks the network graph's route nodes for the station, reads each
 * node's XML resource as a list of keys and maps the keys to Servicio objects through the
 * network's service table. When the task is cancelled, AsyncTask skips onPostExecute, so the
 * listener is not called.
 */
package app.station;

import app.callbacks.ListCallback;
import app.network.NetworkInfo2;
import app.parser.KeyListParser;
import app.parser.ResourceHelper;

import android.app.Activity;
import android.os.AsyncTask;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.NodoRuta;
import es.eltara.metroandroid.modelo.red.estaciones.Servicio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StationServicesTask extends AsyncTask<Void, Void, List<Servicio>> {
    protected Activity activity;

    protected ListCallback listener;

    protected NetworkInfo2 network;

    protected Estacion station;

    public StationServicesTask(NetworkInfo2 paramNetwork, Estacion paramStation, Activity paramActivity, ListCallback paramListener) {
        this.network = paramNetwork;
        this.station = paramStation;
        this.activity = paramActivity;
        this.listener = paramListener;
    }

    protected List<Servicio> loadServices(Void... paramVarArgs) {
        // Returns null when either the activity or the station is null.
        if (this.activity != null) {
            Estacion currentStation = this.station;
            if (currentStation != null) {
                List<Servicio> serviceList = currentStation.getServicios();
                if (serviceList == null) {
                    try {
                        if (!isCancelled()) {
                            List<NodoRuta> nodes = this.network.getGrafo().obtenerNodosEstacion(this.station.getId());
                            if (nodes != null) {
                                for (NodoRuta node : nodes) {
                                    int id = node.getId();
                                    // Cancellation is checked before each node, returning whatever
                                    // list was built so far.
                                    if (isCancelled()) {
                                        return serviceList;
                                    }
                                    XmlPullParser resource = ResourceHelper.getXmlResource(ResourceHelper.formatId(id), this.activity);
                                    if (resource != null) {
                                        // Each node with a resource replaces serviceList, so the
                                        // result comes from the last such node.
                                        serviceList = resolveServices((new KeyListParser(resource)).readKeys());
                                        ArrayList<Servicio> arrayList = new ArrayList<>();
                                        // Draining a PriorityQueue built from the list gives the
                                        // services in their natural order, which requires Servicio
                                        // to be Comparable.
                                        PriorityQueue<Servicio> queue = new PriorityQueue<>(serviceList);
                                        while (!queue.isEmpty())
                                            arrayList.add(queue.poll());
                                        serviceList = arrayList;
                                    }
                                }
                            }
                        }
                    } catch (XmlPullParserException xmlPullParserException) {
                        // A parse or read failure is only logged; the method still returns
                        // whatever list had been built, or null if none was.
                        xmlPullParserException.printStackTrace();
                    } catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                }
                return serviceList;
            }
        }
        return null;
    }

    List<Servicio> resolveServices(List<String> paramList) {
        ArrayList<Servicio> arrayList;
        if (paramList != null) {
            arrayList = new ArrayList<>();
            for (String str : paramList)
                arrayList.add((Servicio) this.network.getTablaServicios().get(str));
        } else {
            // A null key list gives a null result.
            arrayList = null;
        }
        return arrayList;
    }

    protected void notifyListener(List<Servicio> paramList) {
        if (this.listener != null)
            this.listener.onListLoaded(paramList);
    }

    protected List<Servicio> doInBackground(Void[] paramArrayOfVoid) {
        return loadServices(paramArrayOfVoid);
    }

    protected void onPostExecute(List<Servicio> paramList) {
        notifyListener(paramList);
    }
}
