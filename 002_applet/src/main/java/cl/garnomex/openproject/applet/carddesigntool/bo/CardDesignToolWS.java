/*
 * Fetches a card design as XML from a SOAP service, fills in each image's picture data with
 * further SOAP calls, and sends edited designs back. getCardDesignToolDataFromWS first calls the
 * design operation and parses the reply with dom4j. Then, for every Image element, it calls the
 * image operation with the template id and that element's id, and appends the returned bytes as
 * MIME Base64 text. All three calls share the endpoint, namespace, timeout and operation names
 * read from configuration when the object is built. Call failures are shown in a message dialog
 * and end as empty strings instead of exceptions.
 */
package cl.garnomex.openproject.applet.carddesigntool.bo;

import cl.garnomex.openproject.applet.config.Messages;
import cl.garnomex.openproject.applet.config.getconfig;

import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.namespace.QName;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

import java.util.Base64;

/**
 * Esta clase se encarga de consumir los metodos WS y obtener los
 * datos Xml e imagenes para dibujar la tarjeta
 */

public class CardDesignToolWS {

	private String targetNamespace = getconfig
			.getString("CardDesignToolWS.targetNamespace");
	private String methodNameCardDesignData = getconfig
			.getString("CardDesignToolWS.methodNameCardDesignData");
	private String methodNameSetCardDesignData = getconfig
			.getString("CardDesignToolWS.methodNameSetCardDesignData");
	private String methodNameCardDesignImageData = getconfig
			.getString("CardDesignToolWS.methodNameCardDesignImageData");
	private String wsURL = getconfig.getString("CardDesignToolWS.wsURL");
	/**
	 * Parsed once at construction, so a non-numeric TimeOut setting makes the constructor throw
	 * NumberFormatException.
	 */
	private Integer intTimeOut = Integer.parseInt(getconfig
			.getString("CardDesignToolWS.TimeOut"));

	/**
	 * Obtiene el XML con los datos de una configuracion para
	 * una tarjeta en particular
	 */

	public String getCardDesignToolDataFromWS(String strCardTemplateId) {

		String strXmlCardData = getCardDesignToolXmlDataFromWS(strCardTemplateId);

		Document docXmlCardData = null;

		try {
			docXmlCardData = DocumentHelper.parseText(strXmlCardData);

			// //Image matches Image elements at any depth, so images nested under each side
			// element are filled as well.
			String xPath = "//Image";

			@SuppressWarnings("unchecked")
			List<Node> objList = docXmlCardData.selectNodes(xPath);

			if (objList != null && objList.size() > 0) {

				for (int i = 0; i < objList.size(); i++) {
					// Each Image needs an id attribute and a picture child, or a
					// NullPointerException escapes, since only DocumentException is caught; when
					// the image call fails, "" is appended and the picture gains no text.
					Element eleImagen = (Element) objList.get(i);

					// Obtenemos el valor strB64Image desde el WS
					eleImagen.element("picture").addText(
							addCardDesignImageDataFromWS(strCardTemplateId,
									eleImagen.attribute("id").getText()));
				}
			}

		} catch (DocumentException e) {
			JOptionPane.showMessageDialog(null,
					Messages.getString("error.createDocument"));
		}

		// Returns "" when parsing failed, otherwise the whole document with the added picture
		// text, serialized again by asXML.
		return (docXmlCardData == null ? "" : docXmlCardData.asXML());
	}

	/**
	 * Envia al WS los datos de diseno de una tarjeta y retorna la respuesta
	 */

	public String setCardDesignToolWSFromData(String strCardTemplateId,
			String strCardDesignXml, String strCustomerID,
			String strCardTemplatesName, byte[] imageByte) {

		// The service's reply is returned unchanged, or "" when the call failed.
		return setCardDesignToolXmlWSFromData(strCardTemplateId,
				strCardDesignXml, strCustomerID, strCardTemplatesName,
				imageByte);
	}

