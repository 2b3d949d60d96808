/*
 * Builds the Search menu of saved custom search forms and loads, opens and saves those forms. The
 * constructor fetches each loaded archive's form-server XML and keeps the root menu that
 * FormServerParser builds from it. addMenuItems fills a given JMenu with a Search item, those
 * remote menus and the .crv files under the user's SVDATA folder, and remembers that menu.
 * loadForm reads a serialized Vector from a URL into a CustomResultsView registered with the
 * FormManager, and saveForm writes one back as a .crv file, then refills every remembered menu.
 * localStoragePath stays null until addMenuItems has run, so saveToLocal's starting folder depends
 * on that order.
 */
package starview.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import starview.environment.ArchiveInfo;
import starview.environment.SVEnvironment;
import starview.form.CustomResultsView;
import starview.session.MessageHandler;
import starview.tools.filechooser.SVFileChooser;
import starview.util.Tools;

public class FormBrowser2 {
    private FormManager formManager;
    private String localStoragePath;
    /**
     * Holds one root JMenu per form server whose fetch and parse finished without an exception;
     * addMenuItems adds these same objects to each menu it fills.
     */
    Vector formItems = new Vector();
    /**
     * Menus filled by addMenuItems, kept without duplicates so saveForm can clear and refill each
     * one.
     */
    Vector listeners = new Vector();
    /**
     * Replaced on every addMenuItems call, so it refers to the Search item of the menu filled most
     * recently.
     */
    public JMenuItem startSearchMenuItem;

    public FormBrowser2(FormManager formManager) {
	Properties usedProps = SVEnvironment.getUsedProps();


	this.formManager = formManager;
	formManager.setLoadStatus("Creating Remote Form Menu");

	Integer.valueOf(usedProps.getProperty("archive.count")).intValue();
	Enumeration archives = ArchiveInfo.getLoadedArchiveIDs().elements();

	// Only archives with a non-empty "<id>.formserver" property get a remote menu; parseURL
	// handles its own failures, so the loop goes on to the next archive.
	while (archives.hasMoreElements()) {
	    String archivename = (String) archives.nextElement();         //get the name of the archive
	    String url = usedProps.getProperty(archivename + ".formserver"); //get the value of the url in the props
	    if ((url != null) && (!url.equals(""))) {
		System.out.println("loading forms server from "+archivename + ".formserver  "+url);
		parseURL(url,archivename);
	    }
	}
    }

