/*
 * Runs the wizard applet end to end through AppletHost. Each test seeds one printer entry in a
 * fresh registry folder, starts the applet, fills or skips the steps through the Swing components
 * it finds, clicks Finish, and checks the summary table and the values written under the wizard's
 * registry key. It then starts a second applet to see what that applet preselects from those
 * values. A background thread disposes and counts every visible JDialog so the first-run dialogs
 * cannot block a test. The helpers walk the component tree depth first, so list indexes follow
 * container order.
 */
package cl.garnomex.openproject.applet.wizard;

import static org.junit.Assert.assertEquals;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;
import ca.beq.util.win32.registry.ValueType;

import cl.garnomex.openproject.applet.wizard.panel.Panel;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.AppletHost;

/**
 * The wizard started as the browser starts it, against the registry stand-in in a temporary
 * folder and the PC/SC readers of pcscd + vpcd ("Virtual PCD 00 00" and "00 01").
 */
@SuppressWarnings("removal")
public class WizardAppletTest {

	/**
	 * A new folder per test, so values saved by one test are never seen by the next.
	 */
	@Rule
	public TemporaryFolder tmpFolder = new TemporaryFolder();

	private Thread thrDialogCloser;

	/**
	 * Atomic because the event thread increments it while the test thread reads and resets it.
	 */
	private final AtomicInteger intDialogsClosed = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		System.setProperty("registry.dir", tmpFolder.newFolder("registry").getPath());
		// The only printer offered; finishSavesEveryStepAndTheNextStartPreselectsIt expects its
		// name "Office Laser" and port "USB001" back as PRINTER_NAME and PRINTER_PORT.
		RegistryKey objPrinter = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows NT\\CurrentVersion\\Print\\Printers\\Office Laser");
		objPrinter.create();
		objPrinter.setValue(new RegistryValue("Port", ValueType.REG_SZ, "USB001"));
		// Los dialogos de la primera ejecucion (registro vacio) se cierran solos
		thrDialogCloser = new Thread(() -> {
			// An interrupt that arrives during sleep clears the flag, so the catch below also has
			// to end the loop.
			while (!Thread.currentThread().isInterrupted()) {
				// Windows are scanned and disposed on the event dispatch thread, where Swing
				// components must be touched.
				SwingUtilities.invokeLater(() -> {
					for (Window objWindow : Window.getWindows())
						if (objWindow instanceof JDialog && objWindow.isVisible()) {
							intDialogsClosed.incrementAndGet();
							objWindow.dispose();
						}
				});
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					return;
				}
			}
		});
		thrDialogCloser.start();
	}

	@After
	public void tearDown() {
		// Stops this test's closer before every window is disposed, so no window from this test
		// stays open.
		thrDialogCloser.interrupt();
		for (Window objWindow : Window.getWindows())
			objWindow.dispose();
	}

	@Test
	public void finishSavesEveryStepAndTheNextStartPreselectsIt() throws Exception {
		Applet objApplet = AppletHost.start(new String[] { WizardApplet.class.getName() });
		List<JComboBox> lstCombos = find(objApplet, JComboBox.class);
		// invokeAndWait returns only after Finish has run, so the registry reads below see the
		// saved values.
		SwingUtilities.invokeAndWait(() -> {
			find(objApplet, JTextField.class).get(0).setText("/tmp/work");
			lstCombos.get(0).setSelectedIndex(1);
			// The saved reader number is the combo index minus one: index 2 here is saved as "1",
			// and index 1 in the next combo is saved as "0".
			lstCombos.get(1).setSelectedIndex(2);
			lstCombos.get(2).setSelectedIndex(1);
			finish(objApplet);
		});

		RegistryKey objWizard = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "Software\\Wizard Register");
		// RegistryValue.toString gives name:type:data.
		assertEquals("WORK_PATH:REG_SZ:/tmp/work", objWizard.getValue("WORK_PATH").toString());
		assertEquals("PRINTER_NAME:REG_SZ:Office Laser", objWizard.getValue("PRINTER_NAME").toString());
		assertEquals("PRINTER_PORT:REG_SZ:USB001", objWizard.getValue("PRINTER_PORT").toString());
		// Los lectores se guardan por su posicion en la lista de PC/SC
		assertEquals("RFID_DEVICE_CL:REG_SZ:1", objWizard.getValue("RFID_DEVICE_CL").toString());
		assertEquals("SMARTCARD_DEVICE:REG_SZ:0", objWizard.getValue("SMARTCARD_DEVICE").toString());
		assertEquals("[Ok, Ok, Ok, Ok]", statusColumn(objApplet).toString());

		// The first applet's window is closed before a second applet is started in the same JVM.
		SwingUtilities.getWindowAncestor(objApplet).dispose();
		Applet objSecond = AppletHost.start(new String[] { WizardApplet.class.getName() });
		assertEquals("/tmp/work", find(objSecond, JTextField.class).get(0).getText());
		List<JComboBox> lstSecond = find(objSecond, JComboBox.class);
		assertEquals(1, lstSecond.get(0).getSelectedIndex());
		assertEquals(2, lstSecond.get(1).getSelectedIndex());
		assertEquals(1, lstSecond.get(2).getSelectedIndex());
	}

	@Test
	public void stepsLeftOnSelectGiveErrorRowsAndBackLeavesTheSummary() throws Exception {
		Applet objApplet = AppletHost.start(new String[] { WizardApplet.class.getName() });
		// Finish with no step chosen, so every summary row reports its own error.
		SwingUtilities.invokeAndWait(() -> finish(objApplet));
		assertEquals("[Error, Error, Error, Error]", statusColumn(objApplet).toString());
		// Column 1 holds the status and column 2 the message, one row per step in wizard order.
		JTable tblResume = find(objApplet, JTable.class).get(0);
		assertEquals("No work folder was selected", tblResume.getValueAt(0, 2));
		assertEquals("No printer was selected", tblResume.getValueAt(1, 2));
		assertEquals("No contactless reader was selected", tblResume.getValueAt(2, 2));
		assertEquals("No smart card reader was selected", tblResume.getValueAt(3, 2));

		// Back quita el resumen y Finish lo vuelve a construir con la nueva eleccion
		SwingUtilities.invokeAndWait(() -> {
			// Back returns to the last step, where Finish is enabled again, so Finish is clicked
			// without any Next.
			button(objApplet, 0).doClick();
			find(objApplet, JComboBox.class).get(2).setSelectedIndex(2);
			button(objApplet, 2).doClick();
		});
		assertEquals("[Error, Error, Error, Ok]", statusColumn(objApplet).toString());

		// Los pasos guardados vacios no muestran dialogos de error al volver a empezar
		SwingUtilities.getWindowAncestor(objApplet).dispose();
		// Gives the closer time to dispose anything left from the first run before the counter is
		// reset.
		Thread.sleep(300);
		intDialogsClosed.set(0);
		Applet objSecond = AppletHost.start(new String[] { WizardApplet.class.getName() });
		// Three closer periods; a zero count then means the second start showed no dialog at all.
		Thread.sleep(300);
		assertEquals(0, intDialogsClosed.get());
		assertEquals("", find(objSecond, JTextField.class).get(0).getText());
	}

	/** Next hasta el ultimo paso, el unico donde Finish esta habilitado, y Finish. */
	private static void finish(Container objContainer) {
		// Next is disabled on the last step, which ends the loop.
		while (button(objContainer, 1).isEnabled())
			button(objContainer, 1).doClick();
		button(objContainer, 2).doClick();
	}

	/** Botones del area de botones del wizard: 0 Back, 1 Next, 2 Finish. */
	private static JButton button(Container objContainer, int intIndex) {
		List<JButton> lstButtons = find(objContainer, JButton.class);
		// Only buttons whose direct parent is the wizard Panel are kept, so buttons inside the
		// step pages cannot shift indexes 0 to 2.
		lstButtons.removeIf(btn -> !(btn.getParent() instanceof Panel));
		return lstButtons.get(intIndex);
	}

	private static List<String> statusColumn(Container objContainer) {
		List<JTable> lstTables = find(objContainer, JTable.class);
		// The last table in tree order is taken as the summary.
		JTable tblResume = lstTables.get(lstTables.size() - 1);
		List<String> lstStatus = new ArrayList<String>();
		for (int i = 0; i < tblResume.getRowCount(); i++)
			lstStatus.add((String) tblResume.getValueAt(i, 1));
		return lstStatus;
	}

	/**
	 * Pre-order: each container is added before its children.
	 */
	private static <T> List<T> find(Container objContainer, Class<T> clsType) {
		List<T> lstFound = new ArrayList<T>();
		for (Component objChild : objContainer.getComponents()) {
			if (clsType.isInstance(objChild))
				lstFound.add(clsType.cast(objChild));
			if (objChild instanceof Container)
				lstFound.addAll(find((Container) objChild, clsType));
		}
		return lstFound;
	}
}
