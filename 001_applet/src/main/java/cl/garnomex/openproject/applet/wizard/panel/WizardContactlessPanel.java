package cl.garnomex.openproject.applet.wizard.panel;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RootKey;

import cl.garnomex.openproject.applet.config.Messages;
import cl.garnomex.openproject.applet.util.ComboBoxItem;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.List;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * La Clase ContactlessPanel, tiene la funcion de despleger los lectores de tarjetas que se 
 * tiene conectadas en la lista del combo.
 * Se muestra un texto por defecto, que obliga al usuario a seleccionar un lector, de no hacerlo 
 * se marca un error que debe controlarse con hasError().
 *
 */
public class WizardContactlessPanel extends WizardPanel {

	private static final String SELECT = " \\SELECT ";
	private static final String SOFTWARE_WIZARD_REGISTER = "Software\\Wizard Register";
	private static final String RFID_DEVICE_CL = "RFID_DEVICE_CL";
	
	private JComboBox cmbContactless;
	private String strErrorMessage = "";
	private boolean blnHasError = false;
	private int intSelectedItem = 0;

	public WizardContactlessPanel(String strPanelTitle) {
		setPreferredSize(new Dimension(87, 30));
		setName(strPanelTitle);
		// The saved reader is read first because getContactlessInfo uses it to set
		// intSelectedItem, which is only checked after the model has been built.
		cmbContactless = new JComboBox(getContactlessInfo(getContactlessReaderSaved()));
		cmbContactless.setEditable(false);
		// Index 0 is the SELECT placeholder, so it is left as the default when no saved reader
		// matched.
		if (intSelectedItem != 0)
			cmbContactless.setSelectedIndex(intSelectedItem);
		add(cmbContactless);
	}

	/**
	 * La función getContactlessInfo realiza la descripción de lectores disponibles y genera una lista con ellos
	 */
	public DefaultComboBoxModel getContactlessInfo(String strContactlessReader) {
		int intReaderNumber = -1;

		// An empty string means nothing was saved and leaves -1, which matches no terminal; a
		// saved value that is not a number throws NumberFormatException here, outside the try.
		if (!strContactlessReader.isEmpty())
			intReaderNumber = Integer.parseInt(strContactlessReader);
		DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
		try {
			comboBoxModel.addElement(new ComboBoxItem(SELECT, "-1"));

			TerminalFactory factory = TerminalFactory.getDefault();
			List<CardTerminal> terminals = factory.terminals().list();
			for (int i = 0; i < terminals.size(); i++) {
				String readerName = terminals.get(i).toString();
				// The stored value is the reader's position in the terminal list, not its name, so
				// the saved choice points at a different device if readers are plugged in a
				// different order.
				comboBoxModel.addElement(new ComboBoxItem(readerName, String.valueOf(i)));
				// El primer elemento del combo es el texto por defecto
				if (intReaderNumber == i)
					intSelectedItem = i + 1;
			}
		} catch (Exception ex) {
			blnHasError = true;
			strErrorMessage = ex.getMessage();
		}

		// A size of 1 means only the placeholder is present, whether no readers were found or
		// listing them threw.
		if (comboBoxModel.getSize() == 1) {
			blnHasError = true;
			strErrorMessage = Messages.getString("error.readerconected");
		}
		return comboBoxModel;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Hashtable getPanelInfo() {
		Hashtable htReturnInfo = new Hashtable();

		// Choosing the placeholder still returns the key with an empty value, so Finish overwrites
		// any previously saved reader with an empty string.
		if (cmbContactless.getSelectedIndex() == 0) {
			htReturnInfo.clear();
			blnHasError = true;
			strErrorMessage = Messages.getString("error.readerSelected");
			htReturnInfo.put(RFID_DEVICE_CL, "");
		} else {
			blnHasError = false;
			htReturnInfo.put(RFID_DEVICE_CL, ((ComboBoxItem) cmbContactless.getSelectedItem()).getValue());
		}
		return htReturnInfo;
	}

	@Override
	public String getErrorMessage() {
		return strErrorMessage;
	}

	@Override
	public boolean hasError() {
		return blnHasError;
	}
	
	/**
	 * La función getContactlessReaderSaved obtiene si existe, cual fue el lector que se uso anteriormente desde el Registro de Windows
	 */
	public String getContactlessReaderSaved() {
		String strContactlessReader = "";
		RegistryKey objRegistryKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, SOFTWARE_WIZARD_REGISTER);
		try {
			if (objRegistryKey.hasValues()) {

				String strRegContactlessReader = objRegistryKey.getValue(RFID_DEVICE_CL).toString();

				// The text after the first "REG_SZ:" is taken as the value; if that marker is
				// missing, the index throws and the dialog is shown.
				strContactlessReader = strRegContactlessReader.split("REG_SZ:", -1)[1];
			}
		} catch (Exception ex) {
			// On a first run the key may not exist yet, so this dialog can appear before anything
			// has been saved; the method then returns an empty string.
			JOptionPane.showMessageDialog(null, Messages.getString("error.wizardRegister"));
		}
		return strContactlessReader;
	}

}
