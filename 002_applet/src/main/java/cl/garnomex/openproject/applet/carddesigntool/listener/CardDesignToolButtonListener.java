package cl.garnomex.openproject.applet.carddesigntool.listener;

import cl.garnomex.openproject.applet.carddesigntool.bo.CardDesignToolBO;
import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolIcon;
import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolObject;
import cl.garnomex.openproject.applet.carddesigntool.panel.CardDesignPaintPanel;
import cl.garnomex.openproject.applet.config.Messages;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;

/**
 * Class: CardDesignToolButtonListener
 * 
 * Description:
 * Listener of the Toolbar Buttons Class.
 * This class control the event of the buttons on the Toolbar of the 
 * CardDesignToolPaintedPanel.
 * 
 *
 */
public class CardDesignToolButtonListener implements ActionListener{
	
	/**
	 * Variable to access clrTextColor
	 * Color: clrTextColor
	 */
	private Color clrTextColor;
	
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
	 * Variable to access objPaintPanelFront
	 * CardDesignPaintPanel: objPaintPanelFront
	 */
	private CardDesignPaintPanel objPaintPanelFront;
	
	/**
	 * Variable to access objPaintPanelBack
	 * CardDesignPaintPanel: objPaintPanelBack
	 */
	private CardDesignPaintPanel objPaintPanelBack;
	
	/**
	 * Variable to access strAction
	 * String: strAction
	 */
	private String strAction;
	
	/**
	 * Variable to access strOrientation
	 * String: strOrientation
	 */
	private String strOrientation;
	
	/**
	 * Variable to access strFactor
	 * String: strFactor
	 */
	private String strFactor;
	
	/**
	 * Variable to access strCardWidth
	 * String: strCardWidth
	 */
	private String strCardWidth;
	
	/**
	 * Variable to access strCardHeight
	 * String: strCardHeight
	 */
	private String strCardHeight;
	
	/**
	 * Variable to access intPropFactor
	 * int: intPropFactor
	 */
	private int intPropFactor;
	
	/**
	 * Variable to access intZeroX
	 * int: intZeroX
	 */
	private int intZeroX;
	
	/**
	 * Variable to access intZeroY
	 * int: intZeroY
	 */
	private int intZeroY;

	/**
	 * Constructor to work with the ToolBar to change the color of a text
	 * @param objCardText
	 * @param objPaintPanel
	 * @param strAction
	 */
	public CardDesignToolButtonListener(CardDesignToolObject objCardText,
			                        CardDesignPaintPanel objPaintPanel, String strAction) {
        //Just make sure every parameter is assigned to the corresponding 
        //global variable 
		this.objCardText = objCardText;
		// The starting colour is captured here so the chooser opens on the current text colour.
		this.clrTextColor = objCardText.getClrTextColor();
		this.objPaintPanel = objPaintPanel;
		this.strAction = strAction;
	}
	
	/**
	 * Constructor to work with the ToolBar to save the XML Data
	 * @param objPaintPanelFront
	 * @param objPaintPanelBack
	 * @param strAction
	 */
	public CardDesignToolButtonListener(CardDesignPaintPanel objPaintPanelFront, CardDesignPaintPanel objPaintPanelBack,
			                            String strAction, String strOrientation, String strFactor,
            String strCardWidth, String strCardHeight, int intPropFactor) {
        //Just make sure every parameter is assigned to the corresponding 
        //global variable 
		this.objPaintPanelFront = objPaintPanelFront;
		this.objPaintPanelBack = objPaintPanelBack;
		this.strAction = strAction;
		this.strOrientation = strOrientation;
		this.strFactor = strFactor;
		this.strCardWidth = strCardWidth;
		this.strCardHeight = strCardHeight;
		this.intPropFactor = intPropFactor;
		// The card origin is read once from the front panel at construction; later changes to the
		// panel origin are not seen by saveXMLData.
		this.intZeroX = objPaintPanelFront.getIntZeroX();
		this.intZeroY = objPaintPanelFront.getIntZeroY();
	}
	
