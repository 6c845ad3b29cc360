package cl.garnomex.openproject.applet.carddesigntecnology.toolbar.listener;

import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyPanel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JTextField;

/**
 * 
 * This class puts the access condition text in the access condition field
 * under the mouse when a security tool bar item is released
 * 
 */
public class CardDesignTecnologySecurityToolBarMouseListener implements MouseListener {

    /**
     * The string to put in the access condition fields
     */
    private String textAccesConditions;

    /**
     * The list of access Condition for certain application
     */
    private List<JTextField> listFieldAccesConditions;

    /**
     * The cdt panel with the child components
     */
    private CardDesignTecnologyPanel cardDesignTecnologyPanel;

    /**
     * The main panel
     */
    private CardDesignTecnologyPanel mainPanel;

    /**
     * The constructor with the CDT Panel, text for the conditions and the list of
     * text field
     * 
     * @param textAccesConditionsParam
     * @param listFieldAccesConditionsParam
     * @param cardDesignTecnologyPanelParam
     * @param mainPanelParam
     */
    public CardDesignTecnologySecurityToolBarMouseListener(String textAccesConditionsParam,
            List<JTextField> listFieldAccesConditionsParam, CardDesignTecnologyPanel cardDesignTecnologyPanelParam,
            CardDesignTecnologyPanel mainPanelParam) {
        textAccesConditions = textAccesConditionsParam;
        listFieldAccesConditions = listFieldAccesConditionsParam;
        mainPanel = mainPanelParam;
        cardDesignTecnologyPanel = cardDesignTecnologyPanelParam;

    }

    /**
     * 
     * {@inheritDoc}
     */
    public void mouseClicked(MouseEvent e) {
        // Not necessary
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void mouseEntered(MouseEvent e) {
        // Not necessary
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void mouseExited(MouseEvent e) {
        // Not necessary
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void mousePressed(MouseEvent e) {
        mainPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void mouseReleased(MouseEvent e) {
        // getMousePosition is null when the pointer is outside this panel, and then no field is
        // changed.
        Point mouseDropPoint = cardDesignTecnologyPanel.getMousePosition();
        if (mouseDropPoint != null) {
            for (int i = 0; i < listFieldAccesConditions.size(); i++) {
                // Field bounds are in their parent's coordinates, so this works only when the
                // fields sit directly in this panel.
                if (listFieldAccesConditions.get(i).getBounds().contains(mouseDropPoint)) {
                    // Any text already in the field is replaced, and only the first field in list
                    // order that contains the point is set.
                    listFieldAccesConditions.get(i).setText(textAccesConditions);
                    break;
                }
            }
        }
        // The cursor is reset on every release, even when no field was hit.
        mainPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
}