    public void addMenuItems(JMenu searches) {
	startSearchMenuItem = new JMenuItem("Search");
	startSearchMenuItem.setActionCommand("Begin Search");
	startSearchMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.ALT_MASK));
	// The event goes to whichever form is active when the item is clicked, not when the menu was
	// built.
	startSearchMenuItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		formManager.getActiveCRV().actionPerformed(evt);
	    }
	});
	startSearchMenuItem.setEnabled(false);
	searches.add(startSearchMenuItem);
	searches.addSeparator();

	Enumeration e = formItems.elements();
	while (e.hasMoreElements()) {
	    JMenuItem item = (JMenuItem)e.nextElement();
	    searches.add(item);
	}


	searches.addSeparator();
	// Local forms come last, after a separator; this call also sets localStoragePath.
	addLocalItems(searches);
	// saveForm calls this again on menus already in the list, and the check keeps each menu
	// registered once.
	if (!listeners.contains(searches)) {
	    listeners.add(searches);
	}
    }

    // The archive ID tells which archive the form server belongs to.
    private void parseURL (String url,String  archiveID){

	try{
	    System.out.println(url);
	    URL formServerURL = new URL(url);
	    SAXParserFactory factory = SAXParserFactory.newInstance();
	    factory.setValidating(false);
	    SAXParser p = factory.newSAXParser();
	    // The parser gets this browser and the archive ID, so its form items call loadForm with
	    // that archive.
	    FormServerParser parser = new FormServerParser(this,archiveID);
	    p.parse(formServerURL.openStream(), parser);
	    // Reached only after the whole document parsed; on any exception nothing is added. Only a
	    // missing file gets a dialog, other failures go to the console.
	    formItems.add(parser.getMenu());

	} catch (FileNotFoundException e) {
	    MessageHandler.postErrorDialog("Remote forms for "+ archiveID + " are not available at this time."+
					   "\nPlease try again later if you wish to use non-local forms.");

	    System.out.println("FormServerParser Exception - File Not Found");
	} catch (java.io.IOException e){
	    e.printStackTrace();
	    System.out.println("FormServerParser Exception - IO exception");
	} catch (SAXException e){
	    e.printStackTrace();
	    System.out.println("FormServerParser Exception - SAX excpetion");
	} catch (ParserConfigurationException e) {
	    System.out.println("FormServerParser Exception - Parser Configuration ");
	    e.printStackTrace();
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }


    public CustomResultsView loadForm(String selectedURL,String archiveID) {
	System.out.println("Loading Form "+ selectedURL+" and arch = "+archiveID);

	try {
	    URL formURL = new URL(selectedURL);
	    ObjectInputStream si = new ObjectInputStream(formURL.openStream());
	    // only the types createFormInfo writes are read back
	    si.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
		"java.util.Vector;java.util.Hashtable;java.util.Map$Entry;java.lang.Integer;java.lang.Number;java.lang.Boolean;java.lang.String;java.awt.Point;java.lang.Object;!*"));
	    // The filter's trailing "!*" rejects every class not listed, so readObject throws and the
	    // catch below reports the failure.
	    Vector formInfo = (Vector) si.readObject();
	    si.close();

	    // The title is the text between the last "/" and the last ".", e.g.
	    // "file:/home/u/SVDATA/wfpc.crv" gives "wfpc".
	    String title =selectedURL.substring(selectedURL.lastIndexOf("/")+1,selectedURL.lastIndexOf("."));
	    CustomResultsView restoredForm = new CustomResultsView(formManager,title);
	    // Local files and the default form arrive here without an archive ID and get a fixed one
	    // instead.
	    if (archiveID != null) {
		restoredForm.setArchiveID(archiveID);
	    } else {
		restoredForm.setArchiveID("belsavel");
	    }

	    //Need to check if the archive the form is for is active. Make sure to check this against
	    //the archive name and not the url.
	    String rf = restoredForm.getArchiveID();
	    System.out.println("rf = "+ rf);
	    Vector v = FormManager.getEnvironment().getUnavailableArchives();

	    // This check runs before initFromFormInfo and addForm, so a form for an unavailable
	    // archive is never registered and null is returned.
	    if (!v.isEmpty()) {
		for(Enumeration vEnum = v.elements(); vEnum.hasMoreElements();) {
		    if (vEnum.nextElement().equals(rf)) {
			MessageHandler.postErrorDialog("The form you selected is a(n) "+ rf +" form.\n"+
						       rf +" is currently unavailable.");
			return null;
		    }
		}
	    }

	    restoredForm.setTitle(title);
	    restoredForm.initFromFormInfo(formInfo);
	    restoredForm.setURL(selectedURL);
	    formManager.addForm(restoredForm);
	    return restoredForm;
	} catch (Exception e) {
	    MessageHandler.postErrorDialog("Unable to restore local form: "+ " " + selectedURL);
	    e.printStackTrace();
	    return null;
	}
    }

    public CustomResultsView loadForm(String selectedURL) {
	return loadForm(selectedURL,null);
    }

    public CustomResultsView loadForm(File f) {
	try {
	    // Going through the string form means local files take the default archive ID.
	    return loadForm(f.toURL().toString());
	} catch (MalformedURLException e) { e.printStackTrace(); return null; }
    }

    public void openForm() {
	// The chooser starts in the same SVDATA folder that addLocalItems scans, and a form is loaded
	// only when a file was chosen.
	String startPoint = System.getProperty("user.home");
	String localFileDirectory = startPoint + System.getProperty("file.separator") + "SVDATA";
	JFileChooser chooser = new SVFileChooser(localFileDirectory);
	CRVFileFilter crv = new CRVFileFilter(this);
	chooser.addChoosableFileFilter(crv);
	chooser.setFileFilter(crv);
	chooser.setMultiSelectionEnabled(false);
	chooser.showOpenDialog(formManager);
	File choosenFile = chooser.getSelectedFile();
	if (choosenFile != null) {
	    loadForm(choosenFile);
	}
    }

    public void loadDefaultForm() {
	Properties usedProps = SVEnvironment.getUsedProps();
	String formURL = usedProps.getProperty("default.form.url");
	// The archive-specific property is used only when the general one is present but empty.
	if ("".equals(formURL))
	    formURL = usedProps.getProperty("belsavel.default.form.url");

	loadForm(formURL);
    }

    public void setDefaultForm(String url) {
	Properties usedProps = SVEnvironment.getUsedProps();
	// Only the in-memory properties change; the next loadDefaultForm call reads the new value.
	usedProps.setProperty("default.form.url", url);
    }

    public void saveForm() {
	CustomResultsView form = formManager.getActiveCRV();
	if (form == null)
	    MessageHandler.postErrorDialog("Invalid operation. No Search Form is active.\nPlease select the form to save and try again.");

	else
	    saveForm(form);

	// Every remembered menu is refilled even when nothing was saved, so a newly written .crv file
	// appears among the local items.
	Enumeration e = listeners.elements();
	while (e.hasMoreElements()) {
	    JMenu m = (JMenu)e.nextElement();
	    m.removeAll();
	    addMenuItems(m);
	}
	// the rebuilt Search item takes the saved form's state again
	if (form != null) form.setMenuStates();
    }

    public void saveForm(CustomResultsView form) {
	String filename = saveToLocal(form);
	// The form is removed and added back so the FormManager holds it under its new title, the
	// saved file name, and it is then made active.
	if (filename != null) {
	    form.getFormManager().removeForm(form);
	    form.setTitle(filename);
	    form.getFormManager().addForm(form);
	    form.getFormManager().setActiveCRV(form);
	    form.getStatusBar().setModified(false);
	    form.getStatusBar().displayMessage("Custom form saved to " + filename);
	}
    }

    private String saveToLocal(CustomResultsView form) {
	// Starts in the SVDATA folder set by addLocalItems.
	JFileChooser dialog = new SVFileChooser(localStoragePath);
	dialog.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	javax.swing.filechooser.FileFilter filter = new CRVFileFilter(this);
	dialog.addChoosableFileFilter(filter);
	dialog.setFileFilter(filter);

	String currentFileName = form.getFilename();
	// A form saved before is offered under its previous name.
	if (currentFileName != null)
	    dialog.setSelectedFile(new File(currentFileName));

	int returnValue = dialog.showSaveDialog(formManager);
	if (returnValue == JFileChooser.APPROVE_OPTION) {
	    File selectedFile = dialog.getSelectedFile();

	    if (selectedFile == null) {
		form.getStatusBar().displayMessage("Save aborted.");
		return null;
	    }

	    // the overwrite question is about the file that is written, with its ".crv"
	    if (!selectedFile.getName().endsWith(".crv"))
		selectedFile = new File(selectedFile.getPath() + ".crv");
	    if (selectedFile.exists()) {
		int    input = JOptionPane.showConfirmDialog(formManager, // parent
							     "Overwrite existing file?", // msg
							     selectedFile.getName() + " exists", //title
							     JOptionPane.YES_NO_CANCEL_OPTION
							     );

		// "No" asks for another file name, "Cancel" or closing the dialog aborts, "Yes" overwrites
		if (input == JOptionPane.NO_OPTION) {
		    // A fresh dialog is opened and its outcome, a name or null, is returned unchanged.
		    String newFile = saveToLocal(form);
		    return newFile;
		} else if (input != JOptionPane.YES_OPTION)
		    return null;
	    }

	    // The output path joins the chooser's current directory and the file name, e.g. typing
	    // "wfpc" writes "<dir>/wfpc.crv".
	    String directory =  dialog.getCurrentDirectory().getPath();
	    String filename =(selectedFile.getName().endsWith(".crv")) ? selectedFile.getName(): selectedFile.getName() + ".crv";
	    form.getStatusBar().displayMessage("Saving LOCAL custom form to " + filename + "...");
	    Vector formInfo = form.createFormInfo();

	    FileOutputStream fo;
	    try {
		// The whole Vector is written as a single object, matching the single readObject in
		// loadForm; an existing file is overwritten.
		fo = new FileOutputStream(directory + System.getProperty("file.separator") + filename);
		ObjectOutputStream so = new ObjectOutputStream(fo);
		so.writeObject(formInfo);
		so.flush();
		so.close();
		form.getStatusBar().setModified(false);
		form.getStatusBar().displayMessage("Custom form saved to " + filename);
		return filename;
	    } catch (Exception e) {
		MessageHandler.postErrorDialog("Unable to save form!");
		e.printStackTrace();
		return null;
	    }
	} else {
	    form.getStatusBar().displayMessage("Save aborted.");
	    return null;
	}

    }

    public void saveSQL() {
	CustomResultsView form = formManager.getActiveCRV();
	if (form == null)
	    MessageHandler.postErrorDialog("Invalid operation. No CRV.");
	else
	    saveSQL(form);
    }

    public void saveSQL(CustomResultsView form) {
	// The form's query, after Tools.replaceDBName with its archive ID, is what gets written.
	String sql = Tools.replaceDBName(form.getQuery(), form.getArchiveID());
	SVFileChooser fileChooser = new SVFileChooser();
	fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
	int returnVal = fileChooser.showSaveDialog(formManager);

	if(returnVal == JFileChooser.APPROVE_OPTION) {
	    File sqlFile =  fileChooser.getSelectedFile();
	    try{
		PrintWriter output = new PrintWriter(new FileOutputStream(sqlFile), true);
		// StringTokenizer skips empty tokens, so blank lines are dropped: "a\n\nb" is written as
		// two lines. println ends each with the platform line separator.
		StringTokenizer st = new StringTokenizer(sql, "\n");
		while (st.hasMoreElements()) {
		    output.println(st.nextElement());
		}

		output.close();
	    } catch (IOException e) {
		MessageHandler.postErrorDialog("Save to File failed");
	    }
	}
    }

    /////////////
    // Private //
    /////////////

    private void addLocalItems(JMenu searches) {
	File userHome = new File(System.getProperty("user.home"));
	try {
	    File svData = new File(userHome + System.getProperty("file.separator") + "SVDATA");
	    localStoragePath = svData.getPath();
	    // Creates SVDATA when it is absent; the result is ignored, so an existing folder is fine.
	    svData.mkdir();
	    addFilesToMenu(searches, svData);
	} catch (Exception e) {
	    System.out.println("Exception in FormBrowser accessing local directory");
	    e.printStackTrace();
	}
    }

    private void addFilesToMenu(JMenu menu, File file) {
	if (!file.isDirectory())
	    return;

	// The filter passes directories and .crv files; each directory becomes a submenu filled by the
	// same method, so the menu mirrors the folder tree.
	File[] files = file.listFiles(new CRVFileFilter(this));
	File currentFile;

	for (int i=0; i<files.length; i++) {
	    currentFile = files[i];
	    if (currentFile.isDirectory()) {
		JMenu m = new JMenu(currentFile.getName());
		addFilesToMenu(m, currentFile);
		menu.add(m);
	    } else {
		// Drops the last four characters, the ".crv" suffix: "wfpc.crv" becomes "wfpc", and since
		// the suffix test ignores case "X.CRV" becomes "X".
		String label = currentFile.getName().substring(0, ((currentFile.getName().length())-4));
		JMenuItem m = new JMenuItem(label);
		try {
		    // The file URL is the action command, and the listener loads it without an archive ID,
		    // so the default one applies.
		    m.setActionCommand(currentFile.toURL().toString());
		} catch (MalformedURLException e) {e.printStackTrace();}
		m.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			loadForm(e.getActionCommand());
		    }
		});
		menu.add(m);
	    }
	}
    }

    // Only accept crv files or directories
    static class CRVFileFilter extends FileFilter implements java.io.FileFilter {
	private final FormBrowser2 browser;

	CRVFileFilter(FormBrowser2 browser) { this.browser = browser; }

	public boolean accept(File f) {
	    // Directories are always accepted so the chooser can browse into them and addFilesToMenu
	    // can recurse.
	    boolean accept = f.isDirectory();
	    if(!accept) {
		String suffix = getSuffix(f);
		if(suffix != null)
		    accept = suffix.equals("crv");
	    }
	    return accept;
	}

	public String getDescription() {
	    return "StarView Search Forms (*.crv)";
	}

	private String getSuffix(File f) {
	    String s = f.getPath();
	    String suffix = null;
	    // Takes the lowercased text after the last dot of the whole path, e.g. "/a/b.CRV" gives
	    // "crv"; a dot that is first or last, or no dot, gives null.
	    int i = s.lastIndexOf('.');
	    if (i>0 &&  i<s.length()-1)
		suffix = s.substring(i+1).toLowerCase();
	    return suffix;
	}
    }

}
