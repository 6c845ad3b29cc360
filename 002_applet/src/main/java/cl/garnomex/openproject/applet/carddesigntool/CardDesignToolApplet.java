package cl.garnomex.openproject.applet.carddesigntool;

import cl.garnomex.openproject.applet.carddesigntool.bo.CardDesignToolBO;
import cl.garnomex.openproject.applet.carddesigntool.listener.CardDesignToolButtonListener;
import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolObject;
import cl.garnomex.openproject.applet.carddesigntool.paintobjects.CardDesignToolTextEditPanel;
import cl.garnomex.openproject.applet.carddesigntool.panel.CardDesignPaintPanel;
import cl.garnomex.openproject.applet.config.Messages;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Applet editor for the front and back faces of one card template, laid out side by side at fixed
 * pixel positions. The template id and customer id come from applet parameters.
 */
public class CardDesignToolApplet extends JApplet
{
	/**
	 * Scale used both ways: font sizes are multiplied by it on load and divided by it on save.
	 * Changing it between load and save would alter the stored sizes. For example, a stored 10
	 * shows as 20 and saves back as 10.
	 */
	private int intPropFactor = 2;                              // factor de proporción con el que se escalan los objetos dibujados
    /**
     * Initialization method that will be called after the applet is loaded
     * into the browser.
     */
	public void init()
    {
        // With no layout manager, every component below needs an explicit location and size or it
        // will not show.
        setLayout(null); //se desactiva el layout manager, los componentes se posicionan manualmente
        /* Se recuperan los parametros con los que se llama al Applet */
        /* Id de plantilla a editar */
        /* Cliente al cual paretnece la plantilla */
        CardDesignToolBO objCardDesignBo = new CardDesignToolBO();
        final String strCardTemplatedID = getParameter("CardTemplatedID");
        final String strCustomerID = getParameter("CustomerID");
        objCardDesignBo.setStrCardTemplateId(strCardTemplatedID);
        objCardDesignBo.setCustomerID(strCustomerID);
        // The XML must be loaded before any getAttributeFromRoot or getListObject call, since
        // those read the loaded document.
        objCardDesignBo.setCardDesignXMLDocument();
        final String strOrientation=objCardDesignBo.getAttributeFromRoot("orientation");                 /*Obtiene el attributo Orientation*/
        // These root attributes are only passed through to the save listener, which writes them
        // back unchanged.
        final String strCardFactor=objCardDesignBo.getAttributeFromRoot("FACTOR");
        final String strCardWidth=objCardDesignBo.getAttributeFromRoot("CARD_WIDTH");
        final String strCardHeight=objCardDesignBo.getAttributeFromRoot("CARD_HEIGHT");
        //Se crean los dos paneles donde sse dibujaran ambas caras de la tarjeta
        /*Constructor de CardDesignPaintPanel objeto que dibuja en Applet de manera apropiada*/
        /*carga la lista de objetos del panel para la face Front de la tarjeta*/
        final CardDesignPaintPanel panelPaintFront=new CardDesignPaintPanel(this);
        panelPaintFront.setStrHorientation(strOrientation);
        // The panel's origin is read before the list is built because every loaded x/y is shifted
        // by it. The same origin must be subtracted on save.
        panelPaintFront.setLstObjects(objCardDesignBo.getListObject("Front", intPropFactor,  panelPaintFront.getIntZeroX(), panelPaintFront.getIntZeroY()));
        panelPaintFront.setIntPropFactor(intPropFactor);                                       /*Divide el tamaño entre un valor para que se vea mas grande*/
        panelPaintFront.setBackground(new Color(230,230,230));
        panelPaintFront.setLocation(0,35);
        // Panels are 505 wide and the back one starts at x 506, so the two faces sit side by side
        // without overlapping.
        panelPaintFront.setSize(505,505);
        final CardDesignPaintPanel panelPaintBack=new CardDesignPaintPanel(this);
        panelPaintBack.setStrHorientation(strOrientation);
        panelPaintBack.setLstObjects(objCardDesignBo.getListObject("Back", intPropFactor,  panelPaintBack.getIntZeroX(), panelPaintBack.getIntZeroY()));
        panelPaintBack.setIntPropFactor(intPropFactor);                                       /*Divide el tamaño entre un valor para que se vea mas grande*/                               
        panelPaintBack.setBackground(new Color(230,230,230));
        panelPaintBack.setLocation(506,35);
        panelPaintBack.setSize(505,505);
        JButton btnSave=new JButton(Messages.getString("button.save"));
        btnSave.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnSave.setLocation(5,5);
        btnSave.setSize(85, 25);
        btnSave.addActionListener(new CardDesignToolButtonListener(panelPaintFront,panelPaintBack,"Save",strOrientation,strCardFactor,strCardWidth,strCardHeight,intPropFactor));
        JLabel lblFront=new JLabel(Messages.getString("label.front"));
        lblFront.setFont(new Font("Arial", Font.BOLD, 25));
        lblFront.setSize(85, 25 );
        lblFront.setLocation(220,5);
        JLabel lblBack=new JLabel(Messages.getString("label.back"));
        lblBack.setFont(new Font("Arial", Font.BOLD, 25));
        lblBack.setSize(85, 25 );
        lblBack.setLocation(740,5);

        // Components are added only after every size and location is set, as required by the null
        // layout.
        this.add(btnSave);
        this.add(panelPaintFront);
        this.add(lblFront);
        this.add(panelPaintBack);
        this.add(lblBack);
    }

	/*Muestra el dialogo modal de edicion del objeto seleccionado*/
	public void showTextEditMenu(CardDesignToolObject objCardDesign, CardDesignPaintPanel panelPaint ){
		// The dialog is modal, so setVisible blocks the caller until the edit panel closes it.
		JDialog dlgTextEdit=new JDialog();
		dlgTextEdit.setTitle(Messages.getString("dialog.edit"));
		CardDesignToolTextEditPanel objTextEdit=new CardDesignToolTextEditPanel(objCardDesign,panelPaint);
		dlgTextEdit.getContentPane().add(objTextEdit);
		dlgTextEdit.pack();
		dlgTextEdit.setResizable(false);
		dlgTextEdit.setModal(true);
		dlgTextEdit.setLocation(200, 200);
		dlgTextEdit.setVisible(true);
	}
}
