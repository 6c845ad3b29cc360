/*
 * Builds a combo box of the printers listed as subkeys of the Windows printer registry key and
 * preselects the printer stored earlier under the wizard's own key. The constructor reads the
 * stored name first and then builds the model. Building the model records the matching row in
 * intSelectItem, which the combo then uses. getPanelInfo turns the chosen row into name and port
 * entries and sets the state that hasError and getErrorMessage report.
 */
package cl.garnomex.openproject.applet.wizard.panel;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RootKey;

import cl.garnomex.openproject.applet.config.Messages;
import cl.garnomex.openproject.applet.util.ComboBoxItem;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * La Clase PrinterPanel, es el encargado de obtener la lista de impresoras que se tienen en el sistema y generar un combo de eleccion.
 * Esta seleccion debe quedar por defecto, si fue almacenada con anterioridad y es la misma impresora.
 *
 */
public class WizardPrinterPanel extends WizardPanel {

	private static final String SELECT = "  SELECT  ";
	private static final String REGEDIT_KEY_PRINTERS = "Software\\Microsoft\\Windows NT\\CurrentVersion\\Print\\Printers";
	private static final String SOFTWARE_WIZARD_REGISTER = "Software\\Wizard Register";

	private Image imgFondo = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/wok.jpg")).getImage();
	private boolean blnHasError = false;
	private String strErrorMessage = "";
	private JComboBox cmbPrinters;
	/**
	 * Combo index of the previously saved printer; 0 means nothing matched, so the placeholder
	 * stays selected.
	 */
	private int intSelectItem = 0;

	public WizardPrinterPanel(String strPanelTitle) {
		setPreferredSize(new Dimension(210, 30));
		setName(strPanelTitle);

		cmbPrinters = new JComboBox(getPrintersInfo(getSavePrinter()));
		cmbPrinters.setEditable(false);
		if (intSelectItem != 0)
			cmbPrinters.setSelectedIndex(intSelectItem);
		add(cmbPrinters);
	}

	/**
	 * La función getPrintersInfo obtiene la información de las impresoras que están conectadas, desde el registro
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public DefaultComboBoxModel getPrintersInfo(String strPrinterSaved) {
		DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
		try {
			// Row 0 is always the placeholder, so printer rows are offset by one. A saved printer
			// at list position i = 1 gives intSelectItem = 2.
			comboBoxModel.addElement(new ComboBoxItem(SELECT, "-1"));

			RegistryKey registryKeyPrinters = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, REGEDIT_KEY_PRINTERS);

			List lstPrintersName = new ArrayList();
			// Only subkeys that are RegistryKey instances contribute a name. Each name is then
			// reopened as its own key so its Port value can be read.
			Iterator itPrinters = registryKeyPrinters.subkeys();
			while (itPrinters.hasNext()) {
				Object objReg = itPrinters.next();
				if (objReg instanceof RegistryKey) {
					RegistryKey objRegisterKey = (RegistryKey) objReg;
					lstPrintersName.add(objRegisterKey.getName());
				}
			}
			for (int i = 0; i < lstPrintersName.size(); i++) {

				RegistryKey registryKeyInfoPrinters = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, REGEDIT_KEY_PRINTERS + "\\" + lstPrintersName.get(i));
				// El primer elemento del combo es el texto por defecto
				if (strPrinterSaved.equals(lstPrintersName.get(i).toString()))
					intSelectItem = i + 1;

				// The item's value is the third piece of the Port value split on ':'. If there are
				// fewer pieces, the index throws and control jumps to the catch, keeping the rows
				// added so far.
				comboBoxModel.addElement(new ComboBoxItem(lstPrintersName.get(i).toString(), registryKeyInfoPrinters.getValue("Port").toString().split(":")[2]));
			}
		} catch (Exception ex) {
			blnHasError = true;
			strErrorMessage = ex.getMessage();
			JOptionPane.showMessageDialog(null, Messages.getString("error.path"));
		}

		// If only the placeholder is present, no printer was listed; this replaces any exception
		// message set above.
		if (comboBoxModel.getSize() == 1) {
			blnHasError = true;
			strErrorMessage = Messages.getString("error.printernotconected");
		}

		return comboBoxModel;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Hashtable getPanelInfo() {
		Hashtable htReturnInfo = new Hashtable();

		// Index 0 is the placeholder. Both keys are still put with empty values, so the result
		// always holds the same two entries.
		if (cmbPrinters.getSelectedIndex() == 0) {
			htReturnInfo.clear();
			blnHasError = true;
			strErrorMessage = Messages.getString("error.noSelected");
			// The keys come from the message bundle, and getSavePrinter reads the stored name back
			// under the same key.
			htReturnInfo.put(Messages.getString("message.nameprinter"), "");
			htReturnInfo.put(Messages.getString("message.printerport"), "");
		} else {
			blnHasError = false;
			htReturnInfo.put(Messages.getString("message.nameprinter"), ((ComboBoxItem) cmbPrinters.getSelectedItem()).getName());
			htReturnInfo.put(Messages.getString("message.printerport"), ((ComboBoxItem) cmbPrinters.getSelectedItem()).getValue());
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

	@Override
	protected void paintComponent(Graphics g) {
		g.drawImage(imgFondo, 0, 0, null);
		g.drawImage(imgFondo, 0, 1, this.getWidth(), this.getHeight(), this);
	}

	/**
	 * La función getSavePrinter verifica en el Registro de Windows si existe alguna impresora seleccionada con anterioridad
	 */
	public String getSavePrinter() {
		String strPrinter = "";
		RegistryKey objRegistryKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, SOFTWARE_WIZARD_REGISTER);
		try {
			if (objRegistryKey.hasValues()) {
				String strPrinterName = objRegistryKey.getValue(Messages.getString("message.nameprinter")).toString();

				// Keeps the text after the first "REG_SZ:" marker in the value's string form.
				// Without that marker, index 1 throws, the dialog appears and an empty name is
				// returned.
				strPrinter = strPrinterName.split("REG_SZ:", -1)[1];
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, Messages.getString("error.printernotfound"));
		}
		return strPrinter;
	}
}
