package cas.movil.patentes.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;

import cas.movil.patentes.R;
import cas.movil.patentes.datos.Vehiculo;
import cas.movil.patentes.negocios.VehiculoAdapter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Clase que se encarga de mantener una lista de objetos tipo vehiculos
 * @param lista_comparador tipo arraylis: lista de todos los vehiculos que se
 * desean comparar
 * @param lista_busqueda tipo arraylis : lista de los vehiculos resultantes
 * de una busqueda
 * @param pideResultado tipo Boolean que indica si la pantalla debe devolver
 * el vehiculo seleccionado como resultado
 * @param extras variable tipo bundle que indica si se anexaron extras el 
 * las aplicación tipo ListaVehiculos
 * @param va Es la variable que contiene al adaptadador del vehiculo
 * @param it: iterador que se encarga de iterar datos dentro de la lista_comparador
 * @see android.app.Activity
 */
public class ListaVehiculos extends ListActivity{
	//lista de todos los vehiculos que se desean comparar
	public static ArrayList<Vehiculo> lista_comparador;
	//lista de los vehiculos resultantes de una busqueda
	public static ArrayList<Vehiculo> lista_busqueda;
	VehiculoAdapter va;
	Iterator<Vehiculo> it;
	//indica si se debe devolver el vehiculo seleccionado como resultado
	Boolean pideResultado = false;
	//variable que se utiliza para contener extras (atributos necesarios para la APP)
	Bundle extras;
	//Indica si se es escogido comparar o no
	Boolean esComparador;
	//Menu contextual creado para borrar elementos
	private ContextMenu menuContextual;
	TextView borrar;
	
	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//Se quita la barra de titulo vía FEATURE_NO_TITLE
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Se setea como vista la lista_vehiculos
		setContentView(R.layout.lista_vehiculos);
		//se obtienen los datos proporcionados
		extras = getIntent().getExtras();
		//Se que la requiero comprobando si los datos ingrasdos al intent contienen extras
		if(extras!=null){
			// getBoolean returns false when a key is absent. Without extras pideResultado stays
			// false.
			esComparador = extras.getBoolean("patentes.esComparador");
			pideResultado = extras.getBoolean("patentes.pideResultado");
		}
		else
		{
			//Sino se muestra el comparador
			esComparador = true;
		}
		//Se comprueba que se requerirá comprar o lanzar pagina de resultados
		if(esComparador){
			// The adapter wraps the shared static list itself. remove and clear on that list
			// therefore show up after notifyDataSetChanged.
			va = new VehiculoAdapter(getApplicationContext(), lista_comparador);
			setListAdapter(va);
			//Al tocar un elemento se muestran sus detalles; para borrar
			//se ocupa el onContextItemSelected
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				//Se maneja el evento click ocn respecto a la posicion que se toque
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					//Se pasa el vehiculo seleccionado a la pantalla de detalle
					Intent in = new Intent(getApplicationContext(), ResultadosDetalle.class);
					in.putExtra("patentes.Vehiculo", lista_comparador.get(position));
					in.putExtra("patentes.vieneDeComparador", true);
					startActivity(in);
				}
			});
		}else{
			va = new VehiculoAdapter(getApplicationContext(), lista_busqueda);
			setListAdapter(va);
			//Se maneja el evento ocn respecto a la posicion que se toque
			//en la página listVehiculos
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// In result mode, the chosen vehicle goes back to the caller under
					// "patentes.Vehiculo", the key that onActivityResult reads.
					if(pideResultado){
						Intent in = new Intent(getApplicationContext(), Tasacion.class);
						in.putExtra("patentes.Vehiculo", lista_busqueda.get(position));
						setResult(RESULT_OK,in);
						finish();
					}else{
						//Se muestran resultados detallados
						Intent in = new Intent(getApplicationContext(), ResultadosDetalle.class);
						in.putExtra("patentes.Vehiculo", lista_busqueda.get(position));
						in.putExtra("patentes.vieneDeComparador", false);
						startActivity(in);
					}

				}
			});
		}
		//Se prepara la pantalla para poder hacer borrado 
		registerForContextMenu(this.getListView());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		/*
		 * Acá se limpia la lista de comparadores
		 */
		
		int id = item.getItemId();

		if (R.id.itemLimpiar == id) {
			// This clears the list shared with BusquedaPorPatente. Its comparator count drops the
			// next time its menu is prepared.
			lista_comparador.clear();
			va.notifyDataSetChanged();
		}
		return true;
	}
	
	/**
	 * Creador del menú contextual	
	 * @param menu Variable de tipo menú
	 * @param v Vista
	 * @param menuInfo Información del menu
	 */
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// The delete context menu is offered only when the screen is not picking a result.
		if(!pideResultado){
			super.onCreateContextMenu(menu, v, menuInfo);
			MenuInflater inflater = getMenuInflater();
			menu.setHeaderTitle("Desea...");
			inflater.inflate(R.menu.borrar_de_lista, menu);
			menuContextual = menu;
		}
	}
	
	/*
	 * Se prepara el menu contextual:
	 */
	
	public void onPrepareContextMenu(){
		if(pideResultado){
			this.onCreateContextMenu(menuContextual, null,null);
		}
	}
	
	@Override
	public boolean onContextItemSelected (MenuItem item){
		AdapterContextMenuInfo info; 
        info = (AdapterContextMenuInfo)item.getMenuInfo();
        
        /*
         * Para borrar un elemento 
         */
		
		if(esComparador){
			// info.position indexes the list that the adapter is currently showing.
			lista_comparador.remove(info.position);
			va.notifyDataSetChanged();
		}else{
			lista_busqueda.remove(info.position);
			va.notifyDataSetChanged();
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it's present.
		if(!esComparador)
			return false;
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(!esComparador)
			onCreateOptionsMenu(menu);
		return true;
	}
}
