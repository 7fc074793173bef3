package cas.movil.patentes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.file.Path;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Ayudas de las pruebas: el servidor de reemplazo de stubs/, arrancado una vez por corrida en el
 * puerto que nombra dirHost, y las tareas de fondo de la app, que corren en su propio hilo cuando
 * la prueba espera.
 */
public final class Pruebas {
	private static HttpServer servidor;
	private static PausedExecutorService fondo;

	public static void iniciar() throws Exception {
		if (servidor == null) {
			int puerto = URI.create(RuntimeEnvironment.getApplication().getString(R.string.dirHost)).getPort();
			// ServidorPatentes está en el paquete sin nombre, que solo se alcanza por reflexión.
			servidor = (HttpServer) Class.forName("ServidorPatentes").getMethod("iniciar", int.class, Path.class)
					.invoke(null, puerto, Path.of("stubs", "datos.txt"));
		}
		fondo = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(fondo);
	}

	/** Deja el servidor detenido; el próximo iniciar() lo vuelve a levantar. */
	public static void detenerServidor() {
		servidor.stop(0);
		servidor = null;
	}

	/** Corre solo las tareas de fondo pendientes; lo que dejan en el hilo principal queda en espera. */
	public static void correrFondo() {
		fondo.runAll();
	}

	/** Corre las tareas de fondo pendientes y lo que dejan en el hilo principal, hasta que no queda nada. */
	public static void esperar() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (fondo.runAll() > 0);
	}

	/** El menú de opciones como lo arma la ventana: la pantalla lo crea y lo prepara. */
	public static Menu menu(Activity pantalla) {
		Menu menu = new RoboMenu(pantalla);
		pantalla.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		pantalla.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Toca un ítem del menú como la ventana, que solo entrega los habilitados; dice si lo entregó. */
	public static boolean tocar(Activity pantalla, Menu menu, int item) {
		return menu.findItem(item).isEnabled()
				&& pantalla.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
	}

	/** El texto que muestra la vista de ese id dentro de la vista dada. */
	public static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	/** El título del último diálogo que la app mostró. */
	public static String ultimoDialogo() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}
}
