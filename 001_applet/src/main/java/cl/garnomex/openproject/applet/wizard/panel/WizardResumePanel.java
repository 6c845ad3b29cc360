/*
 * Shows a read-only three-column table with one row per given wizard panel: its name, Ok or Error,
 * and the panel's error message. While building the table it hides each panel and calls its
 * getPanelInfo, so each error flag is current before hasError is read.
 */
package cl.garnomex.openproject.applet.wizard.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * La Clase WizardResumePanel despliega la informacion hasta donde se ha avanzado
 * verificando cada uno de los paneles y el resultado obtenido en cada uno de estos.
 *
 */
public class WizardResumePanel extends WizardPanel {

	private DefaultTableModel dtmResume;
	private JTable tblResume;
	private Image imgFondo = new ImageIcon(getClass().getResource("/cl/garnomex/openproject/applet/util/image/wok.jpg")).getImage();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public WizardResumePanel(String strPanelTitle, List<WizardPanel> lstPanels) {
		setName(strPanelTitle);
		setPreferredSize(new Dimension(460, 88));
		// Una celda por cada columna de la tabla
		Object[] objRowInfo = new Object[3];

		dtmResume = new DefaultTableModel();
		dtmResume.addColumn("Wizard Panel");
		dtmResume.addColumn("Status");
		dtmResume.addColumn("Message");

		tblResume = new JTable(dtmResume) {

			public boolean isCellEditable(int rowIndex, int mColIndex) {
				return false;
			}
		};

		tblResume.setBackground(Color.orange);
		tblResume.getColumnModel().getColumn(0).setPreferredWidth(10);
		tblResume.getColumnModel().getColumn(1).setMaxWidth(50);

		for (WizardPanel pnlCustom : lstPanels) {
			pnlCustom.setVisible(false);
			// Called only for its side effect: each panel sets or clears its error state here, and
			// the returned table is discarded.
			pnlCustom.getPanelInfo();
			if (!pnlCustom.hasError()) {
				objRowInfo[0] = pnlCustom.getName();
				objRowInfo[1] = "Ok";
				objRowInfo[2] = "";
			} else {
				objRowInfo[0] = pnlCustom.getName();
				objRowInfo[1] = "Error";
				objRowInfo[2] = pnlCustom.getErrorMessage();
			}
			// The same array is reused for every row. addRow copies its values into a new row, so
			// later rows do not overwrite earlier ones.
			dtmResume.addRow(objRowInfo);
		}

		JScrollPane scrollPane = new JScrollPane(tblResume);
		add(scrollPane);
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Hashtable getPanelInfo() {
		// Returns null instead of a table, so callers that read keys from each panel's result must
		// skip this panel.
		return null;
	}

	@Override
	public boolean hasError() {
		return false;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.drawImage(imgFondo, 0, 0, null);
		g.drawImage(imgFondo, 0, 1, this.getWidth(), this.getHeight(), this);
	}
}
