/*
 * Holds the widgets of one Mifare 1K sector: its drop panel and the text fields for key A, key B
 * and the ACL. CardDesignTecnologyBO matches these beans by position when it fills and reads them.
 * The bean only stores references, and each getter returns null until its setter has been called.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.bean;

import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;

import javax.swing.JTextField;

public class CardDesignTecnologySecurityBean {
	
	private CardDesignTecnologyDropPanel dropPanel;
	private JTextField txtKeyA;
	private JTextField txtKeyB;
	private JTextField txtACL; 
	
	public CardDesignTecnologyDropPanel getDropPanel() {
		return dropPanel;
	}
	public void setDropPanel(CardDesignTecnologyDropPanel dropPanel) {
		this.dropPanel = dropPanel;
	}
	public JTextField getTxtKeyA() {
		return txtKeyA;
	}
	public void setTxtKeyA(JTextField txtKeyA) {
		this.txtKeyA = txtKeyA;
	}
	public JTextField getTxtKeyB() {
		return txtKeyB;
	}
	public void setTxtKeyB(JTextField txtKeyB) {
		this.txtKeyB = txtKeyB;
	}
	public JTextField getTxtACL() {
		return txtACL;
	}
	public void setTxtACL(JTextField txtACL) {
		this.txtACL = txtACL;
	}
	
}
