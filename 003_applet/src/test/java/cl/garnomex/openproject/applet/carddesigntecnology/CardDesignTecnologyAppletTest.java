/*
 * Starts the card technology applet in a host frame at the screen origin against the card web
 * service, which serves an initially empty temporary folder. Before each test the technology.xml
 * files of templates 131 and 132 are copied in from the sample data, so every test starts from the
 * same files. The tests drive the panels with Robot's real pointer and keys, or with direct calls,
 * and read each row back as the semicolon-joined text its pieces give for the XML. A class-wide
 * Timer records and disposes every showing JOptionPane dialog, and settle waits for the event
 * queue and for those dialogs to close.
 */
package cl.garnomex.openproject.applet.carddesigntecnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cl.garnomex.openproject.applet.carddesigntecnology.bean.CardDesignTecnologySecurityBean;
import cl.garnomex.openproject.applet.carddesigntecnology.component.CardDesignTecnologyBaseComponent;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyMagneticStripePanel;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyMainPanel;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyMifare1KPanel;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyPanel;
import cl.garnomex.openproject.applet.config.Messages;
import cl.garnomex.openproject.applet.util.ComboBoxItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The card technology applet started through the applet host against the card web service
 * stand-in (on a temporary copy of stubs/data), driven with a real pointer (Robot). Message
 * dialogs are read and closed by a timer. Needs a display.
 */
@SuppressWarnings({ "removal", "unchecked", "rawtypes" })
public class CardDesignTecnologyAppletTest {

	// A relative path, so the tests depend on being run from the module folder.
	private static final File SAMPLE_DATA = new File("../stubs/data");
	private static File fileData;
	private static HttpServer objServer;
	private static Robot objRobot;
	private static Timer objCloser;
	// Synchronized because the Timer adds messages on the event thread while the tests read and
	// clear the list on their own thread.
	private static final List<String> lstMessages = Collections.synchronizedList(new ArrayList<String>());

	// Set by open and disposed after each test, or earlier when a test opens the applet a second
	// time.
	private JFrame frmHost;

