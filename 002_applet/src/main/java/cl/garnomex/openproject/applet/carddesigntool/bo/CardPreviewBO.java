/*
 * Turns a parsed card design document into a list of drawable objects for one side of the card,
 * scaled and shifted into preview coordinates. setCardDesignXMLDocument stores the document, and
 * it must run before getAttributeFromRoot or getListObject, since both read the document through
 * getElementByTagName. getListObject walks the children of the chosen side element. It builds one
 * CardDesignToolObject per Text or Image child and one per child of each ZoneRestriction, using
 * the helpers here to decode Base64 pictures, map weight numbers to Font styles and split
 * nine-digit color strings.
 */
package cl.garnomex.openproject.applet.carddesigntool.bo;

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
import org.dom4j.Element;

import java.util.Base64;

/**
 * Esta clase se encarga de obtener los datos necesarios para poder dibujar los
 * objetos en la tarjeta
 */

public class CardPreviewBO {

	/**
	 * Values read from the FW_ element; convertFWtoFontStyle maps only these three, and any other
	 * number becomes plain.
	 */
	private final static int FW_ITALIC = 10;
	private final static int FW_NORMAL = 400;
	private final static int FW_BOLD = 700;

	private Document objCardDesignXML;

	/**
	 * Lee el documento XML con los datos de dibujado de la tarjeta
	 */

	public void setCardDesignXMLDocument(Document docXMLCardDesign) {

		this.objCardDesignXML = docXMLCardDesign;

	}

	/**
	 * Este metodo lee el valor de un atributo del elemento Root
	 */

	public String getAttributeFromRoot(String strAttributeName) {

		// The empty tag name selects the root itself; a missing attribute throws
		// NullPointerException, and the value is upper-cased, so callers must compare against
		// upper-case text.
		return getElementByTagName(objCardDesignXML, "")
				.attribute(strAttributeName).getValue().toUpperCase();

	}

	/**
	 * Obtiene una lista con los objetos necesarios para el dibujado de un lado
	 * de la tarjeta
	 */

	public List<CardDesignToolObject> getListObject(String strSide,
			int intPropFactor, int intZeroX, int intZeroY, int intResizeFactor) {

		// The factor is integer division and must be at least 1, since coordinates and sizes are
		// divided by it. Example: intPropFactor 2 and intResizeFactor 4 give factor 2, so x 300
		// becomes 150 + intZeroX, width 200 becomes 100, and font sizes are multiplied by 2 / 2 =
		// 1. A missing side element makes the iterator call throw NullPointerException.
		List<CardDesignToolObject> lstObjectsToDraw = new ArrayList<CardDesignToolObject>();

		// factor de reduccion del objeto
		int factor = intResizeFactor / intPropFactor;

		// recupero el lado indicado en el xml
		for (Iterator i = getElementByTagName(objCardDesignXML, strSide)
				.elementIterator(); i.hasNext();) {

			// Only children named Text, Image or ZoneRestriction produce objects and other names
			// are skipped; each child element read below must be present, or element(...) returns
			// null and the call fails.
			Element eleObject = (Element) i.next();

			// Objetos de texto que se recuperan
			if (eleObject.getName().equals("Text")) {

				// The font size is multiplied by intPropFactor / factor, again integer division,
				// while x and y are divided by factor and shifted by the zero offsets.
				CardDesignToolObject objCardObject = new CardDesignToolObject(
						eleObject.element("Value").getStringValue(),
						eleObject.element("fonttype").getStringValue(),
						convertFWtoFontStyle(eleObject.element("FW_")
								.getStringValue()),
						(Integer.parseInt(eleObject.element("fontsize")
								.getStringValue()))
								* (intPropFactor / factor),
						convertRGBStringToColor(eleObject.element("Color")
								.getStringValue()),
						Integer.parseInt(eleObject.element("x")
								.getStringValue())
								/ factor + intZeroX,
						Integer.parseInt(eleObject.element("y")
								.getStringValue())
								/ factor + intZeroY,
						Integer.parseInt(eleObject.element("anglePosition")
								.getStringValue()));

				objCardObject.setStrObjType("Text");
				// The id attribute must parse as an int, or NumberFormatException ends the whole
				// listing.
				objCardObject.setIntObjectId(Integer.parseInt(eleObject
						.attribute("id").getValue()));

				lstObjectsToDraw.add(objCardObject);
			}

			// Imagenes que se recuperan
			if (eleObject.getName().equals("Image")) {

				// The picture text is passed both decoded and raw, so an empty picture yields a
				// null Image alongside an empty string.
				CardDesignToolObject objCardObject = new CardDesignToolObject(
						decodeBase64ToImage(eleObject.element("picture")
								.getStringValue()),
						eleObject.element("picture").getStringValue(),
						Integer.parseInt(eleObject.element("width")
								.getStringValue())
								/ factor,
						Integer.parseInt(eleObject.element("height")
								.getStringValue())
								/ factor,
						Integer.parseInt(eleObject.element("x")
								.getStringValue())
								/ factor + intZeroX,
						Integer.parseInt(eleObject.element("y")
								.getStringValue())
								/ factor + intZeroY);

				objCardObject.setStrObjType("Image");
				objCardObject.setIntObjectId(Integer.parseInt(eleObject
						.attribute("id").getValue()));

				lstObjectsToDraw.add(objCardObject);

			}

			// Zonas Invalidas que se recuperan
			if (eleObject.getName().equals("ZoneRestriction")) {

				// Every child of ZoneRestriction becomes one object, whatever its name, carrying
				// font, color, picture, area and text together.
				for (Iterator it = eleObject.elementIterator(); it.hasNext();) {

					Element eleObjectRestr = (Element) it.next();

					CardDesignToolObject objCardObject = new CardDesignToolObject(
							eleObjectRestr.element("fonttype").getStringValue(),
							convertFWtoFontStyle(eleObjectRestr.element("FW_")
									.getStringValue()), (Integer
									.parseInt(eleObjectRestr
											.element("fontsize")
											.getStringValue()))
									* (intPropFactor / factor), convertRGBStringToColor(
									eleObjectRestr.element("Color")
											.getStringValue()),
							decodeBase64ToImage(eleObjectRestr
									.element("picture").getStringValue()),
							eleObjectRestr.element("picture").getStringValue(),
							Integer.parseInt(eleObjectRestr.element("x")
									.getStringValue())
									/ factor + intZeroX, Integer
									.parseInt(eleObjectRestr.element("y")
											.getStringValue())
									/ factor + intZeroY, Integer
									.parseInt(eleObjectRestr.element("width")
											.getStringValue())
									/ factor, Integer
									.parseInt(eleObjectRestr.element("height")
											.getStringValue())
									/ factor, eleObjectRestr.element("text")
									.getStringValue());

					objCardObject.setStrObjType("ZoneRestriction");
					objCardObject.setIntObjectId(Integer.parseInt(eleObjectRestr
							.attribute("id").getValue()));

					lstObjectsToDraw.add(objCardObject);
				}
			}
		}

		return lstObjectsToDraw;
	}

