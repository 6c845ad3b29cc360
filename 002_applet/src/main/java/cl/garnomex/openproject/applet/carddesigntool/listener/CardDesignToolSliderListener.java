package cl.garnomex.openproject.applet.carddesigntool.listener;

import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolObject;
import cl.garnomex.openproject.applet.carddesigntool.panel.CardDesignPaintPanel;
import cl.garnomex.openproject.applet.config.Messages;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class: CardDesignToolSliderListener
 * 
 * Description:
 * Listener of the slider change events.
 * If the slider is Changed the method stateChanged will be executed.
 * 
 *
 */
public class CardDesignToolSliderListener implements ChangeListener{
	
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
	 * Variable to access lblFontAngle
	 * JLabel: lblFontAngle
	 */
	private JLabel lblFontAngle;

	/**
	 * Constructor for the listener of the angle slider
	 * @param objCardText
	 * @param objPaintPanel
	 * @param lblFontAngle
	 */
	public CardDesignToolSliderListener(CardDesignToolObject objCardText,
			                            CardDesignPaintPanel objPaintPanel, JLabel lblFontAngle) {
	    //Just make sure every parameter is assigned to the corresponding 
		//global variable 
		this.objCardText = objCardText;
		this.objPaintPanel = objPaintPanel;
		this.lblFontAngle = lblFontAngle;
	}

	/**
	 * Method to handle the change event on the  stateChanged
	 */
	public void stateChanged(ChangeEvent e) {

		 //Obtaint he slider that cause the event
		 JSlider sldAngle = (JSlider)e.getSource();
		 // A failure while applying the angle puts the slider back on the stored angle.
		 try {
              //Obtain the angle int from the slider
               int intFontAngle = sldAngle.getValue();
               //Set the current sliler text angle in the object
               objCardText.setIntAngle(intFontAngle);
               objPaintPanel.repaint();
               // The label shows the raw slider value, for example "(45):" with the localized
               // prefix before it.
               lblFontAngle.setText(Messages.getString("label.angle") + "(" + intFontAngle + "):");
               //To make sure every element is in the right area 
           	   objPaintPanel.outFromZoneRestriction();
		} catch (Exception ex) {
			sldAngle.setValue(objCardText.getIntAngle());
		}
	}
}
