// Servidor de reemplazo (stand-in): toma el lugar del servidor de datos de la app, que aquí no se
// tiene. Responde en localhost las cinco direcciones que la app arma con dirHost y calcula cada
// respuesta desde stubs/datos.txt. Se inicia desde la raíz del proyecto con
//     java stubs/ServidorPatentes.java [puerto]
// y escucha en el puerto de dirHost (8181) si no se le da otro.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class ServidorPatentes {
	private final List<String[]> vehiculos = new ArrayList<>();
	private final List<String[]> multas = new ArrayList<>();
	private final List<String[]> catalogo = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8181;
		iniciar(puerto, Path.of("stubs", "datos.txt"));
		System.out.println("ServidorPatentes escuchando en http://localhost:" + puerto);
	}

	/** Lee los datos y deja el servidor escuchando en localhost, en el puerto dado. */
	public static HttpServer iniciar(int puerto, Path datos) throws IOException {
		ServidorPatentes s = new ServidorPatentes();
		for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
			if (linea.isBlank() || linea.startsWith("#"))
				continue;
			String[] campos = linea.split("\\|");
			List<String[]> tabla = campos[0].equals("V") ? s.vehiculos : campos[0].equals("M") ? s.multas : s.catalogo;
			tabla.add(campos);
		}
		HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		servidor.createContext("/infoPatente", ex -> responder(ex, s::infoPatente));
		servidor.createContext("/tasacion", ex -> responder(ex, s::tasaciones));
		servidor.createContext("/marcas", ex -> responder(ex, s::marcas));
		servidor.createContext("/modelos", ex -> responder(ex, s::modelos));
		servidor.createContext("/valorPermiso", ex -> responder(ex, s::valorPermiso));
		servidor.start();
		return servidor;
	}

	/** Lee los parámetros del formulario, calcula la respuesta y la envía tal cual; un dato inválido da 400. */
	private static void responder(HttpExchange ex, Function<Map<String, String>, String> calculo) throws IOException {
		Map<String, String> parametros = new HashMap<>();
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String par : cuerpo.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0)
				parametros.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
						URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
		}
		int estado = 200;
		String respuesta;
		try {
			respuesta = calculo.apply(parametros);
		} catch (RuntimeException e) {
			estado = 400;
			respuesta = "Dato invalido: " + e.getMessage();
		}
		byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(estado, bytes.length);
		try (OutputStream salida = ex.getResponseBody()) {
			salida.write(bytes);
		}
	}

	/** Parámetro p: el vehículo, su revisión técnica y sus multas, o NN si la patente no está. */
	private String infoPatente(Map<String, String> p) {
		for (String[] v : vehiculos) {
			if (!v[1].equalsIgnoreCase(p.get("p")))
				continue;
			List<String> listaMultas = new ArrayList<>();
			for (String[] m : multas)
				if (m[1].equals(v[1]))
					listaMultas.add("{\"MONTO\":" + m[2] + ",\"MOTIVO\":" + texto(m[3]) + ",\"FECHA\":" + texto(m[4]) + "}");
			return "{\"MARCA\":" + texto(v[2]) + ",\"MODELO\":" + texto(v[3]) + ",\"ANO_FAB\":" + v[4]
					+ ",\"COMB\":" + texto(v[5]) + ",\"TIPO\":" + texto(v[6])
					+ ",\"REVISION_TECNICA_ESTADO\":" + texto(v[7]) + ",\"FECHA_VENC\":" + texto(v[8])
					+ ",\"FECHA_CONSULTA\":" + texto(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()))
					+ ",\"MULTAS\":[" + String.join(",", listaMultas) + "]}";
		}
		return "NN";
	}

	/** Cada tasación del catálogo cuyas seis características coinciden, sin distinguir mayúsculas. */
	private String tasaciones(Map<String, String> p) {
		List<String> encontradas = new ArrayList<>();
		for (String[] t : catalogo) {
			if (t[1].equalsIgnoreCase(p.get("MARCA")) && t[2].equalsIgnoreCase(p.get("MODELO"))
					&& t[3].equals(p.get("ANO")) && t[4].equalsIgnoreCase(p.get("COMBUSTIBLE"))
					&& t[5].equalsIgnoreCase(p.get("TIPO")) && t[6].equalsIgnoreCase(p.get("TRANSMISION")))
				encontradas.add("{\"MARCA\":" + texto(t[1]) + ",\"MODELO\":" + texto(t[2]) + ",\"ANO_FAB\":" + t[3]
						+ ",\"COMB\":" + texto(t[4]) + ",\"TIPO\":" + texto(t[5]) + ",\"TASACION\":" + t[7]
						+ ",\"PERMISO\":" + t[8] + ",\"CILINDRADA\":" + t[9] + ",\"PUERTAS\":" + t[10]
						+ ",\"EQUIPAMIENTO\":" + texto(t[11]) + "}");
		}
		return "{\"TASACIONES\":[" + String.join(",", encontradas) + "]}";
	}

	/** Las marcas distintas del catálogo, una por línea. */
	private String marcas(Map<String, String> p) {
		Set<String> marcas = new LinkedHashSet<>();
		for (String[] t : catalogo)
			marcas.add(t[1]);
		return String.join("\n", marcas);
	}

	/** Parámetros marca, ano y tipo: los modelos distintos de esa marca, año y tipo, uno por línea. */
	private String modelos(Map<String, String> p) {
		Set<String> modelos = new LinkedHashSet<>();
		for (String[] t : catalogo)
			if (t[1].equalsIgnoreCase(p.get("marca")) && t[3].equals(p.get("ano")) && t[5].equalsIgnoreCase(p.get("tipo")))
				modelos.add(t[2]);
		return String.join("\n", modelos);
	}

	/**
	 * Parámetros montoFactura y fechaFactura (dd-MM-yyyy). El permiso es el 2% del monto, en
	 * proporción a los meses que quedan del año de la factura contando el mes de compra:
	 * monto * 2 / 100 * (13 - mes) / 12, en pesos enteros.
	 */
	private String valorPermiso(Map<String, String> p) {
		long monto = Long.parseLong(p.get("montoFactura"));
		int mes = LocalDate.parse(p.get("fechaFactura"), DateTimeFormatter.ofPattern("dd-MM-yyyy")).getMonthValue();
		return Long.toString(monto * 2 * (13 - mes) / 1200);
	}

	private static String texto(String valor) {
		return "\"" + valor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
