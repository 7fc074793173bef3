/*
 * Checks a vehicle plate and returns it in upper case as two or four letters, a dash, then digits,
 * or returns null when the input does not fit. A single pass runs in two states. Letters are
 * collected until the first digit, which is accepted only after two or four letters and inserts
 * the dash. After that only digits are taken, and any later letter is an error. Characters that
 * are neither letters nor digits are skipped.
 */
package cas.movil.patentes.negocios;

public class ValidadorPatente {
    public static String formatear(String patente) {
        String retorno, resultado = null;
        patente.trim();
        // Input shorter than six characters, counting skipped ones, returns null; a null argument
        // throws NullPointerException.
        if (patente.length() >= 6) {
            retorno = "";
            boolean estado_letras = true;
            boolean error = false;
            for (int i = 0; i < patente.length(); i++) {
                if (estado_letras) {
                    if (Character.isLetter(patente.charAt(i))) {
                        if (retorno.length() < 4)
                            retorno += patente.charAt(i);
                        else
                            error = true;
                    }
                    if (Character.isDigit(patente.charAt(i))) {
                        if (retorno.length() == 2 || retorno.length() == 4) {
                            estado_letras = false;
                            retorno += "-";
                        } else
                            error = true;
                    }
                }
                // This is not an else branch, so the digit that just switched the state is
                // appended here as well.
                if (!estado_letras) {
                    if (Character.isDigit(patente.charAt(i))) {
                        if (retorno.length() <= 6)
                            retorno += patente.charAt(i);
                        else
                            error = true;
                    }
                    if (Character.isLetter(patente.charAt(i))) {
                        //invalido
                        error = true;
                    }
                }
            }
            // Seven characters means the AB-1234 or ABCD-12 form: "ab1234" gives AB-1234 and
            // "abcd12" gives ABCD-12. A third digit after ABCD-12 sets error.
            if (retorno.length() == 7)
                if (!error) {
                    retorno = retorno.toUpperCase();
                    resultado = retorno;
                }
        }
        return resultado;
    }
}
