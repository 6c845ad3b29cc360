/*
 * Builds the magnetic stripe tab: a toolbar on top and a scrolling canvas below with one labelled
 * drop strip per track. All strips share the same field-name model and character budget. The
 * strips are kept in track order in listCompToDrop, which goes to the toolbar and is returned by
 * getListData. getDropPanel returns the canvas and getMainPanel returns this panel, the pair the
 * business object gets for initialisation.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.panel;

import cl.garnomex.openproject.applet.carddesigntecnology.toolbar.CardDesignTecnologyDataToolBar;
import cl.garnomex.openproject.applet.config.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class CardDesignTecnologyMagneticStripePanel extends CardDesignTecnologyPanel {

	private static final String MAGNETIC_STRIPE = "> MagneticStripe";

	private List<CardDesignTecnologyDropPanel> listCompToDrop;

	private CardDesignTecnologyMagneticStripeDataPanel panelMain;
	private Image imgFondo;
	
	public CardDesignTecnologyMagneticStripePanel(Dimension panelSize, int tracks, DefaultComboBoxModel fieldNameData, int textLeng) {

		setLayout(new BorderLayout());
	
		imgFondo = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/fondo.jpg")).getImage();
		
		panelMain = new CardDesignTecnologyMagneticStripeDataPanel();
		

		JScrollPane scrollPane = new JScrollPane(panelMain);
		

		listCompToDrop = new ArrayList<CardDesignTecnologyDropPanel>();
		
		// Each track sits 75 px below the previous one, with its label 22 px above the strip. With
		// 3 tracks the strips are at y 30, 105 and 180, and the loop ends with axisY at 255, which
		// becomes the canvas height.
		int axisY = 30;
		int axisX = 5;
		// creacion de una pista por cada track, con su etiqueta y su panel
		for (int i = 0; i < tracks; i++) {
			JLabel lblTrackText = new JLabel(Messages.getString("label.track")+ String.valueOf((i + 1)));
			lblTrackText.setBounds(axisX, axisY - 22, 80, 30);
			
			panelMain.add(lblTrackText);
			
			CardDesignTecnologyDropPanel cardDesignTecnologyDropPanel = new CardDesignTecnologyDropPanel(axisX, axisY, fieldNameData,textLeng);
			panelMain.add(cardDesignTecnologyDropPanel);
			
			listCompToDrop.add(cardDesignTecnologyDropPanel);
			
			axisY += 75;
		}

		// el alto preferido alcanza hasta la ultima pista creada
		panelMain.setPreferredSize(new Dimension(panelSize.width - 50, axisY));
		 
		 // The toolbar is created after the loop so it receives the full list of strips.
		 CardDesignTecnologyDataToolBar cardDesignTecnologyDataToolBar = new CardDesignTecnologyDataToolBar(MAGNETIC_STRIPE, panelMain, this, listCompToDrop);		
		
		setPreferredSize(panelSize);
		
		add(cardDesignTecnologyDataToolBar, BorderLayout.PAGE_START);
		add(scrollPane, BorderLayout.CENTER);

	}

	@Override
	public String getPanelTitle() {
		return MAGNETIC_STRIPE;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// Draws only the stretched background image, not the panel's fill.
		g.drawImage(imgFondo, 0, 0, getWidth(), getHeight(), this);
	}

	public List<CardDesignTecnologyDropPanel> getListData() {
		return listCompToDrop;
	}
	
	public CardDesignTecnologyPanel getDropPanel() {
		return panelMain;
	}

	public CardDesignTecnologyPanel getMainPanel() {
		return this;
	}
	
	
}
