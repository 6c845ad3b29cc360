package cl.garnomex.openproject.applet.wizard.panel;

import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * La Clase WizardPanel es la interface para todos los paneles que se dibujen.
 * No es recomendable dibujar paneles sin que se extienda esta clase, ya que no tendrian comunicacion y serian
 * forzados a estar en una posicion especifica.
 * Se obliga a tener estas 3 funcionalidades para controlar la informacion de entrada/salida de cada panel y
 * el manejo de errores.
 */
public abstract class WizardPanel extends JPanel {

	/**
	 * getPanelInfo: Funcion que se encarga de obtener la informacion desde el panel.
	 * 		Es necesario informar que debera retornar un Hashtable
	 * @return Hashtable
	 */
	@SuppressWarnings("rawtypes")
	public abstract Hashtable getPanelInfo();

	/**
	 * getErrorMessage: Funcion que retorna el mensaje de error, por lo general es el mismo que se obtiene desde una excepcion
	 * @return String
	 */
	public abstract String getErrorMessage();

	/**
	 * hasError: Es la funcion que resiviria como entrada para saber si es que hubo un problema en la obtencion o entendimiento del panel.
	 * @return boolean
	 */
	public abstract boolean hasError();
}
