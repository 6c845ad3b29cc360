/*
 * Contract for a piece placed on the card design: it keeps its position index, supplies the Swing
 * widget to place and gives its text form for output.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.component;

import javax.swing.JComponent;

public abstract class CardDesignTecnologyBaseComponent {

	public abstract void setComponentIndex(int componentIndex);

	public abstract int getComponentIndex();

	public abstract JComponent getComponentToDrop();

	public abstract String getTextToXml();

}
