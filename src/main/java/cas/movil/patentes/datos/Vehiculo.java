/*
 * Models a vehicle record that can be passed between Android components as a Parcelable. The
 * setters turn free-form fuel, equipment and transmission codes into the class constants, and
 * getRecursoImagen maps the vehicle type to a drawable. writeToParcel and readFromParcel must
 * handle the same fields in the same order. The list helpers compare vehicles field by field and
 * copy descriptive fields onto every element of a list.
 */
package cas.movil.patentes.datos;

import android.os.Parcel;
import android.os.Parcelable;

import cas.movil.patentes.R;
import cas.movil.patentes.negocios.GlobalUtilities;

import java.util.ArrayList;
import java.util.Date;

public class Vehiculo implements Parcelable{
	/** Constantes de equipamiento. */
	public final static String NORMAL = "Normal";
	public final static String BASICO = "Básico";
	public final static String FULL = "Full";
	
	/** Constantes de combustible. */
	public final static String ELECTRICO = "Electrico";
	public final static String BENCINA = "Bencina";
	public final static String DIESEL = "Diesel";
	
	/** Constantes de transmision. */
	public final static String AUTOMATICO = "Automático";
	public final static String MECANICO ="Mecánico";
	
	/**
	 * Numeric fields hold -1 when unset, as the no-argument constructor leaves them.
	 */
	public int ano;
	public long tasacion;
	public int permiso;
	private String tipo;
	private String combustible;
	public String marca;
	public String modelo;
	private String transmision;
	public String patente;
	/**
	 * Stays null until assigned and is not written to the parcel, so getTotalMultas treats null as
	 * zero.
	 */
	public Multa [] multas;
	/**
	 * After calcularEstadoRevision this holds "A", "V" or "R"; it is "" by default.
	 */
	public String revision_tecnica;
	public int cilindrada;
	public int num_puertas;
	private String equipamiento;
	
	/**
	 * Used by CREATOR; fields are filled in writeToParcel's order, and multas is left null.
	 */
	public Vehiculo(Parcel p) {
		readFromParcel(p);
	}
	
	/** Constructor que inicializa los atributos con valores vacios. */
	public Vehiculo(){
		// Strings start as "" rather than null, so the equalsIgnoreCase calls in iguales and
		// getRecursoImagen can run on a fresh object; multas stays null.
		ano = -1;
		tasacion = -1;
		permiso = -1;
		combustible = ""; 
		marca = ""; 
		modelo = ""; 
		transmision = ""; 
		patente = "";
		tipo = "";
		revision_tecnica = "";
		cilindrada = -1;
		num_puertas = -1;
		equipamiento= "";
	}
	/** Retorna el combustible del Vehiculo. */
	public String getCombustible () {
		return combustible;
	}
	/** Retorna el tipo de vehiculo. */
	public String getTipo () {
		return tipo;
	}
	
