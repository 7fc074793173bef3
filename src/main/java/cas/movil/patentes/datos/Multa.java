/*
 * Holds one fine as an amount, a reason and a date string, all set once by the constructor and
 * read back through getters.
 */
package cas.movil.patentes.datos;

/**
 *   Clase que contiene los datos de una multa.
 */

public class Multa {
	private int monto;
	private String motivo;
	private String fecha;
	
	public Multa (int m, String mot, String f){
		this.monto = m;
		this.motivo = mot;
		this.fecha = f;
	}
	
	public int getMonto(){
		return this.monto;
	}
	
	public String getMotivo(){
		return this.motivo;
	}
	
	public String getFecha(){
		return this.fecha;
	}
}
