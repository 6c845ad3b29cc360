/*
 * Canvas for the Mifare 1K tab. Its null layout keeps the bounds set on its children, and
 * paintComponent draws only the background image stretched over the panel, so the orange
 * background colour is never filled.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.panel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

public class CardDesignTecnologyMifare1KDataPanel extends CardDesignTecnologyPanel {

	// imagen de fondo
	private Image imgFondo;
	
	private static final String MIFARE_1K = "Mifare 1K";
	
	public CardDesignTecnologyMifare1KDataPanel() {
		
		imgFondo = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/fondo.jpg")).getImage();
		
		setLayout(null);
		setBackground(Color.orange);

	}
	

	@Override
	public String getPanelTitle() {
		return MIFARE_1K;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.drawImage(imgFondo, 0, 0, getWidth(), getHeight(), this);
	}
	

}
