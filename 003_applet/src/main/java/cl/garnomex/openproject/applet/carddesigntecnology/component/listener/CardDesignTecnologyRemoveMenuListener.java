/*
 * Mouse listener that opens the remove popup for one placed piece. It holds the panel, drop panel
 * and piece that the popup's remove listener needs, and passes them on each time it builds a menu.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.component.listener;

import cl.garnomex.openproject.applet.carddesigntecnology.component.CardDesignTecnologyBaseComponent;
import cl.garnomex.openproject.applet.carddesigntecnology.component.CardDesignTecnologyRemoveMenuComponent;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class CardDesignTecnologyRemoveMenuListener extends MouseAdapter {

	private JPanel panelToRemove;
	private CardDesignTecnologyDropPanel scrollPane;
	private CardDesignTecnologyBaseComponent baseComponentToRemove;

	public CardDesignTecnologyRemoveMenuListener(JPanel panelToRemove,
			CardDesignTecnologyDropPanel scrollPane,
			CardDesignTecnologyBaseComponent baseComponentToRemove) {
		this.panelToRemove = panelToRemove;
		this.scrollPane = scrollPane;
		this.baseComponentToRemove = baseComponentToRemove;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Press and release are both checked because isPopupTrigger is true on press on some
		// platforms and on release on others.
		if (e.isPopupTrigger()) {
			doMenuRemove( e );
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			doMenuRemove( e );
		}
	}

	private void doMenuRemove(MouseEvent e) {
		// A new menu is built on every trigger, so nothing is kept between clicks and each menu
		// refers to this listener's piece.
		CardDesignTecnologyRemoveMenuComponent menu = new CardDesignTecnologyRemoveMenuComponent(
				this.panelToRemove, this.scrollPane, this.baseComponentToRemove );
		// The menu opens at the mouse point, in the coordinates of the component that was clicked.
		menu.show( e.getComponent(), e.getX(), e.getY() );
	}

}
