package cl.garnomex.openproject.applet.carddesigntool.paintobjects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icono del botón de color: un cuadrado relleno con el color del texto
 */
public class CardDesignToolIcon implements Icon {

	private Color clrIconColor;

	/**
	 * Constructor de la clase
	 * @param clrIconColor
	 */
	public CardDesignToolIcon(Color clrIconColor) {
		this.clrIconColor = clrIconColor;
	}

	/**
	 * Dibuja el cuadrado con el color y su borde
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(clrIconColor);
		g.fillRect(x, y, getIconWidth(), getIconHeight());
		g.setColor(Color.GRAY);
		// drawRect covers width + 1 by height + 1 pixels, so the border uses 15 to keep inside the
		// 16 x 16 icon.
		g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
	}

	public int getIconWidth() {
		return 16;
	}

	public int getIconHeight() {
		return 16;
	}
}
