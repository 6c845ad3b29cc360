/*
 * Key filter for the fixed text fields that enforces the drop panel's shared character limit. Each
 * typed key is checked before it reaches the field, and a key that does not fit is consumed so the
 * field never receives it.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.component.listener;

import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;
import cl.garnomex.openproject.applet.config.Messages;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class CardDesignTecnologyCountTextFieldListener extends KeyAdapter {

	private CardDesignTecnologyDropPanel parentDropPanel;

	public CardDesignTecnologyCountTextFieldListener(
			CardDesignTecnologyDropPanel parentDropPanel) {
		this.parentDropPanel = parentDropPanel;
	}

	@Override
	public void keyTyped(KeyEvent keyEvent) {
		// ';' separates the pieces in the saved data, so it is not typed into a fixed text.
		if (keyEvent.getKeyChar() == ';') {
			keyEvent.consume();
			return;
		}
		// The count is taken before this key is added, so with 1 character left one more is
		// accepted. At 0 or below the key is consumed after the message is shown.
		if (this.parentDropPanel.validateTotalTextLength() <= 0) {
			JOptionPane.showMessageDialog( this.parentDropPanel,
					Messages.getString( "message.notmoretext" ),
					Messages.getString( "message.input" ),
					JOptionPane.INFORMATION_MESSAGE );
			keyEvent.consume();
		}
	}

}
