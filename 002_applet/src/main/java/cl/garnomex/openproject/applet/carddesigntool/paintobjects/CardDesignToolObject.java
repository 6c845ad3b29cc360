package cl.garnomex.openproject.applet.carddesigntool.paintobjects;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Clase que almacena un objeto de texto o imagen en el área de dibujo
 */
public class CardDesignToolObject {

	/**
	 * Text constructors other than the six-argument one always set this font; the image-only
	 * constructor leaves it null.
	 */
	private Font fntTextFont;
	private Color clrTextColor = Color.BLACK;
	private int intPointX = 0;
	private int intPointY = 0;
	private String strText;
	/**
	 * Style, size and family are kept apart from fntTextFont so the setters below can rebuild the
	 * font from the two unchanged values.
	 */
	private int intFontStyle = Font.PLAIN;
	private int intFontSize = 12;
	private int intAngle = 0;
	private String strFontType = "Arial";
	/**
	 * Holds the box from the last getBoundText or getBoundImage call; getShpBoundText rotates
	 * whatever was stored last and sees null before either runs.
	 */
	private Polygon plgBound;
	private boolean blnClicked = false;
        private boolean blnInside = false;
        private String strB64Image = "";
        private Image imgObject = null;
        private int intImageWidth;
        private int intImageHeight;
        private String strObjType = "";
        private int intObjectId;
        /**
         * Only the eleven-argument constructor sets this area and its texture; other objects
         * return null from both getters.
         */
        private Rectangle recRestricArea;
        private TexturePaint txpFillRestriction;

        /**
         * Builds an object with a restricted area whose corner matches the object's start point,
         * plus a 5 by 5 texture used to fill that area.
         */
        public CardDesignToolObject(String strFontType, int intFontStyle, int intFontSize, Color clrTextColor, Image imgObject, String strB64Image, int intX, int intY, int intWidth, int intHeight, String strText){
            this.recRestricArea = new Rectangle(intX, intY, intWidth, intHeight);
        
            // The texture is filled light gray and then a light gray oval is drawn over it, so the
            // tile comes out one flat color.
            BufferedImage bfiTexture = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
            Graphics2D gpsTexture = bfiTexture.createGraphics();
            gpsTexture.setColor(Color.LIGHT_GRAY);
            gpsTexture.fillRect(0,0,5,5);
            gpsTexture.setColor(Color.LIGHT_GRAY);
            gpsTexture.fillOval(0,0,5,5);
            this.strText = strText;
            Rectangle recTexture = new Rectangle(0,0,5,5);
            this.intPointX = intX;
            this.intPointY = intY;
            this.imgObject = imgObject;
            this.strB64Image = strB64Image;
            this.clrTextColor = clrTextColor;
            // Only this constructor, the eight-argument text constructor and the font setters keep
            // the font and its three parts in step.
            this.fntTextFont = new Font(strFontType, intFontStyle, intFontSize);
            this.intFontSize = intFontSize;
            this.strFontType = strFontType;
            this.intFontStyle = intFontStyle;
            this.txpFillRestriction = new TexturePaint(bfiTexture,recTexture);
        }
        
        /**
         * Image objects skip font and angle, so intAngle stays 0 and fntTextFont stays null.
         */
        public CardDesignToolObject(Image imgObject, String strB64Image, int intImageWidth, int intImageHeight, int intPointX, int intPointY){
            this.imgObject = imgObject;
            this.intPointX = intPointX;
            this.intPointY = intPointY;
            this.strB64Image = strB64Image;
            this.intImageWidth = intImageWidth;
            this.intImageHeight = intImageHeight;
        }
        
	/**
	 * Constructor con parámetros por defecto
	 * @param strText
	 */
	public CardDesignToolObject(String strText, int intPointX, int intPointY, int intAngle){
		// Built from the field defaults, so this text starts as Arial, plain, size 12 in black.
		this.fntTextFont = new Font(strFontType, intFontStyle, intFontSize);
		this.strText = strText;
		this.intPointX = intPointX;
		this.intPointY = intPointY;
		this.intAngle = intAngle;
	}

	/**
	 * Constructor con parámetros setados
	 * @param strText
	 * @param fntTextFont
	 */
	public CardDesignToolObject(String strText, Font fntTextFont, Color clrTextColor, int intPointX, int intPointY, int intAngle){
		this.strText = strText;
		// The font is stored as given; strFontType, intFontStyle and intFontSize keep their
		// defaults and may not match it, and the next font setter rebuilds from those defaults.
		this.fntTextFont = fntTextFont;
		this.clrTextColor = clrTextColor;
		this.intPointX = intPointX;
		this.intPointY = intPointY;
		this.intAngle = intAngle;
	}

