package cl.garnomex.openproject.applet.carddesigntool.bo;

import cl.garnomex.openproject.applet.carddesigntool.dao.CardDesignToolDAO;
import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolObject;
import cl.garnomex.openproject.applet.config.Messages;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.Base64;

/**
 * Converts between the card design XML and the list of drawable objects for each face, and hands
 * the result to the DAO.
 */
public class CardDesignToolBO
{
    /**
     * Font weight codes as written in the XML "FW_" element. FW_ITALIC is a value of this format,
     * not a standard weight.
     */
    private static final int FW_ITALIC = 10;
    private static final int FW_NORMAL = 400;
    private static final int FW_BOLD = 700;

    /* Define el documento XML que contiene los detalles de la plantilla de Diseño*/
    private Document objCardDesignXML;
    /* almacena el ID de la plantilla de diseño que se esta editando */
    public static String strCardTemplateId="";
    /**
     * Static fields, assigned through instance setters: every instance shares the last template
     * and customer id set. saveCardXML reads these shared values.
     */
    public static String strcustomerID="";
    public static String strCardTemplatesName;

    public void setStrCardTemplatesName(String strCardTemplatesName)
    {
    	this.strCardTemplatesName = strCardTemplatesName;
    }
    
    public String getStrCardTemplatesName()
    {
    	return strCardTemplatesName;
    }
    
    public String strgetCustomerID() {
		return strcustomerID;
	}
    
	public void setCustomerID(String customerID) {
		this.strcustomerID = customerID;
	}


    /* Getter and Setter para el objeto _strCardTemplateId   */
    public String getStrCardTemplateId() {
        return strCardTemplateId;
    }
    public void setStrCardTemplateId(String strCardTemplateId) {
        this.strCardTemplateId = strCardTemplateId;
    }


    /* Metodo que lee el XML de Diseño*/
    public void setCardDesignXMLDocument(){
        CardDesignToolDAO objCardDesignDao=new CardDesignToolDAO();
        // The id must be set before this call; otherwise the default empty id is passed to the
        // DAO.
        objCardDesignXML= objCardDesignDao.getCardDesignDocumentXML(strCardTemplateId);
    }

