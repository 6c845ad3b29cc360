package cl.garnomex.openproject.applet.wizard.panel;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;
import ca.beq.util.win32.registry.ValueType;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * La Clase WizardMainPanel, esta clase contiene la clase encargada de desplegar los paneles que se le asignen,
 * en base a esto se encarga de ir generando el listado interno de la secuencia, tanto para inicio como para Previous y Next.
 * Desde esta clase se puede invocar el setVisible(), para obligar a que se despliegue un panel correcto.
 *
 */
public class WizardMainPanel extends JPanel {

	private static final String SOFTWARE_WIZARD_REGISTER = "Software\\Wizard Register";

	private Panel pnlActionArea, pnlButtonArea;
	private ImageIcon icono = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/back.gif"));
	private ImageIcon icono1 = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/next.gif"));
	private ImageIcon icono2 = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/finish.gif"));
	private Image imgFondo = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/arriba.jpg")).getImage();
	private Image imgFondo2 = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/abajo.jpg")).getImage();
	private JButton btnBack = new JButton(icono);
	private JButton btnNext = new JButton(icono1);
	private JButton btnFinish = new JButton(icono2);
	private TitledBorder objTitleActionArea;
	private List<WizardPanel> lstPanelsWizard = new ArrayList<WizardPanel>();
	private int intPanelWizardIndex = 0;
	private Font fntTitle = new java.awt.Font("Arial", Font.ITALIC, 14);

