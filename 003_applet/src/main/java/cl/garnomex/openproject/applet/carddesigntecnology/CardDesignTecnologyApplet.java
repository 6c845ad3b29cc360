/*
 * Passes the CardTemplatedID applet parameter to a new main panel placed in the content pane, then
 * prints that id to standard output.
 */
package cl.garnomex.openproject.applet.carddesigntecnology;

import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyMainPanel;

import javax.swing.JApplet;

public class CardDesignTecnologyApplet extends JApplet {
	
	@Override
	public void init() {
		String CardTemplatedID = getParameter("CardTemplatedID");
		this.getContentPane().add(new CardDesignTecnologyMainPanel(CardTemplatedID));
		System.out.println("CardTemplatedID :" + CardTemplatedID);
	}
	
}