    /* Recupera el valor del el Atributo ubicados en la raiz del Elemento Root del XML*/
    public String getAttributeFromRoot(String strAttributeName){
        // An empty tag name selects the root element. The value is upper-cased, so callers compare
        // against upper-case text. A missing attribute throws NullPointerException here.
        return this.getElementByTagName(objCardDesignXML, "").attribute(strAttributeName).getValue().toUpperCase();
    }
    /*Metodo que genera la lista de objetos con un origen X predefinido para generar la escala*/
	public List<CardDesignToolObject> getListObject(String strSide, int intPropFactor,  int intZeroX, int intZeroY){
        // Builds the drawable objects for one face ("Front" or "Back"). Positions are shifted by
        // the panel origin and font sizes are multiplied by intPropFactor. Any missing child
        // element or non-numeric value throws, so the whole face fails to load.
        List<CardDesignToolObject> lstObjectsToDraw=new ArrayList<CardDesignToolObject>();
        CardDesignToolObject objCardObject ;
        Element elePadre=this.getElementByTagName(objCardDesignXML, strSide);

         Iterator i = elePadre.elementIterator();
         while ( i.hasNext()) {
            // Children with names other than Text, Image or ZoneRestriction are skipped silently.
            Element eleObject=(Element) i.next();
            /*recorre los nodos tipo "Text" que contiene el elemento de la cara */
            if (eleObject.getName().equals("Text")){
                /*Se crea una nuevo objeto CardDesignToolObject usado para dibujar segun los datos en el XML*/
                objCardObject=new CardDesignToolObject(
                        eleObject.element("Value").getStringValue()
                        ,eleObject.element("fonttype").getStringValue()
                        ,convertFWtoFontStyle(eleObject.element("FW_").getStringValue())
                        ,Integer.parseInt(eleObject.element("fontsize").getStringValue())*intPropFactor/*Se multiplica por el factor de proporcion*/
                        ,convertRGBStringToColor(eleObject.element("Color").getStringValue()) /*se usa el metodo creado en la clase con el mismo nombre para transformar el color*/
                        ,Integer.parseInt(eleObject.element("x").getStringValue())+intZeroX
                        ,Integer.parseInt(eleObject.element("y").getStringValue())+intZeroY
                        ,Integer.parseInt(eleObject.element("anglePosition").getStringValue())
                );
                objCardObject.setStrObjType("Text");
                objCardObject.setIntObjectId(Integer.parseInt(eleObject.attribute("id").getValue()));

                lstObjectsToDraw.add(objCardObject);
            }
            /*recorre los nodos tipo "Image" que contiene el elemento de la cara */
            if (eleObject.getName().equals("Image")){
                /*Se crea una nuevo objeto CardDesignToolObject usado para dibujar segun los datos en el XML*/
                objCardObject=new CardDesignToolObject(
                        decodeBase64ToImage(eleObject.element("picture").getStringValue())
                        ,eleObject.element("picture").getStringValue()
                        ,Integer.parseInt(eleObject.element("width").getStringValue())
                        ,Integer.parseInt(eleObject.element("height").getStringValue())
                        ,Integer.parseInt(eleObject.element("x").getStringValue())+intZeroX
                        ,Integer.parseInt(eleObject.element("y").getStringValue())+intZeroY);
                objCardObject.setStrObjType("Image");
                objCardObject.setIntObjectId(Integer.parseInt(eleObject.attribute("id").getValue()));
                lstObjectsToDraw.add(objCardObject);
            }
            /**
             * Recorre los nodos tipo "ZoneRestriction" que contiene el elemento de la cara
             */
            if (eleObject.getName().equals("ZoneRestriction")){
                /*iterador secundario para dibujar los objetos dentro de ZoneRestriction */
                Iterator it = eleObject.elementIterator();
                // Each ZoneRestriction may hold several children, and each one becomes its own
                // object. On save, each object is written under a separate ZoneRestriction
                // element.
                while ( it.hasNext()){
                    /*cada hijo corresponde a un "rectangle"*/
                    Element eleObjectRestr=(Element) it.next();
                    objCardObject=new CardDesignToolObject(
                            eleObjectRestr.element("fonttype").getStringValue()
                            ,convertFWtoFontStyle(eleObjectRestr.element("FW_").getStringValue())
                        	,Integer.parseInt(eleObjectRestr.element("fontsize").getStringValue())*intPropFactor/*Se multiplica por el factor de proporcion*/
                            ,convertRGBStringToColor(eleObjectRestr.element("Color").getStringValue())
                            ,decodeBase64ToImage(eleObjectRestr.element("picture").getStringValue())
                            ,eleObjectRestr.element("picture").getStringValue()
                            ,Integer.parseInt(eleObjectRestr.element("x").getStringValue())+intZeroX
                            ,Integer.parseInt(eleObjectRestr.element("y").getStringValue())+intZeroY
                            ,Integer.parseInt(eleObjectRestr.element("width").getStringValue())
                            ,Integer.parseInt(eleObjectRestr.element("height").getStringValue())
                            ,eleObjectRestr.element("text").getStringValue());
                        objCardObject.setStrObjType("ZoneRestriction");
                        objCardObject.setIntObjectId(Integer.parseInt(eleObjectRestr.attribute("id").getValue()));
                        lstObjectsToDraw.add(objCardObject);
                }
                
            }

        }


        return lstObjectsToDraw;
    }

