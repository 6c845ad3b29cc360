/*
 * A label piece with a fixed size of 42 by 16. The constructor never sets its text, so
 * getTextToXml returns whatever text the label holds at the time it is called.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.component;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class CardDesignTecnologySecurityComponent extends CardDesignTecnologyBaseComponent{

	private JLabel securityLabel = new JLabel();
	private int myIndex;


	public CardDesignTecnologySecurityComponent() {
		super();
		this.securityLabel.setSize( 42 ,16 );
	}

	@Override
	public int getComponentIndex() {
		return this.myIndex;
	}

	@Override
	public JComponent getComponentToDrop() {
		return this.securityLabel;
	}

	@Override
	public String getTextToXml() {
		return this.securityLabel.getText();
	}

	@Override
	public void setComponentIndex(int componentIndex) {
		this.myIndex = componentIndex;
	}

}
