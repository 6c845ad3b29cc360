package cl.garnomex.openproject.applet.carddesigntecnology.panel;

import javax.swing.JPanel;

/**
 * Common base class that lets toolbars and listeners take any tecnology panel, whose title comes
 * from getPanelTitle.
 */
public abstract class CardDesignTecnologyPanel extends JPanel{

	
	/**
	 * Devuelve el <b>nombre</b> del panel del objeto
	 */
	public abstract String getPanelTitle();
}
