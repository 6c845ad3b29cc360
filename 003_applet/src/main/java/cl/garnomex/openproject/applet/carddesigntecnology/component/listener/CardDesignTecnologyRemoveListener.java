/*
 * Removes one placed piece from its panel when the remove menu entry is chosen. It first gives the
 * drop panel the piece's width and index, then removes the child at that index and refreshes the
 * panel.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.component.listener;

import cl.garnomex.openproject.applet.carddesigntecnology.component.CardDesignTecnologyBaseComponent;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class CardDesignTecnologyRemoveListener implements ActionListener {

	private JPanel panelToRemove;
	private CardDesignTecnologyDropPanel scrollPane;
	private CardDesignTecnologyBaseComponent baseComponentToRemove;

	public CardDesignTecnologyRemoveListener(JPanel panelToRemove,
			CardDesignTecnologyDropPanel scrollPane,
			CardDesignTecnologyBaseComponent baseComponentToRemove) {
		this.panelToRemove = panelToRemove;
		this.scrollPane = scrollPane;
		this.baseComponentToRemove = baseComponentToRemove;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		// Reports the widget's width and index to the drop panel while the widget is still a child
		// of the panel.
		this.scrollPane.setChildAxisX( this.baseComponentToRemove
				.getComponentToDrop().getWidth(), this.baseComponentToRemove
				.getComponentIndex() );
		// Removal is by position, so the piece's stored index must equal the widget's current
		// position in panelToRemove.
		this.panelToRemove.remove( this.baseComponentToRemove
				.getComponentIndex() );
		// updateUI reinstalls the panel's look-and-feel delegate, which revalidates and repaints
		// it without the removed piece.
		this.panelToRemove.updateUI();
	}

}
