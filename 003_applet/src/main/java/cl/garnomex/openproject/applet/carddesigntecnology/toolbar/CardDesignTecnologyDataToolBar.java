/*
 * Data-tab toolbar with three hand-cursor icon buttons, Fixed, Input and FieldName. Each registers
 * a mouse listener given a Swing class name, the target panel, the main panel and the shared
 * drop-panel list. The listener does the work on click, so the toolbar only wires it up, names
 * itself after typeToolBar, stays docked and paints a stretched background image.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.toolbar;

import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyPanel;
import cl.garnomex.openproject.applet.carddesigntecnology.toolbar.listener.CardDesignTecnologyDataToolBarMouseListener;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class CardDesignTecnologyDataToolBar extends JToolBar {

	private ImageIcon icono7 = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/fixed.jpg")); 
	private ImageIcon icono8 = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/input.jpg"));
	private ImageIcon icono9 = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/fieldname.jpg"));
		
	private Image imgFondo = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/boton.jpg")).getImage();
	
	public CardDesignTecnologyDataToolBar(String typeToolBar, CardDesignTecnologyPanel cardDesignTecnologyPanel, CardDesignTecnologyPanel mainPanel, 
			List<CardDesignTecnologyDropPanel> listCompToDrop) {
		
		JButton btnFixed = new JButton(icono7);
		btnFixed.setToolTipText("Fixed");
		// A matte border with zero insets replaces the button's default border, so no border space
		// is added around the icon; btnInput reuses it.
		Border borde = BorderFactory.createMatteBorder(0, 0, 0, 0, icono7);
		btnFixed.setBorder(borde);
		btnFixed.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// Fixed passes the JTextField class name, Input the JLabel one and FieldName the JComboBox
		// one; the listener receives only the name string.
		btnFixed.addMouseListener(new CardDesignTecnologyDataToolBarMouseListener(JTextField.class.getName(), cardDesignTecnologyPanel,
				mainPanel, listCompToDrop));
		add(btnFixed);
		
		JButton btnInput = new JButton(icono8);
		btnInput.setToolTipText("Input");
		btnInput.setBorder(borde);
		btnInput.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnInput.addMouseListener(new CardDesignTecnologyDataToolBarMouseListener(JLabel.class.getName(), cardDesignTecnologyPanel,
				mainPanel, listCompToDrop));
		add(btnInput);
		
		JButton btnFieldName = new JButton(icono9);
		btnFieldName.setToolTipText("FieldName");
		Border borde1 = BorderFactory.createMatteBorder(0, 0, 0, 0, icono9);
		btnFieldName.setBorder(borde1);
		btnFieldName.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnFieldName.addMouseListener(new CardDesignTecnologyDataToolBarMouseListener(JComboBox.class.getName(), cardDesignTecnologyPanel,
				mainPanel, listCompToDrop));
		add(btnFieldName);
				
		this.setName(typeToolBar);
		// A null type is joined as "null" instead of failing, so the tooltip would read
		// "nullToolBar".
		this.setToolTipText(typeToolBar + "ToolBar");
		// Not floatable, so the user cannot drag the toolbar out of its panel.
		this.setFloatable(false);
		
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// Paints the background image scaled to the toolbar's size.
		g.drawImage(imgFondo, 0, 0, getWidth(), getHeight(), this);
	}

}
