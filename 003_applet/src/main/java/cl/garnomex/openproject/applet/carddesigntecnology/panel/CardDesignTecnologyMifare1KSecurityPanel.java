/*
 * Security-tab canvas with no layout manager, so components its owner places with setBounds keep
 * those positions; it paints a stretched background image and reports its own title.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.panel;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

public class CardDesignTecnologyMifare1KSecurityPanel extends CardDesignTecnologyPanel{

	private static final String MIFARE_1K = "Mifare 1K";

	//Imagen de Obejto
	private Image imgFondo = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/fondo.jpg")).getImage();
	
	public CardDesignTecnologyMifare1KSecurityPanel() {
		setLayout(null);
		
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
