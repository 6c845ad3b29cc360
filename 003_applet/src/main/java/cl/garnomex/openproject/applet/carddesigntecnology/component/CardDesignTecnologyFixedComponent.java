/*
 * Wraps text the user types into an orange text field piece of the card design. A key listener
 * asks the shared drop panel how many characters remain and blocks typing past that limit.
 * getTextToXml prefixes the current text with "Fixed:".
 */
package cl.garnomex.openproject.applet.carddesigntecnology.component;

import cl.garnomex.openproject.applet.carddesigntecnology.component.listener.CardDesignTecnologyCountTextFieldListener;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class CardDesignTecnologyFixedComponent extends CardDesignTecnologyBaseComponent{

	private String toXmlString = "Fixed:";
	private JTextField textInput = new JTextField( 5 );
	private int myIndex;
	private CardDesignTecnologyDropPanel parentDropPanel; 

	public CardDesignTecnologyFixedComponent(String textInit,
			CardDesignTecnologyDropPanel parentDropPanel) {
		// The explicit 120 by 20 size is the same as the field-name combo's, so both kinds of
		// piece start at the same size.
		textInput.setSize( 120 ,20 );
		textInput.setText( textInit );
		textInput.setBackground( Color.ORANGE );
		this.parentDropPanel = parentDropPanel;
		textInput
				.addKeyListener( new CardDesignTecnologyCountTextFieldListener( this.parentDropPanel ) );
	}

	@Override
	public int getComponentIndex() {
		return this.myIndex;
	}

	@Override
	public JComponent getComponentToDrop() {
		return textInput;
	}

	@Override
	public String getTextToXml() {
		// Text "ABC" gives "Fixed:ABC", with nothing between the prefix and the text.
		return this.toXmlString + textInput.getText();
	}

	@Override
	public void setComponentIndex(int componentIndex) {
		this.myIndex = componentIndex;
	}

}
