/*
 * A horizontal scrolling strip, one per track, where pieces are laid out left to right and can be
 * removed again. addChildComponent picks the kind of piece from a class name, places it at the
 * running x position childAxisX, attaches a remove-menu listener and a drag listener, and appends
 * it to componentList. The character budget textLegth limits text and combo pieces, and
 * validateTotalTextLength reports what is left of it. On removal, setChildAxisX keeps the list,
 * the index numbering and the x positions in step.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.panel;

import cl.garnomex.openproject.applet.carddesigntecnology.component.CardDesignTecnologyBaseComponent;
import cl.garnomex.openproject.applet.carddesigntecnology.component.CardDesignTecnologyFieldNameComponent;
import cl.garnomex.openproject.applet.carddesigntecnology.component.CardDesignTecnologyFixedComponent;
import cl.garnomex.openproject.applet.carddesigntecnology.component.CardDesignTecnologyInputComponent;
import cl.garnomex.openproject.applet.carddesigntecnology.component.listener.CardDesignTecnologyRemoveMenuListener;
import cl.garnomex.openproject.applet.carddesigntecnology.toolbar.listener.CardDesignTecnologyDropComponentMouseListener;
import cl.garnomex.openproject.applet.config.Messages;
import cl.garnomex.openproject.applet.util.ComboBoxItem;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class CardDesignTecnologyDropPanel extends JScrollPane  {

	/**
	 * Character budget for this track, set once in the constructor; validateTotalTextLength
	 * subtracts the used characters from it.
	 */
	private int textLegth;
	
	private JPanel pnlDropDataTool;

	/**
	 * Copy of the strip's bounds in its parent's coordinates, handed to every drag listener this
	 * class creates.
	 */
	private Rectangle panelArea;

	/**
	 * X position for the next piece: it starts at 5 and grows by width plus margin on each add, so
	 * pieces 40 and 60 wide move it 5 to 50 to 115; a removal shrinks it the same way.
	 */
	private int childAxisX;

	private int margin;

	/**
	 * List order matches left-to-right order, and each piece's component index equals its list
	 * position.
	 */
	private List<CardDesignTecnologyBaseComponent> componentList;

	/**
	 * Index given to the next piece; each add increments it and setChildAxisX decrements it, so it
	 * follows componentList's size.
	 */
	private int listComponentIndex;

	/**
	 * The same model is given to every combo piece this strip creates.
	 */
	private DefaultComboBoxModel fieldNameData;

	public CardDesignTecnologyDropPanel(int axisX, int axisY,
			DefaultComboBoxModel fieldNameData, int textLeng) {

		panelArea = new Rectangle();
		childAxisX = 5;
		margin = 5;

		pnlDropDataTool = new JPanel(null);
		// The inner panel has a null layout and is wider (800) than the 650-wide viewport set
		// below, so the strip scrolls horizontally.
		pnlDropDataTool.setPreferredSize(new Dimension(800, 30));
		setAutoscrolls(true);

		setViewportView(pnlDropDataTool);
		setBounds(axisX, axisY, 650, 50);

		panelArea.setBounds(axisX, axisY, 650, 50);

		componentList = new ArrayList<CardDesignTecnologyBaseComponent>();
		listComponentIndex = 0;
		this.fieldNameData = fieldNameData;

		// Cantidad de caracteres que entran en las pistas magneticas
		textLegth = textLeng;

	};
	
	/**
	 * A JLabel class name creates an input piece, JTextField a fixed-text piece and JComboBox a
	 * field-name piece; any other name adds nothing. textInit becomes the fixed piece's text and
	 * chooses the combo's selected item.
	 */
	public void addChildComponent(String nameChildClass, String textInit,
			CardDesignTecnologyPanel cdtpContainerPanel,
			CardDesignTecnologyPanel cdtpMainPanel) {

		int axisY = 5;
		int componentWidth = 0;

		// Label pieces skip the budget check because validateTotalTextLength does not count them.
		if (nameChildClass.equals(JLabel.class.getName())) {
			CardDesignTecnologyInputComponent labelComponent = new CardDesignTecnologyInputComponent();
			labelComponent.setComponentIndex(listComponentIndex);
			labelComponent.getComponentToDrop().setLocation(childAxisX, axisY);
			labelComponent.getComponentToDrop().addMouseListener(
					new CardDesignTecnologyRemoveMenuListener(pnlDropDataTool, this,
							labelComponent));
			labelComponent.getComponentToDrop().addMouseListener(new CardDesignTecnologyDropComponentMouseListener(
					cdtpContainerPanel, cdtpMainPanel, panelArea, pnlDropDataTool, this, labelComponent));
			componentWidth = labelComponent.getComponentToDrop().getWidth();
			componentList.add(labelComponent);
			pnlDropDataTool.add(labelComponent.getComponentToDrop());
			listComponentIndex++;
			childAxisX += componentWidth + margin;
		}

		if (nameChildClass.equals(JTextField.class.getName())) {

			// A text piece is accepted as long as at least one character of the budget remains.
			if (validateTotalTextLength() > 0) {
				CardDesignTecnologyFixedComponent inputComponent = new CardDesignTecnologyFixedComponent(
						textInit, this);
				inputComponent.setComponentIndex(listComponentIndex);
				inputComponent.getComponentToDrop().setLocation(childAxisX,
						axisY);
				inputComponent.getComponentToDrop().addMouseListener(
						new CardDesignTecnologyRemoveMenuListener(
								pnlDropDataTool, this, inputComponent));
				inputComponent.getComponentToDrop().addMouseListener(new CardDesignTecnologyDropComponentMouseListener(
						cdtpContainerPanel, cdtpMainPanel, panelArea, pnlDropDataTool, this, inputComponent));
				componentWidth = inputComponent.getComponentToDrop().getWidth();
				componentList.add(inputComponent);
				pnlDropDataTool.add(inputComponent.getComponentToDrop());
				listComponentIndex++;
				childAxisX += componentWidth + margin;
			} else {
				JOptionPane.showMessageDialog(this,
						Messages.getString("message.notintroduce"),Messages.getString("message.dropped"),
						JOptionPane.INFORMATION_MESSAGE);
			}

		}

		if (nameChildClass.equals(JComboBox.class.getName())) {

			// A combo piece needs at least one item whose name fits in what is left: with 4
			// characters left and names of length 3 and 6, the shortest is 3, so it is accepted.
			int charactersLeft = validateTotalTextLength();
			if (charactersLeft > 0) {

				CardDesignTecnologyFieldNameComponent comboComponent = new CardDesignTecnologyFieldNameComponent(
						fieldNameData, this);

				JComboBox comboItem = (JComboBox) comboComponent
						.getComponentToDrop();

				// Finds the shortest item name in the model, which is 0 when the model is empty; an
				// empty model has nothing to choose, so the piece is refused below.
				int minLengthItem = 0;
				for (int i = 0; i < comboItem.getModel().getSize(); i++) {
					if (minLengthItem == 0
							|| ((ComboBoxItem) comboItem.getItemAt(i))
									.getName().length() < minLengthItem) {
						minLengthItem = ((ComboBoxItem) comboItem.getItemAt(i))
								.getName().length();
					}
				}

				// Verifica que alguno de los valores del campo cambiables pueda
				// ir el el texto restante
				if (comboItem.getItemCount() > 0 && minLengthItem <= charactersLeft) {
					comboComponent.setComponentIndex(listComponentIndex);
					comboComponent.getComponentToDrop().setLocation(childAxisX,
							axisY);

					// The initial item is chosen after placement, before the width is read below.
					comboComponent.selectItem(textInit);

					comboComponent.getComponentToDrop().addMouseListener(
							new CardDesignTecnologyRemoveMenuListener(
									pnlDropDataTool, this, comboComponent));
					comboComponent.getComponentToDrop().addMouseListener(new CardDesignTecnologyDropComponentMouseListener(
							cdtpContainerPanel, cdtpMainPanel, panelArea, pnlDropDataTool, this, comboComponent));
					componentWidth = comboComponent.getComponentToDrop()
							.getWidth();
					componentList.add(comboComponent);
					pnlDropDataTool.add(comboComponent.getComponentToDrop());
					listComponentIndex++;
					childAxisX += componentWidth + margin;

				} else {
					JOptionPane.showMessageDialog(this,Messages.getString("message.notintroduce"),
							Messages.getString("message.dropped"),JOptionPane.INFORMATION_MESSAGE);
				}

			} else {
				JOptionPane.showMessageDialog(this,Messages.getString("message.notintroduce"),
						Messages.getString("message.dropped"),JOptionPane.INFORMATION_MESSAGE);
			}

		}

		// Refreshes the inner panel whether or not a piece was added.
		pnlDropDataTool.updateUI();

	}

	/**
	 * Called when a child is removed. childWidth is the removed width: every later component
	 * shifts left by width plus margin, and indexes are renumbered to match list positions.
	 */
	public void setChildAxisX(int childWidth, int indexToDelete) {
		this.childAxisX -= childWidth + margin;
		componentList.remove(indexToDelete);
		// Pieces before the removed index keep their places. Example: widths 40, 60, 30 at x 5,
		// 50, 115 with childAxisX 150; removing index 0 moves the others to 5 and 70, renumbers
		// them 0 and 1, and sets childAxisX to 105.
		for (int i = indexToDelete; i < componentList.size(); i++) {
			componentList.get(i).setComponentIndex(i);
			componentList
					.get(i)
					.getComponentToDrop()
					.setLocation(
							componentList.get(i).getComponentToDrop().getX()
					- (childWidth + margin),
							componentList.get(i).getComponentToDrop().getY());
		}

		// Keeps the next index equal to the shortened list size.
		listComponentIndex--;

	}

	public List<CardDesignTecnologyBaseComponent> getListComponent() {
		return componentList;
	}

	/**
	 * Returns the characters still free: a budget of 40 with text "ABC" and a combo showing
	 * "NOMBRE" gives 40 - 3 - 6 = 31.
	 */
	public int validateTotalTextLength() {
		int totalLength = 0;
		for (int i = 0; i < componentList.size(); i++) {
			CardDesignTecnologyBaseComponent currentComponent = componentList
					.get(i);
			if (currentComponent instanceof CardDesignTecnologyFixedComponent) {
				totalLength += ((JTextField) currentComponent
						.getComponentToDrop()).getText().length();
			}
			if (currentComponent instanceof CardDesignTecnologyFieldNameComponent) {
				// The selected item is cast to ComboBoxItem, and the length of its name is what
				// counts.
				totalLength += ((ComboBoxItem) ((JComboBox) currentComponent
						.getComponentToDrop()).getSelectedItem()).getName()
						.length();
			}
		}

		return textLegth - totalLength;

	}

	public int getTextLegth() {
		return textLegth;
	}

}
