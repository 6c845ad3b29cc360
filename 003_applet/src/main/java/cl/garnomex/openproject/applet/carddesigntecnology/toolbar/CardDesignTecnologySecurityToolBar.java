/*
 * Security-tab toolbar with six hand-cursor icon buttons, one per access rule. Each registers a
 * mouse listener built with a rule label such as "R/W Key A|B", the given list of text fields, the
 * target panel and the main panel. Buttons are created first and added together at the end, so the
 * add calls set their left-to-right order. The toolbar is named after typeToolBar, stays docked
 * and paints a stretched background image.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.toolbar;

import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyPanel;
import cl.garnomex.openproject.applet.carddesigntecnology.toolbar.listener.CardDesignTecnologySecurityToolBarMouseListener;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class CardDesignTecnologySecurityToolBar extends JToolBar {

	//ICONOS
	private ImageIcon icono = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/rwkey.jpg")); 
	private ImageIcon icono2 = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/rkeynever.jpg"));
	private ImageIcon icono3 = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/rkeykeyk.jpg"));
	private ImageIcon icono4 = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/keyb.jpg"));
	private ImageIcon icono5 = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/rkeyneverb.jpg"));
	private ImageIcon icono6 = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/never.jpg"));

	private Image imgFondo = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/boton.jpg")).getImage();
	
	/**
	 * listCompToDrop holds text fields (the per-sector ACL fields when built by the Mifare 1K
	 * panel), and the same list goes to all six listeners.
	 */
	public CardDesignTecnologySecurityToolBar(String typeToolBar, CardDesignTecnologyPanel cardDesignTecnologyPanel, CardDesignTecnologyPanel mainPanel,
			List<JTextField> listCompToDrop) {
		
		JButton btnRWKeyAB = new JButton(icono);
		// borde serves both read/write buttons, borde1 the three read-key buttons that write with
		// key B or never, and borde2 only Never; with zero insets each one just removes the
		// default border space.
		Border borde = BorderFactory.createMatteBorder(0, 0, 0, 0, icono);
		btnRWKeyAB.setBorder(borde);
		btnRWKeyAB.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnRWKeyAB.setToolTipText("Read and Write key A or key B");
		// The listener receives the label string, not the tooltip, so that string is what
		// identifies the rule on click.
		btnRWKeyAB.addMouseListener(new CardDesignTecnologySecurityToolBarMouseListener("R/W Key A|B", 
				listCompToDrop, cardDesignTecnologyPanel, mainPanel));
		
		JButton btnRKeyABWriteNever = new JButton(icono2);
		Border borde1 = BorderFactory.createMatteBorder(0, 0, 0, 0, icono2);
		btnRKeyABWriteNever.setBorder(borde1);
		btnRKeyABWriteNever.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnRKeyABWriteNever.setToolTipText("Read key A or B  and Write Never");
		btnRKeyABWriteNever.addMouseListener(new CardDesignTecnologySecurityToolBarMouseListener("R Key A|B W Never", 
				listCompToDrop, cardDesignTecnologyPanel, mainPanel));
		
		JButton btnRKeyABWriteKeyB = new JButton(icono3);
		btnRKeyABWriteKeyB.setBorder(borde1);
		btnRKeyABWriteKeyB.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnRKeyABWriteKeyB.setToolTipText("Read key A or B and Write Key B");
		btnRKeyABWriteKeyB.addMouseListener(new CardDesignTecnologySecurityToolBarMouseListener("R Key A|B W Key B", 
				listCompToDrop, cardDesignTecnologyPanel, mainPanel));

		JButton btnRWKeyB = new JButton(icono4);
		btnRWKeyB.setBorder(borde);
		btnRWKeyB.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnRWKeyB.setToolTipText("Read and Write key B");
		btnRWKeyB.addMouseListener(new CardDesignTecnologySecurityToolBarMouseListener("R/W Key B", 
				listCompToDrop, cardDesignTecnologyPanel, mainPanel));
		
		JButton btnRKeyBWriteNever = new JButton(icono5);
		btnRKeyBWriteNever.setBorder(borde1);
		btnRKeyBWriteNever.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnRKeyBWriteNever.setToolTipText("Read key B and Write Never");
		btnRKeyBWriteNever.addMouseListener(new CardDesignTecnologySecurityToolBarMouseListener("R Key B W Never", 
				listCompToDrop, cardDesignTecnologyPanel, mainPanel));
		
		JButton btnNever = new JButton(icono6);
		Border borde2 = BorderFactory.createMatteBorder(0, 0, 0, 0, icono6);
		btnNever.setBorder(borde2);
		btnNever.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnNever.setToolTipText("Never");
		btnNever.addMouseListener(new CardDesignTecnologySecurityToolBarMouseListener("Never", 
				listCompToDrop, cardDesignTecnologyPanel, mainPanel));
		
		// Add order fixes the on-screen order: R/W A|B, R A|B W never, R A|B W B, R/W B, R B W
		// never, then never.
		add(btnRWKeyAB);
		add(btnRKeyABWriteNever);
		add(btnRKeyABWriteKeyB);
		add(btnRWKeyB);
		add(btnRKeyBWriteNever);
		add(btnNever);
		
		this.setName(typeToolBar);
		this.setToolTipText(typeToolBar + "ToolBar");
		this.setFloatable(false);
		
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// Scales the background image to the toolbar's current size on each repaint.
		g.drawImage(imgFondo, 0, 0, getWidth(), getHeight(), this);
	}
	
}