    /*Metodo que realiza el evento para guardar el objeto XML en las distintas tablas */
    public void saveCardXML (List<CardDesignToolObject> lstFrontSide, List<CardDesignToolObject> lstBackSide,String strOrientation, String  strFactor,String strCardWidth,String strCardHeight, int intPropFactor, int intZeroX, int intZeroY,byte[] imageByte ){
        /*Defino un objeto XML en memoria con raiz CardDesign */
        Document carDocumentRoot = DocumentHelper.createDocument();
        Element cardDesign=carDocumentRoot.addElement("CardDesign");
        /*Se agrega el atributo Orientation directamente en el Elemento CardDesign*/
        cardDesign.addAttribute("orientation", strOrientation);
        // Root attributes are written back as they were received, which already includes the
        // upper-casing applied on load.
        cardDesign.addAttribute("FACTOR", strFactor);
        cardDesign.addAttribute("CARD_WIDTH", strCardWidth);
        cardDesign.addAttribute("CARD_HEIGHT", strCardHeight);

        /*Creo el elemento "Front" de la Tarjeta */
        Element front=cardDesign.addElement("Front");
        for (int i=0;i<lstFrontSide.size(); i++){
            CardDesignToolObject cardObject=lstFrontSide.get(i);
            /* Si el objeto es de tipo "Text" se escriben los atributos correspondientes*/
            if (cardObject.getStrObjType().equals("Text")){
                Element text=front.addElement("Text");
                text.addAttribute("id",String.valueOf(cardObject.getIntObjectId()));
                text.addElement("x").addText(String.valueOf(cardObject.getIntPointX()-intZeroX));
                text.addElement("y").addText(String.valueOf(cardObject.getIntPointY()-intZeroY));
                text.addElement("Color").addText(convetColorToRGBString(cardObject.getClrTextColor()));
                text.addElement("anglePosition").addText(String.valueOf(cardObject.getIntAngle()));
                text.addElement("fonttype").addText(cardObject.getStrFontType());
                text.addElement("fontsize").addText(String.valueOf(cardObject.getIntFontSize()/intPropFactor));
                text.addElement("FW_").addText(convertFontStyleToFW(cardObject.getIntFontStyle()));
                text.addElement("Value").addText(cardObject.getStrText());
            }
            /* Si el objeto es de tipo "Image" se escriben los atributos correspondientes */
            if (cardObject.getStrObjType().equals("Image")){
                Element image=front.addElement("Image");
                image.addAttribute("id",String.valueOf(cardObject.getIntObjectId()));
                image.addElement("x").addText(String.valueOf(cardObject.getIntPointX()-intZeroX));
                image.addElement("y").addText(String.valueOf(cardObject.getIntPointY()-intZeroY));
                image.addElement("width").addText(String.valueOf(cardObject.getIntImageWidth()));
                image.addElement("height").addText(String.valueOf(cardObject.getIntImageHeight()));
                image.addElement("picture").addText(cardObject.getStrB64Image());

            }
            /* si el objeto es de tipo "ZoneRestriction" se escriben los atributos correspondientes*/
            if (cardObject.getStrObjType().equals("ZoneRestriction")){
                Element zoneRestriction= front.addElement("ZoneRestriction");
                Element rectangle=zoneRestriction.addElement("rectangle");
                rectangle.addAttribute("id",String.valueOf(cardObject.getIntObjectId()));
                rectangle.addElement("x").addText(String.valueOf(cardObject.getRecRestricArea().x-intZeroX));
                rectangle.addElement("y").addText(String.valueOf(cardObject.getRecRestricArea().y-intZeroY));
                rectangle.addElement("width").addText(String.valueOf(cardObject.getRecRestricArea().width));
                rectangle.addElement("height").addText(String.valueOf(cardObject.getRecRestricArea().height));
                rectangle.addElement("text").addText(cardObject.getStrText());
                rectangle.addElement("picture").addText(cardObject.getStrB64Image());
                rectangle.addElement("Color").addText(convetColorToRGBString(cardObject.getClrTextColor()));
                rectangle.addElement("fonttype").addText(cardObject.getStrFontType());
                rectangle.addElement("fontsize").addText(String.valueOf(cardObject.getIntFontSize()/intPropFactor));
                rectangle.addElement("FW_").addText(convertFontStyleToFW(cardObject.getIntFontStyle()));
            }
        }

        /*Creo el elemento "Back" de la Tarjeta */
        Element back=cardDesign.addElement("Back");
        for (int i=0;i<lstBackSide.size(); i++){
            CardDesignToolObject cardObject=lstBackSide.get(i);
            /* Si el objeto es de tipo "Text" se escriben los atributos correspondientes*/
            if (cardObject.getStrObjType().equals("Text")){
                Element text=back.addElement("Text");
                text.addAttribute("id",String.valueOf(cardObject.getIntObjectId()));
                text.addElement("x").addText(String.valueOf(cardObject.getIntPointX()-intZeroX));
                text.addElement("y").addText(String.valueOf(cardObject.getIntPointY()-intZeroY));
                text.addElement("Color").addText(convetColorToRGBString(cardObject.getClrTextColor()));
                text.addElement("anglePosition").addText(String.valueOf(cardObject.getIntAngle()));
                text.addElement("fonttype").addText(cardObject.getStrFontType());
                text.addElement("fontsize").addText(String.valueOf(cardObject.getIntFontSize()/intPropFactor));
                text.addElement("FW_").addText(convertFontStyleToFW(cardObject.getIntFontStyle()));
                text.addElement("Value").addText(cardObject.getStrText());
            }
            /* Si el objeto es de tipo "Image" se escriben los atributos correspondientes */
            if (cardObject.getStrObjType().equals("Image")){
                Element image=back.addElement("Image");
                image.addAttribute("id",String.valueOf(cardObject.getIntObjectId()));
                image.addElement("x").addText(String.valueOf(cardObject.getIntPointX()-intZeroX));
                image.addElement("y").addText(String.valueOf(cardObject.getIntPointY()-intZeroY));
                image.addElement("width").addText(String.valueOf(cardObject.getIntImageWidth()));
                image.addElement("height").addText(String.valueOf(cardObject.getIntImageHeight()));
                image.addElement("picture").addText(cardObject.getStrB64Image());
            }
            /* si el objeto es de tipo "ZoneRestriction" se escriben los atributos correspondientes*/
            if (cardObject.getStrObjType().equals("ZoneRestriction")){
                Element zoneRestriction= back.addElement("ZoneRestriction");
                Element rectangle=zoneRestriction.addElement("rectangle");
                rectangle.addAttribute("id",String.valueOf(cardObject.getIntObjectId()));
                rectangle.addElement("x").addText(String.valueOf(cardObject.getRecRestricArea().x-intZeroX));
                rectangle.addElement("y").addText(String.valueOf(cardObject.getRecRestricArea().y-intZeroY));
                rectangle.addElement("width").addText(String.valueOf(cardObject.getRecRestricArea().width));
                rectangle.addElement("height").addText(String.valueOf(cardObject.getRecRestricArea().height));
                rectangle.addElement("text").addText(cardObject.getStrText());
                rectangle.addElement("picture").addText(cardObject.getStrB64Image());
                rectangle.addElement("Color").addText(convetColorToRGBString(cardObject.getClrTextColor()));
                rectangle.addElement("fonttype").addText(cardObject.getStrFontType());
                rectangle.addElement("fontsize").addText(String.valueOf(cardObject.getIntFontSize()/intPropFactor));
                rectangle.addElement("FW_").addText(convertFontStyleToFW(cardObject.getIntFontStyle()));
            }
        }
        
        /*Invoco al DAO*/
        CardDesignToolDAO cardDesignToolDAO=new CardDesignToolDAO();
       // Uses the shared static template and customer ids.
       cardDesignToolDAO.saveCardXML(carDocumentRoot,strCardTemplateId,strcustomerID, imageByte);
            

    }

