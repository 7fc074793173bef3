package cas.movil.patentes.datos;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Conexion con el servidor de datos: envia los valores por POST, codificados como
 * formulario, y devuelve el cuerpo de la respuesta tal como llego.
 */
public class ConexionDB {
	
	public ConexionDB(Context context) {
	}
	
	/**
	 * A refused connection reaches the caller as ConnectException; an HTTP error status as
	 * IOException.
	 */
	public String request(String url, ArrayList<NameValuePair> valores)
			throws ConnectException, IOException {
		StringBuilder formulario = new StringBuilder();
		for (NameValuePair valor : valores) {
			if (formulario.length() > 0)
				formulario.append('&');
			formulario.append(URLEncoder.encode(valor.getName(), "UTF-8"))
					.append('=')
					.append(URLEncoder.encode(valor.getValue(), "UTF-8"));
		}
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexion.setDoOutput(true);
			conexion.setRequestMethod("POST");
			conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream salida = conexion.getOutputStream();
			salida.write(formulario.toString().getBytes("UTF-8"));
			salida.close();
			
			InputStream entrada = conexion.getInputStream();
			ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int leidos;
			while ((leidos = entrada.read(buffer)) != -1)
				cuerpo.write(buffer, 0, leidos);
			entrada.close();
			return cuerpo.toString("UTF-8");
		} finally {
			conexion.disconnect();
		}
	}
}
