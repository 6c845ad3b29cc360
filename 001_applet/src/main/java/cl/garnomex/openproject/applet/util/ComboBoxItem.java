package cl.garnomex.openproject.applet.util;

/**
 * La Clase ComboBoxItem es un elemento de los combos de los applets: el combo muestra el nombre
 * y el programa lee el valor asociado.
 */
public class ComboBoxItem {

	private String strName;
	private String strValue;

	public ComboBoxItem(String strName, String strValue) {
		this.strName = strName;
		this.strValue = strValue;
	}

	public String getName() {
		return strName;
	}

	public String getValue() {
		return strValue;
	}

	@Override
	public String toString() {
		// The combo shows each item through toString, so this returns the visible name; the
		// program reads getValue.
		return strName;
	}
}