	/**
	 * Constructor con parámetros setados
	 * @param strText
	 * @param strFontType
	 * @param intFontStyle
	 * @param intFontSize
	 */
	public CardDesignToolObject(String strText, String strFontType, int intFontStyle, int intFontSize, Color clrTextColor, int intPointX, int intPointY, int intAngle){
		this.strText = strText;
		this.fntTextFont = new Font(strFontType, intFontStyle, intFontSize);
		this.intFontSize = intFontSize;
		this.strFontType = strFontType;
		this.intFontStyle = intFontStyle;
		this.clrTextColor = clrTextColor;
		this.intPointX = intPointX;
		this.intPointY = intPointY;
		this.intAngle = intAngle;
	}

	/**
	 * Retorna un objeto de Transformación que rota en base al ángulo de orientación
	 * @param intFontHeight
	 * @param intTextWidth
	 * @return AffineTransform
	 */
	public AffineTransform getRotationText(int intFontHeight, int intTextWidth){
		AffineTransform aftRotationTransform = new AffineTransform();
		aftRotationTransform.rotate(Math.toRadians(-this.intAngle), this.intPointX, this.intPointY);
		
		return aftRotationTransform;		
	}
        /**
	 * Retorna un objeto de Transformación que rota en base al ángulo indicado
	 * @param intFontHeight
	 * @param intTextWidth
	 * @param angle
	 * @return AffineTransform
	 */
	public AffineTransform getRotationText(int intFontHeight, int intTextWidth, int angle){
		AffineTransform aftRotationTransform = new AffineTransform();
		aftRotationTransform.rotate(Math.toRadians(angle), this.intPointX, this.intPointY);
		
		return aftRotationTransform;
	}

	/**
	 * Retorna el polígono de la caja contenedora del texto
	 * @param intFontHeight
	 * @param intTextWidth
	 * @return Polygon
	 */
	public Polygon getBoundText(int intFontHeight, int intTextWidth){
		this.plgBound = new Polygon();
		this.plgBound.addPoint(this.intPointX - 3, this.intPointY - intFontHeight + intFontHeight/4);
		this.plgBound.addPoint(this.intPointX - 3, this.intPointY - intFontHeight + intFontHeight/4 + intFontHeight);
		this.plgBound.addPoint(this.intPointX - 3 + intTextWidth + 6, this.intPointY - intFontHeight + intFontHeight/4 + intFontHeight);
		this.plgBound.addPoint(this.intPointX - 3 + intTextWidth + 6, this.intPointY - intFontHeight + intFontHeight/4);
		return this.plgBound;
	}
        /**
	 * Retorna el polígono de la caja contenedora de la imagen
	 * @return Polygon
	 */
	public Polygon getBoundImage(){
		this.plgBound = new Polygon();
		this.plgBound.addPoint(this.intPointX, this.intPointY);
		this.plgBound.addPoint(this.intPointX, this.intPointY + this.intImageHeight);
		this.plgBound.addPoint(this.intPointX + this.intImageWidth, this.intPointY + this.intImageHeight);
		this.plgBound.addPoint(this.intPointX + this.intImageWidth, this.intPointY);
		return this.plgBound;
	}
	/**
	 * Uses the same negated rotation as getRotationText, so the hit shape stays with the drawn
	 * text.
	 */
	public Shape getShpBoundText(){
		AffineTransform aftRotationTransform = new AffineTransform();
		aftRotationTransform.rotate(Math.toRadians(-this.intAngle), this.intPointX, this.intPointY);
		return aftRotationTransform.createTransformedShape(this.plgBound);
	}
	
