/*
 * Builds an orange combo box piece of the card design from a list of field name and value items.
 * The constructor copies each item into a new model and attaches a listener that rechecks the drop
 * panel's total text length on every selection. getTextToXml prefixes the value of the selected
 * item with "FieldID:". selectItem picks the first entry whose value equals a given string.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.component;

import cl.garnomex.openproject.applet.carddesigntecnology.component.listener.CardDesignTecnologyCountComboBoxListener;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;
import cl.garnomex.openproject.applet.util.ComboBoxItem;

import java.awt.Color;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class CardDesignTecnologyFieldNameComponent extends
		CardDesignTecnologyBaseComponent {

	private JComboBox fieldNameCombo;
	private String toXmlString = "FieldID:";
	private int myIndex;
	private CardDesignTecnologyDropPanel parentDropPanel;

	@SuppressWarnings("unchecked")
	public CardDesignTecnologyFieldNameComponent(
			DefaultComboBoxModel fieldNameData,
			CardDesignTecnologyDropPanel parentDropPanel) {
		// A separate model, because a DefaultComboBoxModel holds the selection and two combos
		// sharing one model would always show the same choice.
		DefaultComboBoxModel fieldData = new DefaultComboBoxModel();
		for (int i = 0; i < fieldNameData.getSize(); i++) {
			ComboBoxItem itemField = new ComboBoxItem(
					((ComboBoxItem) fieldNameData.getElementAt(i)).getName(),
					((ComboBoxItem) fieldNameData.getElementAt(i)).getValue());
			fieldData.addElement(itemField);
		}
		fieldNameCombo = new JComboBox(fieldData);
		fieldNameCombo.setSize(120, 20);
		fieldNameCombo.setBackground(Color.ORANGE);
		this.parentDropPanel = parentDropPanel;
		fieldNameCombo
				.addActionListener(new CardDesignTecnologyCountComboBoxListener(
						this.parentDropPanel));
	}

	@Override
	public int getComponentIndex() {
		return this.myIndex;
	}

	@Override
	public JComponent getComponentToDrop() {
		return fieldNameCombo;
	}

	@Override
	public String getTextToXml() {
		// The value, not the visible name, is written out: a selected value "7" gives "FieldID:7".
		return this.toXmlString
				+ ((ComboBoxItem) fieldNameCombo.getSelectedItem()).getValue();

	}

	@Override
	public void setComponentIndex(int componentIndex) {
		this.myIndex = componentIndex;
	}
	
	public void selectItem(String fieldSelect) {
		// An empty string leaves the selection unchanged, and so does a string that matches no
		// item's value.
		if (!fieldSelect.isEmpty()) {
			for (int i = 0; i < this.fieldNameCombo.getModel().getSize(); i++) {
				if (fieldSelect
						.equals(((ComboBoxItem) this.fieldNameCombo.getItemAt(i))
								.getValue())) {
					this.fieldNameCombo.setSelectedIndex(i);
					break;
				}
			}
		}
	}

}
