/*
 * Runs the Coords. window of a form's Qualify panel against the resolver services: resolving a
 * name, precessing back and forth, switching to NED, putting the position in the form and
 * searching with it, and resolving an unknown name. position reads the window's RA and Dec fields
 * and its equinox combo box as one string.
 */
package starview.tools.resolver;

import static org.junit.Assert.assertEquals;
import static starview.TestSupport.*;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import starview.form.CustomResultsView;
import starview.ui.FormManager;

/** The Qualify panel's Coords. button: resolve a name, precess, qualify the form and search. */
public class TargetResolutionTest {

    @Test
    public void coordsResolvesPrecessesAndQualifiesTheForm() throws Exception {
        FormManager fm = start();
        CustomResultsView crv = openForm(fm, null);
        onEdt(() -> { button(crv.getQualifyForm(), "Coords.").doClick(); return null; });
        // The window is found by its title, and its first text field is the object name.
        TargetResolution tr = (TargetResolution) window("Get Object Position");
        JTextField name = find(tr, JTextField.class);

        onEdt(() -> { name.setText("ngc 1068"); button(tr, "Resolve").doClick(); return null; });
        assertEquals("+02:42:40.71 -00:00:47.81 J2000", position(tr));
        onEdt(() -> { button(tr, "Precess").doClick(); return null; });
        assertEquals("+02:40:07.08 -00:13:31.64 B1950", position(tr));
        // A second Precess must give back exactly the J2000 position shown before the first one.
        onEdt(() -> { button(tr, "Precess").doClick(); return null; });
        assertEquals("+02:42:40.71 -00:00:47.81 J2000", position(tr));

        // NED is pressed before Resolve, so the name is resolved through that service, at lower
        // precision than the first result.
        onEdt(() -> { name.setText("3C 273"); button(tr, "NED").doClick(); button(tr, "Resolve").doClick(); return null; });
        assertEquals("+12:29:06.7 +02:03:08.6 J2000", position(tr));
        onEdt(() -> { button(tr, "Put in Form").doClick(); return null; });
        // Row 3 of the Qualify table receives the RA, and the search then finds 3 records whose
        // column 1 is the target.
        assertEquals("+12:29:06.7", crv.getQualifyForm().getQualifier(3));
        assertEquals(3, search(fm, crv));
        for (int i = 0; i < 3; i++)
            assertEquals("3C 273", crv.getMainModel().getRecord(i).elementAt(1));

        int mark = dialogCount();
        onEdt(() -> { name.setText("No Such Star"); return null; });
        // invokeLater, so the test thread goes on to poll for the message dialog that this Resolve
        // shows.
        SwingUtilities.invokeLater(() -> button(tr, "Resolve").doClick());
        waitFor("not found message", () -> sawDialog("NED could not resolve No Such Star: not found", mark));
    }

    /** RA, Dec and equinox as the window shows them. */
    private static String position(TargetResolution tr) throws Exception {
        return onEdt(() -> {
            List<JTextField> fields = all(tr, JTextField.class);
            // Field 0 is the name, so fields 1 and 2 hold RA and Dec.
            return fields.get(1).getText() + " " + fields.get(2).getText() + " " + find(tr, JComboBox.class).getSelectedItem();
        });
    }
}
