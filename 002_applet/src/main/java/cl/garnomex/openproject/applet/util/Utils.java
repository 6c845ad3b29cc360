package cl.garnomex.openproject.applet.util;

import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

public class Utils {

	//---------- Validación contra KEYEVENT: el carácter digitado debe ser un número
	public Boolean isNum (KeyEvent e) {
		// Only the single typed character is checked, so keys like '-' or '+' alone are rejected;
		// Integer.parseInt also accepts non-ASCII Unicode digits.
		char [] rc = {e.getKeyChar()};
		String Char = new String(rc);
		boolean b = false;
		try {
			Integer.parseInt(Char);
			b = true;
		}catch (NumberFormatException nfe) {
			b = false;
		}
		return b;
	}
	
	//---------- Edita un String para que cuando sea insertado en
	// un JLabel este se rompa en líneas para que no se salga de la ventana
	public String editJLabelString (String label, int maxLenght) {
		// Setea el html string para ingresarlo en el JLabel
        String multiLineJLabel = "<html><body>";
        // Obtiene un String tokenizer, un String trozado o dividido
        StringTokenizer buffer = new StringTokenizer(label, " ");
        // Contador de palabras para saber donde poner el <p>
        int count = 0;
        // Ciclo while que recorre mientras exista una palabra
        while (buffer.hasMoreTokens()) {
            // Obtiene una palabra
            String word = buffer.nextToken();
            // Setea la palabra en el String que ira al JLabel
            multiLineJLabel += word;
            // Incrementa el contador y corta la línea al llegar al máximo
            if ( ++count >= maxLenght ) {
                // maxLenght counts words, not characters. For example, "a b c" with 2 gives
                // "<html><body>a b<p>c </body></html>".
                multiLineJLabel += "<p>";
                count = 0;
            }
            else {
                // Every word that does not end a line keeps a trailing space, including the last
                // one.
                multiLineJLabel += " ";
            }
        }

        multiLineJLabel += "</body></html>";

		return multiLineJLabel;
	}
}
