/*
 * Drives the plate search screen from the main menu through Tasacion and ListaVehiculos, and
 * checks what it shows: vehicle data, permit, inspection status, appraisal, fines, payment links
 * and the comparator menu. Typing a plate is enough to start the lookup. After esperar, the screen
 * has started Tasacion for a result; the test builds Tasacion from that intent, fills it in, and
 * hands its result back through devolver, because activities built one by one get no results
 * delivered on their own.
 */
package cas.movil.patentes.ui;

import static cas.movil.patentes.Pruebas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cas.movil.patentes.Pruebas;
import cas.movil.patentes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BusquedaPorPatenteTest {
	/**
	 * Kept as a controller so the comparator test can recreate the main menu.
	 */
	private ActivityController<MenuPrincipal> menuPrincipal;
	private BusquedaPorPatente busqueda;
	/**
	 * The request that opened the current Tasacion; devolver needs its intent to route the result
	 * back.
	 */
	private IntentForResult aTasacion;

	@Before
	public void abrirDesdeElMenu() throws Exception {
		Pruebas.iniciar();
		menuPrincipal = Robolectric.buildActivity(MenuPrincipal.class).setup();
		MenuPrincipal menu = menuPrincipal.get();
		menu.findViewById(R.id.boton_buscar_vehiculo).performClick();
		busqueda = Robolectric.buildActivity(BusquedaPorPatente.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// Drops the recorded start so nothing from setup lingers in the main menu's queue.
		shadowOf(menu).clearNextStartedActivities();
	}

	/**
	 * Setting the text alone triggers the search; no button is pressed in these tests.
	 */
	private void escribir(String patente) {
		((EditText) busqueda.findViewById(R.id.edit_busqueda_patente)).setText(patente);
	}

	/** Busca la patente y abre, ya con sus datos, la tasación que la búsqueda pide. */
	private Tasacion buscar(String patente) {
		escribir(patente);
		// Runs the background lookup, and the main-thread work it posts, until the search has
		// started Tasacion.
		esperar();
		aTasacion = shadowOf(busqueda).getNextStartedActivityForResult();
		Tasacion tasacion = Robolectric.buildActivity(Tasacion.class, aTasacion.intent).setup().get();
		// Lets Tasacion finish its own background loading before the test touches its spinners.
		esperar();
		return tasacion;
	}

	private void tasar(Tasacion tasacion, int transmision) {
		((RadioButton) tasacion.findViewById(transmision)).setChecked(true);
		tasacion.findViewById(R.id.boton_mostrar_resultados).performClick();
	}

	/** Entrega a la pantalla llamadora el resultado con que la llamada se cerró. */
	private void devolver(Activity llamada, IntentForResult pedido, Activity llamadora) {
		// The called screen must have closed itself with a result; otherwise there would be
		// nothing to return.
		assertTrue(llamada.isFinishing());
		shadowOf(llamadora).receiveResult(pedido.intent, shadowOf(llamada).getResultCode(), shadowOf(llamada).getResultIntent());
		// Runs whatever the caller posts while it handles the result, so its views are updated
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** La patente buscada y tasada con transmisión mecánica, de una sola tasación. */
	private void mostrar(String patente) {
		Tasacion tasacion = buscar(patente);
		tasar(tasacion, R.id.radio_transmision_mecanico);
		devolver(tasacion, aTasacion, busqueda);
	}

	private String texto(Activity pantalla, int id) {
		return Pruebas.texto(pantalla.getWindow().getDecorView(), id);
	}

	@Test
	public void unaPatenteSeTasaYSeMuestraConSusMultasPermisoYRevision() {
		// The characteristics block stays hidden until a vehicle has been shown.
		assertEquals(View.GONE, busqueda.findViewById(R.id.layoutCaracteristicas).getVisibility());
		escribir("ab1234");
		// The screen rewrites the typed text as an upper-case plate with a hyphen.
		assertEquals("AB-1234", texto(busqueda, R.id.edit_busqueda_patente));
		// Running only the background task and then one main-thread task catches the screen
		// mid-search, with the progress bar showing.
		Pruebas.correrFondo();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.VISIBLE, busqueda.findViewById(R.id.progressBar1).getVisibility());
		esperar();
		aTasacion = shadowOf(busqueda).getNextStartedActivityForResult();
		Tasacion tasacion = Robolectric.buildActivity(Tasacion.class, aTasacion.intent).setup().get();
		esperar();
		Spinner ano = (Spinner) tasacion.findViewById(R.id.spinner_ano);
		Spinner tipo = (Spinner) tasacion.findViewById(R.id.spinner_tipo);
		Spinner modelo = (Spinner) tasacion.findViewById(R.id.spinner_modelo);
		// Tasacion arrives with year, type and brand taken from the plate and locked, and with the
		// fuel already checked.
		assertEquals("2010", ano.getSelectedItem().toString());
		assertFalse(ano.isEnabled());
		assertEquals("Automovil", tipo.getSelectedItem().toString());
		assertFalse(tipo.isEnabled());
		assertEquals("Toyota", texto(tasacion, R.id.autocompleteMarca));
		assertFalse(tasacion.findViewById(R.id.autocompleteMarca).isEnabled());
		assertTrue(((RadioButton) tasacion.findViewById(R.id.radio_combustible_vencina)).isChecked());
		assertEquals("YARIS", modelo.getItemAtPosition(0));
		assertEquals("COROLLA", modelo.getItemAtPosition(1));
		// YARIS is picked explicitly from the two models offered.
		modelo.setSelection(0);
		tasar(tasacion, R.id.radio_transmision_mecanico);
		devolver(tasacion, aTasacion, busqueda);

		assertEquals("Automovil\nToyota\nYaris\nMecánico\n2010\nBencina", texto(busqueda, R.id.mostrar_caract_vehiculo));
		assertEquals("$95,000", texto(busqueda, R.id.text_busqueda_valor_permiso));
		assertEquals("Aprobado", texto(busqueda, R.id.checked_busqueda_servicio));
		// 0xFF00FF00 is opaque green, the colour shown here for an approved inspection.
		assertEquals(0xFF00FF00, ((TextView) busqueda.findViewById(R.id.checked_busqueda_servicio)).getCurrentTextColor());
		assertEquals("$4.5M", texto(busqueda, R.id.text_busqueda_valor_tasacion));
		// The total is the permit plus the fines: 95,000 + 55,000 = 150,000. The 4.5M appraisal is
		// not added.
		assertEquals("$150,000", texto(busqueda, R.id.text_busqueda_total));
		ExpandableListView multas = (ExpandableListView) busqueda.findViewById(R.id.expandableListView1);
		multas.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Expanding group 0 gives three rows: the header with count and sum, then one row per
		// fine.
		assertEquals(3, multas.getChildCount());
		assertEquals("Multas - Ver detalle (2)", Pruebas.texto(multas.getChildAt(0), R.id.textoIdentificador));
		assertEquals("$55,000", Pruebas.texto(multas.getChildAt(0), R.id.valorIdentificador));
		assertEquals("Exceso de velocidad", Pruebas.texto(multas.getChildAt(1), R.id.textoIdentificador));
		assertEquals("$20,000", Pruebas.texto(multas.getChildAt(2), R.id.valorIdentificador));
		assertEquals("Volver a la selección", texto(busqueda, R.id.huirATasacion));
		// Reopens Tasacion for a result, so another vehicle can be chosen.
		busqueda.findViewById(R.id.huirATasacion).performClick();
		assertEquals(Tasacion.class.getName(), shadowOf(busqueda).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void conVariasTasacionesSeEligeUnaDeLaLista() {
		Tasacion tasacion = buscar("ab1234");
		// Automatic transmission yields two appraisals, so Tasacion opens ListaVehiculos for a
		// result instead of closing.
		tasar(tasacion, R.id.radio_transmision_automatico);
		IntentForResult aLista = shadowOf(tasacion).getNextStartedActivityForResult();
		ListaVehiculos lista = Robolectric.buildActivity(ListaVehiculos.class, aLista.intent).setup().get();
		assertEquals(2, lista.getListAdapter().getCount());
		lista.getListView().performItemClick(null, 1, 1);
		// Results go back in order. The list goes to Tasacion first, which then finishes, and then
		// Tasacion goes to the search. In reverse order, Tasacion would not yet be finishing.
		devolver(lista, aLista, tasacion);
		devolver(tasacion, aTasacion, busqueda);
		assertEquals("$4.7M", texto(busqueda, R.id.text_busqueda_valor_tasacion));
		// With the same 55,000 in fines, this total is 3,000 higher than in the single-appraisal
		// test.
		assertEquals("$153,000", texto(busqueda, R.id.text_busqueda_total));
	}

	@Test
	public void unaPatenteQueNoEstaAvisaYNoAbreLaTasacion() {
		escribir("zz9999");
		esperar();
		assertEquals("Patente no encontrada", Pruebas.ultimoDialogo());
		// No started activity means Tasacion was never opened for the unknown plate.
		assertNull(shadowOf(busqueda).getNextStartedActivityForResult());
	}

	@Test
	public void sinServidorAvisaQueNoHayConexion() {
		Pruebas.detenerServidor();
		escribir("ab1234");
		// ConexionDB's refused connection reaches the user as the no-connection dialog.
		esperar();
		assertEquals("Sin conexión", Pruebas.ultimoDialogo());
	}

	@Test
	public void unTextoQueNoEsPatenteLimpiaLosCamposYNoBusca() {
		mostrar("cd5678");
		assertEquals("No aprobado", texto(busqueda, R.id.checked_busqueda_servicio));
		// Six characters do not make a full plate, so the shown data is cleared and the total
		// falls back to a dash.
		escribir("CD-567");
		esperar();
		assertEquals("", texto(busqueda, R.id.mostrar_caract_vehiculo));
		assertEquals("-", texto(busqueda, R.id.text_busqueda_total));
		assertNull(shadowOf(busqueda).getNextStartedActivityForResult());
	}

	@Test
	public void pagarAbreLaDireccionDePagoDeCadaMunicipalidad() {
		mostrar("ab1234");
		busqueda.findViewById(R.id.pagar).performClick();
		Intent aMuni = shadowOf(busqueda).getNextStartedActivity();
		assertEquals(MenuMunicipalidad.class.getName(), aMuni.getComponent().getClassName());
		MenuMunicipalidad muni = Robolectric.buildActivity(MenuMunicipalidad.class, aMuni).setup().get();
		// Each pair is a button id and the municipal code its payment link must carry.
		int[][] botones = {{R.id.btnColina, 13}, {R.id.btnQuilicura, 28}, {R.id.btnEstacion, 37}};
		for (int[] boton : botones) {
			muni.findViewById(boton[0]).performClick();
			Intent ver = shadowOf(muni).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, ver.getAction());
			// Matching the trailing ampersand keeps code 13 from also matching a longer number
			// such as 130.
			assertTrue(ver.getDataString().contains("codmunic=" + boton[1] + "&"));
		}
	}

	@Test
	public void elMenuAgregaCadaVehiculoUnaVezYAbreElComparadorConDos() {
		// Adding is disabled before any vehicle has been shown.
		assertFalse(Pruebas.menu(busqueda).findItem(R.id.itemAgregarComparador).isEnabled());
		mostrar("ab1234");
		Menu menu = Pruebas.menu(busqueda);
		assertTrue(Pruebas.tocar(busqueda, menu, R.id.itemAgregarComparador));
		// The second tap is not delivered, because the item is disabled once this vehicle is in
		// the comparator.
		assertFalse(Pruebas.tocar(busqueda, menu, R.id.itemAgregarComparador));
		assertEquals("Ver comparador (1)", menu.findItem(R.id.itemVerComparador).getTitle().toString());
		// With only one vehicle, the comparator cannot be opened.
		assertFalse(Pruebas.tocar(busqueda, menu, R.id.itemVerComparador));
		busqueda.findViewById(R.id.huirATasacion).performClick();
		// Consumes the start recorded by the click, so the next mostrar reads the new Tasacion
		// request and not this one.
		shadowOf(busqueda).getNextStartedActivityForResult();

		mostrar("bcdf12");
		assertEquals("Vencido", texto(busqueda, R.id.checked_busqueda_servicio));
		menu = Pruebas.menu(busqueda);
		assertTrue(Pruebas.tocar(busqueda, menu, R.id.itemAgregarComparador));
		assertEquals("Ver comparador (2)", menu.findItem(R.id.itemVerComparador).getTitle().toString());
		assertTrue(Pruebas.tocar(busqueda, menu, R.id.itemVerComparador));
		Intent comparador = shadowOf(busqueda).getNextStartedActivity();
		assertEquals(ListaVehiculos.class.getName(), comparador.getComponent().getClassName());
		assertTrue(comparador.getBooleanExtra("patentes.esComparador", false));
		// Recreating the main menu before opening the list checks that both vehicles are still
		// there afterwards.
		menuPrincipal.recreate();
		ListaVehiculos lista = Robolectric.buildActivity(ListaVehiculos.class, comparador).setup().get();
		// Idling lets the list lay out its rows before getChildAt is used.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lista.getListView().getCount());
		assertEquals("YARIS", Pruebas.texto(lista.getListView().getChildAt(0), R.id.item_vehiculo_modelo));
	}
}
