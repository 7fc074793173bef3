package cas.movil.patentes.negocios;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Metodos de fabrica de los dialogos que las pantallas muestran al usuario.
 * Cada dialogo dice en español lo que ocurrio y tiene un boton que lo cierra.
 */
public class DialogFactory {
	private Context context;
	
	public DialogFactory(Context context) {
		this.context = context;
	}
	
	/** Dialogo con titulo, mensaje y el boton "Aceptar", que lo cierra. */
	private Dialog crear(String titulo, String mensaje) {
		return new AlertDialog.Builder(context)
				.setTitle(titulo)
				.setMessage(mensaje)
				.setPositiveButton("Aceptar", null)
				.create();
	}
	
	public Dialog crearSinConexion() {
		return crear("Sin conexión", "No se pudo conectar con el servidor. Revise su conexión a internet.");
	}
	
	public Dialog crearPatenteNoEncontrada() {
		return crear("Patente no encontrada", "No se encontró un vehículo con esa patente.");
	}
	
	public Dialog crearErrorServidor() {
		return crear("Error del servidor", "El servidor respondió con un error. Intente más tarde.");
	}
	
	public Dialog crearVehiculoNoEncontrado() {
		return crear("Vehículo no encontrado", "No hay tasaciones para las características elegidas.");
	}
	
	public Dialog crearCompleteLosCampos() {
		return crear("Faltan datos", "Complete los campos antes de buscar.");
	}
	
	public Dialog crearSinModelos() {
		return crear("Sin modelos", "No hay modelos para la marca, el año y el tipo elegidos.");
	}
}