	/**
	 * Constructor del Panel principal del Wizard, obtiene el panel contenedor para poder dibujar todo lo relacionado al Wizard
	 */
	public WizardMainPanel(Container objContainer) {
		Border borde = BorderFactory.createMatteBorder(0, 0, 0, 0, icono);
		btnBack.setBorder(borde);
		btnBack.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnNext.setBorder(borde);
		btnNext.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnFinish.setBorder(borde);
		btnFinish.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		TitledBorder objTitleButtonArea = BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.white), " ", TitledBorder.LEFT, TitledBorder.TOP, fntTitle);
		objTitleActionArea = BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.LIGHT_GRAY), " ", TitledBorder.LEFT, TitledBorder.ABOVE_TOP, fntTitle);
		// Area donde irá el panel principal y al que se le va comunicando donde
		// se depositarán los paneles
		pnlActionArea = new Panel(imgFondo);
		pnlActionArea.setBorder(objTitleActionArea);
		pnlButtonArea = new Panel(imgFondo2);
		pnlButtonArea.setBorder(objTitleButtonArea);

		pnlButtonArea.add(btnBack);
		pnlButtonArea.add(btnNext);
		pnlButtonArea.add(btnFinish);

		pnlButtonArea.setPreferredSize(new Dimension(80, 80));

		btnNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				intPanelWizardIndex++;
				hideAllPanels();
				// Next is enabled only when the index is below the last position, so the increment
				// always stays within the list.
				lstPanelsWizard.get(intPanelWizardIndex).setVisible(true);
				checkButtons();
				setTitleActionPanel();
			}
		});

		btnBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The summary panel is rebuilt each time Finish is pressed, so leaving it removes
				// it from both the list and the container to keep their indexes in step.
				if (lstPanelsWizard.get(intPanelWizardIndex) instanceof WizardResumePanel) {
					lstPanelsWizard.remove(intPanelWizardIndex);
					// The panel is removed from the container by position, which works only
					// because addPanelWizard adds to the list and to pnlActionArea in the same
					// order.
					pnlActionArea.remove(intPanelWizardIndex);
				}
				intPanelWizardIndex--;
				hideAllPanels();
				lstPanelsWizard.get(intPanelWizardIndex).setVisible(true);
				checkButtons();
				setTitleActionPanel();
			}
		});

		btnFinish.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				for (WizardPanel pnlCustom : lstPanelsWizard) {
					// Creating the key only when hasValues throws covers the first run, when the
					// registry key does not exist yet.
					RegistryKey objRegistryKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, SOFTWARE_WIZARD_REGISTER);
					try {
						objRegistryKey.hasValues();
					} catch (Exception ex) {
						objRegistryKey.create();
					}

					@SuppressWarnings("rawtypes")
					Hashtable htResult = pnlCustom.getPanelInfo();
					@SuppressWarnings("rawtypes")
					Enumeration enumHt = htResult.keys();
					while (enumHt.hasMoreElements()) {
						String strKey = (String) enumHt.nextElement();
						String strValue = (String) htResult.get(strKey);
						RegistryValue objRegistryValue = new RegistryValue(strKey, ValueType.REG_SZ, strValue);
						// Every key is written as REG_SZ, which the
						// getSave/getContactlessReaderSaved readers rely on when they split on
						// "REG_SZ:".
						objRegistryKey.setValue(objRegistryValue);
					}
				}
				// Building the summary calls getPanelInfo again on every panel, which refreshes
				// their error flags before the Ok/Error rows are filled in.
				WizardResumePanel pnlResume = new WizardResumePanel("> Resume", lstPanelsWizard);

				addPanelWizard(pnlResume);
				intPanelWizardIndex++;
				hideAllPanels();
				lstPanelsWizard.get(intPanelWizardIndex).setVisible(true);
				// After being appended, the summary is the last panel, so checkButtons is skipped
				// here and Finish is disabled directly to stop a second save from that screen.
				btnFinish.setEnabled(false);
				setTitleActionPanel();
			}
		});

		objContainer.add(pnlActionArea);
		objContainer.add(pnlButtonArea, "South");
	}

	/**
	 * La función addPanelWizard asigna los paneles que se desplegaran en el contenedor
	 * @param pnlCustom
	 */
	public void addPanelWizard(WizardPanel pnlCustom) {
		lstPanelsWizard.add(pnlCustom);
		// Adding a panel to the list and to the container together keeps the list index equal to
		// the child position that the Back handler relies on.
		pnlActionArea.add(pnlCustom, "South");
	}

	/**
	 * La función startWizard inicia el wizard desplegando el panel del índice actual, al inicio el primero agregado al contenedor
	 */
	public void startWizard() {
		hideAllPanels();
		// If no panels were added, the get call throws IndexOutOfBoundsException.
		lstPanelsWizard.get(intPanelWizardIndex).setVisible(true);
		checkButtons();
		setTitleActionPanel();
	}

	/**
	 * La función checkButtons funciona para habilitar o deshabilitar los botones Previous, Next y Finish
	 */
	private void checkButtons() {
		btnBack.setEnabled(true);
		btnNext.setEnabled(true);
		btnFinish.setEnabled(false);

		if (intPanelWizardIndex == 0)
			btnBack.setEnabled(false);

		// With a single panel, both of these rules apply: Back is disabled and Finish is enabled
		// straight away.
		if (intPanelWizardIndex == lstPanelsWizard.size() - 1) {
			btnNext.setEnabled(false);
			btnFinish.setEnabled(true);
		}
	}

	/**
	 * La función setTitleActionPanel se utiliza para poder agregar el Nombre que se tiene para cada uno de los paneles
	 * Se le asigna al Panel Contenedor Principal
	 */
	private void setTitleActionPanel() {
		String strTitle = lstPanelsWizard.get(intPanelWizardIndex).getName();
		objTitleActionArea.setTitle(strTitle);
		objTitleActionArea.setTitleColor(Color.WHITE);
		pnlActionArea.repaint();
	}

	/**
	 * La función hideAllPanels oculta todos los paneles agregados al wizard
	 */
	private void hideAllPanels() {
		for (WizardPanel pnlCustom : lstPanelsWizard)
			pnlCustom.setVisible(false);
	}

	public int getIntPanelWizardIndex() {
		return intPanelWizardIndex;
	}

	public void setIntPanelWizardIndex(int intPanelWizardIndex) {
		this.intPanelWizardIndex = intPanelWizardIndex;
	}
}
