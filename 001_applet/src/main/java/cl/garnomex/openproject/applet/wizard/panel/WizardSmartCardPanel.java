/*
 * Wizard step that lists the smart card readers reported by the default javax.smartcardio
 * TerminalFactory in a combo box. It preselects the reader whose index is stored under the device
 * value of a Windows registry key in HKEY_LOCAL_MACHINE. The constructor reads the stored index
 * first, then builds the model, which records in intSelectedItem the combo position to select, and
 * only then applies that selection. getPanelInfo returns the chosen reader index under the device
 * message key, or flags an error while the placeholder is chosen; hasError and getErrorMessage
 * report the state left by the last model build or getPanelInfo call.
 */
package cl.garnomex.openproject.applet.wizard.panel;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RootKey;

import cl.garnomex.openproject.applet.config.Messages;
import cl.garnomex.openproject.applet.util.ComboBoxItem;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;
import java.util.List;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class WizardSmartCardPanel extends WizardPanel
{
	// CONSTANTES
	private static final String SELECT = "  SELECT  ";
	private static final String SOFTWARE_WIZARD_REGISTER = "Software\\Wizard Register";
	// VARIABLES Y OBJETOS
	private Image imgFondo;
	private JComboBox cmbSmartCards;
	private String strErrorMessage;
	private boolean blnHasError;
	private int intSelectedItem;
	
	public WizardSmartCardPanel(String strPanelTitle)
	{
		this.imgFondo = new ImageIcon(this.getClass().getResource("/cl/garnomex/openproject/applet/util/image/wok.jpg")).getImage();
		this.strErrorMessage = "";
		this.blnHasError = false;
		this.intSelectedItem = 0;
		this.setPreferredSize(new Dimension(87,30));
		this.setName(strPanelTitle);
		// The stored index must be read before the model is built, because getSmartCardsInfo uses
		// it to set intSelectedItem, which the next line reads.
		this.cmbSmartCards = new JComboBox(this.getSmartCardsInfo(this.getSmartCardReaderSaved()));
		this.cmbSmartCards.setEditable(false);
		// Zero means no stored reader matched, so the SELECT placeholder stays selected.
		if( this.intSelectedItem != 0){ this.cmbSmartCards.setSelectedIndex(this.intSelectedItem); }
		this.add(this.cmbSmartCards);
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		g.drawImage(this.imgFondo, 0, 0, null);
		g.drawImage(this.imgFondo, 0, 1, this.getWidth(), this.getHeight(),this);
	}
	
	/**
	 * Index 0 holds the placeholder with value "-1", and reader i sits at index i+1 with value
	 * String.valueOf(i). For example, a stored "1" with two readers gives intSelectedItem 2. An
	 * empty string leaves the number at -1, which matches no reader, and a non-numeric string
	 * throws NumberFormatException before the try.
	 */
	public DefaultComboBoxModel getSmartCardsInfo(String strSmartCardReader)
	{
		int intReaderNumber= -1;
		if(!strSmartCardReader.isEmpty())
		{ intReaderNumber= Integer.parseInt(strSmartCardReader); }
		DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
		try
		{
			comboBoxModel.addElement(new ComboBoxItem(SELECT, "-1"));
			TerminalFactory factory = TerminalFactory.getDefault();
			List<CardTerminal> terminals = factory.terminals().list();
			for( int i = 0; i < terminals.size() ; i ++)
			{
				String readerName = terminals.get(i).toString();
				comboBoxModel.addElement(new ComboBoxItem(readerName, String.valueOf(i)));
				// index 0 of the combo is the SELECT placeholder
				if (intReaderNumber == i){ this.intSelectedItem = i + 1; }
			}
		}
		catch (Exception ex)
		{ this.blnHasError = true; this.strErrorMessage = ex.getMessage(); }
		// Size 1 means only the placeholder was added, either because no terminals were listed or
		// because listing failed; this message then replaces any exception message.
		if (comboBoxModel.getSize() == 1)
		{ this.blnHasError = true; this.strErrorMessage = Messages.getString("error.cardconnected"); }
		return comboBoxModel;
	}
	
	@Override
	public Hashtable getPanelInfo()
	{
		Hashtable htReturnInfo = new Hashtable();
		if (this.cmbSmartCards.getSelectedIndex() == 0)
		{
			htReturnInfo.clear();
			this.blnHasError = true;
			this.strErrorMessage = Messages.getString("error.cardselected");
			// The device key is still put, with an empty value, so callers find it in both
			// branches.
			htReturnInfo.put(Messages.getString("message.device"),"");
		}
		else
		{
			this.blnHasError = false;
			htReturnInfo.put(Messages.getString("message.device"),((ComboBoxItem) this.cmbSmartCards.getSelectedItem()).getValue());
		}
		return htReturnInfo;
	}
	
	@Override
	public String getErrorMessage()
	{ return this.strErrorMessage; }

	@Override
	public boolean hasError()
	{ return this.blnHasError; }
	
	/**
	 * Takes the text after the first "REG_SZ:" marker in the value's string form, and returns
	 * empty when the key has no values. A failing lookup or a missing marker (the split then has
	 * one element) lands in the catch, shows a dialog and returns empty.
	 */
	public String getSmartCardReaderSaved()
	{
		String strSmartCard = "";
		RegistryKey objRegistryKey= new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, SOFTWARE_WIZARD_REGISTER);
	    try
	    {
	    	if (objRegistryKey.hasValues())
			{ 
	    		String strRegSmartCard = objRegistryKey.getValue(Messages.getString("message.device")).toString(); 
	    		strSmartCard = strRegSmartCard.split("REG_SZ:", -1)[1];
			}
		}
	    catch (Exception ex)
	    { JOptionPane.showMessageDialog(null, Messages.getString("error.cardnotfound")); }
	    return strSmartCard;
	}
}
