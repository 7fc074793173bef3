/*
 * Checks the main menu's version label, which screen each of its three buttons starts, and the
 * version that AcercaDe shows.
 */
package cas.movil.patentes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cas.movil.patentes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest {

	/**
	 * Clicks a button and returns the intent it started. Robolectric only records that intent, so
	 * the caller builds the target screen if it needs one.
	 */
	private Intent tocar(Activity menu, int boton) {
		menu.findViewById(boton).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void elMenuMuestraLaVersionYAbreSusTresPantallas() {
		MenuPrincipal menu = Robolectric.setupActivity(MenuPrincipal.class);
		assertEquals("ver. 1.0", ((TextView) menu.findViewById(R.id.txtVersion)).getText().toString());
		assertEquals(BusquedaPorPatente.class.getName(), tocar(menu, R.id.boton_buscar_vehiculo).getComponent().getClassName());
		assertEquals(Tasacion.class.getName(), tocar(menu, R.id.boton_tasacion).getComponent().getClassName());
		assertEquals(AcercaDe.class.getName(), tocar(menu, R.id.boton_acerca_de).getComponent().getClassName());
	}

	@Test
	public void acercaDeMuestraLaVersion() {
		MenuPrincipal menu = Robolectric.setupActivity(MenuPrincipal.class);
		// AcercaDe is built from the exact intent the menu button started.
		AcercaDe acerca = Robolectric.buildActivity(AcercaDe.class, tocar(menu, R.id.boton_acerca_de)).setup().get();
		// The same version is worded differently here than on the main menu label.
		assertEquals("Versión 1.0", ((TextView) acerca.findViewById(R.id.tvVersion)).getText().toString());
	}
}
