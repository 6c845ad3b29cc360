package cl.garnomex.openproject.applet;

import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolTextEditPanel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Test support: a copy of the card web service sample data, and a timer that answers the modal
 * dialogs the applets open (keeping the messages shown, cancelling the colour chooser), since
 * they would block the tests.
 */
public class AppletTestSupport implements ActionListener {

	/** Messages of the option panes shown, in order */
	public final List<String> lstMessages = new ArrayList<String>();
	/** Answers for the input dialogs, in order; null cancels */
	public final LinkedList<String> lstInputs = new LinkedList<String>();
	/** Text typed into the text edit dialog */
	public String strEditText;
	/** The last text edit panel shown */
	public CardDesignToolTextEditPanel objEditPanel;
	/**
	 * The timer fires on the event thread, and it keeps firing while a modal dialog runs its own
	 * event loop, so it can answer dialogs opened inside the test's invokeAndWait.
	 */
	private final Timer tmrAnswer = new Timer(100, this);

	public AppletTestSupport() {
		tmrAnswer.start();
	}

	public void stop() {
		tmrAnswer.stop();
	}

	public void actionPerformed(ActionEvent e) {
		for (Window objWindow : Window.getWindows()) {
			if (!(objWindow instanceof JDialog) || !objWindow.isShowing())
				continue;
			// Component 0 of the content pane is taken as the dialog's content: the option pane,
			// the colour chooser or the edit panel.
			Component objContent = ((JDialog) objWindow).getContentPane().getComponent(0);
			if (objContent instanceof JOptionPane) {
				JOptionPane objPane = (JOptionPane) objContent;
				lstMessages.add(String.valueOf(objPane.getMessage()));
				// With a null at the head the input value stays unset, which the input dialog
				// returns as null; the answer is still consumed below.
				if (objPane.getWantsInput() && lstInputs.peek() != null)
					objPane.setInputValue(lstInputs.peek());
				if (objPane.getWantsInput())
					lstInputs.poll();
				// Setting the value closes the pane's dialog, as pressing OK does.
				objPane.setValue(JOptionPane.OK_OPTION);
			}
			// the colour chooser is closed without OK, as its Cancel does
			if (objContent instanceof JColorChooser)
				objWindow.setVisible(false);
			if (objContent instanceof CardDesignToolTextEditPanel) {
				objEditPanel = (CardDesignToolTextEditPanel) objContent;
				for (Component objField : ((CardDesignToolTextEditPanel) objContent).getComponents())
					if (objField instanceof JTextField) {
						((JTextField) objField).setText(strEditText);
						// setText fires no key event, so a key release is sent for listeners that
						// react to typing.
						objField.dispatchEvent(new KeyEvent(objField, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
						break;
					}
				objWindow.setVisible(false);
			}
		}
	}

	/** Copies the card web service sample data (stubs/data) into a new temporary folder */
	public static File copyData() throws IOException {
		// The path is relative to the working directory, so the tests must run from a module
		// folder next to stubs.
		Path pthFrom = new File("../stubs/data").toPath();
		Path pthTo = Files.createTempDirectory("cardws");
		try (Stream<Path> stmFiles = Files.walk(pthFrom)) {
			for (Path pthFile : (Iterable<Path>) stmFiles::iterator)
				if (!Files.isDirectory(pthFile))
					Files.copy(pthFile, Files.createDirectories(pthTo.resolve(pthFrom.relativize(pthFile)).getParent()).resolve(pthFile.getFileName()));
		}
		return pthTo.toFile();
	}
}
