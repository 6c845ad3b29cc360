/*
 * Canvas for the magnetic stripe tab. Its null layout keeps the bounds set on the track labels and
 * strips, and paintComponent draws only the background image, stretched over the whole panel, so
 * the orange background colour is never filled.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.panel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

public class CardDesignTecnologyMagneticStripeDataPanel extends CardDesignTecnologyPanel {

	// imagen de fondo
	private Image imgFondo;
	
	private static final String MAGNETIC_STRIPE = "MagneticStripe";
	
	public CardDesignTecnologyMagneticStripeDataPanel() {
		
		imgFondo = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/fondo.jpg")).getImage();
		
		setLayout(null);
		setBackground(Color.orange);
		
	}


	@Override
	public String getPanelTitle() {
		return MAGNETIC_STRIPE;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.drawImage(imgFondo, 0, 0, getWidth(), getHeight(), this);
	}
	
}
