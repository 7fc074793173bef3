/*
 * Shows the details of one Vehiculo received as the parcelable extra "patentes.Vehiculo", and
 * offers an options menu for the shared comparator list ListaVehiculos.lista_comparador. When the
 * boolean extra "patentes.vieneDeComparador" is true, no menu is created and onPrepareOptionsMenu
 * returns false. Otherwise the menu's item 0 adds this vehicle to the list and item 1 opens
 * ListaVehiculos in comparator mode, with the current list size in its title. onCreateOptionsMenu
 * stores the menu in menuDetalles, and after an add onOptionsItemSelected passes it back to
 * onPrepareOptionsMenu so the count updates at once.
 */
package cas.movil.patentes.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cas.movil.patentes.R;
import cas.movil.patentes.datos.Vehiculo;

public class ResultadosDetalle extends Activity {
    
    ImageView imagen;
    private TextView text_marca;
    private TextView text_modelo;
    private TextView text_ano;
    private TextView text_transmision;
    private TextView text_tasacion;
    private TextView text_permiso;
    private TextView text_cilindrada;
    private TextView text_num_puertas;
    private TextView text_equipamiento;
    private TextView text_combustible;
    private Vehiculo vehiculo;
    Boolean vieneDeComparador; //Indica si viene del comparador (para que no aparezca el menu de opciones)
    /**
     * Null until onCreateOptionsMenu runs; it is kept so that onOptionsItemSelected can refresh
     * the comparator item after an add.
     */
    private Menu menuDetalles;
    /**
     * Holds the comparator size as last read by onPrepareOptionsMenu.
     */
    private int tamaño;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detalles);
        
        // When the activity starts without extras, vehiculo stays null and none of the detail
        // views are filled, so the layout's own contents remain.
        Bundle extras = getIntent().getExtras();
        //Inicializamos los TextView:
        this.text_marca = (TextView) findViewById(R.id.marca);
        this.text_ano = (TextView) findViewById(R.id.ano);
        this.text_transmision = (TextView) findViewById(R.id.transmision);    
        this.text_modelo = (TextView) findViewById(R.id.modelo);
        this.text_tasacion = (TextView) findViewById(R.id.tasacion);
        this.text_permiso = (TextView) findViewById(R.id.permiso);
        this.text_cilindrada = (TextView) findViewById(R.id.cilindrada);
        this.text_num_puertas = (TextView) findViewById(R.id.num_puertas);
        this.text_equipamiento = (TextView) findViewById(R.id.equipamiento);
        this.text_combustible = (TextView) findViewById(R.id.combustible);
        
        this.imagen = (ImageView) findViewById(R.id.imagenDetalles);

        //Recogemos el vehiculo y si viene del comparador:
        if (extras != null) {
            this.vehiculo = extras.getParcelable("patentes.Vehiculo");
            this.vieneDeComparador = extras.getBoolean("patentes.vieneDeComparador");
        }

        // The Boolean field starts as null and is only set when extras exist, so this defaults it
        // to false. Without this, the unboxing in onCreateOptionsMenu and onPrepareOptionsMenu
        // would fail, so a start without extras would show the menu.
        if(this.vieneDeComparador == null){
            this.vieneDeComparador = false;
        }

        if(this.vehiculo != null){ //Si ha encontrado un Vehiculo mostramos su info:
            int recurso = vehiculo.getRecursoImagen();
            // A resource value of -1 means there is no image, and the layout's image is kept.
            if(recurso != -1)
                this.imagen.setImageResource(recurso);

            this.text_marca.setText(vehiculo.marca);
            this.text_ano.setText(Integer.toString(vehiculo.ano));            
            this.text_modelo.setText(vehiculo.modelo);
            
            // Matches case-insensitively and writes the canonical spelling, so "automático" is
            // shown as "Automático". Any other value leaves the view's layout text unchanged.
            if(vehiculo.getTransmision().equalsIgnoreCase("Automático")){
                this.text_transmision.setText("Automático");
            }else if(vehiculo.getTransmision().equalsIgnoreCase("Mecánico")){
                this.text_transmision.setText("Mecánico");
            }
            this.text_combustible.setText(vehiculo.getCombustible());
            
            
            // Values of a million or more are shown in millions, so 2500000 gives 2500000/1000000F
            // = 2.5 and the text "Tasación: $2.5M". A value of 850000 is shown as "Tasación:
            // $850000", and zero or less blanks the line.
            if((vehiculo.tasacion)>0){
            	if(vehiculo.tasacion >= 1000000){
                this.text_tasacion.setText("Tasación: $" + Float.toString(vehiculo.tasacion/1000000F) + "M");
                    }else{
                    	this.text_tasacion.setText("Tasación: $" + vehiculo.tasacion);
                    }            	
            }
            else {this.text_tasacion.setText("");}
            // As with tasación, a value of zero or less blanks the line rather than showing 0.
            if((vehiculo.permiso)>0){ this.text_permiso.setText("Permiso: $" + vehiculo.permiso);}
            else {this.text_permiso.setText("");}
            if((vehiculo.cilindrada)>0){ this.text_cilindrada.setText("Cilindrada: " + vehiculo.cilindrada);}
            else {this.text_cilindrada.setText("");} 
            if((vehiculo.num_puertas)>0){ this.text_num_puertas.setText("Numero de puertas: " + vehiculo.num_puertas);}
            else {this.text_num_puertas.setText("");}
            
            // Unlike the numeric fields, equipment is always shown, with its label even when the
            // value is empty.
            this.text_equipamiento.setText("Equipamiento: " + vehiculo.getEquipamiento());
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //Qué sucede al hacer click sobre un menu
        // Handle item selection
        int id = item.getItemId();
        if (R.id.itemVerComparador == id) { //Pulsó para abrir el comparador
            Intent intent = new Intent(getApplicationContext(), ListaVehiculos.class);  //Activity de destino            
            // This extra makes ListaVehiculos open as the comparator view.
            intent.putExtra("patentes.esComparador", true);  
           
            startActivity(intent);            
        }
        else if(R.id.itemAgregarComparador == id){ //Pulsó para agregar el vehículo al Comparador:
        	if(this.vehiculo != null)
        	{
                // The vehicle is appended only when arrayEquals returns false for the shared list.
                // That list is static, so it outlives this activity.
                if(!this.vehiculo.arrayEquals(ListaVehiculos.lista_comparador)){ //El vehículo no está en el Comparador. Lo agregamos            
                    ListaVehiculos.lista_comparador.add(this.vehiculo);
                    // Calls onPrepareOptionsMenu directly with the stored menu, so the count in
                    // the title and the enabled state of item 1 change right away. For example, a
                    // list growing from 1 to 2 enables "view comparator".
                    this.onPrepareOptionsMenu(this.menuDetalles);
                }
                // Disabled whether the vehicle was just added or was already present, so it cannot
                // be added twice from this screen.
                item.setEnabled(false);
        	}
        }
        // Every item, including unknown ids, is reported as handled.
        return true;
    }

    //Creación del menu activity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!this.vieneDeComparador){ //Si no viene del comparador creo el menu
            getMenuInflater().inflate(R.menu.menu_detalles, menu);
            // Item 0 is the add-to-comparator entry, and it starts disabled when arrayEquals
            // already returns true for the shared list.
            if(this.vehiculo != null && this.vehiculo.arrayEquals(ListaVehiculos.lista_comparador)){//El vehículo ya estaba agregado anteriormente al comparador
                menu.getItem(0).setEnabled(false); //Se blanquea el ITEM de agregar al Comparador
            }
            // Called here so the comparator title carries the count as soon as the menu is built.
            this.onPrepareOptionsMenu(menu);
            this.menuDetalles = menu;
            //Menues de opcion sobre el vehiculo - menu_detalles.xml
            return true;
        }else{
            // Returning false means no options menu is shown for vehicles opened from the
            // comparator.
            return false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Expects ListaVehiculos.lista_comparador to be non-null, which MenuPrincipal ensures when
        // it creates the list.
        tamaño = ListaVehiculos.lista_comparador.size();
        if(!this.vieneDeComparador){
            // Comparing needs at least two vehicles, so with a size of 1 the item is disabled and
            // titled with R.string.ver_comparador followed by " (1)".
            if(tamaño>1){
                menu.getItem(1).setEnabled(true);
            }else{
                menu.getItem(1).setEnabled(false);
            }
            menu.getItem(1).setTitle(this.getString(R.string.ver_comparador)+" (" + tamaño + ")");
            return true;
        }else
            return false;
    }

}
