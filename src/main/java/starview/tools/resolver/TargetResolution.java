/*
 * Resolves a target name to a position and moves it into a form from one window whose buttons each
 * run one step. resolve fetches Properties text from the chosen service's address and fills the RA
 * field in hours and the Dec field in degrees; precess rewrites both fields for another equinox
 * and swaps the two equinox menus; putInForm reads the fields back, turns RA into degrees and
 * qualifies the active form. The text fields are the only state the steps share, so a typed
 * position can skip resolve.
 */
package starview.tools.resolver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import edu.belsavel.coordinates.AstroCoordinate;
import starview.environment.SVEnvironment;
import starview.form.CustomResultsView;
import starview.mvc.attribute.Coordinate;
import starview.session.MessageHandler;
import starview.ui.FormManager;

/**
 * The target resolver window of the Qualify panel's Coords. button: resolves a target name to its
 * RA and Dec with SIMBAD or NED (the simbad.url and ned.url settings, %NAME% standing for the
 * name; the reply is Properties text with ra and dec in degrees and the equinox, or an error),
 * precesses the position between equinoxes, and puts it into the active form's RA and Dec.
 * RA is shown in hours, Dec in degrees.
 */
public class TargetResolution extends JFrame {

    private FormManager fm;
    private JTextField nameField = new JTextField(20);
    private JRadioButton simbad = new JRadioButton("SIMBAD", true);
    private JRadioButton ned = new JRadioButton("NED");
    private JTextField raField = new JTextField(12);
    private JTextField decField = new JTextField(12);
    /**
     * The defaults pair J2000 with B1950, so the first Precess converts from J2000 to B1950.
     */
    private JComboBox equinox = new JComboBox(new String[] { "J2000", "B1950" });
    private JComboBox toEquinox = new JComboBox(new String[] { "B1950", "J2000" });