    /*Metodo usado para la decodificacion de Archivos Base64*/
    private Image decodeBase64ToImage(String strB64Image){
        // An IOException shows a dialog and yields null. A stream ImageIO cannot read also yields
        // null. Both cases are also printed to stdout, and callers receive null.
        Base64.Decoder decoder = Base64.getMimeDecoder();
        BufferedImage image=null;
        byte[] imageByte;
        try {
                imageByte = decoder.decode(strB64Image);
                InputStream in = new ByteArrayInputStream(imageByte);
                image = ImageIO.read(in);


        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null,Messages.getString("error.decoding"));
        }
        if (image==null)
            System.out.println(Messages.getString("error.decoding"));

        return image;
    }


    /* convierte el valor del Atributo FontWeight definido en el XML a una constante usada en la definicion de las fuentes */
    public int convertFWtoFontStyle(String  strFW){

        // Throws NumberFormatException on non-numeric input. Any weight other than 400, 700 or 10
        // maps to PLAIN.
        int intFWFont=Integer.valueOf(strFW);
        int intStyleReturn=Font.PLAIN;
        if (intFWFont==FW_NORMAL)
            intStyleReturn=Font.PLAIN;
        if (intFWFont==FW_BOLD)
            intStyleReturn=Font.BOLD;
        if (intFWFont==FW_ITALIC)
            intStyleReturn=Font.ITALIC;

        return intStyleReturn;
    }
    /* Convierte las constantes en la definicion de las fuentes a un valores para la definicion del XML */
    public String convertFontStyleToFW(int intFontStyle){

        // Only the exact PLAIN, BOLD and ITALIC values are mapped. Font.BOLD|Font.ITALIC falls
        // back to 400, so that combination does not survive a save.
        int intFWReturn=FW_NORMAL;
        if (intFontStyle==Font.PLAIN)
            intFWReturn=FW_NORMAL;
        if (intFontStyle==Font.BOLD)
            intFWReturn=FW_BOLD;
        if (intFontStyle==Font.ITALIC)
            intFWReturn=FW_ITALIC;

        return String.valueOf(intFWReturn);
    }

    /*Metodo para la localización del Elemento Raiz o alguno de sus hijos*/
    /*Si se define la variable strTagName sera devuelto el Nodo correspondiente */
    public Element getElementByTagName(Document docXMLCardDesign,String strTagName){
         // An empty name returns the root. Otherwise the first direct child with that name is
         // returned, or null if there is none, and callers then fail on use.
         if (strTagName.isEmpty()) return docXMLCardDesign.getRootElement();
         else return docXMLCardDesign.getRootElement().element(strTagName);
        
    }

    public Color convertRGBStringToColor(String strRGB){

        int intRed,intGreen,intBlue;
        Color color;
		// Expects three zero-padded 3-digit channels, e.g. "255128000" gives (255,128,0). Shorter
		// strings become black. Extra characters past nine are ignored, and channels over 255 make
		// the Color constructor throw.
		if (strRGB.length()<9) strRGB="000000000";
        intRed=Integer.parseInt(strRGB.substring(0, 3));
        intGreen=Integer.parseInt(strRGB.substring(3,6));
        intBlue=Integer.parseInt(strRGB.substring(6,9));
        color=new Color(intRed,intGreen,intBlue);

        return color;
    }

    /* Tranforma un tipo color a un (pseudo)RGB para escritura en el XML */
    public String convetColorToRGBString(Color clrText){

        // Pads each channel to three digits so the result is always nine characters, e.g.
        // (5,80,255) gives "005080255", which convertRGBStringToColor can read back.
        String  strRed=String.format("%03d",(clrText.getRed()));
        String  strGreen=String.format("%03d",(clrText.getGreen()));
        String  strBlue=String.format("%03d",(clrText.getBlue()));
        
        return new StringBuilder(strRed)
          .append(strGreen)
          .append(strBlue)
          .toString();
    }
}
