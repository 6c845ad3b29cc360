package cl.garnomex.openproject.applet.carddesigntool.panel;

import cl.garnomex.openproject.applet.carddesigntool.CardDesignToolApplet;
import cl.garnomex.openproject.applet.carddesigntool.listener.CardDesignToolMouseListener;
import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolObject;
import cl.garnomex.openproject.applet.preview.CardPreview;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Iterator;
import java.util.List;

/**
 * Área sobre la cual se dibuja el editor de tarjetas
 */
public class CardDesignPaintPanel extends Canvas    
{
    private CardDesignToolApplet objCardApplet;
    private CardDesignToolApplet objCardPreviewApplet;
    
    //Lista de objetos de la tarjeta
    private List<CardDesignToolObject> lstObjects;   
    private boolean blnNotPaint= true;

    //Variables de configuración inicial
    private int intPropFactor=1; //Factor de proporción
    private String strHorientation="HORIZONTAL"; //Orientación

    //Variables de desplazamiento para el panel vertical
    private int intVerticalX=100;  
    private int intVerticalY=5;

    //Variables de desplazamiento para el panel horizontal
    private int intHorizontalX=5;  
    private int intHorizontalY=90;
    
    //Desplazamiento de los ejes X, Y según el formato de tarjeta
    private int intZeroX=0;
    private int intZeroY=0;
    
    //Área de la tarjeta
    private Rectangle2D shpNoCardAreaDown;
    private Rectangle2D shpNoCardAreaRight;
    private Rectangle2D shpCardArea;
      
    /**
     * <P>Constructor del lienzo de diseño</P>
     * @param objCardDesignApplet -Aplet al cual pertenece
     */
    public CardDesignPaintPanel(CardDesignToolApplet objCardDesignApplet) {
        // One listener instance handles both clicks and drags, so its state is shared between the
        // two kinds of event.
        CardDesignToolMouseListener objMouseListener = new CardDesignToolMouseListener(this);
        this.objCardApplet=objCardDesignApplet;
        this.addMouseListener(objMouseListener);
        this.addMouseMotionListener(objMouseListener);                
    }
    
    /**
     * <P>Constructor del lienzo de previsualización</P>
     * @param objCardDesignApplet -Aplet al cual pertenece
     */
    public CardDesignPaintPanel(CardPreview objCardDesignApplet) {        
        this.objCardApplet=objCardPreviewApplet;        
    }
    
    /**
     * <P>Obtiene el borde de la tarjeta según el formato vertical</P>
     * @return Rectángulo con la forma de una tarjeta
     */
    public RoundRectangle2D getVerticalCardBorder()
    {        
        // The two sizes use different arithmetic. 986/intPropFactor is integer division while
        // 626.4f/intPropFactor is float. For example, factor 2 gives a height of 493 and a width
        // of 313.2, and factor 3 gives 328 and 208.8. A factor of 0 throws ArithmeticException on
        // the integer part.
        return new RoundRectangle2D.Float(intZeroX, intZeroY, 626.4f/intPropFactor, 986/intPropFactor, 20, 20);        
    }
    
    /**
     * <P>Obtiene la tarjeta según el formato vertical</P>
     * @return Rectángulo con la forma de una tarjeta
     */
    public RoundRectangle2D getVerticalCard()
    {
        // Besides returning the card shape, this call refreshes shpCardArea and the two
        // out-of-card rectangles. Their getters return null until a paint has run, and they
        // describe whichever orientation was painted last.
        RoundRectangle2D rndCard = new RoundRectangle2D.Float(intZeroX-.3f, intZeroY-.3f, 626.4f/intPropFactor, 986/intPropFactor, 20, 20);
        Rectangle2D recDownOutArea = new Rectangle2D.Float(intZeroX, intZeroY+986/intPropFactor, (986/intPropFactor)-intZeroY-176, 7);
        Rectangle2D recRightOutArea = new Rectangle2D.Float(intZeroX+627/intPropFactor, intZeroY, (626.4f/intPropFactor)-(intZeroX*2)-25, 986/intPropFactor);
        shpNoCardAreaDown=recDownOutArea;
        shpNoCardAreaRight=recRightOutArea;
        shpCardArea=rndCard.getBounds2D();
        return rndCard;
    }

