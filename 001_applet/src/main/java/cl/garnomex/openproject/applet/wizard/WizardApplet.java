package cl.garnomex.openproject.applet.wizard;

import cl.garnomex.openproject.applet.config.Messages;
import cl.garnomex.openproject.applet.wizard.panel.WizardContactlessPanel;
import cl.garnomex.openproject.applet.wizard.panel.WizardMainPanel;
import cl.garnomex.openproject.applet.wizard.panel.WizardPrinterPanel;
import cl.garnomex.openproject.applet.wizard.panel.WizardSmartCardPanel;
import cl.garnomex.openproject.applet.wizard.panel.WizardWorkPathPanel;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JApplet;

/**
 * La Clase WizardApplet extiende JApplet y permite correrse dentro de un browser
 * Cada una de las clases dentro del paquete de Paneles, puede ser utilizadas en cualquier
 * aplicación de Java.
 * Se encarga de la invocacion del panel principal del Wizard, que maneja los botones previous, next, finish.
 */
public class WizardApplet extends JApplet {

	public Image img = null;

	public BufferedImage imange = null;

	@Override
	public void init() {

		// Este objeto es el panel principal, que se dibuja directamente en el contenedor de Java
		// para hacerlo únicamente invocamos la siguiente linea de código:
		// getContentPane() se obtiene el contenedor donde se necesita colocar el panel
		// donde se dibujaran los paneles
		WizardMainPanel objMainWizard = new WizardMainPanel(getContentPane());

		// Creación de los paneles customizados
		WizardWorkPathPanel pnlWorkPath = new WizardWorkPathPanel(Messages.getString("message.workPath"));
		// Each panel reads its saved choice and lists its devices inside its own constructor, so
		// any error dialogs appear while the applet is still initialising.
		WizardPrinterPanel pnlPrinter = new WizardPrinterPanel(Messages.getString("message.printer"));
		WizardContactlessPanel pnlContactless = new WizardContactlessPanel(Messages.getString("message.contactless"));
		WizardSmartCardPanel pnlSmartCard = new WizardSmartCardPanel(Messages.getString("message.card"));

		// Agregamos los paneles al panel principal
		objMainWizard.addPanelWizard(pnlWorkPath);
		// The order of these calls is the order of the wizard steps; Next and Back move by list
		// index, so reordering changes the sequence.
		objMainWizard.addPanelWizard(pnlPrinter);
		objMainWizard.addPanelWizard(pnlContactless);
		// The last panel added is the one where Finish becomes enabled, because checkButtons
		// compares the index against the end of the list.
		objMainWizard.addPanelWizard(pnlSmartCard);

		// Iniciamos el wizard
		objMainWizard.startWizard();
	}

}