	/** Retorna el equipamiento del vehiculo. */
	public String getEquipamiento() {
		return this.equipamiento;
	}
	/** Retorna el identificador de imagen segun tipo de vehiculo. */
	public int getRecursoImagen () {
		// Starts from the minibus drawable, which also serves "minibus" and "furgon". Comparisons
		// ignore case, so a title-cased type from setTipo still matches, while an unknown type or
		// "" returns -1.
		int idImg = R.drawable.minibus;
		if (tipo.equalsIgnoreCase("automovil")){
			idImg = R.drawable.auto;
		}
		else if (tipo.equalsIgnoreCase("camioneta")){
			idImg = R.drawable.camioneta;
		}
		else if (tipo.equalsIgnoreCase("moto")){
			idImg = R.drawable.moto;
		}
		else if (tipo.equalsIgnoreCase("station wagon")){
			idImg = R.drawable.station_wagon;
		}
		else if (tipo.equalsIgnoreCase( "todo terreno")){
			idImg = R.drawable.todo_terreno;
		}
		else if (tipo.equalsIgnoreCase( "minibus")){
			// se mantiene la imagen de minibus
		}
		else if (tipo.equalsIgnoreCase("motor home")){
			idImg = R.drawable.motor_home;
		}
		else if (tipo.equalsIgnoreCase("furgon")){
			// se mantiene la imagen de minibus
		}else{
			idImg = -1;
		}
		return idImg;
	}
	/** Define el tipo de Combustible del Vehiculo. */
	public void setCombustible (String comb) {
		// Several spellings map to DIESEL or ELECTRICO, ignoring case; any other value, including
		// "", becomes BENCINA, so "gasolina" gives BENCINA.
		if (comb.equalsIgnoreCase("dies") ||
				comb.equalsIgnoreCase("diesel") ||
				comb.equalsIgnoreCase("petroleo"))
			this.combustible = DIESEL;
		else if (comb.equalsIgnoreCase("elec") ||
				comb.equalsIgnoreCase("electrico") ||
				comb.equalsIgnoreCase("eléc") ||
				comb.equalsIgnoreCase("eléctrico"))
			this.combustible = ELECTRICO;
		else // se asume BENCINA
			this.combustible = BENCINA;
	}
	
	/** Define el equipamiento del vehiculo */
	public void setEquipamiento(String equip) {
		// Only "equi", "norm" and "full" are recognised; any other value leaves the previous
		// equipment unchanged.
		if(equip.equalsIgnoreCase("equi"))
			this.equipamiento = BASICO;
		else if(equip.equalsIgnoreCase("norm"))
			this.equipamiento = NORMAL;
		else if(equip.equalsIgnoreCase("full"))
			this.equipamiento = FULL;
	}
	
	/** Define el Tipo de Vehiculo. */
	public void setTipo (String tipo) {
		// The type is stored in the form returned by GlobalUtilities.toTitleCase, not as given.
		this.tipo = GlobalUtilities.toTitleCase(tipo);
	}
	
	/** Define el Tipo de Transmision. */
	public void setTransmision (String transmis) {
		// Mechanical and automatic spellings set MECANICO or AUTOMATICO, ignoring case; an
		// unrecognised value leaves the transmission as it was.
		if (transmis.equalsIgnoreCase("Mec") ||
				transmis.equalsIgnoreCase("Mecanico") ||
				transmis.equalsIgnoreCase("Mecánico") ||
				transmis.equalsIgnoreCase("Mecanica") ||
				transmis.equalsIgnoreCase("Mecánica"))
			this.transmision = Vehiculo.MECANICO;
		if (transmis.equalsIgnoreCase("Aut") ||
				transmis.equalsIgnoreCase("Automatico") ||
				transmis.equalsIgnoreCase("Automático") ||
				transmis.equalsIgnoreCase("Automatica") ||
				transmis.equalsIgnoreCase("Automática"))
			this.transmision = Vehiculo.AUTOMATICO;
	}
	
	/** Retorna el tipo de Transmision del Vehiculo. */
	public String getTransmision () {
		return this.transmision;
	}
	
	/**
	 * Parcelable requires this static CREATOR; it rebuilds each object through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Vehiculo> CREATOR =
            new Parcelable.Creator<Vehiculo>() {

                public Vehiculo createFromParcel(Parcel in) {
                    return new Vehiculo(in);
                }

                public Vehiculo[] newArray(int size) {
                    return new Vehiculo[size];
                }
           };
	
	/**
	 * Must read in exactly the order writeToParcel writes: an int, a long, an int, eight strings,
	 * then two ints. Swapping any pair would shift every later value.
	 */
	private void readFromParcel(Parcel in ) {
		this.ano = in.readInt();
		this.tasacion = in.readLong();
		this.permiso = in.readInt();
		this.tipo = in.readString();
		this.combustible = in.readString();
		this.marca = in.readString();
		this.modelo = in.readString();
		this.transmision = in.readString();
		this.patente = in.readString();
		this.revision_tecnica = in.readString();
		this.equipamiento = in.readString();
	    this.cilindrada = in.readInt();
		this.num_puertas = in.readInt();
	}
	
