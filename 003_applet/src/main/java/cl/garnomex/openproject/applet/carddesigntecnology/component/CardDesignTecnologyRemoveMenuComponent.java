/*
 * Right-click popup menu with a single localized remove entry for one placed design piece. The
 * constructor adds the entry and attaches a remove listener bound to the panel holding the piece,
 * the drop panel and the piece itself, so choosing the entry deletes exactly that piece.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.component;

import cl.garnomex.openproject.applet.carddesigntecnology.component.listener.CardDesignTecnologyRemoveListener;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;
import cl.garnomex.openproject.applet.config.Messages;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class CardDesignTecnologyRemoveMenuComponent extends JPopupMenu {

	private JMenuItem removeMenu = new JMenuItem(
			Messages.getString( "message.remove" ) );

	public CardDesignTecnologyRemoveMenuComponent(JPanel panelToRemove,
			CardDesignTecnologyDropPanel scrollPane,
			CardDesignTecnologyBaseComponent baseComponentToRemove) {
		this.add( this.removeMenu );
		// Each menu gets its own listener, so a menu can only remove the piece it was built for.
		CardDesignTecnologyRemoveListener menuListener = new CardDesignTecnologyRemoveListener(
				panelToRemove, scrollPane, baseComponentToRemove );
		this.removeMenu.addActionListener( menuListener );
	}

}
