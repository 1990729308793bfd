package es.eltara.metroandroid.modelo.carrusel;

import android.util.Pair;

import com.google.gson.annotations.SerializedName;

import es.eltara.metroandroid.modelo.red.estaciones.Servicio;

import java.util.ArrayList;
import java.util.List;

/**
 * Modelo de datos para la información del carrusel de trenes y estaciones.
 * <p>
 * Orden de anidamiento desde el nodo global:
 * <p>CarruselData
 * <p>|--CarruselData.CarruselLine
 * <p>|--CarruselData.CarruselNode (Estación con vía)
 * <p>| |--CarruselData.CarruselNode.CarruselStationDetail
 * <p>| |--CarruselData.CarruselNode.CarruselTrain
 * <p>|------CarruselData.CarruselNode.CarruselTrain.CarruselCar
 * <p>|---------CarruselData.CarruselNode.CarruselTrain.CarruselCar.CarruselCarData
 * <p>|--CarruselData.CarruselNode (Tramo entre estaciones)
 * <p>|--CarruselData.CarruselNode
 * <p>|--CarruselData.CarruselNode
 * <p>|--CarruselData.CarruselNode
 * <p></>
 */
public class CarruselData {

    //Dato de la fecha de la consulta
    @SerializedName("date")
    public long date;
    //Dato con la info de la línea
    @SerializedName("line")
    public CarruselLine line;
    //Lista de nodos agrupados de dos en dos
    public List<Pair<CarruselNode,CarruselNode>> getlistaNodosAgrupados() {

        // The result is null, not an empty list, when carruselList is null, so callers must check
        // for null. An empty carruselList gives an empty list of pairs.
        List<Pair<CarruselNode,CarruselNode>> listaPares = null;
        if(carruselList!=null){

            listaPares = new ArrayList<>();

            // Steps by two so each pair holds nodes i and i+1 in list order. For example, five
            // nodes give (0,1), (2,3), (4,null).
            for(int i = 0; i<carruselList.size(); i+=2){

                CarruselNode nodo1= carruselList.get(i);
                CarruselNode nodo2=null;
                // When the node count is odd, the last node has no partner and the second element
                // stays null. This guard keeps get(i+1) from reading past the end.
                if(i<carruselList.size()-1) nodo2= carruselList.get(i+1);

                // Callers must handle a null second element in the last pair.
                listaPares.add(new Pair<>(nodo1,nodo2));
            }

        }

        return listaPares;
    }
    //Lista con nodos pares/impares que representan estaciones/tramos vías
    @SerializedName("circulation")
    public List<CarruselNode> carruselList = new ArrayList<>();

    /**
     * Prints the whole tree, because each nested node, train and car adds its own toString output.
     */
    @Override
    public String toString() {
        return "CarruselData{" +
                "date=" + date +
                ", line=" + line +
                ", carruselList=" + carruselList +
                '}';
    }

    /**
     * Líneas de cada nodo se guarda ID y nombre de línea
     */
    public class CarruselLine{

        //Id de la línea
        @SerializedName("id")
        public int idLine;
        //Nombre de la línea
        @SerializedName("name")
        public String lineName;

        @Override
        public String toString() {
            return "Line{" +
                    "idLine=" + idLine +
                    ", lineName='" + lineName + '\'' +
                    '}';
        }
    }

    /**
     * Modelo de datos para cada nodo que se agrupo por parejas.
     */
    public class CarruselNode {

        /*
         * Guardamos datos tales como orden, tipo de nodo, detalle de la estación, informacion del
         * tren,etc..
         */
        @SerializedName("order")
        public int order;
        //Tipo de nodo de ocupacion
        @SerializedName("type")
        public CarruselData.CarruselNodeType nodoType;
        //Estado del nodo,ocupado/libre
        @SerializedName("status")
        public CarruselStatusType statusType;
        //Datos de la estación cuando el nodo es de tipo STATION
        @SerializedName("stationDetail")
        public CarruselStationDetail stationDetail;
        //Id de la estación de origen en el tramo con trenes
        @SerializedName("originStationId")
        public int originStationId;
        //Id de la estación de destino en el tramo con trenes
        @SerializedName("destinationStationId")
        public int destinationStationId;
        //Vía de la estación
        @SerializedName("via")
        public int via;
        //Datos del tren cuando el nodo es de tipo INTERSTATION
        @SerializedName("train")
        public CarruselTrain train;

        //Por si la detailStation llega null, o el campo station es null
        public boolean isStationEmpty() {

            // A missing stationDetail and a missing station both count as empty. One call covers
            // both before reading stationDetail.station.
            if (stationDetail == null) return true;

            return stationDetail.station == null;
        }

