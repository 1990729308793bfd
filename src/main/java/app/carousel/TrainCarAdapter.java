package app.carousel;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.carrusel.CarruselData;
import es.eltara.metroandroid.servicios.ResourceUtils;
import es.eltara.metroandroid.servicios.TransportUtils;

import java.util.List;

public class TrainCarAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List cars;
    private final String tag;

    private int itemHeight = 0;

    public TrainCarAdapter(Context context,
                           List cars,
                           int sentidoTren,
                           String tag,
                           int tamanño) {
        this.context = context;
        this.cars = cars;
        this.tag = tag;

        // Sorted once, by train direction, before any position is bound, so positions 0 and last
        // are the two ends of the train.
        TransportUtils.sortByOrder(this.cars, sentidoTren);

        //Tamaño de los hijos
        Log.d("CarruselTrenAdapter", "constructor: recyclerViewHeight = " + tamanño + ", itemSize="+ cars.size());
        // Each car gets 90% of an even share of the height, and the integer division happens
        // first. Example: 1000 for 8 cars gives 125, then 112. An empty car list leaves the
        // height at 0.
        itemHeight = cars.isEmpty() ? 0 : (int) ((tamanño / cars.size()) * 0.9);
    }

    /**
     * Rellena el ViewHolder con la información del coche.
     *
     * @param  viewHolder El ViewHolder a rellenar.
     * @param position       Su posición en la lista.
     */
    public void bindCar(TrainCarViewHolder viewHolder, int position) {
        CarruselData.CarruselNode.CarruselTrain.CarruselCar car = (CarruselData.CarruselNode.CarruselTrain.CarruselCar) cars.get(position);

        Log.d("CarruselTrenAdapter", "onBindViewHolder: itemHeight="+itemHeight);

        //Icono del coche.
        int recursoIcono = R.drawable.morros_central_tren;
        // The first and last positions get the nose drawables and the rest get the middle one. A
        // single car gets the left nose.
        if (position == 0) {
            recursoIcono = R.drawable.morro_izquierdo_tren;
        } else if (position == cars.size()-1) {
            recursoIcono = R.drawable.morro_derecho_tren;
        }
        viewHolder.icon.setImageDrawable(viewHolder.icon.getContext().getResources().getDrawable(recursoIcono));

        if (car!=null) {
            //Icono de ocupación
            String tipoOcupacionString = "";
            // An invalid or missing occupation passes an empty name to getIconoOcupacion.
            if (car.isCarOcupationValid && car.ocupationTypes != null) {
                tipoOcupacionString = car.ocupationTypes.name();
            }

            String iconoOcupacion = TransportUtils.getIconoOcupacion(tipoOcupacionString);
            int recursoIconoOcupacion = ResourceUtils.getIdentifier(context, iconoOcupacion, "drawable");
            viewHolder.occupationIcon.setImageDrawable(viewHolder.occupationIcon.getContext().getResources().getDrawable(recursoIconoOcupacion));

            //Info. temperatura
            String temperatura = "--";
            // The text is "--" unless the temperature is flagged valid.
            if (car.isCarTemperatureValid) {
                temperatura = car.carTemperature.toString() + "ºC";
            }
            viewHolder.temperatureText.setText(temperatura);
        }
    }

    public static class TrainCarViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView temperatureText;
        ImageView occupationIcon;

        TrainCarViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.TrainCarIconImageArrow);
            temperatureText = (TextView) itemView.findViewById(R.id.TrainCarTemperature);
            occupationIcon = (ImageView) itemView.findViewById(R.id.TrainCarIconImageOccupation);
        }
    }

    /**
     * @return The count.
     */
    @Override
    public int getItemCount() {
        if (this.cars == null)
            return 0;
        return this.cars.size();
    }

    // Allows you to create ViewHolders as necessary for the RecyclerView
    @Override
    public TrainCarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("CarruselTrenAdapter", "onCreateViewHolder: ");
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.stop_fragment_train_car, parent, false);

        // Get the layout parameters of the item view
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Set the height of the item view
        layoutParams.height = itemHeight;
        // Apply the layout parameters to the item view
        itemView.setLayoutParams(layoutParams);

        return new TrainCarViewHolder(itemView);
    }

    /**
     * @param viewHolder The holder to set the data to.
     * @param position The position of the item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindCar((TrainCarViewHolder) viewHolder, position);
    }
}
