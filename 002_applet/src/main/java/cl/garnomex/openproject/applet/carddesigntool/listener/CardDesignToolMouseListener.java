package cl.garnomex.openproject.applet.carddesigntool.listener;

import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolObject;
import cl.garnomex.openproject.applet.carddesigntool.panel.CardDesignPaintPanel;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.util.Iterator;
import java.util.List;

/**
 * Class: CardDesignToolMouseListener
 * 
 * Description:
 * Class to Control the mouse listener of the PaintedPanel Class.
 * 
 *
 */
public class CardDesignToolMouseListener implements MouseListener,MouseMotionListener{
	
	/**
	 * Variable to access objPaintPanel
	 * CardDesignPaintPanel: objPaintPanel
	 */
    private CardDesignPaintPanel objPaintPanel;
    
    /**
	 * Variable to access xOld
	 * int: xOld
	 */
    private int xOld = 0;
    
    /**
     * Variable to access yOld
     * int: yOld
     */
    private int yOld = 0;
    
    /**
     * Variable to access objToDraw
     * CardDesignToolObject: objToDraw
     */
    private CardDesignToolObject objToDraw = null;

	/**
	 * Constructor to handle the mouse events in the class.
	 * @param objCardPaintPanel
	 */
	public CardDesignToolMouseListener(CardDesignPaintPanel objCardPaintPanel) {
		//Just make sure every parameter is assigned to the corresponding 
		//global variable 
        objPaintPanel = objCardPaintPanel;
	}

	/**
	 * Method to handle the mouse clicked to enter or change the text.
	 * Only works with doble clicke events
	 */
	public void mouseClicked(MouseEvent e) {
		
		// Only text objects open the edit menu; an object with an image is skipped, and so is a
		// click where nothing was selected on press.
		if(e.getClickCount() == 2 && !e.isConsumed() && (objToDraw != null) && objToDraw.getImgObject() == null){
		      objPaintPanel.showTextEditMenu(objToDraw);
		}		
	}

	/**
	 * Method to do nothin if mouse entered to a component
	 */
	public void mouseEntered(MouseEvent e) {
        //Do nothing
	}

	/**
	 * Method to do nothin if mouse exited from the component
	 */
	public void mouseExited(MouseEvent e) {
		//Do nothing
	}

	/**
	 * Method to handle the mouse pressed
	 */
	public void mousePressed(MouseEvent e) {
		
		// The press point is the starting point for drag deltas in mouseDragged.
		yOld = e.getY();
		xOld = e.getX();
		
		// Clears the selection first, so a press on empty space leaves nothing to drag.
		objToDraw = null;
		
		//Get all the texts in CardDesign
		List<CardDesignToolObject> lstTexts = objPaintPanel.getLstObjects();
		
		//Search in the list of objects to mark the objet clicked
		Iterator<CardDesignToolObject> itText = lstTexts.iterator();
		
		// Every object is visited, so if shapes overlap the last one in list order wins, though
		// earlier ones stay marked as clicked.
		while (itText.hasNext()) {

		    // The type strings must be exactly "Text" or "Image"; any other type is never selected
		    // and is left unchanged.
		    Point pntAction = new Point(e.getX(),e.getY());
		    
		    CardDesignToolObject objCardDesign = itText.next();
		    if(objCardDesign.getStrObjType().equals("Text")){
		       if(objCardDesign.getShpBoundText().contains(pntAction)){
			      objCardDesign.setBlnClicked(true);
			      objToDraw = objCardDesign;
		       }else{
			      objCardDesign.setBlnClicked(false);
		       }
		    }
		    if(objCardDesign.getStrObjType().equals("Image")){
		       if(objCardDesign.getBoundImage().contains(pntAction)){
				  objCardDesign.setBlnClicked(true);
				  objToDraw = objCardDesign;
			   }else{
				  objCardDesign.setBlnClicked(false);
		       }
		    }
		}
		objPaintPanel.repaint();
	}
	
	/**
	 * Methos to handle the mouse releaded
	 */
	public void mouseReleased(MouseEvent e) {
        //Control that an oabject was clicked
        if(objToDraw != null){
           //Put inviolate the object in zone for the card
           putInCardArea();
           //Remove the object when is totally or partially in the No card Area
 	       outFromZoneRestriction();
               
           //Paint the card with the changes
 	       objPaintPanel.repaint();
        }
	}
	
	private void outFromZoneRestriction() {
		objPaintPanel.outFromZoneRestriction();
		
		
	}

