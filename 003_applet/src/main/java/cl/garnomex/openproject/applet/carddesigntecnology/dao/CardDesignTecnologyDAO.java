package cl.garnomex.openproject.applet.carddesigntecnology.dao;

import cl.garnomex.openproject.applet.config.Messages;

import java.io.StringReader;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Thin layer over CardDesignTechnologyWS. Each call creates a new client, so no connection state
 * is shared between calls.
 */
public class CardDesignTecnologyDAO {

	public String getCardDesignTechnologyData(String strCardTemplateId) {
		CardDesignTechnologyWS cardDesignTechnologyWS = new CardDesignTechnologyWS();
		return cardDesignTechnologyWS.getCardDesignTechnologyDataFromWS(strCardTemplateId);
	}
	
	
	public String setCardDesignTechnologyData(String strCardTemplateId,String strCardDesignTechnologyXml) {
		CardDesignTechnologyWS cardDesignTechnologyWS = new CardDesignTechnologyWS();
		return cardDesignTechnologyWS.setCardDesignTechnologyWSFromData(strCardTemplateId,strCardDesignTechnologyXml);
	}

	// obtenemos desde el WS el documento XML del diseno de tecnologia de la
	// tarjeta.
	public Document getCardDesignTecnologyDocumentFromXML(String strCardTemplateId) {
		// An empty string from a failed web service call reaches the parser and ends in the
		// createDocument error dialog.
		String strXML = getCardDesignTechnologyData(strCardTemplateId);

		Document docXMLCardDesignTecnology = null;

		SAXReader reader = new SAXReader();
		try {
			// no se permiten DOCTYPE para evitar entidades externas
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			// el parser no soporta la opcion; se sigue con la configuracion por defecto
		}

		// A parse failure shows a dialog and leaves the result null, so callers must handle a null
		// Document.
		try {
			docXMLCardDesignTecnology = reader
					.read(new StringReader(strXML));
		} catch (DocumentException e) {
			JOptionPane.showMessageDialog(null, Messages.getString("error.createDocument"));
		}
		return docXMLCardDesignTecnology;
	}

}
