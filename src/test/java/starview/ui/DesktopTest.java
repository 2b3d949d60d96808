package starview.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import javax.swing.JInternalFrame;

import org.junit.Test;

public class DesktopTest {

    private ExtendedDesktopPane desktop(int frames) {
        ExtendedDesktopPane pane = new ExtendedDesktopPane();
        pane.setDesktopManager(new ExtendedDesktopManager(pane));
        pane.setSize(800, 600);
        for (int i = 0; i < frames; i++) {
            JInternalFrame f = new JInternalFrame("f" + i, true, true, true, true);
            f.setBounds(10, 10, 50, 50);
            f.setVisible(true);
            pane.add(f);
        }
        return pane;
    }

    @Test
    public void tileSplitsTheDesktopIntoAGrid() {
        ExtendedDesktopPane pane = desktop(3);
        pane.tileAll();
        java.util.Set<Rectangle> got = new java.util.HashSet<>();
        for (JInternalFrame f : pane.getAllFrames()) got.add(f.getBounds());
        assertEquals(java.util.Set.of(new Rectangle(0, 0, 400, 300), new Rectangle(400, 0, 400, 300),
                                      new Rectangle(0, 300, 400, 300)), got);
    }

    @Test
    public void cascadeStepsEachFrameDownAndRight() {
        ExtendedDesktopPane pane = desktop(3);
        pane.cascadeAll();
        JInternalFrame[] frames = pane.getAllFrames();
        java.util.Set<Rectangle> got = new java.util.HashSet<>();
        for (JInternalFrame f : frames) got.add(f.getBounds());
        assertEquals(java.util.Set.of(new Rectangle(0, 0, 750, 550), new Rectangle(25, 25, 750, 550),
                                      new Rectangle(50, 50, 750, 550)), got);
    }

    @Test
    public void framesCannotBeMovedAboveOrLeftOfTheDesktop() {
        ExtendedDesktopPane pane = desktop(1);
        JInternalFrame f = pane.getAllFrames()[0];
        pane.getDesktopManager().setBoundsForFrame(f, -40, -5, 100, 80);
        assertEquals(new Rectangle(0, 0, 100, 80), f.getBounds());
    }
}