	/**
	 * Retorna el objeto Font
	 * @return Font
	 */
	public Font getFntTextFont() {
		return fntTextFont;
	}
	/**
	 * Setea el objeto Font
	 * @param fntTextFont
	 */
	public void setFntTextFont(Font fntTextFont) {
		this.fntTextFont = fntTextFont;
	}
	/**
	 * Retorna el color del texto
	 * @return Color
	 */
	public Color getClrTextColor() {
		return clrTextColor;
	}
	/**
	 * Setea el color del texto
	 * @param clrTextColor
	 */
	public void setClrTextColor(Color clrTextColor) {
		this.clrTextColor = clrTextColor;
	}
	/**
	 * Retorna el punto x donde se dibuja el texto
	 * @return int
	 */
	public int getIntPointX() {
		return intPointX;
	}
	/**
	 * Setea el punto X donde se dibuja el texto
	 * @param intPointX
	 */
	public void setIntPointX(int intPointX) {
		this.intPointX = intPointX;
	}
	/**
	 * Retorna el punto Y donde se dibuja el texto
	 * @return int
	 */
	public int getIntPointY() {
		return intPointY;
	}
	/**
	 * Setea el punto Y donde se dibuja el texto
	 * @param intPointY
	 */
	public void setIntPointY(int intPointY) {
		this.intPointY = intPointY;
	}
	/**
	 * Retorna el texto
	 * @return String
	 */
	public String getStrText() {
		return strText;
	}
	/**
	 * Setea el texto
	 * @param strText
	 */
	public void setStrText(String strText) {
		this.strText = strText;
	}
	/**
	 * Retorna el estilo de fuente
	 * @return int
	 */
	public int getIntFontStyle() {
		return intFontStyle;
	}
	/**
	 * Setea el estilo de fuente
	 * @param intFontStyle
	 */
	public void setIntFontStyle(int intFontStyle) {
		// The font is rebuilt from the new style and the stored family and size before the field
		// is updated; the three font setters all follow this order.
		this.fntTextFont = new Font(strFontType, intFontStyle, intFontSize);
		this.intFontStyle = intFontStyle;
	}
	/**
	 * Retorna el tamaño de fuente
	 * @return int
	 */
	public int getIntFontSize() {
		return intFontSize;
	}
	/**
	 * Setea el tamaño de fuente
	 * @param intFontSize
	 */
	public void setIntFontSize(int intFontSize) {
		this.fntTextFont = new Font(strFontType, intFontStyle, intFontSize);
		this.intFontSize = intFontSize;
	}
	/**
	 * Retorna el tipo de fuente
	 * @return String
	 */
	public String getStrFontType() {
		return strFontType;
	}
	/**
	 * Setea el tipo de fuente
	 * @param strFontType
	 */
	public void setStrFontType(String strFontType) {
		this.fntTextFont = new Font(strFontType, intFontStyle, intFontSize);
		this.strFontType = strFontType;
	}
	/**
	 * Setea la orientación de la fuente
	 * @param intAngle
	 */
	public void setIntAngle(int intAngle){
		this.intAngle = intAngle;
	}
	/**
	 * Devuelve la orientación de la fuente
	 * @return int
	 */
	public int getIntAngle(){
		return this.intAngle;
	}
	/**
	 * Devuelve si el objeto está activo o no
	 * @return boolean
	 */
	public boolean isBlnClicked(){
		return this.blnClicked;
	}
	/**
	 * Setea si el objeto está activo o no
	 * @param blnClicked
	 */
	public void setBlnClicked(boolean blnClicked){
		this.blnClicked = blnClicked;
	}
	/**
	 * Retorna el objeto imagen del dibujo
	 * @return Image
	 */
	public Image getImgObject() {
		return imgObject;
	}
	/**
	 * Setea el objeto imagen del dibujo
	 * @param imgObject
	 */
	public void setImgObject(Image imgObject) {
		this.imgObject = imgObject;
	}
        /**
	 * Retorna la imagen en formato b64
	 * @return String
	 */
	public String getStrB64Image(){
            return this.strB64Image;
	}
        /**
	 * Setea el string en formato b64
	 * @param strB64Imaage
	 */
	public void setStrB64Image(String strB64Imaage){
            this.strB64Image = strB64Imaage;
	}
        /**
	 * Retorna el tipo de objeto
	 * @return String
	 */
	public String getStrObjType(){
            return this.strObjType;
	}
        /**
	 * Setea el tipo de objeto
	 * @param strObjType
	 */
	public void setStrObjType(String strObjType){
            this.strObjType = strObjType;
	}
        /**
	 * Retorna el id del objeto
	 * @return int
	 */
	public int getIntObjectId(){
            return this.intObjectId;
	}
        /**
	 * Setea el id del objeto
	 * @param intObjectId
	 */
	public void setIntObjectId(int intObjectId){
            this.intObjectId = intObjectId;
	}

        public Rectangle getRecRestricArea() {
            return recRestricArea;
        }
        public TexturePaint getTxpFillRestriction() {
            return txpFillRestriction;
        }

        public boolean isBlnInside() {
            return blnInside;
        }

        public void setBlnInside(boolean blnInside) {
            this.blnInside = blnInside;
        }

        public int getIntImageWidth() {
            return intImageWidth;
        }

        public void setIntImageWidth(int intImageWidth) {
            this.intImageWidth = intImageWidth;
        }

        public int getIntImageHeight() {
            return intImageHeight;
        }

        public void setIntImageHeight(int intImageHeight) {
            this.intImageHeight = intImageHeight;
        }
}
