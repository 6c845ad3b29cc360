package cl.garnomex.openproject.applet.carddesigntool.listener;

import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolObject;
import cl.garnomex.openproject.applet.carddesigntool.panel.CardDesignPaintPanel;
import cl.garnomex.openproject.applet.util.ComboBoxItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Class: CardDesignToolJComboBoxListener
 * 
 * Description:
 * Listener of the JCombo box events Class.
 * This class control the events of the different JcomboBox.
 * 
 *
 */
public class CardDesignToolJComboBoxListener implements ActionListener{
	
	/**
	 * Constant to access FONT_TYPE
	 * String: FONT_TYPE
	 */
	private static final String FONT_TYPE = "FontType";
	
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
     * Variable to access strActionComponent
     * String: strActionComponent
     */
    private String strActionComponent;

    /**
     * Constructor for the listener of the JCombo box for card design Class
     * @param objCardText
     * @param objPaintPanel
     * @param strActionComponent
     */
	public CardDesignToolJComboBoxListener(CardDesignToolObject objCardText,
			                            CardDesignPaintPanel objPaintPanel, 
			                            String strActionComponent) {
		//Just make sure every parameter is assigned to the corresponding 
		//global variable 
		this.objCardText = objCardText;
		this.objPaintPanel = objPaintPanel;
		this.strActionComponent = strActionComponent;
	}

	/**
	 * Method to detect the action on Jcombo box 
	 */
	public void actionPerformed(ActionEvent e) {

		// Only the first comparison uses the constant; the other action names are literals that
		// must match what the panel passes in.
		if(strActionComponent.equals(FONT_TYPE)){
		   changeFontType((JComboBox)e.getSource());
        }
		
		if(strActionComponent.equals("FontStyle")){
		   changeFontStyle((JComboBox)e.getSource());
		}
		
		if(strActionComponent.equals("FontSize")){
		   changeFontSize((JComboBox)e.getSource());
		}
		
		if(strActionComponent.equals("FontAngle")){
		   changeFontAngle((JComboBox)e.getSource());
		}
	}

	/**
	 * Method to handle the action on the Font Type JComboBox
	 * @param cmbFonts
	 */
	public void changeFontType(JComboBox cmbFonts) {
       
		//Obtain the font selected in the ComboBox
		String strFontItem = (String)cmbFonts.getSelectedItem();
		//Set the font type in the text object
		objCardText.setStrFontType(strFontItem);
		//Paint the text with the text font type
  	    objPaintPanel.repaint();
	}
	
	/**
	 * Method to handle the acion on the JCombo box FontWeight
	 * @param cmbFontsWeight
	 */
	public void changeFontStyle(JComboBox cmbFontsWeight) {
		
		//Obtain the item selected in the ComBoBox
		ComboBoxItem objFontStyleItem = (ComboBoxItem)cmbFontsWeight.getSelectedItem();
		//Set the font style in the text object
		objCardText.setIntFontStyle(Integer.parseInt(objFontStyleItem.getValue()));
		//Paint the text with the new style
  	    objPaintPanel.repaint();
	}
	
	/**
	 * Method to handle the acion on the JCombo box FontSize
	 * @param cmbFontSize
	 */
	public void changeFontSize(JComboBox cmbFontSize) {

        // A non-Integer selection, such as a typed value in an editable box, makes the cast throw;
        // the catch then puts back the stored size.
        try {
        	//Obtain the size selected in the ComboBox
        	Integer intFontSize = (Integer)cmbFontSize.getSelectedItem();
        	//Set the font size, scaled by the panel factor, in the text object
        	objCardText.setIntFontSize((intFontSize * objPaintPanel.getIntPropFactor()));
        	objPaintPanel.repaint();
		} catch (Exception ex) {
          // The stored size includes the panel factor, so it is divided back before the box is reset.
          cmbFontSize.setSelectedItem(objCardText.getIntFontSize() / objPaintPanel.getIntPropFactor());			
		}
	}

	/**
	 * Method to handle the acion on the JCombo box FontAngle
	 * @param cmbFontAngle
	 */
	public void changeFontAngle(JComboBox cmbFontAngle) {
 
        try {
        	//Obtain the angle selected in the ComboBox
        	Integer intFontAngle = (Integer)cmbFontAngle.getSelectedItem();
        	//Set the angle in the text object
        	objCardText.setIntAngle(intFontAngle);
        	objPaintPanel.repaint();
		} catch (Exception ex) {
			// Restores the previous angle when the selection is not an Integer.
			cmbFontAngle.setSelectedItem(objCardText.getIntAngle());			
		}
	}
}
