package cl.garnomex.openproject.applet.carddesigntool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cl.garnomex.openproject.applet.AppletTestSupport;
import cl.garnomex.openproject.applet.carddesigntool.bo.CardDesignToolBO;
import cl.garnomex.openproject.applet.carddesigntool.dao.CardDesignToolDAO;
import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolObject;
import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolTextEditPanel;
import cl.garnomex.openproject.applet.carddesigntool.panel.CardDesignPaintPanel;
import cl.garnomex.openproject.applet.config.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.AppletHost;
import stubs.CardWebService;

public class CardDesignToolAppletTest {

	private static File fileData;
	private static HttpServer objServer;
	private AppletTestSupport objDialogs;

	@BeforeClass
	public static void startService() throws Exception {
		fileData = AppletTestSupport.copyData();
		objServer = CardWebService.start(fileData);
	}

	@AfterClass
	public static void stopService() {
		objServer.stop(0);
	}

	@Before
	public void answerDialogs() {
		objDialogs = new AppletTestSupport();
		// The template name is static and outlives a test; clearing it makes the first save of
		// each test ask for a name.
		CardDesignToolBO.strCardTemplatesName = null;
	}

	@After
	public void stopAnswering() {
		objDialogs.stop();
	}

	private static CardDesignToolApplet start() throws Exception {
		// Size and ids are given as the page's applet parameters.
		return (CardDesignToolApplet) AppletHost.start(new String[] { CardDesignToolApplet.class.getName(),
				"width=1011", "height=540", "CardTemplatedID=131", "CustomerID=7" });
	}

	private static List<Component> components(CardDesignToolApplet objApplet, Class<?> clsType) {
		List<Component> lstFound = new ArrayList<Component>();
		for (Component objComponent : objApplet.getContentPane().getComponents())
			if (clsType.isInstance(objComponent))
				lstFound.add(objComponent);
		return lstFound;
	}

	/** Paints the panel off screen, as the screen would, so the objects' bounds follow them */
	private static void paint(CardDesignPaintPanel panel) {
		// Painting sets the objects' drawn bounds, which the mouse handling hit-tests.
		panel.paint(new BufferedImage(505, 505, BufferedImage.TYPE_INT_RGB).createGraphics());
	}

	private static void mouse(CardDesignPaintPanel panel, int intId, int intX, int intY, int intClicks) {
		// The button-1 mask is set on every event, including release and click.
		panel.dispatchEvent(new MouseEvent(panel, intId, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, intX, intY, intClicks, false, MouseEvent.BUTTON1));
		paint(panel);
	}

