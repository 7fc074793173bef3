/*
 * Searches for vehicles by brand, type, year, model, fuel and transmission, fetching brand and
 * model lists from a server. Brands load in the background when the screen opens. Models are
 * fetched only once brand, type and year are all set, and the search button needs every field
 * filled. When the launching intent carries a "patentes.Vehiculo" extra, the screen prefills and
 * locks the fields it can match and hands the chosen vehicle back to its caller as a result.
 * Otherwise it opens a list or a detail screen, depending on how many vehicles were found.
 */
package cas.movil.patentes.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import cas.movil.patentes.R;
import cas.movil.patentes.datos.Vehiculo;
import cas.movil.patentes.negocios.DialogFactory;
import cas.movil.patentes.negocios.ProveedorDeDatos;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registered as the cancel listener of every progress dialog it shows, so cancelling any loading
 * dialog closes the whole screen.
 */
public class Tasacion extends Activity implements DialogInterface.OnCancelListener
{
	private ImageButton btbusqueda, botLimpiar;
	private Spinner spinner_tipo, spinner_ano, spinner_modelo;
	private ArrayAdapter<CharSequence> adapter_tipo, adapter_modelo, adapter_ano;
	private RadioGroup radio_combustible, radio_transmision;
	/**
	 * Replaced with a fresh instance before each model lookup and each search.
	 */
	ProveedorDeDatos conect; 
	AutoCompleteTextView campoMarcas;
	/**
	 * Stays null until the brand list has loaded; the brand text watcher and the prefill step both
	 * depend on it.
	 */
	ArrayAdapter<String> adapterMarcas;
	/**
	 * When it holds "patentes.Vehiculo", the screen works in pick mode: fields are prefilled and
	 * locked, and the result goes back to the caller.
	 */
	Bundle extras;
	private RadioButton gasolina, diesel, mecanica, automatica, electrico;
	/**
	 * Guards obtenerModelos so that a lookup which is already running is not started again.
	 */
	boolean buscandoModelos = false;
	List<CharSequence> añosSpinner, modelosSpinner;
	DialogFactory constructorDialogos;
	InputMethodManager keyboard;
	