	@BeforeClass
	public static void startService() throws Exception {
		// Starts empty; only technology.xml files are copied into it, per test.
		fileData = Files.createTempDirectory("cardws").toFile();
		objServer = stubs.CardWebService.start(fileData);
		objRobot = new Robot();
		// A 15 ms pause after each Robot event gives the applet time to handle it.
		objRobot.setAutoDelay(15);
		// Runs on the event thread every 100 ms; each dialog's message is kept before the dialog
		// is disposed, so no button is ever chosen.
		objCloser = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					lstMessages.add(String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage()));
					w.dispose();
				}
		});
		objCloser.start();
	}

	@AfterClass
	public static void stopService() {
		objCloser.stop();
		objServer.stop(0);
	}

	@Before
	public void copySamples() throws Exception {
		for (String strId : new String[] { "131", "132" }) {
			new File(fileData, strId).mkdirs();
			// REPLACE_EXISTING overwrites whatever an earlier test saved, and mkdirs creates the
			// template folder on the first run.
			Files.copy(technology(SAMPLE_DATA, strId).toPath(), technology(fileData, strId).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Messages from earlier tests would otherwise shift the indexes checked here.
		lstMessages.clear();
	}

	@After
	public void closeApplet() {
		if (frmHost != null)
			frmHost.dispose();
	}

	@Test
	public void technologyJobLoadsEditsSavesAndReloads() throws Exception {
		CardDesignTecnologyMainPanel pnlMain = open("131");
		CardDesignTecnologyMagneticStripePanel pnlStripe = find(pnlMain, CardDesignTecnologyMagneticStripePanel.class);
		CardDesignTecnologyMifare1KPanel pnlMifare = find(pnlMain, CardDesignTecnologyMifare1KPanel.class);
		assertEquals(3, pnlStripe.getListData().size());
		assertEquals("Fixed:B;FieldID:4;Fixed:^;FieldID:2", data(pnlStripe.getListData().get(0)));
		assertEquals("FieldID:3;Fixed:=;Input", data(pnlStripe.getListData().get(1)));
		// One security bean per sector, 16 in all.
		assertEquals(16, pnlMifare.getListSecurityBeans().size());
		CardDesignTecnologySecurityBean objSector0 = pnlMifare.getListSecurityBeans().get(0);
		assertEquals("Fixed:GX;FieldID:4", data(objSector0.getDropPanel()));
		assertEquals("A0A1A2A3A4A5", objSector0.getTxtKeyA().getText());
		assertEquals("B0B1B2B3B4B5", objSector0.getTxtKeyB().getText());
		assertEquals("R Key A|B W Never", objSector0.getTxtACL().getText());
		assertTrue(pnlMifare.getSecurity());

		// each toolbar piece dragged into track 3, then text typed into the Fixed piece
		CardDesignTecnologyDropPanel pnlTrack3 = pnlStripe.getListData().get(2);
		for (String strTool : new String[] { "Fixed", "Input", "FieldName" })
			drag(button(pnlStripe, strTool), pnlTrack3, 400, 20);
		assertEquals("Fixed:;Input;FieldID:1", data(pnlTrack3));
		// The click focuses the Fixed piece so the keys below go into it; unshifted keys type
		// "x9".
		click(pnlTrack3.getListComponent().get(0).getComponentToDrop(), InputEvent.BUTTON1_DOWN_MASK);
		objRobot.keyPress(KeyEvent.VK_X);
		objRobot.keyRelease(KeyEvent.VK_X);
		objRobot.keyPress(KeyEvent.VK_9);
		objRobot.keyRelease(KeyEvent.VK_9);
		settle();

		click(saveButton(pnlMain), InputEvent.BUTTON1_DOWN_MASK);
		// Exactly one message after Save, and it is not the connection error.
		assertEquals(1, lstMessages.size());
		assertFalse(lstMessages.get(0).equals(Messages.getString("error.conect")));
		String strSaved = read(technology(fileData, "131"));
		assertTrue(strSaved, strSaved.contains("<MagneticStripe dataSize=\"40\"><Track id=\"1\"><Data>Fixed:B;FieldID:4;Fixed:^;FieldID:2</Data>"));
		assertTrue(strSaved, strSaved.contains("<Track id=\"3\"><Data>Fixed:x9;Input;FieldID:1</Data></Track>"));
		// The loaded access condition "R Key A|B W Never" is saved as ACL 010.
		assertTrue(strSaved, strSaved.contains("<Mifare1K dataSize=\"48\"><Sector id=\"0\"><Data>Fixed:GX;FieldID:4</Data><KEYA>A0A1A2A3A4A5</KEYA><KEYB>B0B1B2B3B4B5</KEYB><ACL>010</ACL></Sector>"));
		assertTrue(strSaved, strSaved.contains("<Security>011</Security></Mifare1K><FieldNameDatas><Field id=\"1\"><Description>Name</Description></Field>"));

		// the saved XML loads again
		frmHost.dispose();
		// Reopening reads the file just saved, which proves the edited track loads back.
		pnlStripe = find(open("131"), CardDesignTecnologyMagneticStripePanel.class);
		assertEquals("Fixed:x9;Input;FieldID:1", data(pnlStripe.getListData().get(2)));
	}

	@Test
	public void rowBudgetRefusesPiecesAndTextPastDataSize() {
		DefaultComboBoxModel objFields = new DefaultComboBoxModel();
		objFields.addElement(new ComboBoxItem("Name", "1"));
		objFields.addElement(new ComboBoxItem("Last name", "2"));
		objFields.addElement(new ComboBoxItem("RUT", "3"));
		// The last argument is the row's budget in characters, and validateTotalTextLength returns
		// the room left: 6 minus "AB" (2) minus "Name" (4) gives 0.
		CardDesignTecnologyDropPanel pnlRow = new CardDesignTecnologyDropPanel(5, 30, objFields, 6);
		pnlRow.addChildComponent(JTextField.class.getName(), "AB", null, null);
		pnlRow.addChildComponent(JComboBox.class.getName(), "", null, null);
		assertEquals(0, pnlRow.validateTotalTextLength());
		assertTrue(lstMessages.isEmpty());

		// a longer field name than the room left falls back to the first that fits, with the notice
		JComboBox cmbField = (JComboBox) pnlRow.getListComponent().get(1).getComponentToDrop();
		// "Last name" (9 characters) does not fit, since only the 4 characters of "Name" are free,
		// so the combo falls back to "Name".
		cmbField.setSelectedIndex(1);
		assertEquals("Name", ((ComboBoxItem) cmbField.getSelectedItem()).getName());
		assertEquals(Collections.singletonList(Messages.getString("messagge.excededlength")), lstMessages);

		// a full row refuses a Fixed piece and typed text, but takes an Input piece
		lstMessages.clear();
		// The empty Fixed piece is refused with the first message, so get(0) below is still the
		// "AB" piece, whose key is then refused with the second.
		pnlRow.addChildComponent(JTextField.class.getName(), "", null, null);
		JTextField txtFixed = (JTextField) pnlRow.getListComponent().get(0).getComponentToDrop();
		assertTrue(typed(txtFixed, 'C').isConsumed());
		// An Input piece costs no budget, so it is taken even into a full row.
		pnlRow.addChildComponent(JLabel.class.getName(), "", null, null);
		assertEquals("Fixed:AB;FieldID:1;Input", data(pnlRow));
		assertEquals(java.util.Arrays.asList(Messages.getString("message.notintroduce"), Messages.getString("message.notmoretext")), lstMessages);

		// a FieldName piece is refused when even the shortest name does not fit
		lstMessages.clear();
		// A budget of 2 is smaller than "RUT" (3), the shortest field name.
		CardDesignTecnologyDropPanel pnlSmall = new CardDesignTecnologyDropPanel(5, 30, objFields, 2);
		pnlSmall.addChildComponent(JComboBox.class.getName(), "", null, null);
		assertTrue(pnlSmall.getListComponent().isEmpty());
		assertEquals(Collections.singletonList(Messages.getString("message.notintroduce")), lstMessages);

		// ';' separates the pieces in the saved data and is not typed into a fixed text, even with room left
		pnlSmall.addChildComponent(JTextField.class.getName(), "", null, null);
		txtFixed = (JTextField) pnlSmall.getListComponent().get(0).getComponentToDrop();
		assertTrue(typed(txtFixed, ';').isConsumed());
		// The list still holds only the earlier refusal, so neither the new Fixed piece nor the
		// refused ';' added a message.
		assertEquals(1, lstMessages.size());

		// with no field names there is nothing to choose: the piece is refused and the row keeps counting
		CardDesignTecnologyDropPanel pnlNoFields = new CardDesignTecnologyDropPanel(5, 30, new DefaultComboBoxModel(), 6);
		pnlNoFields.addChildComponent(JComboBox.class.getName(), "", null, null);
		assertTrue(pnlNoFields.getListComponent().isEmpty());
		// The refused piece took nothing, so all 6 characters remain.
		assertEquals(6, pnlNoFields.validateTotalTextLength());
	}

	@Test
	public void fixedTextWithColonOrKeywordLoadsAsSaved() throws Exception {
		File fileTechnology = technology(fileData, "132");
		// Track 2 of template 132 gets fixed texts containing ':' and the keyword Input next to a
		// real Input piece.
		Files.write(fileTechnology.toPath(), read(fileTechnology).replace("<Data>Input</Data>", "<Data>Fixed:a:b;Fixed:Input;Input</Data>").getBytes(StandardCharsets.UTF_8));
		CardDesignTecnologyMagneticStripePanel pnlStripe = find(open("132"), CardDesignTecnologyMagneticStripePanel.class);
		assertEquals("Fixed:a:b;Fixed:Input;Input", data(pnlStripe.getListData().get(1)));
	}

	@Test
	public void emptyFixedPieceShowsTrackOrSectorErrorAndSendsNothing() throws Exception {
		String strBefore = read(technology(fileData, "131"));
		CardDesignTecnologyMainPanel pnlMain = open("131");
		CardDesignTecnologyMagneticStripePanel pnlStripe = find(pnlMain, CardDesignTecnologyMagneticStripePanel.class);
		// An empty Fixed piece in list index 1 is reported as track 2, a 1-based number.
		pnlStripe.getListData().get(1).addChildComponent(JTextField.class.getName(), "", pnlStripe.getDropPanel(), pnlStripe);
		saveButton(pnlMain).doClick();
		assertEquals(Collections.singletonList(Messages.getString("error.track") + "2"), lstMessages);
		// The file is unchanged, so nothing was sent to the service.
		assertEquals(strBefore, read(technology(fileData, "131")));

		frmHost.dispose();
		lstMessages.clear();
		pnlMain = open("131");
		CardDesignTecnologyMifare1KPanel pnlMifare = find(pnlMain, CardDesignTecnologyMifare1KPanel.class);
		CardDesignTecnologyDropPanel pnlSector1 = pnlMifare.getListData().get(1);
		pnlSector1.addChildComponent(JTextField.class.getName(), "", (CardDesignTecnologyPanel) pnlSector1.getParent(), pnlMifare);
		saveButton(pnlMain).doClick();
		// Sector list index 1 is reported as sector 1, because sectors are numbered from 0.
		assertEquals(Collections.singletonList(Messages.getString("error.sector") + "1"), lstMessages);
		assertEquals(strBefore, read(technology(fileData, "131")));
	}

	@Test
	public void pieceRemovedByMenuAndByDraggingOut() throws Exception {
		CardDesignTecnologyMainPanel pnlMain = open("131");
		CardDesignTecnologyMagneticStripePanel pnlStripe = find(pnlMain, CardDesignTecnologyMagneticStripePanel.class);
		CardDesignTecnologyDropPanel pnlTrack1 = pnlStripe.getListData().get(0);

		// menu: the first piece goes, the others move left and are renumbered
		click(pnlTrack1.getListComponent().get(0).getComponentToDrop(), InputEvent.BUTTON3_DOWN_MASK);
		JPopupMenu mnuRemove = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		click(mnuRemove.getComponent(0), InputEvent.BUTTON1_DOWN_MASK);
		assertEquals("FieldID:4;Fixed:^;FieldID:2", data(pnlTrack1));
		// The next piece moves into the first slot at x 5, and the indexes are renumbered 0 to 2.
		assertEquals(5, pnlTrack1.getListComponent().get(0).getComponentToDrop().getX());
		for (int i = 0; i < 3; i++)
			assertEquals(i, pnlTrack1.getListComponent().get(i).getComponentIndex());

		// dropped inside its row a piece stays; dropped outside it is removed
		Component cmpFixed = pnlTrack1.getListComponent().get(1).getComponentToDrop();
		drag(cmpFixed, pnlTrack1, 500, 20);
		assertEquals("FieldID:4;Fixed:^;FieldID:2", data(pnlTrack1));
		// The drop point is 12 px below track 1 in the stripe's drop panel, outside every row, so
		// the piece is removed and detached.
		drag(cmpFixed, pnlStripe.getDropPanel(), 300, pnlTrack1.getY() + pnlTrack1.getHeight() + 12);
		assertEquals("FieldID:4;FieldID:2", data(pnlTrack1));
		assertNull(cmpFixed.getParent());

		// a piece loaded into a Mifare 1K sector is dragged out of its own panel
		CardDesignTecnologyMifare1KPanel pnlMifare = find(pnlMain, CardDesignTecnologyMifare1KPanel.class);
		// The Mifare tab is selected so the sector is showing; getLocationOnScreen needs a showing
		// component.
		selectTab(find(pnlMain, JTabbedPane.class), 1);
		CardDesignTecnologyDropPanel pnlSector1 = pnlMifare.getListData().get(1);
		drag(pnlSector1.getListComponent().get(1).getComponentToDrop(), pnlSector1.getParent(), 300, pnlSector1.getY() + pnlSector1.getHeight() + 12);
		assertEquals("FieldID:1;FieldID:2", data(pnlSector1));
	}

	@Test
	public void accessConditionLandsOnTheSectorItIsDroppedOn() throws Exception {
		CardDesignTecnologyMainPanel pnlMain = open("131");
		CardDesignTecnologyMifare1KPanel pnlMifare = find(pnlMain, CardDesignTecnologyMifare1KPanel.class);
		selectTab(find(pnlMain, JTabbedPane.class), 1);
		// The outer tab 1 is Mifare 1K, and the inner tab 1 holds the access-condition tools.
		selectTab(find(pnlMifare, JTabbedPane.class), 1);
		List<CardDesignTecnologySecurityBean> lstSectors = pnlMifare.getListSecurityBeans();

		drag(button(pnlMifare, "Never"), lstSectors.get(2).getTxtACL(), 70, 15);
		// Sectors 1 and 3 keep their loaded conditions; only the sector under the drop changes.
		assertEquals("R Key A|B W Key B", lstSectors.get(1).getTxtACL().getText());
		assertEquals("Never", lstSectors.get(2).getTxtACL().getText());
		assertEquals("R/W Key B", lstSectors.get(3).getTxtACL().getText());
		// dropped on a key field it changes no access condition
		drag(button(pnlMifare, "Read key B and Write Never"), lstSectors.get(4).getTxtKeyA(), 45, 15);
		assertEquals("R/W Key A|B", lstSectors.get(4).getTxtACL().getText());

		// Toggles the loaded security, which was true, so the file below saves Security 000 where
		// the first test saved 011.
		find(pnlMifare, javax.swing.JCheckBox.class).doClick();
		saveButton(pnlMain).doClick();
		String strSaved = read(technology(fileData, "131"));
		// "Never" is saved as ACL 111, and the unchanged "R/W Key A|B" of sector 4 is saved as
		// 000.
		assertTrue(strSaved, strSaved.contains("<Sector id=\"2\"><Data>Input</Data><KEYA>000000000000</KEYA><KEYB>FFFFFFFFFFFF</KEYB><ACL>111</ACL></Sector>"));
		assertTrue(strSaved, strSaved.contains("<Sector id=\"4\"><Data></Data><KEYA>000000000000</KEYA><KEYB>FFFFFFFFFFFF</KEYB><ACL>000</ACL></Sector>"));
		assertTrue(strSaved, strSaved.contains("<Security>000</Security>"));
	}

	@Test
	public void templateWithoutMifare1KSavesTheStripeAlone() throws Exception {
		CardDesignTecnologyMainPanel pnlMain = open("132");
		// Template 132 has no Mifare 1K data, so neither the Mifare panel nor its tab exists.
		assertNull(find(pnlMain, CardDesignTecnologyMifare1KPanel.class));
		assertEquals(1, find(pnlMain, JTabbedPane.class).getTabCount());
		saveButton(pnlMain).doClick();
		assertEquals(1, lstMessages.size());
		String strSaved = read(technology(fileData, "132"));
		// Track 3 is written with an empty Data, and no Mifare1K element follows.
		assertTrue(strSaved, strSaved.contains("<CardDesignTechnology><MagneticStripe dataSize=\"40\"><Track id=\"1\"><Data>Fixed:B;FieldID:3</Data></Track>"
				+ "<Track id=\"2\"><Data>Input</Data></Track><Track id=\"3\"><Data></Data></Track></MagneticStripe><FieldNameDatas>"));
		assertFalse(strSaved, strSaved.contains("Mifare1K"));
	}

	// ----- helpers -----

	private CardDesignTecnologyMainPanel open(String strId) throws Exception {
		java.applet.Applet objApplet = stubs.AppletHost.start(new String[] { CardDesignTecnologyApplet.class.getName(),
				"width=720", "height=380", "CardTemplatedID=" + strId });
		frmHost = (JFrame) SwingUtilities.getWindowAncestor(objApplet);
		// Placed at the origin and brought to the front so that Robot's screen points land on this
		// frame.
		frmHost.setLocation(0, 0);
		frmHost.toFront();
		settle();
		return find(objApplet, CardDesignTecnologyMainPanel.class);
	}

	// Checks the component itself, then its children in order; the first pre-order match is
	// returned, or null.
	private static <T> T find(Component cmp, Class<T> clsWanted) {
		if (clsWanted.isInstance(cmp))
			return clsWanted.cast(cmp);
		if (cmp instanceof Container)
			for (Component cmpChild : ((Container) cmp).getComponents()) {
				T objFound = find(cmpChild, clsWanted);
				if (objFound != null)
					return objFound;
			}
		return null;
	}

	// Toolbar tools are found by their tooltip text, searched depth first.
	private static JButton button(Component cmp, String strToolTip) {
		if (cmp instanceof JButton && strToolTip.equals(((JButton) cmp).getToolTipText()))
			return (JButton) cmp;
		if (cmp instanceof Container)
			for (Component cmpChild : ((Container) cmp).getComponents()) {
				JButton btnFound = button(cmpChild, strToolTip);
				if (btnFound != null)
					return btnFound;
			}
		return null;
	}

	private static JButton saveButton(CardDesignTecnologyMainPanel pnlMain) {
		// Only direct children of the main panel are checked, and the first button found is taken
		// as Save.
		for (Component cmp : pnlMain.getComponents())
			if (cmp instanceof JButton)
				return (JButton) cmp;
		throw new AssertionError("save");
	}

	// Rebuilds a row's saved Data: each piece's getTextToXml joined by ';' with no leading
	// separator, for example "Fixed:AB;FieldID:1;Input".
	private static String data(CardDesignTecnologyDropPanel pnlRow) {
		StringBuilder strData = new StringBuilder();
		for (CardDesignTecnologyBaseComponent cmp : pnlRow.getListComponent())
			strData.append(strData.length() == 0 ? "" : ";").append(cmp.getTextToXml());
		return strData.toString();
	}

	/** A key typed into the field, as its key listeners get it */
	private static KeyEvent typed(JTextField txtField, char chrKey) {
		// Each listener's keyTyped is called directly, so the event runs at once off the queue,
		// and isConsumed tells whether any listener refused the key.
		KeyEvent objKey = new KeyEvent(txtField, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, chrKey);
		for (java.awt.event.KeyListener objListener : txtField.getKeyListeners())
			objListener.keyTyped(objKey);
		return objKey;
	}

	private static void selectTab(JTabbedPane tbp, int intIndex) throws Exception {
		SwingUtilities.invokeAndWait(() -> tbp.setSelectedIndex(intIndex));
		settle();
	}

	private static void click(Component cmp, int intButton) {
		Point pt = cmp.getLocationOnScreen();
		objRobot.mouseMove(pt.x + cmp.getWidth() / 2, pt.y + cmp.getHeight() / 2);
		objRobot.mousePress(intButton);
		objRobot.mouseRelease(intButton);
		settle();
	}

	private static void drag(Component cmpFrom, Component cmpTo, int intX, int intY) {
		Point ptFrom = cmpFrom.getLocationOnScreen();
		Point ptTo = cmpTo.getLocationOnScreen();
		objRobot.mouseMove(ptFrom.x + cmpFrom.getWidth() / 2, ptFrom.y + cmpFrom.getHeight() / 2);
		objRobot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Four moves along the straight line from the source's centre to (intX, intY) in the
		// target; at i = 2 the pointer is halfway, so the applet sees drag motion before the
		// release.
		for (int i = 1; i <= 4; i++)
			objRobot.mouseMove(ptFrom.x + cmpFrom.getWidth() / 2 + (ptTo.x + intX - ptFrom.x - cmpFrom.getWidth() / 2) * i / 4,
					ptFrom.y + cmpFrom.getHeight() / 2 + (ptTo.y + intY - ptFrom.y - cmpFrom.getHeight() / 2) * i / 4);
		objRobot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		settle();
	}

	/** Waits for the event queue, and for any message dialog to be read and closed. */
	private static void settle() {
		// 250 ms covers more than two Timer periods; the loop then waits up to 50 × 100 ms for any
		// dialog to close, then for the queue to be idle again.
		objRobot.waitForIdle();
		objRobot.delay(250);
		for (int i = 0; i < 50 && dialogShowing(); i++)
			objRobot.delay(100);
		objRobot.waitForIdle();
	}

	private static boolean dialogShowing() {
		// Any showing JDialog counts here, not only the message dialogs the Timer closes.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				return true;
		return false;
	}

	private static File technology(File fileFolder, String strId) {
		return new File(new File(fileFolder, strId), "technology.xml");
	}

	private static String read(File file) throws Exception {
		// Read as UTF-8, the same charset used when a test rewrites a file.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