	private static void drag(CardDesignPaintPanel panel, int intX, int intY, int intToX, int intToY) {
		// A press, a single drag step and a release at the target.
		mouse(panel, MouseEvent.MOUSE_PRESSED, intX, intY, 1);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, intToX, intToY, 0);
		mouse(panel, MouseEvent.MOUSE_RELEASED, intToX, intToY, 1);
	}

	/** A double click opens the edit dialog of the text under it */
	private static void doubleClick(CardDesignPaintPanel panel, int intX, int intY) {
		mouse(panel, MouseEvent.MOUSE_PRESSED, intX, intY, 1);
		mouse(panel, MouseEvent.MOUSE_RELEASED, intX, intY, 1);
		mouse(panel, MouseEvent.MOUSE_CLICKED, intX, intY, 2);
	}

	private static CardDesignToolObject object(CardDesignPaintPanel panel, int intId) {
		for (CardDesignToolObject objCard : panel.getLstObjects())
			if (objCard.getIntObjectId() == intId)
				return objCard;
		return null;
	}

	/** Loads template 131, drags a text onto the chip zone, edits another, saves with a name and reloads */
	@Test
	public void designToolEditsAndSavesTemplate() throws Exception {
		final CardDesignToolApplet objApplet = start();
		try {
			final CardDesignPaintPanel panelFront = (CardDesignPaintPanel) components(objApplet, CardDesignPaintPanel.class).get(0);
			final CardDesignToolObject objZone = object(panelFront, 4);
			assertNotNull(object(panelFront, 1).getImgObject());
			SwingUtilities.invokeAndWait(() -> {
				paint(panelFront);
				// "First name" (x 170, y 100 on a card at 5, 90) onto the chip zone (330, 190)
				drag(panelFront, 185, 182, 345, 302);
				assertTrue(objZone.isBlnInside());
				// on "Last name"
				objDialogs.strEditText = "Doe Smith";
				doubleClick(panelFront, 185, 232);
			});
			assertEquals("Doe Smith", object(panelFront, 3).getStrText());

			objDialogs.lstInputs.add("Staff card");
			final JButton btnSave = (JButton) components(objApplet, JButton.class).get(0);
			SwingUtilities.invokeAndWait(() -> btnSave.doClick());
			assertEquals(Messages.getString("message.enterName"), objDialogs.lstMessages.get(0));
			assertTrue(objDialogs.lstMessages.get(1), objDialogs.lstMessages.get(1).contains("Staff card"));
		} finally {
			SwingUtilities.getWindowAncestor(objApplet).dispose();
		}
		File fileTemplate = new File(fileData, "131");
		Properties propTemplate = new Properties();
		try (FileInputStream in = new FileInputStream(new File(fileTemplate, "template.properties"))) {
			propTemplate.load(in);
		}
		assertEquals("Staff card", propTemplate.getProperty("name"));
		assertEquals("7", propTemplate.getProperty("customer"));
		// positions are saved from the card origin and font sizes divided back by the factor
		Document docSaved = new SAXReader().read(new File(fileTemplate, "design.xml"));
		Element eleMoved = (Element) docSaved.selectSingleNode("//Front/Text[@id='2']");
		// the preview still finds the saved texts by their field
		assertEquals("FirstName", eleMoved.attributeValue("field"));
		// Moved 160 right and 120 down: x 170 + 160 = 330 and y 100 + 120 = 220, both from the
		// card origin.
		assertEquals("330", eleMoved.elementText("x"));
		assertEquals("220", eleMoved.elementText("y"));
		// The editor's size 24 at factor 2 is stored as 12.
		assertEquals("12", eleMoved.elementText("fontsize"));
		assertEquals("700", eleMoved.elementText("FW_"));
		assertEquals("000000128", docSaved.selectSingleNode("//Front/Text[@id='3']/Color").getText());
		// both faces side by side in the JPEG, the back starting 20 px after the front's 505
		BufferedImage imgPreview = ImageIO.read(new File(fileTemplate, "preview.jpg"));
		// Front 505 + gap 20 + back 505 = 1030.
		assertEquals(1030, imgPreview.getWidth());
		// Scans row 300 for the first pixel with green at 200 or more; expected near 525 + 5 =
		// 530, with slack for JPEG blur.
		int intCardStart = 506;
		while (new Color(imgPreview.getRGB(intCardStart, 300)).getGreen() < 200)
			intCardStart++;
		assertTrue("back card starts at " + intCardStart, intCardStart >= 527 && intCardStart <= 533);

		CardDesignToolApplet objRestarted = start();
		try {
			CardDesignPaintPanel panelFront = (CardDesignPaintPanel) components(objRestarted, CardDesignPaintPanel.class).get(0);
			assertEquals("Doe Smith", object(panelFront, 3).getStrText());
			// The stored x of 330 plus the card origin x of 5.
			assertEquals(330 + 5, object(panelFront, 2).getIntPointX());
			assertNotNull(object(panelFront, 1).getImgObject());
		} finally {
			SwingUtilities.getWindowAncestor(objRestarted).dispose();
		}
	}

	/** A text at (50, 150) */
	private static CardDesignToolObject text() {
		CardDesignToolObject objText = new CardDesignToolObject("Name", "Dialog", Font.PLAIN, 24, Color.BLACK, 50, 150, 0);
		objText.setStrObjType("Text");
		return objText;
	}

	/** A horizontal card at factor 2, origin (5, 90), on a 505 x 505 canvas */
	private static CardDesignPaintPanel panel(CardDesignToolObject... arrObjects) {
		// The panel is used alone, without an applet.
		CardDesignPaintPanel panel = new CardDesignPaintPanel((CardDesignToolApplet) null);
		panel.setStrHorientation("HORIZONTAL");
		panel.setIntPropFactor(2);
		panel.setSize(505, 505);
		panel.setLstObjects(new ArrayList<CardDesignToolObject>(Arrays.asList(arrObjects)));
		return panel;
	}

	/** A zone is red only while something overlaps it; a text dragged over the card's right edge is put back inside */
	@Test
	public void dragMarksZonesAndKeepsObjectsOnTheCard() throws Exception {
		final CardDesignToolObject objText = text();
		final CardDesignToolObject objZone = new CardDesignToolObject("Dialog", Font.PLAIN, 16, Color.GRAY, null, "", 200, 120, 100, 60, "");
		objZone.setStrObjType("ZoneRestriction");
		final CardDesignPaintPanel panel = panel(objText, objZone);
		SwingUtilities.invokeAndWait(() -> {
			paint(panel);
			drag(panel, 60, 142, 220, 152);
			assertTrue(objZone.isBlnInside());
			drag(panel, 220, 142, 460, 142);
			assertFalse(objZone.isBlnInside());
			// Right card edge: origin 5 + 986 / 2 = 498.
			assertEquals(5 + 986 / 2, objText.getShpBoundText().getBounds().getMaxX(), 1);
			// The first drag moved the text 10 down, from 150 to 160; the second drag is
			// horizontal only.
			assertEquals(160, objText.getIntPointY());
		});
	}

	/** A text dropped far past the card's right and bottom edges, beyond the no-card strips, is put back at those edges */
	@Test
	public void objectDroppedPastTheCardIsPutBackAtItsEdges() throws Exception {
		final CardDesignToolObject objText = text();
		final CardDesignPaintPanel panel = panel(objText);
		SwingUtilities.invokeAndWait(() -> {
			paint(panel);
			drag(panel, 60, 142, 800, 700);
			Rectangle recBound = objText.getShpBoundText().getBounds();
			assertEquals(5 + 986 / 2, recBound.getMaxX(), 1);
			// Bottom card edge: origin 90 + 626 / 2 = 403.
			assertEquals(90 + 626 / 2, recBound.getMaxY(), 1);
		});
	}

	/** Cancelling the colour chooser keeps the text's colour, and a Save afterwards stores the design */
	@Test
	public void cancelledColorChooserKeepsTheColor() throws Exception {
		final CardDesignToolApplet objApplet = start();
		try {
			final CardDesignPaintPanel panelFront = (CardDesignPaintPanel) components(objApplet, CardDesignPaintPanel.class).get(0);
			final CardDesignToolObject objLastName = object(panelFront, 3);
			Color clrBefore = objLastName.getClrTextColor();
			objDialogs.strEditText = objLastName.getStrText();
			SwingUtilities.invokeAndWait(() -> {
				paint(panelFront);
				doubleClick(panelFront, 185, 232);
			});
			// "Change color" in the edit panel; the chooser is cancelled
			SwingUtilities.invokeAndWait(() -> ((JButton) objDialogs.objEditPanel.getComponent(1)).doClick());
			assertEquals(clrBefore, objLastName.getClrTextColor());

			objDialogs.lstInputs.add("Staff card");
			final JButton btnSave = (JButton) components(objApplet, JButton.class).get(0);
			SwingUtilities.invokeAndWait(() -> btnSave.doClick());
			assertTrue(objDialogs.lstMessages.get(1), objDialogs.lstMessages.get(1).contains("Staff card"));
		} finally {
			SwingUtilities.getWindowAncestor(objApplet).dispose();
		}
	}

	/** A font size typed as no number puts back the text's size as the box shows it, unscaled */
	@Test
	public void typedFontSizeThatIsNoNumberKeepsTheSize() throws Exception {
		final CardDesignToolObject objText = text();
		final CardDesignPaintPanel panel = panel(objText);
		SwingUtilities.invokeAndWait(() -> {
			// Child 9 of the edit panel is taken as its font size combo.
			JComboBox<?> cmbFontSize = (JComboBox<?>) new CardDesignToolTextEditPanel(objText, panel).getComponent(9);
			cmbFontSize.setSelectedItem("big");
			// The box shows 12, the text's 24 at factor 2.
			assertEquals(12, cmbFontSize.getSelectedItem());
			assertEquals(24, objText.getIntFontSize());
		});
	}

	/** The template name prompt: an empty name asks again, cancel saves nothing, a later save only tells the saved name */
	@Test
	public void saveAsksForTemplateNameOnce() throws Exception {
		Document docDesign = DocumentHelper.parseText("<CardDesign><Front/><Back/></CardDesign>");
		// Messages in order: 0 ask, 1 please-name after the empty answer, 2 ask again, 3 not-saved
		// after the cancel; the next save asks at 4, and the third only tells the name at 6.
		objDialogs.lstInputs.addAll(Arrays.asList("", null, "Second card"));
		new CardDesignToolDAO().saveCardXML(docDesign, "900", "7", new byte[0]);
		assertEquals(Messages.getString("message.pleaseName"), objDialogs.lstMessages.get(1));
		assertEquals(Messages.getString("message.notSaved"), objDialogs.lstMessages.get(3));
		// A cancelled name leaves no template folder.
		assertFalse(new File(fileData, "900").exists());

		new CardDesignToolDAO().saveCardXML(docDesign, "900", "7", new byte[0]);
		assertEquals(Messages.getString("message.enterName"), objDialogs.lstMessages.get(4));
		assertTrue(new File(fileData, "900/design.xml").exists());
		new CardDesignToolDAO().saveCardXML(docDesign, "900", "7", new byte[0]);
		assertEquals(Messages.getString("message.namesave") + "Second card", objDialogs.lstMessages.get(6));
	}

	/** A template id the service does not know ends in the code's own error dialogs and no document */
	@Test
	public void unknownTemplateShowsError() {
		// Id 999 is not in the sample data.
		assertNull(new CardDesignToolDAO().getCardDesignDocumentXML("999"));
		assertEquals(Messages.getString("error.createDocument"), objDialogs.lstMessages.get(0));
	}
}