	/**
	 * Wires up the views, adapters and listeners. The brand load started here finishes only after
	 * this method returns, so the type and year adapters built further down already exist when the
	 * prefill step uses them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tasacion);
		constructorDialogos = new DialogFactory(this);
		keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		btbusqueda 			= (ImageButton) findViewById(R.id.boton_mostrar_resultados);
		spinner_tipo 		= (Spinner) findViewById(R.id.spinner_tipo);
		spinner_ano 		= (Spinner) findViewById(R.id.spinner_ano);
		spinner_modelo 		= (Spinner) findViewById(R.id.spinner_modelo);
		radio_combustible 	= (RadioGroup) findViewById(R.id.radio_combustible);
		radio_transmision 	= (RadioGroup) findViewById(R.id.radio_transmision);
		gasolina 			= (RadioButton) findViewById(R.id.radio_combustible_vencina);
		diesel 				= (RadioButton) findViewById(R.id.radio_combustible_diesel);
		mecanica 			= (RadioButton) findViewById(R.id.radio_transmision_mecanico);
		electrico			= (RadioButton) findViewById(R.id.radioCombustibleElectrico);
		automatica			= (RadioButton) findViewById(R.id.radio_transmision_automatico);
		campoMarcas 		= (AutoCompleteTextView) findViewById(R.id.autocompleteMarca);
		botLimpiar 			= (ImageButton) findViewById(R.id.bot_limpiar);
		
		conect = new ProveedorDeDatos(getApplicationContext());
		extras = getIntent().getExtras();
		
		// Runs asynchronously; onPostExecute is posted to the UI thread and cannot run before
		// onCreate completes.
		poblarMarcas();
		
		adapter_tipo = ArrayAdapter.createFromResource(this, R.array.array_tipo, android.R.layout.simple_spinner_item);
		adapter_tipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_tipo.setAdapter(adapter_tipo);
		
		// array modelos
		modelosSpinner = new ArrayList<CharSequence>();
		modelosSpinner.add("");
		
		adapter_modelo = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, modelosSpinner);
		adapter_modelo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_modelo.setAdapter(adapter_modelo);
		
        // años del spinner, desde el actual hasta 1970
        List<CharSequence> años = new ArrayList<CharSequence>();
        // Position 0 is blank, and obtenerModelos treats any position <= 0 as "no year chosen".
        años.add("");
        Calendar c = Calendar.getInstance();
        // Counts down from the current year, so the newest year comes first; the list has (current
        // year − 1970 + 2) entries, counting the blank one.
        for (int i = c.get(Calendar.YEAR); i >= 1970; i--)
        {
            años.add("" + i);
        }
        adapter_ano = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, años);
        adapter_ano.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_ano.setAdapter(adapter_ano);

		// fin creacion de arreglos para los spinner
		
		botLimpiar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				limpiar();
			}
		});
		
		campoMarcas.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// getPosition matches the trimmed text exactly against the loaded brands, so
				// partial typing does nothing. Choosing from the dropdown, or the prefill's
				// setText, starts the model lookup.
				if ( adapterMarcas != null && s != null && adapterMarcas.getPosition(s.toString().trim()) != -1) {
					obtenerModelos();
					// Hides the keyboard once a valid brand is entered.
					keyboard.hideSoftInputFromWindow(campoMarcas.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
				}
				
			}
		});
		
		spinner_tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// Android also fires this for the initial selection at layout time; obtenerModelos
				// ignores that call because the type is still at position 0.
				obtenerModelos();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});
		
		spinner_ano.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				obtenerModelos();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spinner_modelo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is checked. Returning true consumes the touch, so the empty
				// dropdown never opens and a dialog is shown instead.
				if ( event.getAction() == MotionEvent.ACTION_DOWN) {
					if(sinModelos()) {
						constructorDialogos.crearSinModelos().show();
						return true;
					} 
				}
				return false;
			}
		});
		
		spinner_modelo.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The same guard as the touch listener, for users navigating with the D-pad.
				if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) {
					if(sinModelos()) {
						constructorDialogos.crearSinModelos().show();
						return true;
					} 
				}
				return false;
			}
		});
		
		btbusqueda.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (todosCompletos())
				{
					Vehiculo veh = new Vehiculo();
					veh.marca = campoMarcas.getText().toString();
					veh.setTipo(spinner_tipo.getSelectedItem().toString());
					veh.ano = Integer.parseInt(spinner_ano.getSelectedItem().toString());
					veh.modelo = spinner_modelo.getSelectedItem().toString();
					int idRadioTransmision	= radio_transmision.getCheckedRadioButtonId();
					RadioButton rdTransmision = (RadioButton) findViewById(idRadioTransmision);
					veh.setTransmision(rdTransmision.getText().toString());
					int idRadioCombustible = radio_combustible.getCheckedRadioButtonId();
					RadioButton rdCombustible	= (RadioButton) findViewById(idRadioCombustible);
					veh.setCombustible(rdCombustible.getText().toString());
					ArrayList<Vehiculo> vehiculos = buscar(veh);
					
					// buscar returns null only after showing its own error dialog.
					if (vehiculos == null) return ;
					
					int resultados = vehiculos.size();
					
						// The results are stored in a static list shared with ListaVehiculos,
						// which reads them from there.
						ListaVehiculos.lista_busqueda = vehiculos;
						veh.arrayUpdate(ListaVehiculos.lista_busqueda);
					
					if (resultados == 0)
					{// no existe el vehiculo
						constructorDialogos.crearVehiculoNoEncontrado().show();
					} else if (extras != null && extras.containsKey("patentes.Vehiculo")){
						if(resultados > 1){
							Intent i = new Intent(getApplicationContext(), ListaVehiculos.class);
							i.putExtra("patentes.pideResultado", true);
							startActivityForResult(i, 2);
						}else{
							Intent i = new Intent(getApplicationContext(), BusquedaPorPatente.class);
							i.putExtra("patentes.Vehiculo", ListaVehiculos.lista_busqueda.get(0));
							setResult(RESULT_OK, i);
							finish();
						}
					} else {
						// existe el vehiculo
						// multiples resultados
						Intent i;
						if (resultados > 1)
						{ 
							// A false "patentes.esComparador" tells the list to show search
							// results rather than the comparator.
							i = new Intent(getApplicationContext(), ListaVehiculos.class);
							i.putExtra("patentes.esComparador", false);
						} else // resultado único
						{
							i = new Intent(getApplicationContext(), ResultadosDetalle.class);
							i.putExtra("patentes.Vehiculo", ListaVehiculos.lista_busqueda.get(0));
						}
						startActivity(i);
					}
				}else
				{
					constructorDialogos.crearCompleteLosCampos().show();
				}
			}
		});
	}

	private void poblarMarcas() {
		// Progress values are used as a switch: true shows the dialog and false dismisses it, both
		// on the UI thread.
		new AsyncTask<Void, Boolean, String[]>() {

			private ProgressDialog pd;

			@Override
			protected String[] doInBackground(Void... params) {
				publishProgress(true);
				String[] marcas = null;
				try {
					// Connection and I/O failures leave marcas null, which onPostExecute reports
					// as a server error.
					marcas = conect.listaMarcas();
				} catch (ConnectException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				publishProgress(false);
				return marcas;
			}

			@Override
			protected void onPostExecute(String[] marcas) {
				if(marcas == null){
					constructorDialogos.crearErrorServidor().show();
				} else {
					super.onPostExecute(marcas);
					adapterMarcas = new ArrayAdapter<String>(Tasacion.this, R.layout.lista_item, marcas); // adaptador con las marcas obtenidas
					campoMarcas.setAdapter(adapterMarcas); // aqui se usan
					
					// The prefill waits for the brands to load, because it needs adapterMarcas to
					// check the brand.
					if(extras != null && extras.containsKey("patentes.Vehiculo")){
						paraResultadoPatente();
					}
				}
			}

			@Override
			protected void onProgressUpdate(Boolean... values) {
				super.onProgressUpdate(values);
				if (values[0]) {
					// The dialog is cancelable and reports to this activity, so cancelling it
					// finishes the screen.
					pd = ProgressDialog.show(Tasacion.this, "Conectando...", "Conectando con el servidor...", true, true, Tasacion.this);
				} else {
					try {
						pd.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute();
	}

	/**
	 * Each field from the passed vehicle is selected and disabled only if its adapter contains the
	 * value; a value that is not found leaves the field editable. Clearing is turned off so the
	 * locked values stay in place.
	 */
	private void paraResultadoPatente() {
		Vehiculo vehiculo = extras.getParcelable("patentes.Vehiculo");
		botLimpiar.setEnabled(false);
		if (vehiculo != null) {
			int aux = adapter_ano.getPosition("" + vehiculo.ano);
			if(aux != -1){
				spinner_ano.setSelection(aux);
				spinner_ano.setEnabled(false);
			}
			aux = adapter_tipo.getPosition(vehiculo.getTipo());
			if(aux != -1){
				spinner_tipo.setSelection(aux);
				spinner_tipo.setEnabled(false);
			}
			aux = adapterMarcas.getPosition(vehiculo.marca);
			if(aux != -1){
				// Because the brand is known to be in the adapter, this setText fires the text
				// watcher, which starts the model lookup once type and year are set.
				campoMarcas.setText(vehiculo.marca);
				campoMarcas.setEnabled(false);
				campoMarcas.setFocusable(false);
			}
			if(vehiculo.getTransmision().equalsIgnoreCase("")){
				gasolina.setEnabled(false);
			}
			diesel.setEnabled(false);
			electrico.setEnabled(false);
			
			
			// Bencina is compared ignoring case, while Diesel and Electrico must match exactly;
			// any other value leaves no fuel checked.
			if(vehiculo.getCombustible().equalsIgnoreCase("Bencina")){
				gasolina.setChecked(true);
			}else if(vehiculo.getCombustible().equals("Diesel")){
				diesel.setChecked(true);
			}else if(vehiculo.getCombustible().equals("Electrico")){
				electrico.setChecked(true);
			}
			

			if(vehiculo.getTransmision().equals("Automático")){
				automatica.setChecked(true);
			}else if(vehiculo.getTransmision().equals("Mecánico")){
				mecanica.setChecked(true);
			}
			
		}
	}

