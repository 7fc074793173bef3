/*
 * Exercises ProveedorDeDatos against the HTTP server that Pruebas.iniciar starts, plus two cases
 * that skip it: a replaced ConexionDB, and JSON handed straight to getTasaciones. Each test gets a
 * new provider. A server stopped by one test is started again by the next test's setup.
 */
package cas.movil.patentes.negocios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import cas.movil.patentes.Pruebas;
import cas.movil.patentes.datos.ConexionDB;
import cas.movil.patentes.datos.Vehiculo;

import java.net.ConnectException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProveedorDeDatosTest {
	private ProveedorDeDatos proveedor;

	@Before
	public void iniciar() throws Exception {
		// Starts the server only when none is running, and installs a fresh paused executor every
		// time.
		Pruebas.iniciar();
		proveedor = new ProveedorDeDatos(RuntimeEnvironment.getApplication());
	}

	/**
	 * The server computes monto * 2 * (13 - mes) / 1200. October is month 10, so 10,000,000 * 2 *
	 * 3 / 1200 = 50,000.
	 */
	@Test
	public void valorPermisoLoCalculaElServidor() throws Exception {
		// El 2% de 10.000.000 por los 3 meses que quedan desde octubre.
		assertEquals(50000, proveedor.valorPermiso(10000000, "15-10-2026"));
	}

	@Test
	public void valorPermisoNoNumericoEsParseException() {
		// The anonymous subclass answers without any network. The trailing newline alone makes the
		// body non-numeric for the provider.
		proveedor.conexion = new ConexionDB(null) {
			@Override
			public String request(String url, ArrayList<NameValuePair> valores) {
				return "50000\n";
			}
		};
		assertThrows(ParseException.class, () -> proveedor.valorPermiso(10000000, "15-10-2026"));
	}

	@Test
	public void infoDeVehiculoDaRevisionYMultasONullSiNoEsta() throws Exception {
		Vehiculo aprobado = proveedor.buscarPorPatente("AB-1234");
		assertEquals("A", aprobado.revision_tecnica);
		assertEquals(2, aprobado.multas.length);
		assertEquals("Exceso de velocidad", aprobado.multas[0].getMotivo());
		assertEquals(55000, aprobado.getTotalMultas());
		assertEquals("V", proveedor.buscarPorPatente("BCDF-12").revision_tecnica);
		assertEquals("R", proveedor.buscarPorPatente("CD-5678").revision_tecnica);
		// The server answers NN for a plate it does not hold, and the provider turns that into
		// null.
		assertNull(proveedor.buscarPorPatente("ZZ-9999"));
	}

	@Test
	public void getTasacionesVaciaDaNingunoYMalFormadaEsParseException() {
		assertEquals(0, proveedor.getTasaciones("{\"TASACIONES\":[]}").length);
		// An empty array is simply zero results, but an object where the array belongs must fail
		// as ParseException.
		assertThrows(ParseException.class, () -> proveedor.getTasaciones("{\"TASACIONES\":{}}"));
	}

	@Test
	public void conexionRechazadaEsConnectException() {
		// Nothing listens on the port afterwards, so ConexionDB.request has its connection
		// refused.
		Pruebas.detenerServidor();
		assertThrows(ConnectException.class, () -> proveedor.listaMarcas());
	}
}
