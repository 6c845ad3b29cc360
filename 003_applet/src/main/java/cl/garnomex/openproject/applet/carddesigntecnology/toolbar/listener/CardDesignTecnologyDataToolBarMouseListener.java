package cl.garnomex.openproject.applet.carddesigntecnology.toolbar.listener;

import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyPanel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

/**
 * 
 * This class adds a new child component of the given class to the drop panel
 * under the mouse when a data tool bar item is released
 * 
 */
public class CardDesignTecnologyDataToolBarMouseListener implements MouseListener {

    /**
     * The class name of the component to add
     */
    private String componentClassName;

    /**
     * The cdt panel with the child components
     */
    private CardDesignTecnologyPanel cardDesignTecnologyPanel;

    /**
     * The main panel
     */
    private CardDesignTecnologyPanel mainPanel;

    /**
     * The list of drop panels that can receive the component
     */
    private List<CardDesignTecnologyDropPanel> componentsToDrop;

    /**
     * The constructor with the component class name, the CDT Panel, the main
     * panel and the drop panels
     * 
     * @param componentClassNameParam
     * @param cardDesignTecnologyPanelrParam
     * @param main
     * @param componentsToDropParam
     */
    public CardDesignTecnologyDataToolBarMouseListener(String componentClassNameParam,
            CardDesignTecnologyPanel cardDesignTecnologyPanelrParam, CardDesignTecnologyPanel main,
            List<CardDesignTecnologyDropPanel> componentsToDropParam) {
        componentClassName = componentClassNameParam;
        cardDesignTecnologyPanel = cardDesignTecnologyPanelrParam;
        componentsToDrop = componentsToDropParam;
        mainPanel = main;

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
        // getMousePosition is null when the pointer is outside this panel or the panel is not
        // showing, so a release elsewhere adds nothing.
        Point mouseDropPoint = cardDesignTecnologyPanel.getMousePosition();
        if (mouseDropPoint != null) {
            for (int i = 0; i < componentsToDrop.size(); i++) {
                // The drop panel bounds are taken in their parent's coordinates, so the hit test
                // only matches when the drop panels are direct children of this panel.
                if (componentsToDrop.get(i).getBounds().contains(mouseDropPoint)) {
                    // Only the first drop panel in list order that contains the point gets the
                    // component; overlapping panels later in the list are skipped.
                    componentsToDrop.get(i).addChildComponent(componentClassName, "",
                            cardDesignTecnologyPanel, mainPanel);
                    break;
                }
            }
        }
        // The cursor is reset on every release, including drops that hit nothing, so the hand
        // cursor set on press never sticks.
        mainPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
}