    public TargetResolution(FormManager fm) {
	super("Get Object Position/Precess Coordinates");
	this.fm = fm;
	// Editable so an equinox missing from the list can be typed; precess passes on whatever text
	// is selected.
	equinox.setEditable(true);
	toEquinox.setEditable(true);
	ButtonGroup group = new ButtonGroup();
	group.add(simbad);
	group.add(ned);

	JPanel p = new JPanel(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	// One constraints object serves every cell; add only moves its grid position, so insets,
	// anchor and width carry over to each later component.
	gbc.insets = new Insets(3, 3, 3, 3);
	gbc.anchor = GridBagConstraints.WEST;
	add(p, gbc, 0, 0, new JLabel("Target name:"));
	// The name field spans three columns; the width must go back to 1 right after, or every later
	// cell would span three as well.
	gbc.gridwidth = 3;
	add(p, gbc, 1, 0, nameField);
	gbc.gridwidth = 1;
	add(p, gbc, 0, 1, new JLabel("Resolver:"));
	add(p, gbc, 1, 1, simbad);
	add(p, gbc, 2, 1, ned);
	add(p, gbc, 3, 1, button("Resolve", new ActionListener() {
	    public void actionPerformed(ActionEvent e) { resolve(); }
	}));
	add(p, gbc, 0, 2, new JLabel("RA (hours):"));
	add(p, gbc, 1, 2, raField);
	add(p, gbc, 2, 2, new JLabel("Dec (degrees):"));
	add(p, gbc, 3, 2, decField);
	add(p, gbc, 0, 3, new JLabel("Equinox:"));
	add(p, gbc, 1, 3, equinox);
	add(p, gbc, 2, 3, new JLabel("Precess to:"));
	add(p, gbc, 3, 3, toEquinox);
	add(p, gbc, 4, 3, button("Precess", new ActionListener() {
	    public void actionPerformed(ActionEvent e) { precess(); }
	}));
	add(p, gbc, 1, 4, button("Put in Form", new ActionListener() {
	    public void actionPerformed(ActionEvent e) { putInForm(); }
	}));
	add(p, gbc, 3, 4, button("Close", new ActionListener() {
	    public void actionPerformed(ActionEvent e) { setVisible(false); }
	}));
	setContentPane(p);
	pack();
	setLocationRelativeTo(fm);
	setVisible(true);
    }

    /**
     * GridBagLayout keeps its own copy of the constraints when a component is added, so changing
     * gbc afterwards leaves earlier components where they are.
     */
    private static void add(JPanel p, GridBagConstraints gbc, int x, int y, java.awt.Component c) {
	gbc.gridx = x; gbc.gridy = y;
	p.add(c, gbc);
    }

    private static JButton button(String text, ActionListener l) {
	JButton b = new JButton(text);
	b.addActionListener(l);
	return b;
    }

    /** Asks the chosen resolver for the name's position and shows it. */
    private void resolve() {
	String name = nameField.getText().trim();
	String service = simbad.isSelected() ? "SIMBAD" : "NED";
	if (name.equals("")) {
	    MessageHandler.postErrorDialog("Please enter a target name.");
	    return;
	}
	// The setting name comes from the service label, giving simbad.url or ned.url.
	String url = SVEnvironment.getUsedProps().getProperty(service.toLowerCase() + ".url");
	if (url.equals("")) {
	    MessageHandler.postErrorDialog("No address is set for " + service + ".");
	    return;
	}
	Properties answer = new Properties();
	try {
	    // The name is URL-encoded before it replaces %NAME%, so M 31 is sent as M+31.
	    URLConnection conn = new URL(url.replace("%NAME%", URLEncoder.encode(name, "UTF-8"))).openConnection();
	    // Limits in milliseconds, 10 s to connect and 30 s to read; passing one throws into the
	    // catch below.
	    conn.setConnectTimeout(10000);
	    conn.setReadTimeout(30000);
	    InputStream in = conn.getInputStream();
	    answer.load(in);
	    in.close();
	} catch (Exception e) {
	    MessageHandler.postErrorDialog("No answer from " + service + ": " + e.getMessage());
	    return;
	}
	try {
	    // A reply without ra or dec makes parseDouble fail on null and, like a non-number, lands
	    // in the catch, which shows the reply's error entry when there is one.
	    double ra = Double.parseDouble(answer.getProperty("ra"));
	    double dec = Double.parseDouble(answer.getProperty("dec"));
	    // The reply gives RA in degrees; dividing by 15 shows hours, so 187.5 becomes 12.5.
	    raField.setText(new Coordinate(ra / 15.0).toSegidecimal());
	    decField.setText(new Coordinate(dec).toSegidecimal());
	    // A reply with no equinox is taken as J2000.
	    equinox.setSelectedItem(answer.getProperty("equinox", "J2000"));
	} catch (Exception e) {
	    // Both fields are cleared so no earlier position survives a failed lookup.
	    raField.setText("");
	    decField.setText("");
	    MessageHandler.postErrorDialog(service + " could not resolve " + name + ": "
		    + answer.getProperty("error", "its answer holds no position"));
	}
    }

    /** Precesses the shown position to the "Precess to" equinox; a second press converts back. */
    private void precess() {
	String from = equinox.getSelectedItem().toString();
	String to = toEquinox.getSelectedItem().toString();
	try {
	    AstroCoordinate c = new AstroCoordinate(raField.getText(), decField.getText(), from, true);
	    raField.setText(c.getRA(to).toSegidecimal());
	    decField.setText(c.getDec(to).toSegidecimal());
	    // Swapping the menus makes the shown equinox the new one and sets up the next Precess to
	    // convert back.
	    equinox.setSelectedItem(to);
	    toEquinox.setSelectedItem(from);
	} catch (Exception e) {
	    MessageHandler.postErrorDialog("Cannot precess the position: " + e.getMessage());
	}
    }

    /** Qualifies the active form's RA (pushed in degrees) and Dec with the shown position. */
    private void putInForm() {
	CustomResultsView crv = fm.getActiveCRV();
	if (crv == null) {
	    MessageHandler.postErrorDialog("No form is selected.");
	    return;
	}
	String ra, dec;
	try {
	    // The field holds hours; times 15 gives degrees, so 12.5 is pushed as 187.5.
	    ra = Double.toString(new Coordinate(raField.getText()).doubleValue() * 15.0);
	    dec = Double.toString(new Coordinate(decField.getText()).doubleValue());
	} catch (Exception e) {
	    MessageHandler.postErrorDialog("Please resolve a target or enter its RA and Dec.");
	    return;
	}
	// The single | runs both pushes, so Dec is still qualified when RA fails; the error shows if
	// either returns false.
	if (!crv.getQualifyForm().pushQualification("", ra, "ra")
		| !crv.getQualifyForm().pushQualification("", dec, "decl"))
	    MessageHandler.postErrorDialog("The RA and Dec of the form " + crv.getDisplayFilename()
		    + " could not be qualified.");
    }
}