	/**
	 * Any exception, including a null reply that makes the encoder throw, is caught and shown in a
	 * dialog, and the method returns "".
	 */
	private String addCardDesignImageDataFromWS(String strCardTemplateId,
			String strImageId) {

		String strStrinXmlImageData = "";

		try {
			org.apache.axis.client.Call call = new org.apache.axis.client.Call(
					targetNamespace);
			call.setTargetEndpointAddress(new String(wsURL));
			call.setTimeout(intTimeOut);
			call.setOperation(methodNameCardDesignImageData);
			// SOAPAction is the namespace and operation joined by a slash, e.g. namespace N and
			// operation M give "N/M"; the other two calls use the same pattern.
			call.setSOAPActionURI(targetNamespace + "/"
					+ methodNameCardDesignImageData);
			call.setUseSOAPAction(true);
			call.setEncodingStyle("UTF-8");
			call.addParameter("strCardTemplateId",
					org.apache.axis.encoding.XMLType.XSD_STRING,
					javax.xml.rpc.ParameterMode.IN);
			call.addParameter("strIdImage",
					org.apache.axis.encoding.XMLType.XSD_STRING,
					javax.xml.rpc.ParameterMode.IN);
			call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema",
					"base64Binary"));

			Object objResponse = call.invoke(new Object[] { strCardTemplateId,
					strImageId });

			byte[] bytes = (byte[]) objResponse;
			// MIME encoding breaks the text into CRLF-separated lines of at most 76 characters;
			// CardPreviewBO decodes it with the MIME decoder, which skips those breaks.
			Base64.Encoder encoder = Base64.getMimeEncoder();
			strStrinXmlImageData = encoder.encodeToString(bytes);

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null,
					Messages.getString("error.conection") + " " + wsURL);
		}

		return strStrinXmlImageData;
	}

	private String getCardDesignToolXmlDataFromWS(String strCardTemplateId) {

		String strStrinXmlData = "";

		try {
			org.apache.axis.client.Call call = new org.apache.axis.client.Call(
					targetNamespace);
			call.setTargetEndpointAddress(new String(wsURL));
			call.setTimeout(intTimeOut);
			call.setOperation(methodNameCardDesignData);
			call.setSOAPActionURI(targetNamespace + "/"
					+ methodNameCardDesignData);
			call.setUseSOAPAction(true);
			call.setEncodingStyle("UTF-8");
			call.addParameter("strCardTemplateId",
					org.apache.axis.encoding.XMLType.XSD_STRING,
					javax.xml.rpc.ParameterMode.IN);
			call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema",
					"string"));

			Object objResponse = call.invoke(new Object[] { strCardTemplateId });

			// A null response is turned into "", as a failed call is.
			strStrinXmlData = (objResponse == null ? "" : (String) objResponse);

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null,
					Messages.getString("error.conection") + " " + wsURL);
		}

		return strStrinXmlData;
	}

	/**
	 * The image is declared as base64, so Axis encodes the raw bytes itself; unlike the load call,
	 * a null reply is returned as null rather than "".
	 */
	private String setCardDesignToolXmlWSFromData(String strCardTemplateId,
			String strCardDesignXml, String strCustomerID,
			String strCardTemplatesName, byte[] imageByte) {

		String strStrinXmlData = "";

		try {
			org.apache.axis.client.Call call = new org.apache.axis.client.Call(
					targetNamespace);
			call.setTargetEndpointAddress(new String(wsURL));
			call.setTimeout(intTimeOut);
			call.setOperation(methodNameSetCardDesignData);
			call.setSOAPActionURI(targetNamespace + "/"
					+ methodNameSetCardDesignData);
			call.setUseSOAPAction(true);
			call.setEncodingStyle("UTF-8");
			call.addParameter("strCardTemplateId",
					org.apache.axis.encoding.XMLType.XSD_STRING,
					javax.xml.rpc.ParameterMode.IN);
			call.addParameter("strCardDesignXml",
					org.apache.axis.encoding.XMLType.XSD_STRING,
					javax.xml.rpc.ParameterMode.IN);
			call.addParameter("strCustomerID",
					org.apache.axis.encoding.XMLType.XSD_STRING,
					javax.xml.rpc.ParameterMode.IN);
			call.addParameter("strCardTemplatesName",
					org.apache.axis.encoding.XMLType.XSD_STRING,
					javax.xml.rpc.ParameterMode.IN);
			call.addParameter("imageByte",
					org.apache.axis.encoding.XMLType.XSD_BASE64,
					javax.xml.rpc.ParameterMode.IN);
			call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema",
					"string"));

			Object objResponse = call.invoke(new Object[] { strCardTemplateId,
					strCardDesignXml, strCustomerID, strCardTemplatesName,
					imageByte });

			strStrinXmlData = (String) objResponse;

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null,
					Messages.getString("error.conection") + " " + wsURL);
		}

		return strStrinXmlData;

	}

}
