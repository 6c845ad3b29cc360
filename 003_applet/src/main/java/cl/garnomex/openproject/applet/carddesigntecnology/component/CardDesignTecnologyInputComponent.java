/*
 * A gray "[INPUT]" label that marks an input spot on the card. It has no editable state, and
 * getTextToXml always returns the fixed word "Input", whatever the label shows.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.component;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class CardDesignTecnologyInputComponent extends CardDesignTecnologyBaseComponent{

	private JLabel inputDisableField = new JLabel();
	private int myIndex;

	public CardDesignTecnologyInputComponent() {
		// 42 by 16 is also the size given to the security label piece.
		inputDisableField.setSize( 42 ,16 );
		inputDisableField.setText( "[INPUT]" );
		inputDisableField.setFont(new Font("Tahoma",  15, 11));
		inputDisableField.setForeground(new Color(70,70,70));
	}

	@Override
	public int getComponentIndex() {
		return this.myIndex;
	}


	public JComponent getComponentToDrop() {
		return inputDisableField;
	}


	public String getTextToXml() {
		return "Input";
	}


	public void setComponentIndex(int componentIndex) {
		this.myIndex = componentIndex;
	}

}
