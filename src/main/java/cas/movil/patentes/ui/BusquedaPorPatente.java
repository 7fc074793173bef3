package cas.movil.patentes.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cas.movil.patentes.R;
import cas.movil.patentes.datos.Multa;
import cas.movil.patentes.datos.Vehiculo;
import cas.movil.patentes.negocios.DialogFactory;
import cas.movil.patentes.negocios.GlobalUtilities;
import cas.movil.patentes.negocios.MultasAdapter;
import cas.movil.patentes.negocios.ProveedorDeDatos;
import cas.movil.patentes.negocios.ValidadorPatente;

import java.io.IOException;
import java.net.ConnectException;
import java.text.DecimalFormat;

import org.apache.http.ParseException;

/**
 * 
 * La clase BusquedaPorPatente es la clase cuya funcionalidad corresponde a la 
 * pantalla en donde se puede ingresar una patente, y a partir de una búsqueda 
 * en en el sistema, se muestran la información del vehículo: características, 
 * multas, valor de permiso, si tiene o no revisión tecnica y valor de tasación.
 * 
 * Por otro lado esta Activity posee un ActionBar con un menu que tiene las opciones
 * "Agregar a comparador", que añade el vehículo a la lista en donde se guarda
 * el vehículo actual para su posterior comparación, y "Ver comparador", opción
 * que lleva a la pantalla en donde se puede visualizar todos los vehículos que se
 * han agregado a la lista para realizar comparación.
 * 
 * Esta clase crea un layout para el expandableListView de multas y se encarga
 * de formatear las distintas vistas de esta menos las de las multas que están
 * en otra clase, además de crear la búsqueda en el sistema.
 * 
 * Esta clase contiene varios atributos como:
 * 	Button btnPagar: Boton para ir a la pantalla de la Municipalidad y pagar
 * Button calcularPermiso: Este boton se usa para llamar a la clase que tasará el vehiculo,
 * y tomara en cuenta sus antecedentes
 * 
 * ExpandableListView listaMultas: Lista expandible donde se muestran las multas 
 * TextView caract: Aca se indican las caracteristicas del vehiculo 
 * 
 * MultasAdapter mAdapter: adaptador que muestra los datos de cada multa
 * Vehiculo vehiculo: el vehicuculo correspondiente a la patente buscada
 * boolean actualizable: indica si el próximo cambio de texto de la patente
 * debe iniciar una búsqueda o solo cerrar el teclado
 *
 */
public class BusquedaPorPatente extends Activity {
	//arreglo de enum para ubicar los elementos de la interfaz
	private enum viewsInterfaz{
		CARACTERISTICAS,
		MULTAS,
		PERMISO,
		TOTAL,
		REVISION,
		TASACION,
		BOT_PERMISO,
		TXTASTERISCO
	}
	//Objeto que se usa para mostrar los datos de Multas en la pantalla expandable
	MultasAdapter mAdapter;
	//Lista expandible donde se muestran las multas 
	ExpandableListView listaMultas;
	//Este boton se usa para llamar a la clase que tasará el vehiculo,
	//y tomara en cuenta sus antecedentes
	Button calcularPermiso;
	//El boton es para ir a la pantalla de la Municipalidad y pagar
	Button btnPagar;
	//El vehiculo es la clase vehicuculo correspondiente a la patente buscada
	Vehiculo vehiculo;
	//Acá se indican las caracteristicas del vehiculo 
	TextView caract;
	//Imagen del tipo de vehiculo
	ImageView imagen_vehiculo;
	
