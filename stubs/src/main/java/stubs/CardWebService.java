/*
 * Serves the card design operations over SOAP: start stores the data folder in a static field and
 * binds an HttpServer whose handler passes each request body to an AxisServer set up from the
 * cardws.wsdd resource, so start must run before any operation reads or writes files. An Axis
 * fault turns into a fault message with status 500, and every response is buffered first so its
 * length can go in the headers. setCardDesignData decodes each non-empty Base64 picture into an
 * image file named by the Image id, using .png when the first byte is 0x89 and .jpg otherwise. It
 * then empties that picture before writing design.xml and template.properties.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.soap.SOAPConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the card web service (WebServicesCard) that the card design tool, the card
 * preview and the card technology applets call through Axis. It answers SOAP on
 * http://localhost:8080/GarnomexWs/services/WebServicesCard with Axis's own server classes and
 * keeps its data in files, one folder per card template id under the folder named by the system
 * property "cardws.data" (default stubs/data): design.xml, images/&lt;id&gt;.png|jpg,
 * technology.xml, and, once saved, template.properties (name, customer) and preview.jpg.
 * A saved design keeps the field attribute of each stored Text and Image of the same id. An
 * unknown template id answers an empty string.
 */
public class CardWebService {

	public static final int PORT = 8080;
	public static final String PATH = "/GarnomexWs/services/WebServicesCard";

	private static File fileData;

