/*
 * Lays out form components on a panel with absolute positions and, when the form is editable, lets
 * the user select them, drag them with grid snapping and open context menus. A press picks the
 * child under the cursor, selects it, puts ghostPanel over it and records the grab offset in
 * delta. Each drag hides the component and moves only the ghost. The release moves the component
 * to where the ghost is, removes the ghost and resizes the panel. The mouse handlers share
 * selectedComponent and delta. setCrv must run before any mouse event or snap update, because
 * those paths dereference crv and propertySheet.
 */
package starview.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import starview.form.CustomResultsView;
import starview.form.SVCRVPropertySheet;
import starview.mvc.SVView;

public class ManagedPanel
    extends JPanel implements MouseListener, MouseMotionListener, ActionListener {

    protected static final Color DRAG_BORDER_COLOR = Color.black;
    protected static final Color SELECTED_BORDER_COLOR = Color.blue;
    protected static final int BORDER_THICKNESS = 2;

    /**
     * Offset from the component's top-left corner to the point where it was grabbed, rounded down
     * to the snap grid; dragComponent subtracts it so the ghost keeps that offset from the cursor.
     */
    protected Point delta = new Point();
    protected CustomResultsView crv;
    protected JPanel ghostPanel; // outline shown in place of a component while it is dragged

    /**
     * Component being dragged or targeted by a popup; endDrag and the popup code reset it to null.
     */
    protected SVView selectedComponent;
    /**
     * Latest hit-test result, which may be a child that is not an SVView.
     */
    protected Component tempComponent;
    private JPopupMenu popup;
    /**
     * Right-click point kept so the New Label and New Link menu items add their component where
     * the menu was opened.
     */
    private Point popupLocation;
    private SVCRVPropertySheet propertySheet;

    public ManagedPanel() {
        super();
        this.setLayout(null); // using null layout in ManagedPanel allows usage of absolute positioning
        ghostPanel = new JPanel();
        ghostPanel.setOpaque(false);
        ghostPanel.setBorder(BorderFactory.createLineBorder(DRAG_BORDER_COLOR, BORDER_THICKNESS));
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public CustomResultsView getCrv() {
        return crv;
    }

    public SVCRVPropertySheet getPropertySheet() {
        return propertySheet;
    }

    /**
     * Places the component below all existing children; see nextAvailablePosition.
     */
    public void add(javax.swing.JComponent comp) {
        add(comp, nextAvailablePosition());
    }

    /**
     * The property sheet is rebuilt for each new view, so the snap-grid setting belongs to the
     * current crv.
     */
    public void setCrv(CustomResultsView crv) {
        this.crv = crv;
        propertySheet = new SVCRVPropertySheet(crv);
    }

    public void add(javax.swing.JComponent comp, Point position) {
        comp.setLocation(position);
        super.add(comp);
        // Adding can push a child past the current bounds, so the preferred size is recomputed
        // each time; this also runs when the ghost panel is added.
        resizeCustomPanel();
    } // add(javax.swing.JComponent, Point)

    /**
     * Returns x = 10 and y = the lowest bottom edge among current children. Example: children at y
     * 0 with height 30 and at y 40 with height 20 give (10, 60); an empty panel gives (10, 0).
     */
    private Point nextAvailablePosition() {
        Point p = new Point();
        int maxY = 0;
        int compBottomY = 0;
        Component[] components = getComponents();

        for (int i = 0; i < components.length; i++) {
            // getLocation(p) fills the reused Point instead of allocating one per child.
            p = components[i].getLocation(p);
            compBottomY = p.y + components[i].getHeight();
            if (compBottomY >= maxY) {
                maxY = compBottomY;
            }
        }

        p.y = maxY;
        p.x = 10; // arbitrary value which provides a 'natural' offset from the left edge
        return p;
    } // nextAvailablePosition

    /**
     * Sets the preferred size to cover every child, then shifts all children right or down if any
     * sits at or beyond the top or left edge. Example: one child at (-15, 40) sized 100x50 gives
     * leftExtension 15 and maxX 85, so the preferred size is 100x90 and the child moves to (0,
     * 40).
     */
    public void resizeCustomPanel() {
        Point p = new Point();
        int maxY = 0;
        int maxX = 0;
        int compBottomY = 0;
        int compRightX = 0;
        int topExtension = 0;
        int leftExtension = 0;
        Component[] components = getComponents();

        //  get preferred size
        for (int i = 0; i < components.length; i++) {
            p = components[i].getLocation(p);
            if (p.y <= 0) {
                topExtension = ((topExtension < Math.abs(p.y)) ? Math.abs(p.y) : topExtension);
            }
            if (p.x <= 0) {
                leftExtension = ((leftExtension < Math.abs(p.x)) ? Math.abs(p.x) : leftExtension);
            }
            compBottomY = p.y + components[i].getHeight();
            compRightX = p.x + components[i].getWidth();
            maxY = ((maxY < compBottomY) ? compBottomY : maxY);
            maxX = ((maxX < compRightX) ? compRightX : maxX);
        }
        // Extents are measured before the shift, so the extension is added here to cover the
        // shifted layout.
        setPreferredSize(new Dimension(maxX + leftExtension, maxY + topExtension));

        // adjust all components location if one or more of them has non-positive coords
        if (topExtension > 0 || leftExtension > 0) {
            for (int i = 0; i < components.length; i++) {
                p = components[i].getLocation(p);
                components[i].setLocation((p.x + leftExtension), p.y + topExtension);
            }
        }

        // revalidate lets an enclosing scroll pane see the new preferred size.
        revalidate();
    } // resizeCustomPanel

    /**
     * Popups are checked on both press and release because platforms differ on which event is the
     * popup trigger. A drag still under way when the release is the trigger is ended first;
     * clearing selectedComponent after a popup keeps endDrag from running again for that click.
     */
    public void mouseReleased(MouseEvent e) {
        // check to see if the user right-clicked on a component
        if (e.isPopupTrigger()) {
            // Finishes any drag in progress so the component is not left hidden behind its ghost
            // when the menu opens.
            if (crv.isEditable() && selectedComponent != null) {
                endDrag(selectedComponent);
            }
            tempComponent = getComponentAt(e.getX(), e.getY());
            if (tempComponent instanceof SVView) {
                selectedComponent = (SVView) tempComponent;
            }

            if (selectedComponent != null) {
                selectedComponent.createPopup(e);
            }
            else {
                createPopup(e.getPoint());
            }

            selectedComponent = null;
        }
        // Ordinary release that ends a drag; selectedComponent is null here after a popup, so this
        // is skipped for that click.
        if (crv.isEditable() && selectedComponent != null) {
            endDrag(selectedComponent);
        }
    } // mouseReleased

    public void mousePressed(MouseEvent e) {
        // check to see if the user right-clicked on a component
        if (e.isPopupTrigger()) {
            tempComponent = getComponentAt(e.getX(), e.getY());
            if (tempComponent instanceof SVView) {
                selectedComponent = (SVView) tempComponent;
            }

            if (selectedComponent != null) {
                selectedComponent.createPopup(e);
            }
            else {
                createPopup(e.getPoint());
            }

            selectedComponent = null;
        }

        // Editing re-runs the hit test even after a popup, so a popup-trigger press in edit mode
        // also selects the component and starts a drag.
        if (crv.isEditable()) {
            selectedComponent = null;
            tempComponent = getComponentAt(e.getX(), e.getY());
            if (tempComponent instanceof SVView) {
                selectedComponent = (SVView) tempComponent;
            }
            // if no selectable component was under the user's click cursor
            if (selectedComponent == null) {
                // A click on empty panel area clears every selection, and no drag begins.
                deselectAllComponents();
                return;
            }

            // setup ghost panel
            if (selectedComponent.isSelected()) {
                selectComponent(selectedComponent);
            }
            else {
                deselectAllComponents();
                selectComponent(selectedComponent);
            }

            // get selected component ready for drag
            beginDrag(selectedComponent, e.getX(), e.getY());
        }
    } // mousePressed

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Each coordinate is rounded down to a multiple of the snap grid. Example: with grid 10, a
     * cursor at (137, 84) becomes (130, 80). A 1-pixel grid leaves the coordinates unchanged.
     */
    public void mouseDragged(MouseEvent e) {
        if (selectedComponent != null) {
            dragComponent(selectedComponent,
                          e.getX() - e.getX() % propertySheet.getSnapPixelGrid(),
                          e.getY() - e.getY() % propertySheet.getSnapPixelGrid());
        }
    } // mouseDragged

    /**
     * The command string is read but not used; the method has no effect beyond that.
     */
    public void actionPerformed(ActionEvent event) {
        if (selectedComponent == null) {
            return;
        }

        ( (AbstractButton) event.getSource()).getActionCommand();
    } // actionPerformed

    private void createPopup(Point point) {
        // The form menu appears only while the status bar reports editable.
        if (getCrv().getStatusBar().isEditable()) {
            popupLocation = point;
            popup = new JPopupMenu();
            JMenuItem menuItem = popup.add(new JMenuItem("Edit form properties..."));
            menuItem.addActionListener(new ActionListener() {
                                           public void actionPerformed(ActionEvent evt) {
                                               editFormProperties();
                                           }
            });
            menuItem = popup.add(new JMenuItem("New Label"));
            menuItem.addActionListener(new ActionListener() {
                                           public void actionPerformed(ActionEvent evt) {
                                               addLabel("New Label", popupLocation);
                                           }
            });
            menuItem = popup.add(new JMenuItem("New Link"));
            menuItem.addActionListener(new ActionListener() {
                                           public void actionPerformed(ActionEvent evt) {
                                               addLink("New Link", popupLocation);
                                           }
            });
            // The panel's own actionPerformed also listens to the New Link item; it returns at
            // once when no component is selected.
            menuItem.addActionListener(this);
            popup.show(this, point.x, point.y);
        }
    } // createPopup

    /**
     * The new label opens its property editor straight away so the user can set its text.
     */
    public void addLabel(String label, Point p) {
        getCrv().addSVLabel(label, p).editProperties();
    } // addLabel

    public void addLink(String label, Point p) {
        getCrv().addSVLink(label, p).editProperties();
    } // addLink

    /**
     * Button text "Snap" applies the sheet's grid size. Any other text sets a 1-pixel grid, and x
     * % 1 == 0 means no snapping. The checkbox is disabled meanwhile so that its own action
     * listener does not fire.
     */
    public void updateSnapPixelGrid(JButton snap) {
        // temporarily disable the 'snap to grid' checkbox to avoid firing of action event
        propertySheet.setSnapGridCheckBoxEnabled(false);

        if (snap.getText().equals("Snap")) {
            // mimic 'snap to grid' checkbox behavior
            propertySheet.setSnapPixelGrid();
            propertySheet.setSnapGridCheckBoxSelected(true);
        }
        else { // snap to 1 pixel
            propertySheet.setSnapPixelGrid(1);
            propertySheet.setSnapGridCheckBoxSelected(false);
        }

        // restore 'snap to grid' check box functionality
        propertySheet.setSnapGridCheckBoxEnabled(true);
    } // updateSnapPixelGrid

    private void editFormProperties() {
        propertySheet.showDialog();
    } // editFormProperties

    private void applyProperties() {

    } // applyProperties

    private void restoreDefaultProperties() {

    } // restoreDefaultProperties

    /**
     * Only children that are SVViews and currently selected lose their selected flag and border.
     */
    public void deselectAllComponents() {
        Component[] components = getComponents();

        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof SVView && ((SVView) components[i]).isSelected()) {
                ( (SVView) components[i]).setSelected(false);
                ( (SVView) components[i]).setBorder(null);
            }
        }
    } // deselectAllComponents

    /**
     * comp must be an SVView; any other component throws ClassCastException at the cast.
     */
    public void deselectComponent(javax.swing.JComponent comp) {
        comp.setBorder(null);
        ( (SVView) comp).setSelected(false);
    } // deselectComponent

    /**
     * The ghost is added as a child at the component's bounds, so it covers the component until
     * endDrag removes it; the blue border marks the selection.
     */
    public void selectComponent(javax.swing.JComponent comp) {
        Rectangle r = comp.getBounds();

        add(ghostPanel, new Point(r.x, r.y));
        ghostPanel.setBounds(r);
        comp.setBorder(BorderFactory.createLineBorder(SELECTED_BORDER_COLOR, BORDER_THICKNESS));
        // Marks selectedComponent, not comp; mousePressed always passes the same object.
        selectedComponent.setSelected(true);
    } // selectComponent

    /**
     * Example: a click at x 57 on a component whose left edge is at 20, with grid 10, gives 37,
     * then 30, so delta.x is 30.
     */
    public void beginDrag(JComponent comp, int x, int y) {
        Rectangle r = comp.getBounds();
        int newX = x - r.x;
        newX -= newX % propertySheet.getSnapPixelGrid();
        int newY = y - r.y;
        newY -= newY % propertySheet.getSnapPixelGrid();
        delta.setLocation(newX, newY);
    } // beginDrag

    public void endDrag(javax.swing.JComponent comp) {
        // The component takes the ghost's last position, which is already snapped.
        comp.setLocation(ghostPanel.getLocation().x, ghostPanel.getLocation().y);
        comp.setVisible(true);
        remove(ghostPanel);
        selectedComponent = null;
        resizeCustomPanel();
        // Tells the status bar the form layout has changed.
        crv.getStatusBar().setModified(true);
    } // endDrag

    public void dragComponent(javax.swing.JComponent comp, int newX, int newY) {
        // The component stays hidden while dragging, so only the ghost outline moves.
        comp.setVisible(false);
        ghostPanel.setLocation(newX - delta.x, newY - delta.y);
    } // dragComponent

    /**
     * Widens the hit test into squares around the point, with radius 0 to 5 pixels. It returns the
     * first result from the JPanel lookup that is not the panel itself, so a click up to 5 pixels
     * beside a small component still finds it; null means nothing was found.
     */
    public Component getComponentAt(int x, int y) {

        Component found = null;

        for (int radius = 0; radius < 6; radius++) {

            for (int testx = -radius; testx <= radius; testx++) {
                for (int testy = -radius; testy <= radius; testy++) {

                    found = super.getComponentAt(x + testx, y + testy);
                    if (found != this) {
                        return found;
                    }
                }
            }
        }

        return null;
    } //getComponentAt
} // ManagedPanel
