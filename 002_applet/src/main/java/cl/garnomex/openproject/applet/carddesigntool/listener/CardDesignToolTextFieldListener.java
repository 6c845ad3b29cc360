package cl.garnomex.openproject.applet.carddesigntool.listener;

import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolObject;
import cl.garnomex.openproject.applet.carddesigntool.panel.CardDesignPaintPanel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * Class: CardDesignToolTextFieldListener
 * 
 * Description:
 * Listener of the text field events Class.
 * This class control the events of the different text field and then 
 * set the value in the CardDesignToolObject and after that repaint the card.
 * 
 *
 */
public class CardDesignToolTextFieldListener implements KeyListener{
	
	/**
	 * Variable to access objCardText
	 * CardDesignToolObject: objCardText
	 */
	private CardDesignToolObject objCardText;
	
	/**
	 * Variable to access objPaintPanel
	 * CardDesignPaintPanel: objPaintPanel
	 */
	private CardDesignPaintPanel objPaintPanel;
	
	/**
	 * Constructor for the events of the JTextField
	 * @param objCardText
	 * @param objPaintPanel
	 */
	public CardDesignToolTextFieldListener(CardDesignToolObject objCardText,
			                               CardDesignPaintPanel objPaintPanel) {
      //Just make sure every parameter is assigned to the corresponding 
	  //global variable 
	  this.objCardText = objCardText;
	  // Text is copied on key release, not key press, so getText already includes the typed
	  // character.
	  this.objPaintPanel = objPaintPanel;
	}

	/**
	 * Intercepts the event pressed of the JTextField
	 * (Actually dosent do anything)
	 */
	public void keyPressed(KeyEvent e) {
        //Do nothing
	}

	/**
	 * Intercepts the event released of the Jtext field and then makes
	 * the operations corresponding to create the text
	 */
	public void keyReleased(KeyEvent e) {

		 //Obtaint he textfield that cause the event
		 JTextField txtTextField = (JTextField)e.getSource();
         //Obtain the text typed in the textfield
         String strText = txtTextField.getText();
         //Set the text in the text object
         objCardText.setStrText(strText);
         //Paint the card with the new text
	     objPaintPanel.repaint();
	}

	/**
	 * Intercepts the event typed of the Jtext field
	 * (Actually dosent do anything)
	 */
	public void keyTyped(KeyEvent e) {
        //Do nothing
	}
}
