package starview.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

import starview.environment.ArchiveInfo;
import starview.environment.SVEnvironment;
import starview.form.CustomResultsView;

/**
 * Builds one menu per form server document. dir elements nest submenus, form elements become items
 * that load a form for this archive, and label and separator elements decorate the current menu.
 */
public class FormServerParser extends HandlerBase {
    private JMenu menu;
    /**
     * A stack of open menus. The root stays at index 0, dir start tags push and dir end tags pop,
     * so every element is added to the innermost open dir.
     */
    private Vector location = new Vector();
    private FormBrowser2 browser;
    private String archiveID;
    private Properties usedProps = SVEnvironment.getUsedProps();

    private static final String dirTag         = "dir";
    private static final String formTag        = "form";
    private static final String labelTag        = "label";
    private static final String formServerTag  = "formserver";
    private static final String separatorTag   = "separator";
    private static final String valueAttrString = "name";
    private static final String urlAttrString   = "url";

    public FormServerParser (FormBrowser2 browser,String archiveID ) {
	this.browser = browser;
	this.archiveID = archiveID;
	menu = new JMenu();
	location.add(menu);

    }

    public JMenu getMenu() {
	return menu;
    }

    public void startElement(String name, AttributeList attrs) throws SAXException {

	// FORMSERVER Creates the name of the root menu with the name of the Form server
	if (name.equals(formServerTag)) {
	    // The root menu takes the server's name. endElement uses that text for the blank form
	    // item, so the name must be set by then.
	    for (int i=0; i<attrs.getLength(); i++) {
		String attrName = attrs.getName(i);
		String attrValue = attrs.getValue(i);

		if (attrName.equals(valueAttrString)) {
		    menu.setText(attrValue);
		}
	    }
	}

	//LABEL
	if (name.equals(labelTag)) {
	    int last = location.size() - 1; // location is a vector of menus. This gets the top of the stack.
	    JMenu currentMenu = (JMenu) location.elementAt(last);

	    JLabel m = new JLabel();

	    // A label is added only if it carries a name attribute.
	    for (int i=0; i<attrs.getLength(); i++) {
		String attrName = attrs.getName(i);
		String attrValue = attrs.getValue(i);

		if (attrName.equals(valueAttrString)) {
		    currentMenu.add(m);
		    m.setText("   "+attrValue); // to put some space between labels
		    m.setForeground(Color.blue);
		}
	    }
	}


	// FORM tag Create the menu item
	if (name.equals(formTag)) {

	    int last = location.size() - 1; // location is a vector of menus. This gets the top of the stack.
	    JMenu currentMenu = (JMenu) location.elementAt(last);
	    // The item stays disabled until a url attribute is seen, so a form without a url is shown
	    // but cannot be chosen. Attribute order does not matter.
	    JMenuItem item = new JMenuItem("This space left blank");// Default text until a name attribute is seen
	    item.setEnabled(false);
	    currentMenu.add(item);
	    for (int i=0; i<attrs.getLength(); i++) {
		String attrName = attrs.getName(i);
		String attrValue = attrs.getValue(i);

		if (attrName.equals(valueAttrString)) {
		    item.setText(attrValue);
		}
		if (attrName.equals(urlAttrString)) {
		    item.setEnabled(true);
		    item.setActionCommand(attrValue);//The command is the URL

		    item.addActionListener(new ActionListener() {

			// Each item keeps its own copy of the archive ID.
			private String archive = new String (archiveID);
			public void actionPerformed(ActionEvent e) {

			    // The archive is set again after a successful load, even though it is also passed
			    // into loadForm.
			    CustomResultsView  crv = browser.loadForm(e.getActionCommand(),archive);
			    if (crv != null)
				crv.setArchiveID(archive);
			}
		    });
		}
	    }
	    return ;
	}

	// DIR tag
	if (name.equals(dirTag)) {
	    int last = location.size() - 1;
	    JMenu currentMenu = (JMenu) location.elementAt(last);
	    JMenu item = new JMenu();
	    currentMenu.add(item);
	    location.add(item);

	    for (int i=0; i<attrs.getLength(); i++) {
		String attrName = attrs.getName(i);
		String attrValue = attrs.getValue(i);

		if (attrName.equals(valueAttrString)){
		    item.setText(attrValue);
		}
	    }
	    return ;
	}

	// SEPARATOR tag
	if (name.equals(separatorTag)) {
	    int last = location.size() - 1;
	    JMenu currentMenu = (JMenu) location.elementAt(last);
	    currentMenu.addSeparator();
	}
    }

    public void endElement(String name) throws SAXException {

	// FORMSERVER Creates the menu item that allows the user to create a new form.
	// have it appear only for archives with customizers.
	if (name.equals(formServerTag) && ArchiveInfo.hasCustomizer(archiveID)) {
	    menu.addSeparator();
	    JMenuItem newForm = new JMenuItem("Blank Form for "+menu.getText());
	    menu.add(newForm);
	    newForm.setActionCommand(archiveID);
	    newForm.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    FormManager.getFormManager().startCustomSession(e.getActionCommand());
		}
	    });

	}

	if (name.equals(dirTag)) {
	    int last = location.size() - 1;
	    location.removeElementAt(last);
	}
    }

    // Character data is ignored.
    public void characters(char buf[], int offset, int len)
	throws SAXException {
    }


}