	/**
	 * Este metodo decodifica un Base64 para convertirlo en una Image
	 */

	private Image decodeBase64ToImage(String strB64Image) {

		BufferedImage image = null;

		// Empty text returns null with no message; this is the case for a picture to which nothing
		// was appended in CardDesignToolWS.
		if (!"".equals(strB64Image)) {

			// The MIME decoder skips the line breaks that the MIME encoder inserts.
			Base64.Decoder decoder = Base64.getMimeDecoder();

			try {
				byte[] decodedBytes = decoder.decode(strB64Image);
				InputStream in = new ByteArrayInputStream(decodedBytes);
				image = ImageIO.read(in);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null,
						Messages.getString("error.decoding"));
			}

			// ImageIO.read returns null when no reader recognises the bytes; that case is only
			// printed to standard output, and null is returned.
			if (image == null)
				System.out.println(Messages.getString("error.decoding"));
		}

		return image;

	}

	/**
	 * Convierte los tipos de font Style
	 */

	public int convertFWtoFontStyle(String strFW) {

		// Integer.valueOf throws NumberFormatException for non-numeric text; e.g. "700" gives
		// Font.BOLD, "10" gives Font.ITALIC, and "500" gives Font.PLAIN.
		int intFWFont = Integer.valueOf(strFW);
		int intStyleReturn = Font.PLAIN;

		if (intFWFont == FW_NORMAL)
			intStyleReturn = Font.PLAIN;

		if (intFWFont == FW_BOLD)
			intStyleReturn = Font.BOLD;

		if (intFWFont == FW_ITALIC)
			intStyleReturn = Font.ITALIC;

		return intStyleReturn;

	}

	/**
	 * Este metodo obtiene el objeto Element perteneciente al Document XML
	 */

	public Element getElementByTagName(Document docXMLCardDesign,
			String strTagName) {

		// Returns the first direct child of the root with that name, or null if there is none.
		if (strTagName.isEmpty())
			return docXMLCardDesign.getRootElement();
		else
			return docXMLCardDesign.getRootElement().element(strTagName);

	}

	/**
	 * Este metodo se encarga de convertir un color almacenado en un String XML
	 * en un objeto Color
	 */

	public Color convertRGBStringToColor(String strRGB) {

		// A bare "0" means black; otherwise the first nine characters hold three digits per
		// channel, e.g. "255128000" gives red 255, green 128, blue 0. Shorter text throws
		// StringIndexOutOfBoundsException, and a channel over 255 makes the Color constructor
		// throw IllegalArgumentException.
		if (strRGB.equals("0"))
			strRGB = "000000000";

		int intRed = Integer.parseInt(strRGB.substring(0, 3));
		int intGreen = Integer.parseInt(strRGB.substring(3, 6));
		int intBlue = Integer.parseInt(strRGB.substring(6, 9));

		return new Color(intRed, intGreen, intBlue);
	}
}
