/*
 * Starts the card preview applet against the card web service, which serves a temporary copy of
 * the sample data and is started once for the class. One test starts it through the host window
 * and checks the front-face objects of template 131. The other test only parses the document and
 * checks how the input values fill the template's fields.
 */
package cl.garnomex.openproject.applet.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cl.garnomex.openproject.applet.AppletTestSupport;
import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolObject;
import cl.garnomex.openproject.applet.carddesigntool.panel.CardDesignPaintPanel;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.AppletHost;
import stubs.CardWebService;

public class CardPreviewAppletTest {

	/**
	 * Shared by both tests; the service is started once for the class and stopped when the class
	 * ends.
	 */
	private static File fileData;
	private static HttpServer objServer;

	@BeforeClass
	public static void startService() throws Exception {
		fileData = AppletTestSupport.copyData();
		objServer = CardWebService.start(fileData);
	}

	@AfterClass
	public static void stopService() {
		objServer.stop(0);
	}

	/** Template 131 with the input values, both faces drawn at half the editor's scale */
	@Test
	public void previewShowsInputValues() throws Exception {
		// inputvalues is a list of Field:value pairs, each ended by ';'.
		CardPreviewApplet objApplet = (CardPreviewApplet) AppletHost.start(new String[] { CardPreviewApplet.class.getName(),
				"width=506", "height=270", "cardtemplatesID=131", "inputvalues=FirstName:John;LastName:Doe;" });
		try {
			CardPreview objPreview = (CardPreview) objApplet.getContentPane().getComponent(0);
			Map<Integer, CardDesignToolObject> mapFront = new HashMap<Integer, CardDesignToolObject>();
			// The preview's first content component is the front face, whose objects are keyed by
			// id below.
			CardDesignPaintPanel panelFront = (CardDesignPaintPanel) objPreview.getContentPane().getComponent(0);
			for (CardDesignToolObject objCard : panelFront.getLstObjects())
				mapFront.put(objCard.getIntObjectId(), objCard);
			assertEquals("John", mapFront.get(2).getStrText());
			assertEquals("Doe", mapFront.get(3).getStrText());
			assertEquals(252, panelFront.getWidth());
			// stored x 170 and font size 12 show as 85 from the card origin and 12 (24 in the editor)
			assertEquals(85 + 2, mapFront.get(2).getIntPointX());
			assertEquals(12, mapFront.get(2).getIntFontSize());
			assertEquals(8, mapFront.get(4).getIntFontSize());
			assertEquals(60, mapFront.get(1).getIntImageWidth());
			assertNotNull(mapFront.get(1).getImgObject());
		} finally {
			SwingUtilities.getWindowAncestor(objApplet).dispose();
		}
	}

	/** Fields match without case, a value not taken by a text goes to the image, empty values are skipped */
	@Test
	public void inputValuesFillMatchingFields() throws Exception {
		// Image input values are passed as Base64 text, so the sample picture is encoded the same
		// way.
		String strPicture = Base64.getEncoder().encodeToString(Files.readAllBytes(new File(fileData, "131/images/7.png").toPath()));
		CardPreviewApplet objApplet = new CardPreviewApplet();
		// A host built with an empty class name serves only as the stub, so no window is shown and
		// initializeGetDataFromJSP can be called directly to fill docXMLCardDesign.
		objApplet.setStub(new AppletHost(new String[] { "", "cardtemplatesID=131",
				"inputvalues=lastname:Doe;Code:;photo:" + strPicture + ";" }));
		objApplet.initializeGetDataFromJSP();
		// The lowercase "lastname" still fills the LastName field.
		assertEquals("Doe", objApplet.docXMLCardDesign.selectSingleNode("//Text[@field='LastName']/Value").getText());
		// "Code:" carries an empty value, so that text keeps "Code" as its Value.
		assertEquals("Code", objApplet.docXMLCardDesign.selectSingleNode("//Text[@field='Code']/Value").getText());
		// No text takes "photo", so its value goes to the Image element's picture.
		assertEquals(strPicture, objApplet.docXMLCardDesign.selectSingleNode("//Image[@field='photo']/picture").getText());
	}
}