	/**
	 * Installs a new adapter with no blank entry, so the first model becomes selected. An empty
	 * array gives an empty spinner, where getSelectedItem is null.
	 */
	private void poblarModelos(String[] modelosDisp) {
		List<CharSequence> modelos = new ArrayList<CharSequence>();
		for (int i = 0; i < modelosDisp.length; i++) {
			modelos.add(modelosDisp[i]);
		}
		adapter_modelo = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, modelos);
		adapter_modelo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_modelo.setAdapter(adapter_modelo);
		
	}

	/**
	 * Resets the selections only. Models loaded earlier stay in the spinner, and selection 0 picks
	 * the first of them.
	 */
	public void limpiar() {
		spinner_tipo.setSelection(0);
		campoMarcas.setText("");
		spinner_modelo.setSelection(0);
		spinner_ano.setSelection(0);
		radio_combustible.clearCheck();
		radio_transmision.clearCheck();
	}


	/**
	 * Fetches models only when type and year are past their blank position 0 and the brand text is
	 * non-empty; otherwise it releases the guard and returns.
	 */
	private void obtenerModelos() {
		if (!buscandoModelos) {
			
			buscandoModelos = true;
			
			int posicionTipo = spinner_tipo.getSelectedItemPosition();
			
			if (posicionTipo <= 0 || campoMarcas.getText().toString().equals("")) {
				buscandoModelos = false;
			}else {
				int posicionAño = spinner_ano.getSelectedItemPosition();
				if(posicionAño <= 0) {
					buscandoModelos = false;
					return;
				}
				String tipo = (String) adapter_tipo.getItem(posicionTipo);
				String marca = campoMarcas.getText().toString();
				Integer año = Integer.parseInt( (String) adapter_ano.getItem(posicionAño) );
				// Arguments are passed as tipo, marca, año, and doInBackground reads them back by
				// that index order.
				new AsyncTask<Object, Boolean, String[]>() {
					
					ProgressDialog pd; 
					
					@Override
					protected String[] doInBackground(Object... params) {
						String tipo = params[0].toString();
						String marca = params[1].toString();
						int ano = Integer.parseInt(params[2].toString());
						publishProgress(true);
						String[] modelosDisp =  null;
						try {
							conect = new ProveedorDeDatos(getApplicationContext());
							modelosDisp = conect.listaModelos(marca, ano, tipo);
						} catch (ConnectException e) {
							// doInBackground runs off the UI thread, so error dialogs are posted
							// to it instead of shown directly.
							runOnUiThread(() -> constructorDialogos.crearSinConexion().show());
						} catch (IOException e) {
							runOnUiThread(() -> constructorDialogos.crearPatenteNoEncontrada().show());
						} catch (ParseException e) {
							runOnUiThread(() -> constructorDialogos.crearErrorServidor().show());
						}
						publishProgress(false);
						return modelosDisp;
					}
					
					@Override
					protected void onPostExecute(String[] result) {
						buscandoModelos = false;
						// On failure result is null, and the previous model list is kept.
						if(result !=null) {
							poblarModelos(result);
						}
					}
					
					@Override
					protected void onProgressUpdate(Boolean... values) {
						if (values[0]) {
							try{
								pd = ProgressDialog.show(Tasacion.this, "Conectando...",  "Obteniendo modelos...", true, true, Tasacion.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try{
								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
					}
					
				}.execute(tipo, marca, año);
			}
			buscandoModelos = false;
		}
	}

	/**
	 * True while the model spinner holds only a blank entry: before any lookup, or after one that
	 * found no models.
	 */
	private boolean sinModelos() {
		return spinner_modelo.getAdapter().getCount() == 1 && "".equals(spinner_modelo.getAdapter().getItem(0));
	}

	/**
	 * Requires non-blank brand, type, year and model, plus a checked fuel and a checked
	 * transmission.
	 */
	private boolean todosCompletos() {
		
		return (	!campoMarcas.getText().toString().trim().equals("") 				&&
					!spinner_tipo.getSelectedItem().toString().equals("") 		&& 
					!spinner_ano.getSelectedItem().toString().equals("") 		&&
					spinner_modelo.getSelectedItem() != null 		&&
					!spinner_modelo.getSelectedItem().toString().equals("") 		&&			 
					radio_transmision.getCheckedRadioButtonId() 	!= -1 			&&
					radio_combustible.getCheckedRadioButtonId() 	!= -1
				);
		
	}

	/**
	 * Calls the server synchronously on the calling thread. It returns a mutable list on success,
	 * or null after showing a dialog for a connection, I/O or parse failure.
	 */
	private ArrayList<Vehiculo> buscar(Vehiculo vehiculo) {

		ProgressDialog pd = null;
		try {
			pd = ProgressDialog.show(this, "Buscando...", 
					"Buscando vehículo...", true, true, Tasacion.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The uppercase keys are the query parameter names sent to buscarPorCaracteristicas.
		ArrayList<NameValuePair> queryData = new ArrayList<NameValuePair>();
		queryData.add(new BasicNameValuePair("MODELO", vehiculo.modelo));
		queryData.add(new BasicNameValuePair("COMBUSTIBLE", vehiculo.getCombustible()));
		queryData.add(new BasicNameValuePair("TRANSMISION", vehiculo.getTransmision()));
		queryData.add(new BasicNameValuePair("TIPO", vehiculo.getTipo()));
		queryData.add(new BasicNameValuePair("MARCA", vehiculo.marca));
		queryData.add(new BasicNameValuePair("ANO", vehiculo.ano + ""));

		conect = new ProveedorDeDatos(getApplicationContext());
		
		try {
			// Arrays.asList is fixed-size, so it is copied into an ArrayList.
			ArrayList<Vehiculo> list = new ArrayList<Vehiculo>(Arrays.asList(conect.buscarPorCaracteristicas(queryData)));
			try{
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return list;
		} catch (ConnectException e) {
			constructorDialogos.crearSinConexion().show();
		} catch (IOException e) {
			constructorDialogos.crearPatenteNoEncontrada().show(); 
		} catch (ParseException e) {
			constructorDialogos.crearErrorServidor().show(); 
		}
		// Reached only after a caught failure; the dialog is dismissed here as well.
		try{
			pd.dismiss(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is the pick-mode list started from the search button; on success its data
		// is passed unchanged to this screen's caller.
		if(requestCode == 2 && resultCode == RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
	
	
	/**
	 * Opens the list in comparator mode. Every item counts as handled, because the method always
	 * returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (R.id.itemVerComparador == id)
		{
			Intent comparador = new Intent(getApplicationContext(), ListaVehiculos.class);
			comparador.putExtra("patentes.esComparador", true);
			startActivity(comparador);
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_detalles, menu);
		// Hides the first item of the shared details menu, which this screen does not use.
		menu.getItem(0).setVisible(false);
		// Called once here so the comparator item is enabled or disabled and its count set as soon
		// as the menu is created.
		onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// el comparador solo se habilita con mas de un vehiculo
		int tamaño = ListaVehiculos.lista_comparador.size();
		if (tamaño > 1)
		{
			menu.getItem(1).setEnabled(true);
		}else {
			menu.getItem(1).setEnabled(false);
		}
		menu.getItem(1).setTitle(getString(R.string.ver_comparador) + " (" + tamaño + ")");
		return true;
	}
}
