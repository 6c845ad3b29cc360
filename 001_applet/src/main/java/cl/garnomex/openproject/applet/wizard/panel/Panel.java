package cl.garnomex.openproject.applet.wizard.panel;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * La Clase Panel es el contenedor del Wizard (area de paneles y area de botones),
 * se dibuja sobre su imagen de fondo.
 */
public class Panel extends JPanel {

	private Image imgFondo;

	public Panel(Image imgFondo) {
		this.imgFondo = imgFondo;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Runs after the default painting so the image lies over the background fill; it is scaled
		// to the panel's size on every repaint.
		g.drawImage(imgFondo, 0, 0, this.getWidth(), this.getHeight(), this);
	}
}
