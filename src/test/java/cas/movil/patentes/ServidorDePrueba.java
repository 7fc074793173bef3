package cas.movil.patentes;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.file.Path;

import org.robolectric.RuntimeEnvironment;

/** Arranca una vez por corrida el servidor de reemplazo de stubs/ en el puerto que nombra dirHost. */
public final class ServidorDePrueba {
	private static HttpServer servidor;

	public static void iniciar() throws Exception {
		if (servidor == null) {
			int puerto = URI.create(RuntimeEnvironment.getApplication().getString(R.string.dirHost)).getPort();
			// ServidorPatentes está en el paquete sin nombre, que solo se alcanza por reflexión.
			servidor = (HttpServer) Class.forName("ServidorPatentes").getMethod("iniciar", int.class, Path.class)
					.invoke(null, puerto, Path.of("stubs", "datos.txt"));
		}
	}

	/** Deja el servidor detenido; el próximo iniciar() lo vuelve a levantar. */
	public static void detener() {
		servidor.stop(0);
		servidor = null;
	}
}
