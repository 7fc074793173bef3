/*
 * Drives the appraisal form opened from the main menu: brand and model loading, searches that open
 * ResultadosDetalle for one appraisal or ListaVehiculos for several, form warnings, the clear
 * button, server failures, and the comparator shared by the detail, list and form screens. Every
 * change to the form is followed by esperar, because the brand and model lists arrive from
 * background tasks. Dialogs are checked through the title of the latest one shown.
 */
package cas.movil.patentes.ui;

import static cas.movil.patentes.Pruebas.esperar;
import static cas.movil.patentes.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cas.movil.patentes.Pruebas;
import cas.movil.patentes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TasacionTest {
	private MenuPrincipal menu;
	private Tasacion tasacion;

	@Before
	public void abrirDesdeElMenu() throws Exception {
		Pruebas.iniciar();
		menu = Robolectric.setupActivity(MenuPrincipal.class);
		tasacion = abrirTasacion();
	}

	private Tasacion abrirTasacion() {
		menu.findViewById(R.id.boton_tasacion).performClick();
		Tasacion pantalla = Robolectric.buildActivity(Tasacion.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		shadowOf(menu).clearNextStartedActivities();
		// Lets the brand list load in the background before the test starts. Reused after stopping
		// the server, to see that load fail.
		esperar();
		return pantalla;
	}

	private Spinner spinner(int id) {
		return (Spinner) tasacion.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	private void seleccionar(int id, String valor) {
		// Looks the value up in the spinner's own adapter, so the text must match an entry
		// exactly.
		spinner(id).setSelection(((ArrayAdapter<CharSequence>) spinner(id).getAdapter()).getPosition(valor));
		// A selection may start a background request, so pending tasks are run.
		esperar();
	}

	/** Elige tipo, marca y año, lo que pide los modelos de esa marca, año y tipo. */
	private void elegir(String tipo, String marca, String ano) {
		seleccionar(R.id.spinner_tipo, tipo);
		((TextView) tasacion.findViewById(R.id.autocompleteMarca)).setText(marca);
		esperar();
		seleccionar(R.id.spinner_ano, ano);
	}

	/** Marca combustible y transmisión, pulsa buscar y devuelve la pantalla que la búsqueda abrió. */
	private Intent buscar(int combustible, int transmision) {
		((RadioButton) tasacion.findViewById(combustible)).setChecked(true);
		((RadioButton) tasacion.findViewById(transmision)).setChecked(true);
		tasacion.findViewById(R.id.boton_mostrar_resultados).performClick();
		// The search starts its screen directly, not for a result.
		return shadowOf(tasacion).getNextStartedActivity();
	}

	private <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
		// Fails early if the search opened a different screen than expected.
		assertEquals(pantalla.getName(), intent.getComponent().getClassName());
		T abierta = Robolectric.buildActivity(pantalla, intent).setup().get();
		// Idles so lists and views are filled before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return abierta;
	}

	/** El detalle de la única tasación de un vehículo con bencina y transmisión mecánica. */
	private ResultadosDetalle detalle(String marca, String ano) {
		elegir("Automovil", marca, ano);
		return abrir(ResultadosDetalle.class, buscar(R.id.radio_combustible_vencina, R.id.radio_transmision_mecanico));
	}

	private int imagen(View vista, int id) {
		// Compares the resource id the drawable was created from, not the image itself.
		return shadowOf(((ImageView) vista.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void assertProgresoCerrado() {
		// Every progress dialog shown so far must be dismissed by now, failure paths included.
		for (Dialog dialogo : ShadowDialog.getShownDialogs())
			if (dialogo instanceof ProgressDialog)
				assertFalse(dialogo.isShowing());
	}

	/** Borra una fila con el menú contextual de la lista, como al mantenerla presionada. */
	private void borrarFila(ListaVehiculos lista, int fila) {
		// Under Robolectric the context menu appears as an alert dialog, and item 0 deletes the
		// row.
		lista.openContextMenu(lista.getListView().getChildAt(fila));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unaTasacionAbreElDetalleDelVehiculo() {
		ListAdapter marcas = ((AutoCompleteTextView) tasacion.findViewById(R.id.autocompleteMarca)).getAdapter();
		// Four distinct brands come from the server, in the order they first appear in its
		// catalogue.
		assertEquals(4, marcas.getCount());
		assertEquals("Toyota", marcas.getItem(0));
		assertProgresoCerrado();
		elegir("Automovil", "Toyota", "2010");
		assertEquals(2, spinner(R.id.spinner_modelo).getCount());
		// The first of the two models is selected by default.
		assertEquals("YARIS", spinner(R.id.spinner_modelo).getSelectedItem());
		View detalle = abrir(ResultadosDetalle.class,
				buscar(R.id.radio_combustible_vencina, R.id.radio_transmision_mecanico)).getWindow().getDecorView();
		assertEquals("Toyota", texto(detalle, R.id.marca));
		assertEquals("YARIS", texto(detalle, R.id.modelo));
		assertEquals("2010", texto(detalle, R.id.ano));
		assertEquals("Mecánico", texto(detalle, R.id.transmision));
		assertEquals("Bencina", texto(detalle, R.id.combustible));
		assertEquals("Tasación: $4.5M", texto(detalle, R.id.tasacion));
		// This screen prints the permit without a thousands separator, unlike the search screen's
		// $95,000.
		assertEquals("Permiso: $95000", texto(detalle, R.id.permiso));
		assertEquals("Cilindrada: 1300", texto(detalle, R.id.cilindrada));
		assertEquals("Numero de puertas: 5", texto(detalle, R.id.num_puertas));
		assertEquals("Equipamiento: Normal", texto(detalle, R.id.equipamiento));
		assertEquals(R.drawable.auto, imagen(detalle, R.id.imagenDetalles));
	}

	@Test
	public void variasTasacionesSeListanYCadaFilaAbreSuDetalleOSeBorra() {
		elegir("Automovil", "Toyota", "2010");
		// Automatic transmission has two appraisals for this car, so a list opens instead of the
		// detail.
		ListaVehiculos lista = abrir(ListaVehiculos.class, buscar(R.id.radio_combustible_vencina, R.id.radio_transmision_automatico));
		ListView filas = lista.getListView();
		assertEquals(2, filas.getCount());
		View fila = filas.getChildAt(0);
		assertEquals("Toyota", texto(fila, R.id.item_vehiculo_marca));
		assertEquals("YARIS", texto(fila, R.id.item_vehiculo_modelo));
		assertEquals("$4.9M", texto(fila, R.id.item_vehiculo_tasacion));
		assertEquals("Automático", texto(fila, R.id.item_vehiculo_transmision));
		assertEquals("Cilindrada: 1500", texto(fila, R.id.item_vehiculo_cilindradas));
		assertEquals("Puertas: 5", texto(fila, R.id.item_vehiculo_num_puertas));
		assertEquals("Full", texto(fila, R.id.item_vehiculo_equipamiento));
		assertEquals(R.drawable.auto, imagen(fila, R.id.item_vehiculo_foto));
		// Row 1 opens its own detail, with 4.7M and three doors, unlike row 0.
		filas.performItemClick(filas.getChildAt(1), 1, 1);
		View detalle = abrir(ResultadosDetalle.class, shadowOf(lista).getNextStartedActivity()).getWindow().getDecorView();
		assertEquals("Tasación: $4.7M", texto(detalle, R.id.tasacion));
		assertEquals("Numero de puertas: 3", texto(detalle, R.id.num_puertas));
		borrarFila(lista, 0);
		// Deleting row 0 leaves the 4.7M row first.
		assertEquals(1, filas.getCount());
		assertEquals("$4.7M", texto(filas.getChildAt(0), R.id.item_vehiculo_tasacion));
	}

	@Test
	public void losAvisosDelFormularioYElBotonLimpiar() {
		// An empty form is rejected before any request is made.
		tasacion.findViewById(R.id.boton_mostrar_resultados).performClick();
		assertEquals("Faltan datos", Pruebas.ultimoDialogo());
		long ahora = SystemClock.uptimeMillis();
		// A raw touch-down on the model spinner, before any model exists, gives the no-models
		// warning.
		spinner(R.id.spinner_modelo).dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("Sin modelos", Pruebas.ultimoDialogo());
		elegir("Automovil", "Toyota", "2010");
		// Diesel with manual transmission matches no appraisal, so the server returns an empty
		// TASACIONES array.
		buscar(R.id.radio_combustible_diesel, R.id.radio_transmision_mecanico);
		assertEquals("Vehículo no encontrado", Pruebas.ultimoDialogo());
		tasacion.findViewById(R.id.bot_limpiar).performClick();
		assertEquals("", texto(tasacion.getWindow().getDecorView(), R.id.autocompleteMarca));
		assertEquals(0, spinner(R.id.spinner_tipo).getSelectedItemPosition());
		assertEquals(0, spinner(R.id.spinner_ano).getSelectedItemPosition());
		// -1 means no radio button in the group is checked.
		assertEquals(-1, ((RadioGroup) tasacion.findViewById(R.id.radio_combustible)).getCheckedRadioButtonId());
		assertEquals(-1, ((RadioGroup) tasacion.findViewById(R.id.radio_transmision)).getCheckedRadioButtonId());
	}

	@Test
	public void sinServidorAlCargarLasMarcasAvisaErrorDelServidor() {
		Pruebas.detenerServidor();
		abrirTasacion();
		// A failed brand load at start-up reports a server error, while a failed model request in
		// the next test reports no connection.
		assertEquals("Error del servidor", Pruebas.ultimoDialogo());
		assertProgresoCerrado();
	}

	@Test
	public void unFalloAlPedirLosModelosAvisaYCierraElProgreso() {
		// The server is stopped after the form has loaded, so only the model request fails.
		Pruebas.detenerServidor();
		elegir("Automovil", "Toyota", "2010");
		assertEquals("Sin conexión", Pruebas.ultimoDialogo());
		assertProgresoCerrado();
	}

	@Test
	public void elDetalleAgregaAlComparadorUnaVezYSeVeDesdeDosVehiculos() {
		// A detail opened with no extras has no vehicle, yet its menu still shows the comparator
		// count.
		ResultadosDetalle sinVehiculo = abrir(ResultadosDetalle.class, new Intent(tasacion, ResultadosDetalle.class));
		assertEquals("Ver comparador (0)", Pruebas.menu(sinVehiculo).findItem(R.id.itemVerComparador).getTitle().toString());

		ResultadosDetalle yaris = detalle("Toyota", "2010");
		Menu menuYaris = Pruebas.menu(yaris);
		assertTrue(Pruebas.tocar(yaris, menuYaris, R.id.itemAgregarComparador));
		// Not delivered: adding is disabled once this vehicle is in the comparator.
		assertFalse(Pruebas.tocar(yaris, menuYaris, R.id.itemAgregarComparador));
		assertEquals("Ver comparador (1)", menuYaris.findItem(R.id.itemVerComparador).getTitle().toString());
		// One vehicle is not enough to open the comparator.
		assertFalse(menuYaris.findItem(R.id.itemVerComparador).isEnabled());

		ResultadosDetalle accent = detalle("Hyundai", "2008");
		Menu menuAccent = Pruebas.menu(accent);
		assertTrue(Pruebas.tocar(accent, menuAccent, R.id.itemAgregarComparador));
		assertEquals("Ver comparador (2)", menuAccent.findItem(R.id.itemVerComparador).getTitle().toString());
		assertTrue(Pruebas.tocar(accent, menuAccent, R.id.itemVerComparador));
		// The list is opened with patentes.esComparador set.
		assertTrue(shadowOf(accent).getNextStartedActivity().getBooleanExtra("patentes.esComparador", false));

		Menu menuTasacion = Pruebas.menu(tasacion);
		// The form's first menu item is hidden, while its comparator count includes the vehicles
		// added on the detail screens.
		assertFalse(menuTasacion.getItem(0).isVisible());
		assertEquals("Ver comparador (2)", menuTasacion.findItem(R.id.itemVerComparador).getTitle().toString());
		assertTrue(Pruebas.tocar(tasacion, menuTasacion, R.id.itemVerComparador));
		ListaVehiculos comparador = abrir(ListaVehiculos.class, shadowOf(tasacion).getNextStartedActivity());
		assertEquals(2, comparador.getListView().getCount());
	}

	@Test
	public void elComparadorAbreElDetalleSinMenuBorraUnaFilaYSeLimpia() {
		// Each of these vehicles has a single bencina, manual appraisal, so detail reaches
		// ResultadosDetalle directly.
		for (String[] vehiculo : new String[][] {{"Chevrolet", "2005"}, {"Toyota", "2010"}, {"Hyundai", "2008"}}) {
			ResultadosDetalle detalle = detalle(vehiculo[0], vehiculo[1]);
			Pruebas.tocar(detalle, Pruebas.menu(detalle), R.id.itemAgregarComparador);
		}
		Intent verComparador = new Intent(tasacion, ListaVehiculos.class).putExtra("patentes.esComparador", true);
		ListaVehiculos comparador = abrir(ListaVehiculos.class, verComparador);
		ListView filas = comparador.getListView();
		assertEquals(3, filas.getCount());
		// Rows keep the order in which vehicles were added, Chevrolet first. A value under a
		// million shows as a plain amount rather than with M.
		assertEquals("$850000", texto(filas.getChildAt(0), R.id.item_vehiculo_tasacion));
		filas.performItemClick(filas.getChildAt(1), 1, 1);
		ResultadosDetalle detalle = abrir(ResultadosDetalle.class, shadowOf(comparador).getNextStartedActivity());
		assertEquals("Toyota", texto(detalle.getWindow().getDecorView(), R.id.marca));
		// A detail opened from the comparator has no options menu at all.
		assertEquals(0, Pruebas.menu(detalle).size());
		borrarFila(comparador, 0);
		assertEquals(2, filas.getCount());
		assertEquals("Toyota", texto(filas.getChildAt(0), R.id.item_vehiculo_marca));
		// A list opened without extras also shows the comparator's two remaining vehicles, so one
		// deletion leaves one.
		ListaVehiculos sinExtras = abrir(ListaVehiculos.class, new Intent(tasacion, ListaVehiculos.class));
		borrarFila(sinExtras, 0);
		assertEquals(1, sinExtras.getListView().getCount());
		Menu opciones = Pruebas.menu(comparador);
		// The clear item empties the comparator, and idling lets the list redraw with no rows.
		assertTrue(Pruebas.tocar(comparador, opciones, R.id.itemLimpiar));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, filas.getCount());
	}
}
