package cl.garnomex.openproject.applet.carddesigntecnology.dao;

import cl.garnomex.openproject.applet.config.Messages;

import javax.swing.JOptionPane;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;

/**
 * Client for the two SOAP operations that read and write a card template's technology design as an
 * XML string. Each call builds a fresh Axis Call from the fields set in the constructor.
 */
public class CardDesignTechnologyWS {

	private String targetNamespace;

	private String methodNameCardDesignTechnologyData;

	private String methodNameSetCardDesignTechnologyData;

	private String wsURL;

	private Integer intTimeOut;

	public CardDesignTechnologyWS() {

		targetNamespace = "http://ws.openproject.garnomex.cl";

		methodNameCardDesignTechnologyData = "getCardDesignTechnologyData";
		methodNameSetCardDesignTechnologyData = "setCardDesignTechnologyData";

		wsURL = "http://localhost:8080/GarnomexWs/services/WebServicesCard";

		// Timeout in milliseconds passed to every call, here 20000 ms, which is 20 seconds.
		intTimeOut = Integer.parseInt("20000");
	}

	public String getCardDesignTechnologyDataFromWS(String strCardTemplateId) {
		// Stays empty if the call fails, so callers get "" instead of null on any connection or
		// remote error.
		String strStrinXmlData = "";

		try {

			Call call = new Call(targetNamespace);

			call.setTargetEndpointAddress(new String(wsURL));

			call.setTimeout(intTimeOut);

			// seteamos el operation
			call.setOperation(methodNameCardDesignTechnologyData);

			// The SOAPAction is the namespace joined to the operation name with "/", for example
			// ".../getCardDesignTechnologyData".
			call.setSOAPActionURI(targetNamespace + "/"
					+ methodNameCardDesignTechnologyData);

			call.setUseSOAPAction(true);
			call.setEncodingStyle("UTF-8");

			// agregamos los prametros de entrada - el primero es el nombre del
			// parametro y el segundo es el tipo de dato - se debe agregar uno
			// por cada parametro
			call.addParameter("strCardTemplateId", org.apache.axis.encoding.XMLType.XSD_STRING,
					ParameterMode.IN);

			// definimos el tipo de dato que devolvera la invocacion al
			// WS
			call.setReturnType(new javax.xml.namespace.QName(
					"http://www.w3.org/2001/XMLSchema", "string"));

			// Argument order must match the addParameter calls above, since values are bound by
			// position.
			Object objResponse = call.invoke(new Object[] { strCardTemplateId });

			// guardamos en la variable la respuesta
			strStrinXmlData = (String) objResponse;

		} catch (Exception ex) {
			// Every exception, including a ClassCastException from a non-string reply, is shown as
			// the same connection error and then swallowed.
			JOptionPane.showMessageDialog(null, Messages.getString("error.conect"));
		}

		return strStrinXmlData;
	}

	
	/**
	 * Sends the template id and its design XML. It returns the server's string reply, or "" if the
	 * call failed.
	 */
	public String  setCardDesignTechnologyWSFromData(String strCardTemplateId,String strCardDesignTechnologyXml) {
		String strStrinXmlData = "";

		try {

			Call call = new Call(targetNamespace);

			call.setTargetEndpointAddress(new String(wsURL));

			call.setTimeout(intTimeOut);

			// seteamos el operation
			call.setOperation(methodNameSetCardDesignTechnologyData);

			call.setSOAPActionURI(targetNamespace + "/"
					+ methodNameSetCardDesignTechnologyData);

			call.setUseSOAPAction(true);
			call.setEncodingStyle("UTF-8");

			// agregamos los prametros de entrada - el primero es el nombre del
			// parametro y el segundo es el tipo de dato - se debe agregar uno
			// por cada parametro
			call.addParameter("strCardTemplateId", org.apache.axis.encoding.XMLType.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("strCardDesignTechnologyXml", org.apache.axis.encoding.XMLType.XSD_STRING,
					ParameterMode.IN);

			// definimos el tipo de dato que devolvera la invocacion al
			// WS
			call.setReturnType(new javax.xml.namespace.QName(
					"http://www.w3.org/2001/XMLSchema", "string"));

			// Values must follow the declared order: template id first, then the XML.
			Object objResponse = call.invoke(new Object[] { strCardTemplateId,strCardDesignTechnologyXml });

			// guardamos en la variable la respuesta
			strStrinXmlData = (String) objResponse;

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, Messages.getString("error.conect"));
		}

		return strStrinXmlData;
	}

}
