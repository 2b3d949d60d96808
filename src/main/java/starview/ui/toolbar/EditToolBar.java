/*
 * Builds a panel with an etched border holding three buttons, cut, copy and paste, in one row.
 * Each button has a listener with an empty body, so clicks do nothing. The panel sizes itself to
 * its preferred size at the end of construction.
 */
package starview.ui.toolbar;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import starview.ui.SVJButtonIcon;

/**
 * Provides the usual cut/copy/paste edit toolbar; the buttons have no function.
 *
 */
public class EditToolBar extends JPanel {

    public EditToolBar() {
        super();

        setBorder(BorderFactory.createEtchedBorder());
        setLayout(new GridBagLayout());

        // A 1-pixel gap on every side of each button.
        Insets inset = new Insets(1, 1, 1, 1);

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.insets = inset;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        gbc.gridy = 0;

        SVJButtonIcon cut = new SVJButtonIcon("/starview/images/icons/Copy_Up.gif",
                "/starview/images/icons/Copy_Down.gif", "Cut");
        // Empty handler; clicking has no effect.
        cut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });
        add(cut, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;

        SVJButtonIcon copy = new SVJButtonIcon("/starview/images/icons/Copy_Up.gif",
                "/starview/images/icons/Copy_Down.gif", "Copy");
        copy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });
        add(copy, gbc);

        gbc.gridx = 2;
        gbc.gridy = 0;

        SVJButtonIcon paste = new SVJButtonIcon("/starview/images/icons/Paste_Up.gif",
                "/starview/images/icons/Paste_Down.gif", "Paste");
        paste.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });
        add(paste, gbc);

        // The preferred size is taken only after all three buttons are added. Setting the bounds
        // to it gives the panel a size at the origin even where no layout manager positions it.
        Dimension d = getPreferredSize();
        setBounds(0, 0, d.width, d.height);
    }
}