	Resources recursos;
	//Es para permitir lo de los metodos de fabrica
	DialogFactory constructorDialogos;
	//Barra de progreso que indica que se esta realizando la busqueda
	ProgressBar barraProgreso;
	CheckedTextView revision_tecnica;
	TextView total,valor_tasacion,valor_permiso;
	/**
	 * Calling setText inside afterTextChanged fires the watcher again. While this flag is false,
	 * that second call only hides the keyboard and resets the flag, so a plate is searched only
	 * once.
	 */
	boolean actualizable = true;
	EditText edit_patente;
	//Proveedor de datos es la clase que realiza la busqueda en el sistema
	ProveedorDeDatos conexion;
	//Se usa para esconder el teclado
	InputMethodManager keyboard;
	//Para definir los tamaños del expandable listview
	LinearLayout.LayoutParams lp;
	//menu de la barra de acciones
	private Menu menuDetalles;
	//flag que para agregar un item a la comparacion
	private boolean puedeAgregarAComparador;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.busqueda_por_patente);
		//metodos de fabrica de dialogo
		constructorDialogos = new DialogFactory(this);
		puedeAgregarAComparador=false;
		vehiculo = new Vehiculo();
		
		keyboard = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		
		//Realizamos un mapeo de todas las partes importantes sobre el vehiculo
		//lo relacionadoo con el permiso la patente y caracteristicas etc. etc.
		
		valor_permiso = (TextView) findViewById(R.id.text_busqueda_valor_permiso);
		valor_tasacion = (TextView) findViewById(R.id.text_busqueda_valor_tasacion);
		caract = (TextView) findViewById(R.id.mostrar_caract_vehiculo);
		edit_patente = (EditText) findViewById(R.id.edit_busqueda_patente);
		revision_tecnica = (CheckedTextView) findViewById(R.id.checked_busqueda_servicio);
		total = (TextView) findViewById(R.id.text_busqueda_total);
		//La barrita  
		barraProgreso =(ProgressBar)findViewById(R.id.progressBar1);
		barraProgreso.setVisibility(View.INVISIBLE);
		
		imagen_vehiculo = (ImageView) findViewById(R.id.imagen_vehiculo);
		
		calcularPermiso = (Button) findViewById(R.id.huirATasacion);
		conexion = new ProveedorDeDatos(getApplicationContext());
		
		btnPagar = (Button) findViewById(R.id.pagar);
		//con este expandableListView podemos mostrar las multas que estan asociadas al vehiculo
		listaMultas = (ExpandableListView) findViewById(R.id.expandableListView1);
		
		mAdapter = new MultasAdapter(this);
		listaMultas.setAdapter(mAdapter);
		// Removes the default expand arrow from the fine groups.
		listaMultas.setGroupIndicator(null);
		//dependiendo del tamaño del dispositivo
		lp = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT,200);
		recursos = getResources();
		//Aca debe calcular la altura que tiene que tener el expandableListview
		//Por ahora la altura es de 60
		lp.height = (int)(recursos.getDisplayMetrics().densityDpi/(float)DisplayMetrics.DENSITY_DEFAULT * 60);
		listaMultas.setLayoutParams(lp);
		//parametros de los aspectos de cada item para cada expandableListView
		limpiar();
		listaMultas.setFocusable(true);
		listaMultas.setEnabled(true);
		esconderInfo();
		
		//Se llama al evento del boton de pagar
		btnPagar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), MenuMunicipalidad.class);
				startActivity(intent);
			}
		});
		//si la lista de multas no está expandida, es decir, el usuario la
		//comprimio lo mueve a su tamaño base
		listaMultas.setOnGroupCollapseListener(new OnGroupCollapseListener(){
			@Override
		    public void onGroupCollapse(int groupPosition) {
				// This restores the same 60 dp base height used in onCreate.
				lp.height = (int)(recursos.getDisplayMetrics().densityDpi/(float)DisplayMetrics.DENSITY_DEFAULT * 60);
				listaMultas.setLayoutParams(lp);
		    }
		});
		
		//Si el usuario expande la lista, la altura se ajusta segun
		//el numero de multas
		listaMultas.setOnGroupExpandListener(new OnGroupExpandListener(){

			@Override
			public void onGroupExpand(int groupPosition) {
				// Only group 0 is counted, since the adapter keeps all fines under a single group.
				int numeroMultas=mAdapter.getChildrenCount(0);
				
				int altoMulta = (int)(recursos.getDisplayMetrics().densityDpi/(float)DisplayMetrics.DENSITY_DEFAULT * 60);
				int altoCabecera = (int)(recursos.getDisplayMetrics().densityDpi/(float)DisplayMetrics.DENSITY_DEFAULT * 60);
				// The height is 60 dp per fine plus 60 dp for the header. For example, 3 fines at
				// 240 dpi give 90 * 3 + 90 = 360 px.
				lp.height = altoMulta * numeroMultas + altoCabecera;
				listaMultas.setLayoutParams(lp);
			}			
		});
		//Se setea el listener del boton de calcular permiso o tasacion
		calcularPermiso.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				lanzaPantalla();
			}
		});
		//se agregó un oyentade texto, más precisamnente cuando hay cambios en el
		//bucador este llama a formatear en la clase ValidadorPatente para lograr
		//la busqueda en enel sistema
		edit_patente.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				if(!actualizable){
					edit_patente.clearFocus();
					keyboard.hideSoftInputFromWindow(edit_patente.getWindowToken(),
							0);
					actualizable = true;
				}else{
					//formateamos la patente con la clase ayudante
					String formateada = ValidadorPatente.formatear(s.toString());
					// formatear returns null for text that is not a valid plate. The fields are
					// then cleared and no search starts.
					if(formateada == null)
						limpiar();
					else{
						// The flag must be set before setText, because setText re-enters
						// afterTextChanged immediately.
						actualizable = false;
						edit_patente.setText(formateada);	
						//se inicia el progressbar
						Object[] pasoParametros = {formateada,barraProgreso};
						//Ahora se comienza el proceso
						new AsyncTask<Object[],Boolean,Vehiculo>(){
							ProgressBar pro;
							
							// Result code: 0 means success, 1 means a connection or I/O failure, 2
							// means the plate was not found, and 3 means the server response could
							// not be parsed. mostrarDialogo uses the same codes.
							int mensaje=0;
							
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								esconderInfo();
							}
							
							@Override
							protected Vehiculo doInBackground(Object[]... params) {
								try{
									// The progress bar travels in slot 1 of the parameter array.
									// If it is missing, pro stays null and no progress is shown.
									pro = (ProgressBar)params[0][1];
								}catch(Exception e){
									
								}
								// false shows the progress bar and true hides it.
								publishProgress(false);
								// On an exception, retorno stays an empty Vehiculo. onPostExecute
								// ignores it because mensaje is then nonzero.
								Vehiculo retorno = new Vehiculo();
								try {
									retorno = conexion.buscarPorPatente((String)params[0][0]);
									if(retorno == null)
										mensaje=2;
								} catch (ConnectException e) {
									// ConnectException is a subclass of IOException, so its catch
									// has to come first.
									mensaje = 1;
								} catch (IOException e) {
									mensaje = 1;
								}catch(ParseException pe){
									mensaje=3;
								}
								publishProgress(true);
								return retorno;
							}
							
							protected void onProgressUpdate(Boolean[] values) {
								super.onProgressUpdate(values);
								if(pro != null ){
									if(values[0])
										pro.setVisibility(View.INVISIBLE);
									else
										pro.setVisibility(View.VISIBLE);
								}
									
							}
							
							@Override
							protected void onPostExecute(Vehiculo veh) {
								// On any error, the previously shown vehiculo is kept unchanged.
								if(mensaje!=0)
									mostrarDialogo(mensaje);
								else{
									/**aquí se obtiene la información del vehiculo y, si
									 * existe, se abre la pantalla de tasación para él.
									 */
									vehiculo = veh;
									puedeAgregarAComparador=false;
									calcularPermiso.setText(getText(R.string.mostrar_tasacion));
									if(vehiculo!=null){
										lanzaPantalla();
									}
								}
							}
						}.execute(pasoParametros);
					}
				}
			}
		});
	}
	
	//hide los elementos que no se deberían mostrar
	private void esconderInfo(){
		findViewById(R.id.layoutCaracteristicas).setVisibility(View.GONE);
		listaMultas.setVisibility(View.GONE);
		findViewById(R.id.layoutPermiso).setVisibility(View.GONE);
		findViewById(R.id.LayoutTotal).setVisibility(View.GONE);
		findViewById(R.id.layoutRevTec).setVisibility(View.GONE);
		findViewById(R.id.layoutTasacion).setVisibility(View.GONE);
		calcularPermiso.setVisibility(View.GONE);
		btnPagar.setVisibility(View.GONE);
		findViewById(R.id.textoAsterisco).setVisibility(View.GONE);
	}
	@Override
	/**
	 * Se toma el vehiculo entregado por la pantalla de tasación y se
	 * muestra junto a los datos de la patente buscada
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the one used by lanzaPantalla.
		if(requestCode==1 && resultCode==RESULT_OK){
			Bundle extras = data.getExtras();
			if(extras.containsKey("patentes.Vehiculo")){
				Vehiculo tasado = extras.getParcelable("patentes.Vehiculo");
				// multas, patente and revision_tecnica come from the plate search and are carried
				// over. All other fields come from the vehicle that Tasacion returns. They must be
				// read before vehiculo is replaced.
				Multa[] multas = vehiculo.multas;
				String patente = vehiculo.patente;
				String revisionT = vehiculo.revision_tecnica;
				vehiculo = tasado;
				vehiculo.multas = multas;
				vehiculo.patente = patente;
				vehiculo.revision_tecnica = revisionT;
			    // Collapsing group 0 triggers the collapse listener, which returns the list to its
			    // base height.
			    listaMultas.collapseGroup(0);
				findViewById(R.id.ingresePatente).setVisibility(View.GONE);
				findViewById(R.id.layoutCaracteristicas).setVisibility(View.VISIBLE);
				listaMultas.setVisibility(View.VISIBLE);
				findViewById(R.id.layoutRevTec).setVisibility(View.VISIBLE);
				calcularPermiso.setVisibility(View.VISIBLE);
				calcularPermiso.setText(getText(R.string.volver_a_seleccion));
				findViewById(R.id.layoutPermiso).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutTasacion).setVisibility(View.VISIBLE);
				findViewById(R.id.LayoutTotal).setVisibility(View.VISIBLE);
				btnPagar.setVisibility(View.VISIBLE);
				findViewById(R.id.textoAsterisco).setVisibility(View.GONE);
				((TextView)findViewById(R.id.tvValorPermiso)).setText(R.string.valorPermiso);
				// This enables "Agregar a comparador" the next time the options menu is prepared.
				puedeAgregarAComparador=true;
				actualizar();
			}
		}
	}
	
	/**
	 * Actualiza la GUI desde los datos ya recibidos y que están en el vehiculo
	 * 
	 * 		formato: variable tipo DecimalFormat para dar formato a los montos
	 * 		statusRecurso: recurso de imagen del vehiculo
	 *		results: texto con las caracteristicas del vehiculo
	 *		
	 * No contiene entrada y su salida queda en:
	 * 		caract: 
	 *		valor_permiso:
	 *		valor_tasacion:
	 *	 	total:
	 */
	public void actualizar(){
		// Fields the vehicle does not provide keep the "-" set by limpiar. -1 marks an unknown
		// number and "" marks an unknown text.
		limpiar();
		String results = "";
		if(vehiculo!= null){
			DecimalFormat formato = new DecimalFormat("$#,###");
			int statusRecurso = vehiculo.getRecursoImagen();
			// A resource of -1 means there is no image, and the previous image stays.
			if( statusRecurso!=-1)
				imagen_vehiculo.setImageResource(statusRecurso);
			
			results+= vehiculo.getTipo()+"\n";
			if(!vehiculo.marca.equals(""))
				results+= GlobalUtilities.capitalCase(vehiculo.marca)+"\n";
			
			if(!vehiculo.modelo.equals(""))
				results+= GlobalUtilities.capitalCase(vehiculo.modelo)+"\n";
			
			//Comparar dos string es a traves de equals y no equivales
			if(!vehiculo.getTransmision().equals(""))
				results+= GlobalUtilities.capitalCase(vehiculo.getTransmision())+"\n";
			
			if(vehiculo.ano !=-1)
				results+= Integer.toString(vehiculo.ano)+"\n";
			
			if(!vehiculo.getCombustible().equals(""))
				results+= GlobalUtilities.capitalCase(vehiculo.getCombustible());
			caract.setText(results);
			mAdapter.agregarDatos(vehiculo.multas);
			//se deja como habilitado el acderse hacia la lista de multas tambien,
			//si es que este es el caso
			if(mAdapter.getChildrenCount(0) == 0){
				listaMultas.setFocusable(false);
			}
			else{
				listaMultas.setFocusable(true);
			}
			
			if(vehiculo.permiso!=-1)
			valor_permiso.setText(formato.format(vehiculo.permiso));
			
			//Casos especiales de revision tecnica
			if( vehiculo.revision_tecnica.equals("A")){
				revision_tecnica.setText(getString(R.string.aprobado));
				revision_tecnica.setTextColor(Color.GREEN);
			}else{
				if( vehiculo.revision_tecnica.equals("R")){
					revision_tecnica.setText(getString(R.string.no_aprobado));
					revision_tecnica.setTextColor(Color.RED);
				}else{
					if( vehiculo.revision_tecnica.equals("V")){
						revision_tecnica.setText(getString(R.string.vencido));
						revision_tecnica.setTextColor(Color.YELLOW);
					}
				}
			}
			
			//desde 1.000.000 se muestra en millones con decimales
			//y una "M" al final, bajo eso con formato de entero
			if(vehiculo.tasacion!=-1){
			// Amounts from one million up are shown in millions with no rounding. For example,
			// 2500000 becomes "$2.5M" and 1234567 becomes "$1.234567M". Smaller amounts are shown
			// grouped, so 850000 becomes "$850,000" with the locale's separator.
			if(vehiculo.tasacion >= 1000000)
				valor_tasacion.setText("$"+Float.toString(vehiculo.tasacion/1000000.0f)+"M");
			else
				valor_tasacion.setText(formato.format(vehiculo.tasacion));
			}
			
			//Cuando no exista permiso no se puede 
			//sumar ya que se devuelve un numero negativo
			if(vehiculo.permiso != -1)
				total.setText(formato.format(vehiculo.permiso + 
						vehiculo.getTotalMultas()));
			else
				total.setText(formato.format(vehiculo.getTotalMultas()));
		}
	}
	
	/**
	 * Se limpian todas las cajas de texto
	 */
	public void limpiar(){
		caract.setText("");
		valor_permiso.setText("-");
		revision_tecnica.setText("-");
		valor_tasacion.setText("-");
		total.setText("-");
	}
	
	/**
	 * Se llama a una función que genera dialogos al usuario para entregarle más información
	 * @param tipoDialogo  int que corresponde ala operación que se desea realizar
	 */
	public void mostrarDialogo(int tipoDialogo){
		// Codes other than 1, 2 and 3 show nothing. Any exception raised while showing a dialog is
		// printed and ignored.
		try{
			
			if(tipoDialogo==1)
				constructorDialogos.crearSinConexion().show();
			else
				if(tipoDialogo==2)
					constructorDialogos.crearPatenteNoEncontrada().show();
				else
					if(tipoDialogo==3)
						constructorDialogos.crearErrorServidor().show();
					
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
     * se llama a un intent explicito hacia la pantalla de tasación
     */

   public void lanzaPantalla(){
       Intent i = new Intent (getApplicationContext(), Tasacion.class);
       // modelo is blanked on a copy sent to Tasacion, so the shown vehiculo, which may also be in
       // the comparator, keeps its own.
       Parcel copia = Parcel.obtain();
       vehiculo.writeToParcel(copia, 0);
       copia.setDataPosition(0);
       Vehiculo enviado = new Vehiculo(copia);
       copia.recycle();
       enviado.modelo = "";
       enviado.setTransmision("");
       i.putExtra("patentes.Vehiculo", enviado);
       // The result arrives in onActivityResult with request code 1.
       startActivityForResult(i,1);
   }
	
   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/**
		 * Se comprueba si se tiene alguna opción para ver el comparador o 
		 * para agregar el vehiculo actual al comparador
		 */
		int id = item.getItemId();

		if (R.id.itemVerComparador == id) {
			Intent in = new Intent(getApplicationContext(), ListaVehiculos.class);
			in.putExtra("patentes.esComparador", true);
			startActivity(in);
		} else if (R.id.itemAgregarComparador == id && vehiculo!=null) {
			/**
			 * Si se desea agregar un vehiculo al comparador, se evalua si no existe
			 * un vehiculo similar, si no es el caso se agrega el vehiculo a la lista.
			 */
			if(!vehiculo.arrayEquals(ListaVehiculos.lista_comparador)){
				ListaVehiculos.lista_comparador.add(vehiculo);
				// Menu refresh so the comparator count and enabled states update right away.
				this.onPrepareOptionsMenu(menuDetalles);
			}
			item.setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		/**
		 * Se prepara el menu
		 */
		
		getMenuInflater().inflate(R.menu.menu_busq_por_patente, menu);
		// menuDetalles is kept so onOptionsItemSelected can prepare the menu again after an add.
		onPrepareOptionsMenu(menu);
		menuDetalles = menu;
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The shared lista_comparador must already exist when the menu is prepared.
		int tamaño = ListaVehiculos.lista_comparador.size();
		//Se habilitan o deshabilitan los botones de comprador si corresponde
		if(puedeAgregarAComparador){
			// Item 0 is "Agregar a comparador" and item 1 is "Ver comparador". The code depends on
			// this order in the menu resource.
			if(vehiculo.arrayEquals(ListaVehiculos.lista_comparador))
				menu.getItem(0).setEnabled(false);
			else
				menu.getItem(0).setEnabled(true);
		}else{
			menu.getItem(0).setEnabled(false);
		}
		// Viewing the comparator needs at least two vehicles. The title shows the count, for
		// example "(3)".
		if(tamaño>1)
			menu.getItem(1).setEnabled(true);
		else
			menu.getItem(1).setEnabled(false);
		
		menu.getItem(1).setTitle(getString(R.string.ver_comparador) + " (" + tamaño + ")");
		
		return true;
	}
}
