/*
 * Limits a text field to 12 characters and turns typed letters into upper case. Letters outside A
 * to F are dropped.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.component.listener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class CardDesignTecnologyHexaKeyListener extends KeyAdapter {

	@Override
	public void keyTyped(KeyEvent keyEvent) {
		JTextField txtEnter = (JTextField) keyEvent.getComponent();
		// Once 12 characters are present, every key is consumed, digits included.
		if (txtEnter.getText().length() < 12) {
			// Digits and characters that are not letters or digits pass through unchanged.
			if (Character.isLetterOrDigit( keyEvent.getKeyChar() )
					&& !Character.isDigit( keyEvent.getKeyChar() )) {
				int charInt = Character.toUpperCase( keyEvent.getKeyChar() );
				// 65 to 70 are the character codes of 'A' to 'F'.
				if (charInt >= 65 && charInt <= 70) {
					keyEvent.setKeyChar( Character.toUpperCase( keyEvent
							.getKeyChar() ) );
				} else {
					keyEvent.consume();
				}
			}
		} else {
			keyEvent.consume();
		}
	}

}