	public static HttpServer start(File fileDataFolder) throws IOException {
		fileData = fileDataFolder;
		// Sin lambdas en esta clase: Axis lee los nombres de los parametros de su bytecode
		final AxisServer objAxis = new AxisServer(new FileProvider(CardWebService.class.getResourceAsStream("cardws.wsdd")));
		HttpServer objServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		objServer.createContext(PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(objAxis, exchange);
			}
		});
		objServer.start();
		return objServer;
	}

	public static void main(String[] args) throws IOException {
		start(new File(System.getProperty("cardws.data", "stubs/data")));
		System.out.println("Card web service stand-in on http://localhost:" + PORT + PATH + ", data in " + fileData.getAbsolutePath());
	}

	private static void answer(AxisServer objAxis, HttpExchange exchange) throws IOException {
		Message msgResponse;
		int intStatus = 200;
		try {
			MessageContext objContext = new MessageContext(objAxis);
			objContext.setRequestMessage(new Message(exchange.getRequestBody(), false,
					exchange.getRequestHeaders().getFirst("Content-Type"), null));
			objContext.setTargetService("WebServicesCard");
			objAxis.invoke(objContext);
			msgResponse = objContext.getResponseMessage();
		} catch (AxisFault fault) {
			msgResponse = new Message(fault);
			intStatus = 500;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			msgResponse.writeTo(out);
			// Los clientes Axis de los applets hablan SOAP 1.1
			exchange.getResponseHeaders().set("Content-Type", msgResponse.getContentType(SOAPConstants.SOAP11_CONSTANTS));
		} catch (Exception ex) {
			throw new IOException(ex);
		}
		exchange.sendResponseHeaders(intStatus, out.size());
		try (OutputStream body = exchange.getResponseBody()) {
			out.writeTo(body);
		}
	}

	// ----- Operations of the service -----

	public String getCardDesignData(String strCardTemplateId) throws IOException {
		return read(new File(template(strCardTemplateId), "design.xml"));
	}

	public byte[] getCardDesignImageData(String strCardTemplateId, String strIdImage) throws IOException {
		File[] arrImages = new File(template(strCardTemplateId), "images").listFiles(imageFilter(strIdImage));
		return arrImages == null || arrImages.length == 0 ? new byte[0] : Files.readAllBytes(arrImages[0].toPath());
	}

	public String setCardDesignData(String strCardTemplateId, String strCardDesignXml, String strCustomerID,
			String strCardTemplatesName, byte[] imageByte) throws Exception {
		File fileTemplate = template(strCardTemplateId);
		File fileImages = new File(fileTemplate, "images");
		fileImages.mkdirs();
		// Las imagenes se guardan aparte y su picture queda vacio, el cliente las agrega al leer
		Document docDesign = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(strCardDesignXml)));
		// El editor no escribe el atributo field: se conserva el del diseno guardado (mismo elemento e id)
		File fileDesign = new File(fileTemplate, "design.xml");
		if (fileDesign.isFile()) {
			Document docStored = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fileDesign);
			for (String strTag : new String[] { "Text", "Image" }) {
				NodeList lstStored = docStored.getElementsByTagName(strTag);
				NodeList lstNew = docDesign.getElementsByTagName(strTag);
				for (int i = 0; i < lstNew.getLength(); i++)
					for (int j = 0; j < lstStored.getLength(); j++) {
						Element eleNew = (Element) lstNew.item(i);
						Element eleStored = (Element) lstStored.item(j);
						if (!eleNew.hasAttribute("field") && eleStored.hasAttribute("field") && eleStored.getAttribute("id").equals(eleNew.getAttribute("id")))
							eleNew.setAttribute("field", eleStored.getAttribute("field"));
					}
			}
		}
		NodeList lstImages = docDesign.getElementsByTagName("Image");
		int intImages = 0;
		for (int i = 0; i < lstImages.getLength(); i++) {
			Element eleImage = (Element) lstImages.item(i);
			NodeList lstPicture = eleImage.getElementsByTagName("picture");
			if (lstPicture.getLength() == 0 || lstPicture.item(0).getTextContent().trim().isEmpty())
				continue;
			byte[] bytPicture = Base64.getMimeDecoder().decode(lstPicture.item(0).getTextContent().trim());
			for (File fileOld : fileImages.listFiles(imageFilter(eleImage.getAttribute("id"))))
				fileOld.delete();
			Files.write(new File(fileImages, eleImage.getAttribute("id") + (bytPicture.length > 0 && bytPicture[0] == (byte) 0x89 ? ".png" : ".jpg")).toPath(), bytPicture);
			lstPicture.item(0).setTextContent("");
			intImages++;
		}
		StringWriter objXml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(docDesign), new StreamResult(objXml));
		write(fileDesign, objXml.toString());
		Properties propTemplate = new Properties();
		propTemplate.setProperty("name", strCardTemplatesName == null ? "" : strCardTemplatesName);
		propTemplate.setProperty("customer", strCustomerID == null ? "" : strCustomerID);
		try (OutputStream out = new FileOutputStream(new File(fileTemplate, "template.properties"))) {
			propTemplate.store(out, null);
		}
		if (imageByte != null)
			Files.write(new File(fileTemplate, "preview.jpg").toPath(), imageByte);
		return response("Template " + strCardTemplateId + " saved as '" + strCardTemplatesName + "' for customer " + strCustomerID
				+ ": design XML, " + intImages + " image(s)" + (imageByte != null ? " and preview JPEG (" + imageByte.length + " bytes)" : ""));
	}

	public String getCardDesignTechnologyData(String strCardTemplateId) throws IOException {
		return read(new File(template(strCardTemplateId), "technology.xml"));
	}

	public String setCardDesignTechnologyData(String strCardTemplateId, String strCardDesignTechnologyXml) throws IOException {
		File fileTemplate = template(strCardTemplateId);
		fileTemplate.mkdirs();
		write(new File(fileTemplate, "technology.xml"), strCardDesignTechnologyXml);
		return response("Template " + strCardTemplateId + ": technology XML saved");
	}

	// ----- Files -----

	private static File template(String strCardTemplateId) throws IOException {
		if (strCardTemplateId == null || !strCardTemplateId.matches("[\\w-]+"))
			throw new IOException("Invalid card template id: " + strCardTemplateId);
		return new File(fileData, strCardTemplateId);
	}

	private static FilenameFilter imageFilter(final String strIdImage) {
		return new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith(strIdImage + ".");
			}
		};
	}

	private static String read(File file) throws IOException {
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static void write(File file, String strText) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), strText.getBytes(StandardCharsets.UTF_8));
	}

	private static String response(String strMessage) {
		return "<response><message>" + strMessage.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</message></response>";
	}
}
