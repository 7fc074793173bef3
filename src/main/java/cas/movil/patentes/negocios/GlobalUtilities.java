package cas.movil.patentes.negocios;

/**
 * Metodos utiles para formatear texto
 */
public class GlobalUtilities {

    /**
     * Cambia el primer caracter de la cadena a mayusculas
     * y los demas a minusculas.
     *
     * @param texto Texto a formatear
     * @return Texto formateado
     */
    public static String capitalCase(String texto) {
        // A null input returns null; an empty input returns an empty string.
        if (texto == null) {
            return null;
        } else if (texto.length() == 0) {
            return "";
        } else {
            if (texto.length() == 1) {
                return texto.toUpperCase();
            }
            // Works on whole strings, not words: "hOLA MUNDO" becomes "Hola mundo".
            return texto.toUpperCase().charAt(0) + texto.substring(1, texto.length()).toLowerCase();
        }
    }

    /**
     * Capitaliza todas las palabras de un String
     *
     * @param texto String a capitalizar
     * @return Texto capitalizado
     */
    public static String toTitleCase(String texto) {
        String strRet;
        if (texto == null) {
            return null;
        } else if (texto.length() == 0) {
            return "";
        } else {
            strRet = "";
            // Splitting on a single space keeps empty pieces, so "a  b" becomes "A  B" with the
            // double space kept.
            String[] palabras = texto.split(" ");
            for (String palabra : palabras) {
                strRet += capitalCase(palabra) + " ";
            }
            // Removes the trailing space appended after the last word.
            return strRet.trim();
        }
    }
}