        @Override
        public String toString() {
            // The output leaves out via.
            return "NodoCarrusel{" +
                    "order=" + order +
                    ", nodoType=" + nodoType +
                    ", statusType=" + statusType +
                    ", stationDetail=" + stationDetail +
                    ", originStationId=" + originStationId +
                    ", destinationStationId=" + destinationStationId +
                    ", train=" + train +
                    '}';
        }

        /**
         * Si el nodo es de tipo STATION, tendremos  datos sobre el orden y la estación.
         */
        public class CarruselStationDetail {

            /*
             * Orden de la estación en la línea
             */
            @SerializedName("stationOrder")
            public int stationOrden;
            //Dato con toda la info de la estación
            @SerializedName("station")
            public CarruselStation station;

            @Override
            public String toString() {
                return "StationDetail{" +
                        "stationOrden=" + stationOrden +
                        ", station=" + station +
                        '}';
            }

            /**
             * This is a non-static inner class, so each instance holds a reference to its
             * enclosing CarruselStationDetail.
             */
            public class CarruselStation {

                /*
                 * Campos sin nombre JSON asociado
                 */
                public List<Servicio> listaServicios;
                /**
                 * toString prints nombreNormalizado but not listaServicios.
                 */
                public String nombreNormalizado;
                //Id de la estación
                @SerializedName("id")
                public int idStation;
                //Nombre de la estación
                @SerializedName("name")
                public String stationName;

                @Override
                public String toString() {
                    return "Station{" +
                            "idStation=" + idStation +
                            ", stationName='" + stationName + '\'' +
                            ", nombreNormalizado='" + nombreNormalizado + '\'' +
                            '}';
                }
            }
        }

        /**
         * Si el nodo es de tipo INTERSTATION, podremos acceder a lo datos sobre nombre tren, series
         * y vagones.
         */
        public class CarruselTrain {

            //Nombre del tren
            @SerializedName("name")
            public String trainName;
            //Serie del tren
            @SerializedName("series")
            public String series;
            //Lista de coches con sus datos propios
            @SerializedName("cars")
            public List<CarruselCar> carList = new ArrayList<>();

            /**
             * Datos de cada coche del tren
             */
            public class CarruselCar {

                //Orden del coche en el tren
                @SerializedName("orderCar")
                public int orderCar;
                //Estado de ocupación del coche
                @SerializedName("carOcupationState")
                public CarruselOccupationType ocupationTypes;
                //Información de cada coche
                @SerializedName("car")
                public CarruselCarData carData;
                //Temperatura de cada vagón
                @SerializedName("carTemperature")
                public Double carTemperature;
                //Validez de los datos de temperatura y ocupación
                @SerializedName("isCarTemperatureValid")
                public Boolean isCarTemperatureValid;
                /**
                 * These are Boolean wrappers and carTemperature is a Double, so each can be null.
                 * Unboxing a null into boolean or double throws NullPointerException.
                 */
                @SerializedName("isCarOcupationValid")
                public Boolean isCarOcupationValid;

                @Override
                public String toString() {
                    // The output leaves out the temperature and both validity flags.
                    return "Car{" +
                            "carData=" + carData +
                            ", orderCar=" + orderCar +
                            ", ocupationTypes=" + ocupationTypes +
                            '}';
                }

                /**
                 * Datos del nombre del coche
                 */
                public class CarruselCarData {

                    //Nombre del coche
                    @SerializedName("name")
                    public String carName;

                    @Override
                    public String toString() {
                        return "CarData{" +
                                ", carName='" + carName + '\'' +
                                '}';
                    }
                }

            }

        }

    }

    /**
     * Tipo de ocupación que puede tener un coche
     */
    public enum CarruselOccupationType {
        /**
         * ordinal() follows the order of declaration, so reordering these constants changes their
         * ordinals.
         */
        @SerializedName("A") A,
        @SerializedName("B") B,
        @SerializedName("C") C,
        @SerializedName("UNKNOWN") UNKNOWN
    }

    /**
     * Estado del nodo
     */
    public enum CarruselStatusType {
        @SerializedName("BUSY") BUSY,
        @SerializedName("FREE") FREE
    }

    /**
     * Tipo de nodos del carrusel
     */
    public enum CarruselNodeType {
        /**
         * Under the list comment above, STATION and INTERSTATION nodes alternate in carruselList.
         * Pairing by two relies on that order.
         */
        @SerializedName("STATION") STATION,
        @SerializedName("INTERSTATION") INTERSTATION
    }

}
