/*
 * Builds a two-tab editor for a card with a chosen number of sectors. For each sector, the Data
 * tab gets a label and a drop panel. The Security tab gets a label, key A and key B fields that
 * each have a hex key listener, and a disabled ACL field, all placed by absolute coordinates. Each
 * sector's fields and drop panel are bundled in a security bean, while the drop panels and ACL
 * fields also go into lists handed to the data and security toolbars. Getters expose the drop
 * panels, the beans and the security checkbox.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.panel;

import cl.garnomex.openproject.applet.carddesigntecnology.bean.CardDesignTecnologySecurityBean;
import cl.garnomex.openproject.applet.carddesigntecnology.component.listener.CardDesignTecnologyHexaKeyListener;
import cl.garnomex.openproject.applet.carddesigntecnology.toolbar.CardDesignTecnologyDataToolBar;
import cl.garnomex.openproject.applet.carddesigntecnology.toolbar.CardDesignTecnologySecurityToolBar;
import cl.garnomex.openproject.applet.config.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class CardDesignTecnologyMifare1KPanel extends CardDesignTecnologyPanel{

	/**
	 * Tab titles; Data is added first and Security second, and the tab colors are set by the
	 * indices 0 and 1, which rely on that order.
	 */
	private static final String SECURITY_TAB_NAME = "Security";
	private static final String DATA_TAB_NAME = "Data";
	private static final String SECTOR = "Sector ";
	private static final String KEY_B = "FFFFFFFFFFFF";
	private static final String KEY_A = "000000000000";
	/**
	 * Returned as the panel title and passed as the name of both toolbars, which set their
	 * tooltips to it plus "ToolBar".
	 */
	private static final String MIFARE_1K = "> Mifare 1K";

	//Imagen de Obejto
	private Image imgFondo = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/panel1.jpg")).getImage();
	
	/**
	 * The three lists are filled in step, one entry per sector in sector order, so index i in each
	 * list refers to sector i.
	 */
	private List<CardDesignTecnologyDropPanel> listCompToDrop;
	private List<JTextField> listTxtACL;
	private List<CardDesignTecnologySecurityBean> listSecurity;
	private JCheckBox checkSecurity;
	
	public CardDesignTecnologyMifare1KPanel(Dimension panelSize, int sectors, DefaultComboBoxModel fieldNameData, int textLength, boolean blnSecurity) {
		
		setLayout(new BorderLayout());
		
		//Seccion de data del panel
		CardDesignTecnologyMifare1KDataPanel panelData = new CardDesignTecnologyMifare1KDataPanel();
		
		JScrollPane scrollPanelData = new JScrollPane(panelData);
		
		//Seccion de security(Llaves A y B) del panel
		CardDesignTecnologyMifare1KSecurityPanel panelSecurity = new CardDesignTecnologyMifare1KSecurityPanel();
		JScrollPane scrollPanelSecurity = new JScrollPane(panelSecurity);
		panelSecurity.setBackground(Color.orange);
		
		listCompToDrop = new ArrayList<>();
		listTxtACL = new ArrayList<>();
		listSecurity = new ArrayList<>();
		
		// Running y positions start at 30, and each data row takes 75 pixels and each security row
		// 35. After the loop they hold the content heights, so 16 sectors give 30 + 16*75 = 1230
		// for data and 30 + 16*35 = 590 for security.
		int axisDataY = 30;
		int axisSecuY = 30;
		int axisX = 10;
		
		// With sectors zero or negative the loop adds nothing, and both heights stay 30.
		for (int i = 0; i < sectors; i++) {
			
			/*DATA PANEL*/
			//Label Para Nombre de Track en Data Panel
			JLabel lblTrackTextData = new JLabel(SECTOR + i);
			// The sector label sits 22 pixels above its drop panel's y, inside the 75-pixel gap
			// between rows.
			lblTrackTextData.setBounds(axisX, axisDataY - 22, 80, 30);
			panelData.add(lblTrackTextData);
			
			//Panel de BLOQUE
			CardDesignTecnologyDropPanel cardDesignTecnologyDropPanel = new CardDesignTecnologyDropPanel(axisX, axisDataY, fieldNameData, textLength);
			panelData.add(cardDesignTecnologyDropPanel);
			
			/*SECURITY PANEL*/
			//Label Para Nombre de Track en Security Panel
			JLabel lblTrackTextSecurity = new JLabel("    " + SECTOR + i);
			lblTrackTextSecurity.setBounds(axisX-20, axisSecuY, 80, 30);
			Color c = new Color(0, 131, 193);
			lblTrackTextSecurity.setBackground(c);
			lblTrackTextSecurity.setOpaque(true);
			panelSecurity.add(lblTrackTextSecurity);
			
			//Seguridad del sector
			CardDesignTecnologySecurityBean securityBean = new CardDesignTecnologySecurityBean();
			
			//Text Key A
			JTextField txtKeyA = new JTextField(KEY_A);
			// Security columns: key A at x 70, key B at x 165, and ACL from x 260 to 400, which
			// leaves the checkbox at x 450 clear of them.
			txtKeyA.setBounds(axisX + 60, axisSecuY, 90, 30);
			txtKeyA.setBackground(Color.WHITE);
			txtKeyA.addKeyListener(new CardDesignTecnologyHexaKeyListener());
			panelSecurity.add(txtKeyA);
			
			//Text Key B
			JTextField txtKeyB = new JTextField(KEY_B);
			txtKeyB.setBounds(axisX + 155, axisSecuY, 90, 30);
			txtKeyB.setBackground(Color.WHITE);
			txtKeyB.addKeyListener(new CardDesignTecnologyHexaKeyListener());
			panelSecurity.add(txtKeyB);
			
			//Text ACL
			JTextField txtACL = new JTextField();
			txtACL.setBounds(axisX + 250, axisSecuY, 140, 30);
			txtACL.setBackground(Color.white);
			// The ACL field cannot be typed into; its list is handed to the security toolbar,
			// whose listeners receive it.
			txtACL.setEnabled(false);
			panelSecurity.add(txtACL);
			
			// The bean ties together the sector's key fields, ACL field and drop panel, so callers
			// of getListSecurityBeans read a sector's settings from one object.
			securityBean.setTxtKeyA(txtKeyA);
			securityBean.setTxtKeyB(txtKeyB);
			securityBean.setTxtACL(txtACL);
			securityBean.setDropPanel(cardDesignTecnologyDropPanel);
			
			listSecurity.add(securityBean);
			listTxtACL.add(txtACL);
			listCompToDrop.add(cardDesignTecnologyDropPanel);
			
			axisSecuY += 35;
			axisDataY += 75;
			
		}//for
		
		checkSecurity = new JCheckBox(Messages.getString("label.security"));
		checkSecurity.setSelected(blnSecurity);
		checkSecurity.setBounds(450, 30, 200, 25);
		checkSecurity.setBackground(Color.orange);
		panelSecurity.add(checkSecurity);
		JLabel lblSecurity = new JLabel(Messages.getString("label.check"));
		lblSecurity.setBounds(450, 55, 200, 25);
		panelSecurity.add(lblSecurity);
		
		//Configuracion UI del panel principal
		panelData.setPreferredSize(new Dimension(panelSize.width-50, axisDataY));
		panelSecurity.setPreferredSize(new Dimension(panelSize.width-50, axisSecuY));
		
		//TABS del Panel Principal
		JTabbedPane tbpMifare1KTabs = new JTabbedPane();
		
		//Configuracion para agregar objetos en seccion de data
		CardDesignTecnologyDataToolBar cardDesignTecnologyDataToolBar = new CardDesignTecnologyDataToolBar(MIFARE_1K, panelData, this, listCompToDrop);
		
		//Asignacion de layout para cada elemento en el panel data
		JPanel panelMainData = new JPanel(new BorderLayout());
		panelMainData.add(cardDesignTecnologyDataToolBar, BorderLayout.PAGE_START);
		panelMainData.add(scrollPanelData, BorderLayout.CENTER);
		
		//Asignacion de layout para cada elemento en el panel security
		JPanel panelMainSecurity = new JPanel(new BorderLayout());
				
		CardDesignTecnologySecurityToolBar cardDesignTecnologySecurityToolBar = new CardDesignTecnologySecurityToolBar(MIFARE_1K, panelSecurity, this, listTxtACL);
		panelMainSecurity.add(cardDesignTecnologySecurityToolBar, BorderLayout.PAGE_START);
		panelMainSecurity.add(scrollPanelSecurity, BorderLayout.CENTER);
		
		//Tabs
		tbpMifare1KTabs.addTab(DATA_TAB_NAME, panelMainData);
		// Colors are set by tab index, so they must come after addTab; setBackgroundAt on a tab
		// that does not exist yet throws IndexOutOfBoundsException.
		tbpMifare1KTabs.setBackgroundAt(0, Color.LIGHT_GRAY);//Fondo
		tbpMifare1KTabs.setForegroundAt(0, Color.darkGray);//Texto
		
		tbpMifare1KTabs.addTab(SECURITY_TAB_NAME, panelMainSecurity);
		tbpMifare1KTabs.setBackgroundAt(1, Color.LIGHT_GRAY);
		tbpMifare1KTabs.setForegroundAt(1, Color.DARK_GRAY);
		
		//Configuracion del panel principal
		setPreferredSize(panelSize);
		add(tbpMifare1KTabs, BorderLayout.CENTER);

	}

	@Override
	public String getPanelTitle() {
		return MIFARE_1K;
	}
	
	/**
	 * Returns the same list the data toolbar was given, not a copy.
	 */
	public List<CardDesignTecnologyDropPanel> getListData(){
		return listCompToDrop;
	}
	
	public List<CardDesignTecnologySecurityBean> getListSecurityBeans(){
		return listSecurity;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// Draws the image stretched to the panel's current size on every repaint.
		g.drawImage(imgFondo, 0, 0, getWidth(), getHeight(), this);
	}
	
	/**
	 * Reflects the checkbox as the user left it, starting from the blnSecurity constructor
	 * argument.
	 */
	public boolean getSecurity() {
		return checkSecurity.isSelected();
	}
}
