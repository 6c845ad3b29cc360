/*
 * Runs after a field-name combo changes its selection and keeps the card within the drop panel's
 * text length limit. When the panel reports a negative remaining count, it adds back the length of
 * the current selection. It then selects the first entry whose name fits and tells the user the
 * limit was exceeded.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.component.listener;

import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;
import cl.garnomex.openproject.applet.config.Messages;
import cl.garnomex.openproject.applet.util.ComboBoxItem;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class CardDesignTecnologyCountComboBoxListener implements ActionListener {

	private CardDesignTecnologyDropPanel parentDropPanel;

	public CardDesignTecnologyCountComboBoxListener(
			CardDesignTecnologyDropPanel parentDropPanel) {
		this.parentDropPanel = parentDropPanel;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		int characterLeft = this.parentDropPanel.validateTotalTextLength();
		this.parentDropPanel.setBackground( Color.blue );
		if (characterLeft < 0) {
			JComboBox comboItem = (JComboBox) event.getSource();
			int textSelectLength = ((ComboBoxItem) comboItem.getSelectedItem())
					.getName().length();
			// Example: 3 characters over the limit (-3) with a 10-character selection leaves 7, so
			// the first entry whose name has at most 7 characters is chosen.
			characterLeft += textSelectLength;
			// If no entry is short enough, the selection stays over the limit and no message is
			// shown.
			for (int i = 0; i < comboItem.getModel().getSize(); i++) {
				if (((ComboBoxItem) comboItem.getItemAt( i )).getName()
						.length() <= characterLeft) {
					comboItem.setSelectedIndex( i );
					JOptionPane.showMessageDialog( this.parentDropPanel,
							Messages.getString( "messagge.excededlength" ),
							Messages.getString( "message.selection" ),
							JOptionPane.INFORMATION_MESSAGE );
					break;
				}
			}
		}
	}

}
