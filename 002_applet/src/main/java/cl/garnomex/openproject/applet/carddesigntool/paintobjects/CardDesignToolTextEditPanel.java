/*
 * Builds a two-column grid of label and control pairs for editing one text object on the drawing
 * area. Each control starts from the object's current value and gets a listener holding the same
 * object and paint panel, plus a key string ("Color", "FontType", "FontStyle", "FontSize") that
 * names the property it handles.
 */
package cl.garnomex.openproject.applet.carddesigntool.paintobjects;

import cl.garnomex.openproject.applet.carddesigntool.listener.CardDesignToolButtonListener;
import cl.garnomex.openproject.applet.carddesigntool.listener.CardDesignToolJComboBoxListener;
import cl.garnomex.openproject.applet.carddesigntool.listener.CardDesignToolSliderListener;
import cl.garnomex.openproject.applet.carddesigntool.listener.CardDesignToolTextFieldListener;
import cl.garnomex.openproject.applet.carddesigntool.panel.CardDesignPaintPanel;
import cl.garnomex.openproject.applet.config.Messages;
import cl.garnomex.openproject.applet.util.ComboBoxItem;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * Panel con controles para modificar el texto de un objeto del área de dibujo
 */
public class CardDesignToolTextEditPanel extends JPanel {
	/**
	 * Constructor de la clase
	 * @param objCardDesign
	 * @param objPanelPaint
	 */
	public CardDesignToolTextEditPanel(CardDesignToolObject objCardDesign, CardDesignPaintPanel objPanelPaint){
		// Zero rows with two columns lets the grid grow downward, so each label lands beside the
		// control added right after it.
		GridLayout objGridLayout = new GridLayout(0, 2, 5, 5);
		setLayout(objGridLayout);

		add(new JLabel(Messages.getString("label.changeColor")));

		JButton btnColor = new JButton(Messages.getString("button.changecolor"));
		btnColor.addActionListener(new CardDesignToolButtonListener(objCardDesign, objPanelPaint, "Color"));
		// The icon shows the colour as it is when the panel is built.
		btnColor.setIcon(new CardDesignToolIcon(objCardDesign.getClrTextColor()));
		add(btnColor);

		add(new JLabel(Messages.getString("label.textChange")));

		JTextField txtTextString = new JTextField(objCardDesign.getStrText());
		txtTextString.addKeyListener(new CardDesignToolTextFieldListener(objCardDesign, objPanelPaint));
		add(txtTextString);

		add(new JLabel(Messages.getString("label.font")));
		
		JComboBox cmbFontFamily = new JComboBox();
		// This listener is registered before the items are added and before the initial index is
		// set, so those selection changes can already reach it.
		cmbFontFamily.addActionListener(new CardDesignToolJComboBoxListener(objCardDesign, objPanelPaint, "FontType"));
		GraphicsEnvironment gpeFonts = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] arrFontNames = gpeFonts.getAvailableFontFamilyNames();
		int intSelectedFont = 0;
		String strSelectedFont = objCardDesign.getStrFontType();
		for(int i = 0; i < arrFontNames.length; i++){
			cmbFontFamily.addItem(arrFontNames[i]);
			// If the stored family is not installed, index 0 stays selected; if a name repeats,
			// the last match wins.
			if(arrFontNames[i].equals(strSelectedFont)){
				intSelectedFont = i;
			}
		}
		cmbFontFamily.setSelectedIndex(intSelectedFont);
		add(cmbFontFamily);
		
		add(new JLabel(Messages.getString("label.fontStyle")));
		
		JComboBox cmbFontStyle = new JComboBox();
		cmbFontStyle.addItem(new ComboBoxItem("Plain", String.valueOf(Font.PLAIN)));
		cmbFontStyle.addItem(new ComboBoxItem("Bold", String.valueOf(Font.BOLD)));
		cmbFontStyle.addItem(new ComboBoxItem("Italic", String.valueOf(Font.ITALIC)));
		int intSelectedStyle = 0;
		int intFontStyle = objCardDesign.getIntFontStyle();
		for(int i = 0; i < 3; i++){
			ComboBoxItem objItem = (ComboBoxItem) cmbFontStyle.getItemAt(i);
			// Only exact matches count, so a style of Font.BOLD | Font.ITALIC (value 3) matches
			// none of the three items and leaves "Plain" selected.
			if(Integer.parseInt(objItem.getValue()) == intFontStyle){
				intSelectedStyle = i;
			}
		}
		cmbFontStyle.setSelectedIndex(intSelectedStyle);
		// Unlike the family box, this listener is added after the initial selection, so setting it
		// does not notify the listener.
		cmbFontStyle.addActionListener(new CardDesignToolJComboBoxListener(objCardDesign, objPanelPaint, "FontStyle"));
		add(cmbFontStyle);

		add(new JLabel(Messages.getString("label.fontSize")));
		
		JComboBox cmbFontSize = new JComboBox();
		cmbFontSize.setEditable(true);
		for(int i = 8; i < 36; i++){
			cmbFontSize.addItem(i);
		}
		cmbFontSize.addActionListener(new CardDesignToolJComboBoxListener(objCardDesign, objPanelPaint, "FontSize"));
		// The stored size is halved before lookup, so a size of 24 preselects item 12 from the 8
		// to 35 range.
		cmbFontSize.setSelectedItem(objCardDesign.getIntFontSize()/2);
		add(cmbFontSize);

		JLabel lblFontAngle = new JLabel(Messages.getString("label.angle")+"("+objCardDesign.getIntAngle()+"):");
		add(lblFontAngle);
		
		// JSlider rejects an initial value outside 0 to 360 with an IllegalArgumentException, so
		// the stored angle must be in that range.
		JSlider sldAngle = new JSlider(JSlider.HORIZONTAL, 0, 360, objCardDesign.getIntAngle());
		sldAngle.addChangeListener(new CardDesignToolSliderListener(objCardDesign, objPanelPaint, lblFontAngle));
		add(sldAngle);
	}
}
