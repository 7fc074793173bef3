/*
 * Shows each vehicle of a list as one row with brand, model, appraisal, transmission, engine size,
 * door count, equipment and a picture chosen by vehicle type. The adapter keeps the list passed to
 * its constructor without copying it. It counts and indexes straight into that list and uses the
 * position as the item id. Rows are recycled, so getView sets every view on each call and blanks
 * the ones whose value is missing.
 */
package cas.movil.patentes.negocios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cas.movil.patentes.R;
import cas.movil.patentes.datos.Vehiculo;

import java.util.ArrayList;

public class VehiculoAdapter extends BaseAdapter {
    private ArrayList<Vehiculo> vehiculos;
    Context context;

    public VehiculoAdapter(Context context, ArrayList<Vehiculo> vehiculos) {
        // The caller's list object is kept, so changes made to it show once the adapter is told
        // the data changed.
        this.vehiculos = vehiculos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return vehiculos.size();
    }

    @Override
    public Object getItem(int posicion) {
        return vehiculos.get(posicion);
    }

    @Override
    public long getItemId(int posicion) {
        return posicion;
    }

    @Override
    public View getView(int posicion, View view, ViewGroup viewGroup) {
        // A new row is inflated only when no recycled view is offered.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_lista_vehiculos, null);
        }
        TextView marcaVeh = (TextView) view.findViewById(R.id.item_vehiculo_marca);
        TextView modeloVeh = (TextView) view.findViewById(R.id.item_vehiculo_modelo);
        TextView tasacionVeh = (TextView) view.findViewById(R.id.item_vehiculo_tasacion);
        TextView trans = (TextView) view.findViewById(R.id.item_vehiculo_transmision);
        TextView cilin = (TextView) view.findViewById(R.id.item_vehiculo_cilindradas);
        TextView npuert = (TextView) view.findViewById(R.id.item_vehiculo_num_puertas);
        TextView equip = (TextView) view.findViewById(R.id.item_vehiculo_equipamiento);
        ImageView imagen = (ImageView) view.findViewById(R.id.item_vehiculo_foto);
        Vehiculo veh = vehiculos.get(posicion);

        marcaVeh.setText(veh.marca);
        modeloVeh.setText(veh.modelo);
        // Amounts of a million or more are shown in millions, e.g. 12500000 gives "$12.5M" and
        // 1000000 gives "$1.0M". Smaller amounts print whole, e.g. "$850000".
        if (veh.tasacion >= (1000 * 1000)) {
            tasacionVeh.setText("$" + Float.toString((float) veh.tasacion / (1000 * 1000)) + "M");
        } else {
            tasacionVeh.setText("$" + veh.tasacion);
        }
        trans.setText(veh.getTransmision());
        // Cleared first, so a row whose type is null or not listed below shows no image.
        imagen.setImageDrawable(null);
        // Matching ignores case, so "Automovil" and "AUTOMOVIL" both pick the car image.
        String tipo = veh.getTipo();
        if (tipo != null) {
            if (tipo.equalsIgnoreCase("automovil")) {
                imagen.setImageResource(R.drawable.auto);
            } else if (tipo.equalsIgnoreCase("camioneta")) {
                imagen.setImageResource(R.drawable.camioneta);
            } else if (tipo.equalsIgnoreCase("moto")) {
                imagen.setImageResource(R.drawable.moto);
            } else if (tipo.equalsIgnoreCase("station wagon")) {
                imagen.setImageResource(R.drawable.station_wagon);
            } else if (tipo.equalsIgnoreCase("todo terreno")) {
                imagen.setImageResource(R.drawable.todo_terreno);
            } else if (tipo.equalsIgnoreCase("minibus")) {
                imagen.setImageResource(R.drawable.minibus);
            } else if (tipo.equalsIgnoreCase("motor home")) {
                imagen.setImageResource(R.drawable.motor_home);
            } else if (tipo.equalsIgnoreCase("furgon")) {
                imagen.setImageResource(R.drawable.minibus);
            }
        }
        // Zero or negative values count as unknown and blank the text, so a recycled row does not
        // keep the previous vehicle's value.
        if (veh.cilindrada > 0) {
            cilin.setText("Cilindrada: " + veh.cilindrada);
        } else {
            cilin.setText("");
        }
        if (veh.num_puertas > 0) {
            npuert.setText("Puertas: " + veh.num_puertas);
        } else {
            npuert.setText("");
        }
        // Set on every call, like the other fields, so a recycled row never shows another
        // vehicle's equipment.
        equip.setText(veh.getEquipamiento());
        return view;
    }
}
