/*
 * Top-level editor for one card template. The constructor loads the template's technology document
 * through the business object and builds the magnetic stripe tab. When the business object reports
 * Mifare 1K, it adds a second tab, then a save button. Each panel is handed back to the business
 * object for initialisation right after it is added as a tab. The save button passes both panels
 * to it; the Mifare panel field stays null when that tab is absent.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.panel;

import cl.garnomex.openproject.applet.carddesigntecnology.bo.CardDesignTecnologyBO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class CardDesignTecnologyMainPanel extends JPanel {

	private Dimension tabPanelsSize = new Dimension(700, 300);

	private CardDesignTecnologyMagneticStripePanel cardDesignTecnologyMagneticStripePanel;
	private CardDesignTecnologyMifare1KPanel cardDesignTecnologyMifare1KPanel;
	private CardDesignTecnologyBO cardDesignTecnologyBO;

	public void setCardDesignTecnologyBO(
			CardDesignTecnologyBO cardDesignTecnologyBO) {
		this.cardDesignTecnologyBO = cardDesignTecnologyBO;
	}

	private ImageIcon icono = null;
	private Image imgFondo = null;

	public CardDesignTecnologyMainPanel(String CardTemplateId) {

		icono = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/save.jpg"));
		
		imgFondo = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/fondo.jpg")).getImage();
		
		
		// This changes a shared UI default, so it is set before the tabbed pane is built.
		UIManager.put("TabbedPane.selected", Color.orange);
		setLayout(new BorderLayout());

		// contenedor tabs
		JTabbedPane tbpCardTabs = new JTabbedPane();

		// getConfig data
		cardDesignTecnologyBO = new CardDesignTecnologyBO();
		// The id is set and the document loaded first; the counts, sizes and field names read
		// below come from the business object after that load.
		cardDesignTecnologyBO.setStrCardTemplateId(CardTemplateId);

		cardDesignTecnologyBO.getCardDesignTecnologyDocumentFromXML();
		// A count of 0 falls back to 3, so a reported 2 gives 2 tracks, while 0 gives 3; sectors
		// follow the same rule.
		int tracks = cardDesignTecnologyBO.getMagneticStripeTracks() == 0 ? 3
				: cardDesignTecnologyBO.getMagneticStripeTracks();
		int sectors = cardDesignTecnologyBO.getMifare1KSectors() == 0 ? 3
				: cardDesignTecnologyBO.getMifare1KSectors();

		// agregar tab
		cardDesignTecnologyMagneticStripePanel = new CardDesignTecnologyMagneticStripePanel(
				tabPanelsSize, tracks,
				cardDesignTecnologyBO.getFieldNameData(),
				cardDesignTecnologyBO.getMagneticStripeDataSize());
		tbpCardTabs.addTab(cardDesignTecnologyMagneticStripePanel.getPanelTitle(),
				cardDesignTecnologyMagneticStripePanel);

		// The magnetic stripe tab is always added first, so it is at index 0.
		tbpCardTabs.setBackgroundAt(0, Color.LIGHT_GRAY);
		tbpCardTabs.setForegroundAt(0, Color.DARK_GRAY);

		
		// Receives the stripe panel, its canvas holding the track strips, and the stripe panel
		// again.
		cardDesignTecnologyBO.initMagneticStripePanel(cardDesignTecnologyMagneticStripePanel,cardDesignTecnologyMagneticStripePanel.getDropPanel(), cardDesignTecnologyMagneticStripePanel.getMainPanel());

		// Validar existencia
		if (cardDesignTecnologyBO.exitsMifare1K()) {

			// agregar tab
			cardDesignTecnologyMifare1KPanel = new CardDesignTecnologyMifare1KPanel(
					tabPanelsSize, sectors,
					cardDesignTecnologyBO.getFieldNameData(),
					cardDesignTecnologyBO.getMifare1KDataSize(),
					cardDesignTecnologyBO.getMifare1KSecurity());
			tbpCardTabs.addTab(cardDesignTecnologyMifare1KPanel.getPanelTitle(),
					cardDesignTecnologyMifare1KPanel);

			// The Mifare panel and its data canvas (the parent of the sector drop panels) are passed
			// to the initialiser, as to its data toolbar.
			cardDesignTecnologyBO
					.initMifare1KPanel(cardDesignTecnologyMifare1KPanel,
							(CardDesignTecnologyPanel) cardDesignTecnologyMifare1KPanel
									.getListData().get(0).getParent(),
							cardDesignTecnologyMifare1KPanel);
			
			
			// Index 1 exists only when the Mifare tab was added, which is why this colouring stays
			// inside the branch.
			tbpCardTabs.setBackgroundAt(1, Color.LIGHT_GRAY);
			tbpCardTabs.setForegroundAt(1, Color.DARK_GRAY);

		}

		add(tbpCardTabs, BorderLayout.CENTER);

		// agregar boton guardar
		JButton btnSave = new JButton(icono);
		// Under BorderLayout this size is replaced; the SOUTH slot uses the preferred height set
		// at the end and stretches the width.
		btnSave.setSize(200, 35);
		// A matte border with all insets 0 draws nothing, so the button shows only its icon.
		Border border = BorderFactory.createMatteBorder(0, 0, 0, 0, icono);
		btnSave.setBorder(border);
		btnSave.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		btnSave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
			

				// The Mifare argument is null when the template has no Mifare 1K tab.
				cardDesignTecnologyBO.saveCardTecnologyInformation(cardDesignTecnologyMagneticStripePanel,cardDesignTecnologyMifare1KPanel);

			}
		});

		add(btnSave, BorderLayout.SOUTH);

		btnSave.setPreferredSize(new Dimension(226, 23));

	}

	@Override
	protected void paintComponent(Graphics g) {
		// Draws only the stretched background image behind the tabs and the button.
		g.drawImage(imgFondo, 0, 0, getWidth(), getHeight(), this);
	}
	
	
}
