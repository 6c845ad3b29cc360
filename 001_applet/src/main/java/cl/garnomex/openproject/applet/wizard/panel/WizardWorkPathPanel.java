/*
 * Wizard step where the user picks a work directory. A read-only text field starts with the
 * WORK_PATH value read from the same HKEY_LOCAL_MACHINE registry key, and a button opens a
 * directories-only file chooser that overwrites the field when approved. getPanelInfo returns the
 * field text under WORK_PATH and sets the error flag and message when the field is empty. hasError
 * and getErrorMessage report what the last getPanelInfo call left.
 */
package cl.garnomex.openproject.applet.wizard.panel;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RootKey;

import cl.garnomex.openproject.applet.config.Messages;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class WizardWorkPathPanel extends WizardPanel
{
	// CONSTANT
	private static final String WORK_PATH = "WORK_PATH";
	private static final String SOFTWARE_WIZARD_REGISTER = "Software\\Wizard Register"; 
		
	//VARIABLES & OBJECTS
	private JTextField txtPath;
	private Image imgFondo;
	private String strPathSelected= "";
	private boolean blnHasError = false;
	private String strErrorMessage = "";
	
	public WizardWorkPathPanel(String strPanelTitle)
	{
		this.imgFondo = new ImageIcon(this.getClass().getResource("/cl/garnomex/openproject/applet/util/image/wok.jpg")).getImage();
		this.setPreferredSize(new Dimension(435,30));
		this.setName(strPanelTitle);
		this.setLayout(new FlowLayout());
		this.txtPath = new JTextField(25);
		this.txtPath.setBackground(Color.WHITE);
		// Because the field is not editable, its text changes only through the stored value or the
		// chooser.
		this.txtPath.setEditable(false);
		this.txtPath.setText(this.getSaveWorkPath());
		
		ImageIcon icono4 = new ImageIcon(this.getClass().getResource("/cl/garnomex/openproject/applet/util/image/btn_select2.jpg"));
		JButton btnSelect = new JButton(icono4);
		// A matte border with all insets zero paints nothing, so the button shows only its icon.
		Border borde = BorderFactory.createMatteBorder(0, 0, 0, 0, icono4);
		btnSelect.setBorder(borde);
		btnSelect.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc = new JFileChooser();
				JList list = new JList();
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// Cancel or error leaves both the field and strPathSelected unchanged.
				int valor = fc.showOpenDialog(list);
				if (valor == JFileChooser.APPROVE_OPTION) {
				    File file = fc.getSelectedFile();
				    // strPathSelected is set here, but getPanelInfo reads the text field rather
				    // than this field.
				    strPathSelected = file.getPath();
				    txtPath.setText(strPathSelected);
				}
			}
		});
		
		this.add(txtPath);
		this.add(btnSelect);
	}
	
	@Override 
	protected void paintComponent(Graphics g) 
	{
		g.drawImage(this.imgFondo, 0, 0, null);
		g.drawImage(this.imgFondo, 0, 1, this.getWidth(), this.getHeight(),this);
	}

	@Override
	public Hashtable getPanelInfo()
	{
		Hashtable htReturnInfo = new Hashtable();
		// An empty field means neither the registry nor the chooser supplied a path; WORK_PATH is
		// still put with an empty value so callers always find the key.
		if (this.txtPath.getText().isEmpty())
		{
			htReturnInfo.clear();
			this.blnHasError = true;
			this.strErrorMessage = Messages.getString("error.workPath");
			htReturnInfo.put(WORK_PATH,"");
		}
		else
		{
			// The flag is cleared on success, so it always reflects the latest call.
			this.blnHasError = false;
			htReturnInfo.put(WORK_PATH,this.txtPath.getText());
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
	 * Parses the registry value the same way as the smart card panel: it takes the text after the
	 * first "REG_SZ:" marker. A failing lookup or a missing marker shows a dialog, and the method
	 * then returns empty.
	 */
	public String getSaveWorkPath()
	{
		String strWorkPath = "";
		RegistryKey objRegistryKey= new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, SOFTWARE_WIZARD_REGISTER);
	    try
	    {
			if(objRegistryKey.hasValues()){ 
				String strRegWorkPath = objRegistryKey.getValue(WORK_PATH).toString(); 
				strWorkPath = strRegWorkPath.split("REG_SZ:", -1)[1];
			}
		}
	    catch (Exception ex)
	    { JOptionPane.showMessageDialog(null, Messages.getString("error.workPathnotfound")); }
	    return strWorkPath;
	}
}
