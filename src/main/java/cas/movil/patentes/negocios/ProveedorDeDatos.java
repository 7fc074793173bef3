/*
 * Fetches vehicle data from a remote service and turns the text replies into Vehiculo and Multa
 * objects or plain string lists. Each lookup method builds name-value parameters and sends them
 * through the ConexionDB created in the constructor. The URL is the dirHost resource plus a
 * per-query path, and the reply goes to a parser. JSON replies go through getTasaciones or
 * infoDeVehiculo, which both fill vehicle fields through parseVehiculo. Any JSON error reaches
 * callers as the unchecked org.apache.http ParseException. Text values pass through
 * GlobalUtilities.capitalCase, so only their first letter is upper case.
 */
package cas.movil.patentes.negocios;

import android.content.Context;
import android.util.Log;

import cas.movil.patentes.R;
import cas.movil.patentes.datos.ConexionDB;
import cas.movil.patentes.datos.Multa;
import cas.movil.patentes.datos.Vehiculo;

import java.io.IOException;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProveedorDeDatos {
    Context context;
    ConexionDB conexion;

    public ProveedorDeDatos(Context context) {
        this.context = context;
        conexion = new ConexionDB(context);
    }

    /**
     * Expects an object whose TASACIONES array holds one vehicle object per result. An empty array
     * yields an empty result. A missing key or a malformed entry throws ParseException, and no
     * partial results are returned.
     */
    public Vehiculo[] getTasaciones(String texto) throws ParseException {

        JSONArray tasacionesJSON;
        ArrayList<Vehiculo> vehs;

        try {
            tasacionesJSON = new JSONObject(texto.trim()).getJSONArray("TASACIONES");
            vehs = new ArrayList<Vehiculo>();

            for (int i = 0; i < tasacionesJSON.length(); i++) {
                Vehiculo veh = new Vehiculo();
                parseVehiculo(veh, tasacionesJSON.getJSONObject(i));
                vehs.add(veh);
            }
        } catch (JSONException e) {
            throw new ParseException();
        }

        // The array is sized exactly, so toArray fills and returns this same array.
        Vehiculo[] tasaciones = new Vehiculo[vehs.size()];
        return vehs.toArray(tasaciones);
    }

    /**
     * A reply of "NN" after trimming means no vehicle was found, and the method returns null. Any
     * other reply must carry the revision status, expiry date and query date, because a missing
     * one makes getString throw and the whole call fails with ParseException.
     */
    public Vehiculo infoDeVehiculo(String result) throws ParseException {
        JSONObject infoAuto;
        Vehiculo veh;
        try {
            if (result.trim().equals("NN")) {
                veh = null;
            } else {
                infoAuto = new JSONObject(result.trim());
                veh = new Vehiculo();
                parseVehiculo(veh, infoAuto);

                //estado de revision
                String estado_revision = infoAuto.getString("REVISION_TECNICA_ESTADO");
                String venc = infoAuto.getString("FECHA_VENC");
                String consulta = infoAuto.getString("FECHA_CONSULTA");
                SimpleDateFormat formateador_consulta = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat formateador_venc = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat formateador_multa = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                Date fecha_venc = null;
                Date fecha_consulta = null;
                String fecha_multa = "";
                // Both dates share one try block. If the query date fails to parse, neither date
                // is set. If only the expiry date fails, the query date is kept. Null dates are
                // still passed to calcularEstadoRevision.
                try {
                    fecha_consulta = formateador_consulta.parse(consulta);
                    fecha_venc = formateador_venc.parse(venc);
                } catch (java.text.ParseException e1) {
                    e1.printStackTrace();
                }
                veh.calcularEstadoRevision(fecha_consulta, fecha_venc, estado_revision);

                // Fines are optional. Any failure here, including a missing MULTAS key or a bad
                // MONTO, is only logged, veh.multas is not assigned, and the vehicle is still
                // returned.
                try {
                    JSONArray multasJSON = infoAuto.getJSONArray("MULTAS");
                    Multa[] multas = new Multa[multasJSON.length()];
                    for (int i = 0; i < multas.length; i++) {
                        JSONObject multa = multasJSON.getJSONObject(i);
                        int monto = multa.getInt("MONTO");
                        String motivo = GlobalUtilities.capitalCase(multa.getString("MOTIVO"));
                        String fecha = multa.getString("FECHA");
                        // Reset for each fine, so a date that fails to parse gives an empty string
                        // rather than the previous fine's date.
                        fecha_multa = "";
                        try {
                            // The text must match yyyy-MM-dd HH:mm:ss.SSS. The value stored is
                            // Date.toString of the parsed instant, not the original text.
                            fecha_multa = formateador_multa.parse(fecha).toString();
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }
                        multas[i] = new Multa(monto, motivo, fecha_multa);
                    }
                    veh.multas = multas;
                } catch (Exception e) {
                    Log.e("log_tag", "Error parsing\t data " + e.toString());
                }
            }

        } catch (JSONException e) {
            throw new ParseException();
        }

        return veh;
    }

    /**
     * Copies only the keys that are present and leaves other fields as the Vehiculo already had
     * them, so a reply with just MARCA and TASACION sets two fields. A present key of the wrong
     * type, such as a non-numeric ANO_FAB, throws ParseException.
     */
    private void parseVehiculo(Vehiculo veh, JSONObject JSONVehiculo) {
        try {
            if (JSONVehiculo.has("MARCA"))
                veh.marca = GlobalUtilities.capitalCase(JSONVehiculo.getString("MARCA"));
            if (JSONVehiculo.has("MODELO"))
                veh.modelo = GlobalUtilities.capitalCase(JSONVehiculo.getString("MODELO"));
            if (JSONVehiculo.has("ANO_FAB"))
                veh.ano = JSONVehiculo.getInt("ANO_FAB");
            if (JSONVehiculo.has("COMB"))
                veh.setCombustible(GlobalUtilities.capitalCase(JSONVehiculo.getString("COMB")));
            if (JSONVehiculo.has("TIPO"))
                veh.setTipo(GlobalUtilities.capitalCase(JSONVehiculo.getString("TIPO")));
            if (JSONVehiculo.has("TASACION"))
                veh.tasacion = JSONVehiculo.getLong("TASACION");
            if (JSONVehiculo.has("PERMISO"))
                veh.permiso = JSONVehiculo.getInt("PERMISO");
            if (JSONVehiculo.has("CILINDRADA"))
                veh.cilindrada = JSONVehiculo.getInt("CILINDRADA");
            if (JSONVehiculo.has("PUERTAS"))
                veh.num_puertas = JSONVehiculo.getInt("PUERTAS");
            if (JSONVehiculo.has("EQUIPAMIENTO"))
                veh.setEquipamiento(GlobalUtilities.capitalCase(JSONVehiculo.getString("EQUIPAMIENTO")));
        } catch (JSONException e) {
            throw new ParseException();
        }
    }

    /**
     * The caller supplies the search parameters; the reply must be the TASACIONES JSON that
     * getTasaciones reads.
     */
    public Vehiculo[] buscarPorCaracteristicas(ArrayList<NameValuePair> valores)
            throws ConnectException, IOException, ParseException {
        String respuesta = conexion.request(
                context.getString(R.string.dirHost)
                        + context.getString(R.string.dirTasacion),
                valores);
        return getTasaciones(respuesta);
    }

    public Vehiculo buscarPorPatente(String patente)
            throws ConnectException, IOException, ParseException {
        // The plate is sent as parameter p exactly as given.
        ArrayList<NameValuePair> valores = new ArrayList<NameValuePair>();
        valores.add(new BasicNameValuePair("p", patente));
        String respuesta = conexion.request(
                context.getString(R.string.dirHost)
                        + context.getString(R.string.dirInfoPatentes),
                valores);
        return infoDeVehiculo(respuesta);
    }

    public String[] listaModelos(String marca, int ano, String tipo)
            throws ConnectException, IOException {
        ArrayList<NameValuePair> valores = new ArrayList<NameValuePair>();
        valores.add(new BasicNameValuePair("marca", marca));
        valores.add(new BasicNameValuePair("ano", "" + ano));
        valores.add(new BasicNameValuePair("tipo", tipo));
        // The reply is plain text with one model per line. An empty reply still yields a
        // one-element array holding an empty string.
        return conexion.request(
                context.getString(R.string.dirHost)
                        + context.getString(R.string.dirModelos),
                valores).split("\n");
    }

    public String[] listaMarcas()
            throws ConnectException, IOException {
        ArrayList<NameValuePair> valores = new ArrayList<NameValuePair>();
        String[] marcas = conexion.request(
                context.getString(R.string.dirHost)
                        + context.getString(R.string.dirMarcas),
                valores).split("\n");
        // Each brand is rewritten in place, e.g. "TOYOTA" becomes "Toyota".
        for (int i = 0; i < marcas.length; i++) {
            marcas[i] = GlobalUtilities.capitalCase(marcas[i]);
        }
        return marcas;
    }

    public int valorPermiso(int montoFactura, String fechaFactura)
            throws ConnectException,
            IOException, ParseException {
        ArrayList<NameValuePair> valores = new ArrayList<NameValuePair>();
        valores.add(new BasicNameValuePair("montoFactura", montoFactura + ""));
        valores.add(new BasicNameValuePair("fechaFactura", fechaFactura));
        String respuesta = conexion.request(
                context.getString(R.string.dirHost)
                        + context.getString(R.string.dirValorPermiso),
                valores);

        try {
            // The reply must be a bare integer; anything else, such as text or a decimal, is
            // reported as ParseException.
            return Integer.parseInt(respuesta);
        } catch (NumberFormatException e) {
            throw new ParseException();
        }
    }
}