	/**
	 * Method to keep the object inside the card area
	 */
	private void putInCardArea() {
		//Definition of the area for the object
		Area areObjArea = null;
	    //Define de object type to obtain the area
		//Initialice the area acording the object type
		if(objToDraw.getStrObjType().equals("Text")){
	       // Only Text and Image types get an area; any other type would leave it null and fail
	       // below.
	       areObjArea = new Area(objToDraw.getShpBoundText());
		}
		if(objToDraw.getStrObjType().equals("Image")){
		   areObjArea = new Area(objToDraw.getBoundImage());
		}
			
		//Line from the object corner up to the card top edge
		Polygon plyOutLineY = new Polygon();
		//Put shape points
		plyOutLineY.addPoint((int)areObjArea.getBounds2D().getX(),(int)areObjArea.getBounds2D().getY());
		// This vertical line's height is the distance from the object top up to the card top. If
		// top is 40 and the origin y is 50, it is 10.
		plyOutLineY.addPoint((int)areObjArea.getBounds2D().getX(),objPaintPanel.getIntZeroY());
		
		//Line from the object corner to the card left edge
		Polygon plyOutLineX = new Polygon();
		//Put shape points
		plyOutLineX.addPoint((int)areObjArea.getBounds2D().getX(),(int)areObjArea.getBounds2D().getY());
		plyOutLineX.addPoint(objPaintPanel.getIntZeroX(),(int)areObjArea.getBounds2D().getY());
			
		//Verify x	
		if(areObjArea.getBounds2D().getX() < objPaintPanel.getIntZeroX()){
		   // Shifts the object right by its overshoot past the left edge; the same check for the
		   // top follows.
		   objToDraw.setIntPointX(objToDraw.getIntPointX() + (int)plyOutLineX.getBounds2D().getWidth());
		}
		//Verify y
		if(areObjArea.getBounds2D().getY() < objPaintPanel.getIntZeroY()){
		   objToDraw.setIntPointY(objToDraw.getIntPointY() + (int)plyOutLineY.getBounds2D().getHeight()); 
		}
		
		//Generate the border limits
		//Card right limit
		int intXLimit = objPaintPanel.getIntZeroX() + (int)objPaintPanel.getShpCardArea().getWidth();
		//Card bottom limit
		int intYLimit = objPaintPanel.getIntZeroY() + (int)objPaintPanel.getShpCardArea().getHeight();
		//Object right limit
		int intObjXLimit = (int)areObjArea.getBounds2D().getX() + (int)areObjArea.getBounds2D().getWidth();
		//Object bottom limit
		int intObjYLimit = (int)areObjArea.getBounds2D().getY() + (int)areObjArea.getBounds2D().getHeight();
		
		//Create a Polygon to inicialize right side
		Polygon plyOutLimitX = new Polygon();
		//Put shape points
		plyOutLimitX.addPoint(intXLimit,(int)areObjArea.getBounds2D().getY());
		// Its width is how far the object's right side passes the card right edge, and the object
		// is moved back by that much.
		plyOutLimitX.addPoint(intObjXLimit,(int)areObjArea.getBounds2D().getY());
		//Create a Polygon to inicialize down side
		Polygon plyOutLimitY = new Polygon();
		//Put shape points
		plyOutLimitY.addPoint((int)areObjArea.getBounds2D().getX(),intYLimit);
		plyOutLimitY.addPoint((int)areObjArea.getBounds2D().getX(),intObjYLimit);
		
		//Verify the object passes the card right edge
		if(intObjXLimit > intXLimit){
		   // The correction is applied whenever the object's right side passes the card right
		   // edge, however far it was dropped.
		   objToDraw.setIntPointX(objToDraw.getIntPointX() - (int)plyOutLimitX.getBounds2D().getWidth());
		}
		//Verify the object passes the card bottom edge
		if(intObjYLimit > intYLimit){
		   objToDraw.setIntPointY(objToDraw.getIntPointY() - (int)plyOutLimitY.getBounds2D().getHeight());		
		}
	}

	/**
	 * Method to dragging the object in the panel
	 */
	public void mouseDragged(MouseEvent e) {
		

        // Each branch adds the signed move. Going from x 100 to 95 moves the object by minus 5,
        // and the old point is then updated for the next event.
        if(objToDraw != null){
			if(xOld > e.getX()){
		       objToDraw.setIntPointX(objToDraw.getIntPointX() - (xOld - e.getX()));
	        }
			if(xOld < e.getX()){
			   objToDraw.setIntPointX(objToDraw.getIntPointX() + (e.getX() - xOld));
		    }
			
			if(yOld > e.getY()){
		       objToDraw.setIntPointY(objToDraw.getIntPointY() - (yOld - e.getY()));
			}
			if(yOld < e.getY()){
			   objToDraw.setIntPointY(objToDraw.getIntPointY() + (e.getY() - yOld));
		    }
			yOld = e.getY();
			xOld = e.getX();
			objPaintPanel.repaint();
		}		
	}

	/**
	 * Method to do nothing yet if mouse is in movement
	 */
	public void mouseMoved(MouseEvent e) {
	    //Do nothing yet
	}
}