	/**
	 * Method to detect the action realize. If the button was pressed for
	 * change the color this will be made we use the word Color to detect the 
	 * action for the button
	 * @param e ActionEvent object
	 */
	public void actionPerformed(ActionEvent e) {
        //Detect the action that corresponde to change the color
		if((strAction.equals("Color"))){
            //Call the method to change the color
		   changeColor(e);
	    }
		//Detect the action that corresponde to save the XML Data 
        if(strAction.equals("Save")){
    	   // Both checks run on every event, but an action string matches at most one of them; any
    	   // other value does nothing.
    	   saveXMLData();
        }
	}

	/**
	 * Method to change the color
	 * @param e
	 */
	private void changeColor(ActionEvent e) {
	  //Show the ColorChooser Dialog to choose the color for the text
  	  Color clrChosen = JColorChooser.showDialog(null, Messages.getString("message.color"),
        		                                      clrTextColor);
  	  //A cancelled chooser returns null: the text keeps its color
  	  if(clrChosen != null){
  	     clrTextColor = clrChosen;
  	  }
  	  //Set the color in the text object
  	   objCardText.setClrTextColor(clrTextColor);
  	   //Paint the text with the new color
  	   objPaintPanel.repaint();
  	   //Change the color of the icon on the button
  	   JButton btnColor = (JButton)e.getSource();
  	   btnColor.setIcon(new CardDesignToolIcon(clrTextColor));
	}

	/**
	 * Method to save the Front and Back XML in the Service
	 */
	private void saveXMLData() {
		// Both panels are painted off screen into RGB images, then joined into one preview that is
		// sent with the XML.
		CardDesignToolBO cardDesignToolBO=new CardDesignToolBO();
	
    //Generate Front image in a buffered object to transport into a byte array
    BufferedImage objFrontImage = new BufferedImage(objPaintPanelFront.getWidth(),
    		                                objPaintPanelFront.getHeight(),
    		                                BufferedImage.TYPE_INT_RGB);
    //Create the graphics from the buffered object 
    Graphics2D gFrontImage = objFrontImage.createGraphics();
    //Paint the panel in the image 
    objPaintPanelFront.paint(gFrontImage);
    //Generate Back Image
    BufferedImage objBackImage = new BufferedImage(objPaintPanelBack.getWidth(),
                    objPaintPanelBack.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
    //Create the graphics from the buffered object 
    Graphics2D gBackImage = objBackImage.createGraphics();
    //Paint the panel in the image 
    objPaintPanelBack.paint(gBackImage);
    //Generate Final image
    BufferedImage objFinalImage = new BufferedImage((objPaintPanelFront.getWidth()*2)+20,
            objPaintPanelFront.getHeight(),
            BufferedImage.TYPE_INT_RGB);
    //Create the graphics from the buffered object 
    Graphics2D gFinalImage = objFinalImage.createGraphics();
    //Draw the front and back images side by side into the final image
    gFinalImage.drawImage(objFrontImage, null, 0, 0);
    // The final image is twice the front width plus 20 pixels, and the back is drawn at back width
    // plus 20, so both faces fit with a 20 pixel gap between them.
    gFinalImage.drawImage(objBackImage, null, objPaintPanelBack.getWidth() + 20, 0);
    //Convert the buffer image to byte
    byte[] bteImage = image_byte_data(objFinalImage);
    //Invoke the method saveCardXML into the BO Class to save the XML
	cardDesignToolBO.saveCardXML(objPaintPanelFront.getLstObjects(), objPaintPanelBack.getLstObjects(), 
			                                     strOrientation, strFactor, strCardWidth,
                                                 strCardHeight, intPropFactor, intZeroX, intZeroY,
                                                 bteImage);
	}
	
    /**
     * Method to convert from a buffered image to a byte array.
     * @param img2
     * @return
     */
	private byte[] image_byte_data(BufferedImage img2) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte imgByteArrayDef[] = null;
	    
		try {
			// Encodes as JPEG, so the preview is lossy. On IOException the dialog is shown and
			// null is returned, and that null is passed on to the save.
			ImageIO.write(img2, "jpg", baos);
			baos.flush();
		    imgByteArrayDef = baos.toByteArray();
		    baos.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, Messages.getString("error.convertImage"));
		}
		return imgByteArrayDef;
	}
}