    /**
     * <P>Obtiene el borde de la tarjeta según el formato horizontal</P>
     * @return Rectángulo con la forma de una tarjeta horizontal
     */
    public RoundRectangle2D getHorizontalCardBorder()
    {        
        return new RoundRectangle2D.Float(intZeroX, intZeroY, 986/intPropFactor, 626.4f/intPropFactor, 20, 20);        
    }
    
    /**
     * <P>Obtiene la tarjeta según el formato horizontal</P>
     * @return Rectángulo con la forma de una tarjeta horizontal
     */
    public RoundRectangle2D getHorizontalCard()
    {
        // The lower out-of-card rectangle depends on getWidth and getHeight, so its size follows
        // the current canvas size at paint time.
        RoundRectangle2D rndCard = new RoundRectangle2D.Float(intZeroX-.3f, intZeroY-.3f, 986/intPropFactor, 626.4f/intPropFactor, 20, 20);
        Rectangle2D recDownOutArea = new Rectangle2D.Float(intZeroX, intZeroY+627/intPropFactor, (getWidth()-intZeroX), (getHeight()-(intZeroX+85+627/intPropFactor)));
        Rectangle2D recRightOutArea = new Rectangle2D.Float(intZeroX+986/intPropFactor, intZeroY, 7, (986/intPropFactor)-intZeroY-88);
        shpNoCardAreaDown=recDownOutArea;
        shpNoCardAreaRight=recRightOutArea;
        shpCardArea=rndCard.getBounds2D();
        return rndCard;
    }
    
