/*
 * Lays out a two-sided card preview from an XML design document: processXML reads the root
 * orientation, builds one paint panel for the "Front" objects and one for the "Back", and places
 * them side by side under bold labels. Every position and size is a base pixel value divided by
 * one integer factor built from two configured numbers, so the whole preview shrinks uniformly.
 */
package cl.garnomex.openproject.applet.preview;

import cl.garnomex.openproject.applet.carddesigntool.bo.CardPreviewBO;
import cl.garnomex.openproject.applet.carddesigntool.panel.CardDesignPaintPanel;
import cl.garnomex.openproject.applet.config.Messages;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JApplet;
import javax.swing.JLabel;

import org.dom4j.Document;

public class CardPreview extends JApplet{
	//Variables
    private int intPropFactor = Integer.parseInt(Messages.getString("CardPreview.PropFactor"));
    private int intResizeFactor = Integer.parseInt(Messages.getString("CardPreview.ResizeFactor"));
    /**
     * Integer division, valid only because fields initialize in declaration order; ResizeFactor 2
     * and PropFactor 1 give 2, while ResizeFactor 1 and PropFactor 2 give 0, and the divisions
     * below then throw ArithmeticException.
     */
    private int factor = intResizeFactor/intPropFactor;
    /**
     * Height and width are equal, so each panel is square: at factor 2 both sides are 505/2 = 252.
     */
    private int cardCanvasH = 505/factor; 
    private int cardCanvasW = 505/factor; 
    private int cardCanvasFrontX = 0/factor;
    private int cardCanvasFrontY = 35/factor;
    /**
     * Starting one pixel past the front panel's width of 505 keeps the two panels from overlapping
     * at factor 1.
     */
    private int cardCanvasBackX = 506/factor;
    private int cardCanvasBackY = 35/factor;
    
	public void processXML(Document docXMLCardDesign) {
		    // A null layout lets the setLocation and setSize calls below place each panel and
		    // label absolutely.
		    setLayout(null);
		    CardPreviewBO objCardDesignBo = new CardPreviewBO();
		    // One BO serves both sides; its document is set before any attribute or object list is
		    // read.
		    objCardDesignBo.setCardDesignXMLDocument(docXMLCardDesign);
		    
	        // Orientation attribute
	        String strOrientation = objCardDesignBo.getAttributeFromRoot("orientation");
	       
	    	// Front card Settings
	    	// Create a panel
		    CardDesignPaintPanel panelPaintFront = new CardDesignPaintPanel(this);
	    	// Set layout and reference orientation
	        panelPaintFront.setStrHorientation(strOrientation, factor);
	        
        	// Set list of objects
        	panelPaintFront.setLstObjects(
        			objCardDesignBo.getListObject("Front", intPropFactor, panelPaintFront.getIntZeroX(), panelPaintFront.getIntZeroY(), intResizeFactor));
        	// Set factor
        	panelPaintFront.setIntPropFactor(intResizeFactor);
        	
	        // Set background
        	panelPaintFront.setBackground(new Color(230, 230, 230));
        	
        	// Set location and coordinates
        	panelPaintFront.setLocation(cardCanvasFrontX, cardCanvasFrontY);
        	// Set panel Size
        	panelPaintFront.setSize(cardCanvasH, cardCanvasW);
        	
		    // Back card Settings
        	// Create a panel
		    CardDesignPaintPanel panelPaintBack = new CardDesignPaintPanel(this);
			// Set layout and reference orientation
	        panelPaintBack.setStrHorientation(strOrientation, factor);
	        // Set list of objects
      	    panelPaintBack.setLstObjects(
      	    		objCardDesignBo.getListObject("Back", intPropFactor, panelPaintBack.getIntZeroX(), panelPaintBack.getIntZeroY(), intResizeFactor));
      	    // Set factor
        	panelPaintBack.setIntPropFactor(intResizeFactor);
        	
	        // Set background
      	    panelPaintBack.setBackground(new Color(230, 230, 230));
      	    
        	// Set location and coordinates
      	    panelPaintBack.setLocation(cardCanvasBackX, cardCanvasBackY);
      	    // Set panel Size
        	panelPaintBack.setSize(cardCanvasH, cardCanvasW);
        	
        	// Front and back labels
        	JLabel lblFront = new JLabel(Messages.getString("label.front"));
        	// Font, size and position share the factor, so at factor 1 the labels sit at y 5,
        	// above the panels at y 35, with the front label at x 220 and the back label at x 740.
        	lblFront.setFont(new Font("Arial", Font.BOLD, 25/factor));
        	lblFront.setSize(85/factor, 25/factor);
        	lblFront.setLocation(220/factor, 5/factor);
        	JLabel lblBack = new JLabel(Messages.getString("label.back"));
        	lblBack.setFont(new Font("Arial", Font.BOLD, 25/factor));
        	lblBack.setSize(85/factor, 25/factor);
        	lblBack.setLocation(740/factor,5/factor);
        	
        	// Add panels and labels
        	add(panelPaintFront);
        	// Each call adds four new components at fixed spots, so a second call stacks another
        	// set over the first.
        	add(lblFront);
        	add(panelPaintBack);
        	add(lblBack);
	}
	

	
}