	public int describeContents() {
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Counterpart of readFromParcel, so any field added here must be read at the same position
		// there.
		dest.writeInt(this.ano);
		dest.writeLong(this.tasacion);
		dest.writeInt(this.permiso);
		dest.writeString(this.tipo);
		dest.writeString(this.combustible);
		dest.writeString(this.marca);
		dest.writeString(this.modelo);
		dest.writeString(this.transmision);
		dest.writeString(this.patente);
		dest.writeString(this.revision_tecnica);
		dest.writeString(this.equipamiento);
		dest.writeInt(this.cilindrada);
		dest.writeInt(this.num_puertas);
	}
	
	/** Retorna el total de multas del vehiculo. */
	public int getTotalMultas(){
		// Adds up each fine's amount, so fines of 1000 and 2500 give 3500. A null array gives 0,
		// and the int total wraps on overflow.
		int total = 0;
		if(multas != null) {
			for (int i = 0; i< multas.length ; i++){
				total += multas[i].getMonto();
			}
			return total;
		}else
			return 0;
	}
	
	/**
	 * With status "A", a consultation on or before the revision date sets "A" and a later one sets
	 * "V"; any other status sets "R". If any argument is null, the field is left unchanged.
	 */
	public void calcularEstadoRevision(Date fechaConsulta, Date fechaRevision, String estadoRevision){
		if(fechaConsulta != null && fechaRevision != null && estadoRevision != null){
			if(fechaConsulta.compareTo(fechaRevision) <= 0){ // La revision esta OK
				if(estadoRevision.equals("A"))
					this.revision_tecnica = "A";
				else this.revision_tecnica = "R";
			}else if(fechaConsulta.compareTo(fechaRevision) > 0){ // La revision esta vencida
				if(estadoRevision.equals("A"))
					this.revision_tecnica = "V";
				else this.revision_tecnica = "R";
			}
		}
		return;
	}
	
	public boolean iguales(Vehiculo veh){
		// Compares every parcelled field, with strings ignoring case; multas is not compared.
		// Because equalsIgnoreCase is called on this object's strings, they must be non-null.
		return (this.ano == veh.ano &&
				this.tasacion == veh.tasacion &&
				this.permiso == veh.permiso &&
				this.combustible.equalsIgnoreCase(veh.combustible) &&
				this.marca.equalsIgnoreCase(veh.marca) && 
				this.modelo.equalsIgnoreCase(veh.modelo) && 
				this.transmision.equalsIgnoreCase(veh.transmision) &&
				this.patente.equalsIgnoreCase(veh.patente) &&
				this.tipo.equalsIgnoreCase(veh.tipo) &&
				this.revision_tecnica.equalsIgnoreCase(veh.revision_tecnica) &&
				this.equipamiento.equalsIgnoreCase(veh.equipamiento) &&
				this.cilindrada == veh.cilindrada &&
				this.num_puertas == veh.num_puertas);
	}
	
	public boolean arrayEquals(ArrayList<Vehiculo> array){
		// Returns true as soon as any element matches this vehicle through iguales; an empty list
		// gives false.
		for(Vehiculo veh: array)
			if(veh.iguales(this))
				return true;
		return false;
	}
	
	public void arrayUpdate(ArrayList<Vehiculo> array){
		// Overwrites year, fuel, make, model, transmission and type on every element with this
		// vehicle's values. Plate, valuation, permit, revision, equipment, displacement, doors and
		// fines are kept.
		for(Vehiculo veh: array){
			veh.ano = this.ano;
			veh.combustible = this.combustible;
			veh.marca = this.marca;
			veh.modelo = this.modelo;
			veh.transmision = this.transmision;
			veh.tipo = this.tipo;
		}
		return;
	}
}
