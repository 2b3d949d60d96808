package starview.tools.crosscorrelation;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import starview.environment.SVEnvironment;
import starview.form.CustomResultsView;
import starview.form.FileForm;
import starview.form.FormInterface;
import starview.mvc.attribute.Attribute;
import starview.mvc.attribute.Coordinate;
import starview.session.MessageHandler;
import starview.ui.FormManager;

/**
 * The Cross Qualify window: the values of chosen fields of a source (an open form or a
 * tab-separated file) become the qualifications of the matching fields of a target form, so that
 * the target's search finds the records that match any of them. The fields are paired by position.
 */
public class CrossCorrelation2 extends JDialog implements ItemListener {

    /**
     * The one open window, or null once it has closed; refreshLists and exists work on it.
     */
    private static CrossCorrelation2 crossCorrelation;

    private JComboBox sourceMenu = new JComboBox();
    private JComboBox targetMenu = new JComboBox();
    private FormFieldSelector sourceFields = new FormFieldSelector(null, false);
    private FormFieldSelector targetFields = new FormFieldSelector(null, true);
    private JLabel message = new JLabel(" ");
    /**
     * True while fill() rebuilds a menu, so the item events it causes do not reset the field
     * pickers.
     */
    private boolean refreshing;

    private CrossCorrelation2() {
	super(FormManager.getFormManager(), "Cross Qualify", false);
	JPanel sides = new JPanel(new GridLayout(1, 2));
	JButton file = new JButton("Open File...");
	file.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    openFile();
		}
	    });
	sides.add(side("Source (form or file)", sourceMenu, file, sourceFields));
	sides.add(side("Target form", targetMenu, null, targetFields));
	getContentPane().add(sides, BorderLayout.CENTER);

	JPanel bottom = new JPanel(new BorderLayout());
	bottom.add(message, BorderLayout.CENTER);
	JPanel buttons = new JPanel();
	JButton qualify = new JButton("Cross Qualify");
	qualify.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    crossQualify();
		}
	    });
	buttons.add(qualify);
	JButton close = new JButton("Close");
	close.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    dispose();
		}
	    });
	buttons.add(close);
	bottom.add(buttons, BorderLayout.EAST);
	getContentPane().add(bottom, BorderLayout.SOUTH);

	sourceMenu.addItemListener(this);
	targetMenu.addItemListener(this);
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	addWindowListener(new WindowAdapter() {
		public void windowClosed(WindowEvent e) {
		    // Clears the instance only if it is still this window, so the next call builds a new
		    // one.
		    if (crossCorrelation == CrossCorrelation2.this) crossCorrelation = null;
		}
	    });
	setSize(640, 360);
    }

    private JPanel side(String title, JComboBox menu, JButton extra, FormFieldSelector fields) {
	JPanel panel = new JPanel(new BorderLayout());
	panel.setBorder(BorderFactory.createTitledBorder(title));
	JPanel top = new JPanel(new BorderLayout());
	top.add(menu, BorderLayout.CENTER);
	if (extra != null) top.add(extra, BorderLayout.EAST);
	panel.add(top, BorderLayout.NORTH);
	panel.add(fields, BorderLayout.CENTER);
	return panel;
    }

    /**
     * Shows the one Cross Qualify window. A new window takes the active form as its source and
     * the first other open form as its target.
     */
    public static CrossCorrelation2 getCrossCorrelation2() {
	if (crossCorrelation == null) {
	    crossCorrelation = new CrossCorrelation2();
	    refreshLists();
	    CustomResultsView active = FormManager.getFormManager().getActiveCRV();
	    // Selecting here fires itemStateChanged with refreshing false, which loads the source's
	    // fields.
	    if (active != null) crossCorrelation.sourceMenu.setSelectedItem(active);
	    for (int i = 0; i < crossCorrelation.targetMenu.getItemCount(); i++)
		if (crossCorrelation.targetMenu.getItemAt(i) != active) {
		    crossCorrelation.targetMenu.setSelectedIndex(i);
		    break;
		}
	    crossCorrelation.setLocationRelativeTo(FormManager.getFormManager());
	}
	crossCorrelation.setVisible(true);
	crossCorrelation.toFront();
	return crossCorrelation;
    }

    public static boolean exists() {
	return crossCorrelation != null;
    }

    /** Lists the open forms again (forms were opened or closed), keeping what is still there. */
    public static void refreshLists() {
	if (crossCorrelation == null) return;
	crossCorrelation.fill(crossCorrelation.sourceMenu, crossCorrelation.sourceFields);
	crossCorrelation.fill(crossCorrelation.targetMenu, crossCorrelation.targetFields);
    }

    private void fill(JComboBox menu, FormFieldSelector fields) {
	// The selection is kept across the rebuild if that form or file is still listed.
	Object selected = menu.getSelectedItem();
	Vector items = new Vector();
	for (Enumeration e = FormManager.getFormManager().getFormList().elements(); e.hasMoreElements();) {
	    Object form = e.nextElement();
	    if (form instanceof CustomResultsView) items.addElement(form);
	}
	// The files read stay in the source list.
	for (int i = 0; i < menu.getItemCount(); i++)
	    if (menu.getItemAt(i) instanceof FileForm) items.addElement(menu.getItemAt(i));
	// removeAllItems and the first addItem change the selection; those events are ignored here and
	// the picker is synced once below.
	refreshing = true;
	menu.removeAllItems();
	for (int i = 0; i < items.size(); i++) menu.addItem(items.elementAt(i));
	if (items.contains(selected)) menu.setSelectedItem(selected);
	refreshing = false;
	// setForm clears the chosen rows, so it is called only when the menu now shows a different
	// form.
	if (menu.getSelectedItem() != fields.getForm())
	    fields.setForm((FormInterface) menu.getSelectedItem());
    }

    public void itemStateChanged(ItemEvent e) {
	// Each change fires a DESELECTED and a SELECTED event; only the new selection matters.
	if (refreshing || e.getStateChange() != ItemEvent.SELECTED) return;
	if (e.getSource() == sourceMenu) sourceFields.setForm((FormInterface) e.getItem());
	else targetFields.setForm((FormInterface) e.getItem());
    }

    /** Reads a tab-separated file (FileForm) and makes it the source; a refused file is not listed. */
    private void openFile() {
	FileForm file = new FileForm(this);
	// A file that was refused or cancelled has no fields and is not added.
	if (file.getAllAttributes().isEmpty()) return;
	// Only the source menu ever gets files, so the target is always a CustomResultsView.
	sourceMenu.addItem(file);
	sourceMenu.setSelectedItem(file);
    }

    /** Pushes the source's values of each chosen field into the paired field of the target. */
    private void crossQualify() {
	FormInterface source = sourceFields.getForm();
	// The cast holds because the target menu lists only CustomResultsView forms.
	CustomResultsView target = (CustomResultsView) targetFields.getForm();
	Vector from = sourceFields.getSelectedAttrs();
	Vector to = targetFields.getSelectedAttrs();
	if (source == null || target == null || from.isEmpty() || to.isEmpty()) {
	    MessageHandler.postErrorDialog("Choose a source and a target, and at least one field of each.");
	    return;
	}
	int pushed = 0;
	// Rows pair by position. When one side has more rows, its extra rows are ignored.
	for (int i = 0; i < from.size() && i < to.size(); i++) {
	    String field = (String) to.elementAt(i);
	    Vector values = source.getAllAttrData((String) from.elementAt(i));
	    // A source field without values is skipped and not counted as pushed.
	    if (values == null || values.isEmpty()) continue;
	    for (Enumeration e = target.getAttributes(field).elements(); e.hasMoreElements();) {
		Attribute attr = (Attribute) e.nextElement();
		// RA targets get the values converted to degrees. Any other field gets them as the source
		// gives them.
		if (attr.isEqualTo(field) && attr.getLogicalType().equals("ra")) values = fixRAVector(values);
	    }
	    if (target.pushQualification(field, values)) pushed++;
	}
	message.setText(pushed + " field(s) of " + target + " qualified.");
	FormManager.getFormManager().setActiveCRV(target);
    }

    /**
     * The RA values as a form shows them (ra.format: hms or decimal hours of time) in degrees, the
     * unit Qualify's pushQualification expects; decimal degrees and values that are no angle stay.
     */
    public static Vector fixRAVector(Vector v) {
	// A missing setting matches neither name, so the values stay as they are.
	String raFormat = SVEnvironment.getUsedProps().getProperty("ra.format");
	boolean hours = "hms".equals(raFormat) || "decimal hours of time".equals(raFormat);
	Vector degrees = new Vector();
	for (Enumeration e = v.elements(); e.hasMoreElements();) {
	    String value = (String) e.nextElement();
	    try {
		// Hours to degrees, 15 degrees an hour. For example, 2.5 h (2:30:00) becomes 37.5.
		if (hours) value = Double.toString(new Coordinate(value).doubleValue() * 15.0);
	    } catch (RuntimeException ex) {
		// not an angle: Qualify reports it
	    }
	    degrees.addElement(value);
	}
	return degrees;
    }
}
