package cl.garnomex.openproject.applet.carddesigntecnology.toolbar.listener;

import cl.garnomex.openproject.applet.carddesigntecnology.component.CardDesignTecnologyBaseComponent;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyPanel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * 
 * This class add the drop functionality to a base component
 * 
 */
public class CardDesignTecnologyDropComponentMouseListener implements MouseListener {

    /**
     * The a rectangle to test if a component is inside the drop panel
     */
    private Rectangle dropPanelBounds;

    /**
     * The a cdtp panel to manage the indepth panel
     */
    private CardDesignTecnologyPanel cdtpContainerPanel;

    /**
     * The a cdtp panel to manage the indepth panel
     */
    private CardDesignTecnologyPanel cdtpMainPanel;

    /**
     * The panel to include elements on a certain position
     */
    private JPanel panelToRemove;

    /**
     * The drop panel with the X size calculate for the width of the drop panel
     */
    private CardDesignTecnologyDropPanel scrollPane;

    /**
     * The base component to remove when dropped outside the drop panel
     */
    private CardDesignTecnologyBaseComponent baseComponentToRemove;

    /**
     * The constructor with the container and main panels, the drop panel bounds,
     * the panel holding the component, the drop panel and the component
     * 
     * @param cdtpContainerPanelParam
     * @param cdtpMainPanelParam
     * @param dropPanelBoundsParam
     * @param panelToRemoveParam
     * @param scrollPaneParam
     * @param baseComponentToRemoveParam
     */
    public CardDesignTecnologyDropComponentMouseListener(CardDesignTecnologyPanel cdtpContainerPanelParam,
            CardDesignTecnologyPanel cdtpMainPanelParam, Rectangle dropPanelBoundsParam, JPanel panelToRemoveParam,
            CardDesignTecnologyDropPanel scrollPaneParam, CardDesignTecnologyBaseComponent baseComponentToRemoveParam) {
        cdtpContainerPanel = cdtpContainerPanelParam;
        cdtpMainPanel = cdtpMainPanelParam;
        dropPanelBounds = dropPanelBoundsParam;
        panelToRemove = panelToRemoveParam;
        scrollPane = scrollPaneParam;
        baseComponentToRemove = baseComponentToRemoveParam;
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
        cdtpMainPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void mouseReleased(MouseEvent e) {
        // A release outside the container panel leaves the component in place and skips the
        // refresh.
        Point ptMouse = cdtpContainerPanel.getMousePosition();
        if (ptMouse != null) {
            if (!dropPanelBounds.contains(ptMouse)) {
                // The drop panel is told the width and index of the component before it is
                // removed, while that index still refers to it in the panel.
                scrollPane.setChildAxisX(baseComponentToRemove.getComponentToDrop().getWidth(), baseComponentToRemove
                        .getComponentIndex());
                // Removal is by index, so the stored index must still match the component's place
                // in the panel or a different child is removed.
                panelToRemove.remove(baseComponentToRemove.getComponentIndex());
            }
            // The refresh runs whether or not a component was removed, as long as the pointer was
            // inside the container.
            panelToRemove.updateUI();
        }
        // Always restores the default cursor so the hand cursor from the press does not remain.
        cdtpMainPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    }
}