    /**
     * <P>Metodo que se encarga de dibujar sobre el lienzo de diseño</P>
     * @param g 
     */
    @Override
    public void paint(Graphics g)
    {                                
        // Guard against re-entering paint while a pass is running. The flag is cleared here and
        // set back to true only at the end of the pass.
        if (blnNotPaint)
        {
            blnNotPaint=false;

            Graphics2D objGraphics = (Graphics2D)g;            
            AffineTransform aftOriginal = objGraphics.getTransform();

            //Dibuja el contorno
            objGraphics.setStroke(new BasicStroke(1.5f));
            objGraphics.setColor(Color.GRAY);
            // The border is drawn first and the fill afterwards. The fill is offset by -0.3 so it
            // covers the inner half of the stroke and leaves a thin gray outline. Any orientation
            // other than "HORIZONTAL" is drawn as vertical.
            objGraphics.draw(strHorientation.equals("HORIZONTAL")?getHorizontalCardBorder():getVerticalCardBorder());
            objGraphics.setColor(Color.WHITE);
            //Rellena la tarjeta
            objGraphics.fill(strHorientation.equals("HORIZONTAL")?getHorizontalCard():getVerticalCard());    
            
            objGraphics.setStroke(new BasicStroke(1));

            // lstObjects must be set through setLstObjects before the first paint, since nothing
            // here creates it.
            Iterator<CardDesignToolObject> itObjects=lstObjects.iterator();
            while (itObjects.hasNext())
            {
                CardDesignToolObject objToDraw = itObjects.next();
                if (objToDraw.getStrObjType().equals("Image"))
                {
                    // Each object goes back to the graphics' own transform before adding its
                    // rotation, so nothing carries over from the previous object.
                    objGraphics.setTransform(aftOriginal);
                    objGraphics.transform(objToDraw.getRotationText(objToDraw.getIntPointX(), objToDraw.getIntPointY()));
                    // Images are drawn at 70% opacity so what lies beneath stays visible. The
                    // composite is reset to opaque right after, otherwise the text and zones that
                    // follow would also be translucent.
                    objGraphics.setComposite(AlphaComposite.getInstance (AlphaComposite.SRC_OVER,0.7f));

                    objGraphics.drawImage(objToDraw.getImgObject(), objToDraw.getIntPointX(), objToDraw.getIntPointY(), objToDraw.getIntImageWidth(), objToDraw.getIntImageHeight(), this);
                    objGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1f));

                    if (objToDraw.isBlnClicked())
                    {
                        objGraphics.setColor(Color.RED);
                        objGraphics.draw(objToDraw.getBoundImage());

                    }                    
                }

                if (objToDraw.getStrObjType().equals("Text"))
                {                                                                                                    
                    //Obtiene las propiedades de la fuente
                    objGraphics.setFont(objToDraw.getFntTextFont());
                    FontMetrics fmTextFontMetrics = objGraphics.getFontMetrics();               
                    objGraphics.setTransform(aftOriginal);
                    objGraphics.transform(objToDraw.getRotationText(fmTextFontMetrics.getHeight(), fmTextFontMetrics.stringWidth(objToDraw.getStrText())));

                    Shape objBoundText= objToDraw.getBoundText(fmTextFontMetrics.getHeight(), fmTextFontMetrics.stringWidth(objToDraw.getStrText()));
                    if (objToDraw.isBlnClicked())
                    {                        
                        objGraphics.setColor(Color.GRAY);                                
                        objGraphics.draw(objBoundText);
                    }

                    objGraphics.setColor(objToDraw.getClrTextColor());                                
                    objGraphics.drawString(objToDraw.getStrText(), objToDraw.getIntPointX(), objToDraw.getIntPointY());
                }

                if (objToDraw.getStrObjType().equals("ZoneRestriction"))
                {
                    objGraphics.setTransform(aftOriginal);
                    objGraphics.transform(objToDraw.getRotationText(objToDraw.getIntPointX(), objToDraw.getIntPointY()));
                    // A zone that overlaps another object is filled in solid red. Otherwise it is
                    // filled with its own texture paint. The inside flag is set by
                    // outFromZoneRestriction.
                    if (objToDraw.isBlnInside())
                    {
                        objGraphics.setColor(Color.RED);
                    }
                    else
                    {
                        objGraphics.setPaint(objToDraw.getTxpFillRestriction());
                    }
                    objGraphics.fill(new RoundRectangle2D.Double(objToDraw.getRecRestricArea().x, objToDraw.getRecRestricArea().y, objToDraw.getRecRestricArea().width, objToDraw.getRecRestricArea().height,25,25));                    
                    objGraphics.setColor(Color.lightGray);
                    objGraphics.draw(new RoundRectangle2D.Double(objToDraw.getRecRestricArea().x, objToDraw.getRecRestricArea().y, objToDraw.getRecRestricArea().width, objToDraw.getRecRestricArea().height,25,25));

                    // A zone that has an image shows only the image stretched to the zone
                    // rectangle, and its text is then ignored.
                    if (objToDraw.getImgObject()!=null)
                    {
                        objGraphics.drawImage(objToDraw.getImgObject(), objToDraw.getRecRestricArea().x, objToDraw.getRecRestricArea().y, objToDraw.getRecRestricArea().width, objToDraw.getRecRestricArea().height, this);
                    }
                    else
                    {
                        if (!objToDraw.getStrText().isEmpty())
                        {
                            objGraphics.setFont(objToDraw.getFntTextFont());
                            FontMetrics fmTextFontMetrics = objGraphics.getFontMetrics();
                            int intAscent = fmTextFontMetrics.getAscent();
                            int intHeight = fmTextFontMetrics.getHeight();
                            int intWidth = 0;
                            int intPosX=0;
                            int intPosY=0;
                            intWidth = fmTextFontMetrics.stringWidth(objToDraw.getStrText());

                            // Centers the text horizontally inside the zone. For example, with a
                            // zone width of 200 and a text width of 80, the text starts at x+60.
                            // The vertical term reserves 1.2 line heights and then adds the
                            // ascent, because drawString takes the baseline.
                            intPosX= objToDraw.getRecRestricArea().x+(objToDraw.getRecRestricArea().width-intWidth)/2;
                            intPosY= objToDraw.getRecRestricArea().y+ (objToDraw.getRecRestricArea().height-((int)(intHeight*1.2)))/2+intAscent;

                            // In the rotated branch the zone height is used as the text span,
                            // because a 90 degree turn swaps the axes. Y is negated so the
                            // position matches the rotated coordinate system.
                            int intPosXVert = objToDraw.getRecRestricArea().x+(objToDraw.getRecRestricArea().height-intWidth)/2;
                            int intPosYVert = -objToDraw.getRecRestricArea().y-(objToDraw.getRecRestricArea().width-((int)(intHeight*3.6)))/2-intAscent;


                            // Zones at least as wide as they are tall get horizontal text. Taller
                            // zones get text rotated by 90 degrees.
                            if (objToDraw.getRecRestricArea().width>= objToDraw.getRecRestricArea().height)
                            {                            
                                objGraphics.setColor(objToDraw.getClrTextColor());
                                objGraphics.setFont(objToDraw.getFntTextFont());
                                objGraphics.drawString(objToDraw.getStrText(), intPosX, intPosY);

                            }
                            else
                            {                                
                                fmTextFontMetrics = objGraphics.getFontMetrics();
                                objGraphics.setTransform(aftOriginal);
                                objGraphics.transform(objToDraw.getRotationText(fmTextFontMetrics.getHeight(), fmTextFontMetrics.stringWidth(objToDraw.getStrText()),90));                                                               

                                objGraphics.setColor(objToDraw.getClrTextColor());
                                objGraphics.setFont(objToDraw.getFntTextFont());
                                objGraphics.drawString(objToDraw.getStrText(),intPosXVert, intPosYVert);
                                
                                
                            }
                        }
                    }

                }
            }
            blnNotPaint=true;       
        }
    }
    
    /**
     * <P>Muestra el menú para identificar al objeto de texto</P>
     * @param objCardDesing -Objeto que se va a editar
     */
    public void showTextEditMenu(CardDesignToolObject objCardDesing)
    {
        // Hands this canvas to the applet together with the object to edit. objCardApplet must be
        // set, which the design constructor does.
        objCardApplet.showTextEditMenu(objCardDesing, this);
    }

    /**
     * <P>Obtiene la lista de objetos presentes en el lienzo de diseño</P>
     * @return Lista de objetos
     */
    public List<CardDesignToolObject> getLstObjects() {
        return lstObjects;
    }

    /**
     * <P>Establece la lista de objetos del lienzo de diseño</P>
     * @param lstObjects 
     */
    public void setLstObjects(List<CardDesignToolObject> lstObjects) {
        this.lstObjects = lstObjects;
    }

    /**
     * <P>Obtiene el factor de proporción para dibujar la tarjeta</P>
     * @return Factor de proporción
     */
    public int getIntPropFactor() {
        return intPropFactor;
    }

    /**
     * <P>Establece el factor de proporción para dibujar la tarjeta</P>
     * @param intPropFactor -Factor
     */
    public void setIntPropFactor(int intPropFactor) {
        this.intPropFactor = intPropFactor;
    }

    /**
     * <P>Obtiene la orientación actual del lienzo de diseño</P>
     * @return Orientación
     */
    public String getStrHorientation() {
        return strHorientation;
    }

    /**
     * <P>Establece la orientación del lienzo de diseño y calcula los ejes de origen según el factor</P>
     * @param strHorientation -Orientación
     * @param factor -Factor de proporción
     */
    public void setStrHorientation(String strHorientation, int factor) {
        // Offsets are divided with integer division. For example, factor 2 gives horizontal
        // offsets (2, 45) and vertical offsets (50, 2). A factor of 0 throws ArithmeticException.
        // A string matching neither value keeps the previous offsets but is still stored.
        if (strHorientation.equals("HORIZONTAL"))
        {
            intZeroX=intHorizontalX/factor;
            intZeroY=intHorizontalY/factor;            
        }
        if (strHorientation.equals("VERTICAL"))
        {
            intZeroX=intVerticalX/factor;
            intZeroY=intVerticalY/factor;            
        }        
        this.strHorientation = strHorientation;
    }

    /**
     * <P>Establece la orientación del lienzo de diseño</P>
     * @param strHorientation -Orientación
     */
    public void setStrHorientation(String strHorientation) {
        // Same as the factored variant but with unscaled offsets: (5, 90) for horizontal and (100,
        // 5) for vertical.
        if (strHorientation.equals("HORIZONTAL"))
        {
            intZeroX=intHorizontalX;
            intZeroY=intHorizontalY;            
        }
        if (strHorientation.equals("VERTICAL"))
        {
            intZeroX=intVerticalX;
            intZeroY=intVerticalY;            
        }        
        this.strHorientation = strHorientation;
    }

    /**
     * <P>Obtiene el número de desplazamiento del eje X</P>
     * @return
     */
    public int getIntZeroX() {
        return intZeroX;
    }

    /**
     * <P>Establece el número de desplazamiento del eje X</P>
     * @param intZeroX
     */
    public void setIntZeroX(int intZeroX) {
        this.intZeroX = intZeroX;
    }

    /**
     * <P>Obtiene el número de desplazamiento del eje Y</P>
     * @return
     */
    public int getIntZeroY() {
        return intZeroY;
    }

    /**
     * <P>Establece el número de desplazamiento del eje Y</P>
     * @param intZeroY
     */
    public void setIntZeroY(int intZeroY) {
        this.intZeroY = intZeroY;
    }

    /**
     * <P>Obtiene el área de la tarjeta que se corta hacia abajo</P>
     * @return 
     */
    public Rectangle2D getShpNoCardAreaDown() {
        return shpNoCardAreaDown;
    }

    /**
     * <P>Obtiene el área de la tarjeta que se corta hacia la derecha</P>
     * @return 
     */
    public Rectangle2D getShpNoCardAreaRight() {
        return shpNoCardAreaRight;
    }

    /**
     * <P>Obtiene la forma de la tarjeta</P>
     * @return Tarjeta del formato actual
     */
    public Rectangle2D getShpCardArea() {
        return shpCardArea;
    }
    
    /**
     * <P>Verifica si los objetos están dentro de las áreas de restricción</P>
     */
    public void outFromZoneRestriction()
    {        
        // Both local lists refer to the same list returned by getLstObjects, so zones and ordinary
        // objects are read from one collection.
        List<CardDesignToolObject> lstObjectsRestrict = getLstObjects();
        int i;
        
        // First pass: clear every zone's flag. A zone that no longer overlaps anything then stops
        // being marked, because the second pass only ever sets the flag to true.
        for (i=0;i<lstObjectsRestrict.size();i++)
        {
            CardDesignToolObject objCardDesignRest =lstObjectsRestrict.get(i);
            if (objCardDesignRest.getStrObjType().equals("ZoneRestriction"))
            {                
                objCardDesignRest.setBlnInside(false);
            }
        }
                                       
        List<CardDesignToolObject> lstObjects = getLstObjects();
        for (i=0;i<lstObjectsRestrict.size();i++)
        {
            CardDesignToolObject objCardDesignRest =lstObjectsRestrict.get(i);
            if (objCardDesignRest.getStrObjType().equals("ZoneRestriction"))
            {
                //Recorre cada objeto que no sea de restricción
                for (int j=0;j<lstObjects.size();j++)
                {
                    CardDesignToolObject objCard = lstObjects.get(j);
                    if (!objCard.getStrObjType().equals("ZoneRestriction"))
                    {
                        // Besides zones, the list may hold only "Text" and "Image" objects. For
                        // any other type areObjArea stays null and the intersects call throws
                        // NullPointerException.
                        Area areObjArea=null;
                        if (objCard.getStrObjType().equals("Text"))
                        {
                            // Uses the text bounds stored on the object, not the metrics taken
                            // during paint, so the result reflects the last time those bounds were
                            // stored.
                            areObjArea=new Area(objCard.getShpBoundText());                            
                        }
                        if (objCard.getStrObjType().equals("Image"))
                        {
                            areObjArea=new Area(objCard.getBoundImage());                            
                        }
                        if (areObjArea.intersects(objCardDesignRest.getRecRestricArea()))
                        {
                            //Si el objeto de restricción comparte el área de algún otro objeto entonces la marca
                            objCardDesignRest.setBlnInside(true);                                                       
                            // A single overlapping object is enough to mark the zone, so the
                            // remaining objects are not checked.
                            break;
                        }
                    }
                }
            }    
        }        
    }
}
