/*
 * Implements a search-results window: it keeps the attributes (database fields) a form shows, the
 * view components placed on its panel, and one SVModel of fetched records that the views, status
 * bar and navigation toolbar all read. A form is rebuilt from a serialized Vector by
 * initFromFormInfo and written back in the same order by createFormInfo. Toolbar buttons reach
 * actionPerformed; searches and scans run on a worker thread started by doWork, whose run loop
 * drives the QueryProcessor and, on exit, finishes a pending Mark All, fetches preview info in
 * batches and hands the toolbar back. Each model change calls setNavigationState, which enables
 * buttons and menu items from the current and last record numbers. Attributes shared by several
 * views carry a reference count, and deleting one can also delete its associated fields, such as
 * the radius paired with RA and Dec.
 */
package starview.form;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.TableColumn;

import starview.browser.database.AttributeSelectionListener;
import starview.browser.database.DDLRecord;
import starview.display.Display;
import starview.display.PreviewInfo;
import starview.environment.ArchiveInfo;
import starview.environment.SVEnvironment;
import starview.environment.SVProperties;
import starview.help.SVHelp;
import starview.mvc.AttrTableView;
import starview.mvc.SVLabel;
import starview.mvc.SVLink;
import starview.mvc.SVListModel;
import starview.mvc.SVListView;
import starview.mvc.SVModel;
import starview.mvc.SVSingleAttrView;
import starview.mvc.SVTableModel;
import starview.mvc.SVTableView;
import starview.mvc.SVTextAreaView;
import starview.mvc.SVTextFieldView;
import starview.mvc.SVView;
import starview.mvc.attribute.AngleAttribute;
import starview.mvc.attribute.Attribute;
import starview.mvc.attribute.DateTimeAttribute;
import starview.mvc.attribute.FloatAttribute;
import starview.mvc.attribute.IntAttribute;
import starview.mvc.attribute.PositionDecAttribute;
import starview.mvc.attribute.PositionRAAttribute;
import starview.mvc.attribute.RadiusAttribute;
import starview.mvc.attribute.StringAttribute;
import starview.query.QueryProcessor;
import starview.session.MessageHandler;
import starview.tools.crosscorrelation.CrossCorrelation2;
import starview.tools.export.Export;
import starview.tools.export.ExportAttribute;
import starview.tools.scaling.testFontSize;
import starview.tools.skymap.SVSkyMapView;
import starview.ui.FormManager;
import starview.ui.ManagedPanel;
import starview.ui.SVTable;
import starview.ui.toolbar.NavigationToolBar;

public class CustomResultsView extends QueryForm implements  FormInterface, 
AttributeSelectionListener, ChangeListener, Runnable {
  /**
   * Form manager given to the constructor; every toolbar, menu item and active-form lookup goes
   * through it.
   */
  private FormManager fm; 
  /**
   * When true, addComponent prints the customizer's current component type.
   */
  private boolean debug=true;
  /**
   * Shared record model; the constructor registers this form as its change listener.
   */
  private SVModel mainModel;
  private String url;
  public QueryProcessor queryProcessor;
  /**
   * Views in panel order, including labels, links and table views; createFormInfo writes them in
   * this order and initFromFormInfo rebuilds them from it.
   */
  private Vector viewComponentList;
  private ManagedPanel dataViewPanel;
  private JScrollPane dataViewScrollPane;
  private transient Qualify qualifyForm;
  private transient NavigationToolBar nav;
  private transient JButton skymapB;
  private transient SVSkyMapView skyMapView;
  /**
   * Counter used by setAttrDBIndex; after that method runs it equals the number of non-local
   * attributes.
   */
  int nextDBIndex=0;
  private transient StatusBar statusBar;
  /**
   * Set by markAll before its forward scan; stopScan checks it, clears it and marks every fetched
   * dataset.
   */
  private boolean scanningForMarkAll=false; 
  private transient String filename;
  private transient String displayFilename;
  /**
   * Whether the server holds more records; written by the run loop and by Step Forward.
   */
  private boolean moreDBData=false;
  /**
   * Catalog query text; when non-empty it is passed to beginSearch and saved as a trailing
   * CatalogQuery entry.
   */
  private String queryText=null;
  private boolean usingDefaultCatalog=true;
  private AttrTableView attrTableView;
	/**
	 * Attribute-table settings read from forms of version 5 or later; createFormInfo writes them
	 * back only while attrTableView is null.
	 */
	private Vector attrTableViewAttrs;
	private SVProperties usedProps;
	private Associations association;
	/**
	 * While false, removeRelatedItems returns true at once; it is turned off during a cascade of
	 * deletions and by svexit, so nested removals do not prompt again.
	 */
	boolean confirmMultipleDeletes=true;
  /**
   * Number of records whose preview info has been requested; beginSearch resets it to 0 and
   * getAllPreviewInfo resumes from it.
   */
  int knownPreviews=0;
  /**
   * Set by startScan and cleared by stopScan; run declares a local of the same name, so the loop
   * does not read this field.
   */
  private boolean searching=false;
  /**
   * While true, setNavigationState does not show the "No records matched" message.
   */
  private boolean busy=false;
  /**
   * True until the first Begin Search; setNavigationState uses it to tell a never-searched form
   * from a search with no matches.
   */
  private boolean crvNew=true;
  /**
   * True while initFromFormInfo runs; createAttr then skips adding to attrTableView, which is
   * filled afterwards by attrTableView.initFromFormInfo.
   */
  private boolean initalizing=false;
  /**
   * Values of workCommand that run switches on; 0 means no command and matches no case.
   */
  public static final int SCAN_FORWARD=1;
  public static final int SEARCH=3;
  public static final int STEP_BACK=4;
  public static final int SCAN_BACK=5;
  /**
   * Count of list and table views; hasMultiViewComponents tests it above zero, and
   * removeViewComponent lowers it for SVMultiAttrView subclasses.
   */
  private int multiViewComponentCount=0;
  /**
   * Prefix of property keys such as archiveID + ".previewcheck.url" and key for customizer
   * lookups; forms of version 6 or later overwrite it.
   */
  private String archiveID="belsavel";
  private int workCommand;
  /**
   * Current worker; doWork interrupts the previous one before replacing it, and run clears it only
   * if it still points at the finishing thread.
   */
  private Thread workThread=null;

  /**
   * Builds the window with the status bar at the bottom and a scrolling 600x300 view panel in the
   * center, holding the form manager busy meanwhile. The attribute table view starts hidden and is
   * shown only when the table.view property equals "Table and Form".
   */
  public CustomResultsView(FormManager fm, String title ) {
    super(fm, "Results for: " + title);
    this.fm = fm;
     
    fm.setBusy(true);
    busy=true;
    displayFilename=title;
    usedProps=SVEnvironment.getUsedProps();
    // Set up some helpers
    association=new Associations();
    qualifyForm=null;
    skyMapView=null;
    setInternalFrameListener();  // add internal frame listener to detect activate/deactivate;
                              // this is needed for toolbar buttons and text fields.
    
    mainModel = new SVModel();
    // From here on each change to the model calls stateChanged and so setNavigationState.
    mainModel.addChangeListener(this);
    queryProcessor=new QueryProcessor(this);
    attrList = new Vector();
    viewComponentList = new Vector();
    getContentPane().setForeground(Color.black);
    getContentPane().setBackground(Color.lightGray);
    getContentPane().setLayout(new BorderLayout());
    statusBar=new StatusBar(mainModel,this);
    getContentPane().add(statusBar, BorderLayout.SOUTH);
    dataViewPanel=new ManagedPanel();
    dataViewPanel.setCrv(this);
    dataViewPanel.setPreferredSize(new Dimension(600,300));
    dataViewScrollPane=new JScrollPane(dataViewPanel,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    EtchedBorder s=new EtchedBorder();
    dataViewScrollPane.setBorder(s);
    getContentPane().add(dataViewScrollPane, BorderLayout.CENTER);
    attrTableView=new AttrTableView(this);
    attrTableView.setVisible(false);

    attrTableView.setSize(new Dimension(600,300));
    // Lets CloseListener veto the frame closing and run svexit itself.
    addVetoableChangeListener(new CloseListener());

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setVisible(true);
    SVHelp.enableHelp(this, "CSH_form", "history_form");
    setFunctionButtonState();
    // viewAttrTableView only ever shows the table, so a false status leaves it hidden.
    boolean viewStatus=usedProps.getProperty("table.view").equals("Table and Form");
    viewAttrTableView(viewStatus);
    pack();
    fm.setBusy(false);
    busy=false;
    FormManager.getFormManager().setVisible(true);

  }

  /**
   * Vetoes closing the frame unless the user confirms ending the search. Only the "closed"
   * property going from false to true is checked; every other property change passes through
   * untouched.
   */
  class CloseListener implements VetoableChangeListener {
      public void vetoableChange(PropertyChangeEvent e)throws PropertyVetoException{
          String name=e.getPropertyName();
          if (name.equals("closed")){
              Component internalFrame=(Component) e.getSource();
              Boolean oldVal=(Boolean)e.getOldValue();
              Boolean newVal=(Boolean)e.getNewValue();
              if (oldVal==Boolean.FALSE && newVal==Boolean.TRUE){
                  Object[] options = {" Close  Search ", "Continue Search"};
                  int answer=MessageHandler.postOptionsDialogWithIgnore(
                "This will end this search and remove your qualifications.\n" +
        "You do not have to end the search to change qualifications.\n" +
        "You may simply change the qualification and click search again.",
                  options, "warn_about_closing_forms");
                  // Answer 0 is " Close  Search "; any other answer throws the veto, which keeps
                  // the frame open.
                  if (answer == 0) {
                      removeVetoableChangeListener(this);  // do not take care of myself twice
                      svexit();
                  }else{
                      throw new PropertyVetoException("close canceled", e);
                      // do not close
                  }
              }
          }
      }
  }
public String getArchiveID() {
  return archiveID;
}

public void setArchiveID(String id) {
  this.archiveID = id;
}

public Qualify getQualifyForm(){
  return qualifyForm;
}

public void setNav(NavigationToolBar nav) {
  this.nav = nav;
}

public StatusBar getStatusBar() {
  return statusBar;
}
/**
 * Edit versus static mode is held by the status bar, not by this form.
 */
public boolean isEditable(){
  return getStatusBar().isEditable();
}
public SVModel getMainModel() {
    return mainModel;
}

public Vector getViewComponentList() {
  return viewComponentList;
}

public String getFilename(){
  return filename;
}
public void setFilename(String filename){
  this.filename = filename;
}
public String getDisplayFilename() {
    return displayFilename;
}
public ManagedPanel getDataViewPanel() {
  return dataViewPanel;
}

public void setQueryText(String text) {
  queryText = text;
}
public AttrTableView getAttrTableView() {
  return attrTableView;
}
public  String toString(){
	return  getTitle();
}

/**
 * Builds the query from attrList only when no text is cached, then caches it. A failed build
 * returns null and caches nothing, so the next call tries again; text set by setQueryText or a
 * loaded CatalogQuery entry is returned as is.
 */
public String getQueryText() {
	if(queryText ==null || queryText.equals("")) {
	    if(queryProcessor.buildQuery(attrList)) {
	      queryText = queryProcessor.getQueryText();
	    } else {
	      queryText = null;
	    }
	}
  return queryText;
}

/**
 * Rebuilds from attrList on every call and neither reads nor updates queryText.
 */
public String getQuery() {
  queryProcessor.buildQuery(attrList);

  return queryProcessor.getQueryText();
}

public void setURL(String url) {
  this.url = url;
}
public String getURL() {
  return url;
}

  /**
   * Reads the serialized form: version, width, height, then the attribute DDL list for version 1
   * and up, a table-order Hashtable for 4 and up, attribute-table settings for 5 and up and
   * archiveID for 6 and up, then repeated entries of a type string followed by its data. Older
   * layouts are converted as they are read. An error dialog or an unknown entry type stops the
   * load before the qualify form and attribute table are set up.
   */
  public void initFromFormInfo(Vector formInfo) {
    initalizing=true;
    Enumeration formInfoEnum;
    Attribute tempAttr = null;
    DDLRecord ddlRecord = null;
    // The form is placed in the form manager's default layer before any content is read.
    getFormManager().addComponent(this, JLayeredPane.DEFAULT_LAYER);
    formInfoEnum = formInfo.elements();
    
    // get the version number and set width and height
    Integer version =(Integer)formInfoEnum.nextElement();
    // The same "version.forms" system property is written by createFormInfo, so only files from
    // newer builds are refused.
    if (version.intValue() > Integer.parseInt(System.getProperty("version.forms"))) {
      MessageHandler.postErrorDialog(this,"Error: Form version more recent than this\n"+
        "version of StarView II\nPlease upgrade the StarViewII jar file");
      return;
    }

    // Only the width is scaled by the font scaling factor; for example, a stored width of 500 at a
    // scaling of 1.2 becomes 600. createFormInfo divides by the same factor when saving.
    int formWidth=(int)(((Integer)formInfoEnum.nextElement()).intValue()*testFontSize.getFontScaling());
    int formHeight=((Integer)formInfoEnum.nextElement()).intValue();
    setBounds(getBounds().x,getBounds().y,formWidth,formHeight);
    System.out.println("Loading form of version " + version);    
    // extract ddlRecords and create attributes
    if (version.intValue() > 0) {
      Vector attrDDLInfo = (Vector)formInfoEnum.nextElement();
      Enumeration attrDDLEnum = attrDDLInfo.elements();
      while (attrDDLEnum.hasMoreElements()) {
        DDLRecord attrDDL = new DDLRecord((Vector)attrDDLEnum.nextElement());
        // createAttr already adds the attribute to attrList, so this second addAttrList finds it
        // and bumps its count; the count is then reset to zero so that only the views built below,
        // each of which increments it, are counted.
        Attribute restoredAttr =addAttrList(createAttr(attrDDL,null,null));
        association.addAssociation(restoredAttr);
        restoredAttr.setViewReferenceCount(0);
      }
      // Column indexes must be assigned before views are built, because views and getDatasetName
      // read record values by DB index.
      setAttrDBIndex();
  
      Enumeration attrListEnum = attrList.elements();
      while (attrListEnum.hasMoreElements()) {
        tempAttr = (Attribute)attrListEnum.nextElement();
        ddlRecord = tempAttr.getDDLRecord();
        // The two entries right after a local starview radius attribute are taken as its RA and
        // Dec, in that order; the enumeration consumes them, and each is linked to the radius both
        // ways in the association map.
        if (ddlRecord.dbName().equals("local") &&
            ddlRecord.tableName().equals("starview") &&
            ddlRecord.logicalType().equals("radius")) {
          // the only local db on the sytem. We expect to find the next two items
          Attribute ra = (Attribute)attrListEnum.nextElement();
          Attribute dec = (Attribute)attrListEnum.nextElement();
          ((RadiusAttribute)tempAttr).addAssociatedRaDec(ra,dec);
          association.addAssociation(ddlRecord.fieldName(),ra.getDDLRecord().fieldName());
          association.addAssociation(ddlRecord.fieldName(),dec.getDDLRecord().fieldName());
          association.addAssociation(ra.getDDLRecord().fieldName(),ddlRecord.fieldName());
          association.addAssociation(dec.getDDLRecord().fieldName(),ddlRecord.fieldName());
          System.out.println("> " + ddlRecord.associatedField());
        }
      }
    }      
    // now extract view information
    Hashtable tableOrder =null;
    // Each optional section is read only if the version is high enough and elements remain, so
    // shorter files of a newer version still load.
    if (version.intValue() > 3 ) {
      if(formInfoEnum.hasMoreElements()) {    
        tableOrder = (Hashtable)formInfoEnum.nextElement();
      }
    }
    
	if (version.intValue() > 4) {
	  if (formInfoEnum.hasMoreElements()) {    
		attrTableViewAttrs = (Vector)formInfoEnum.nextElement();
		System.out.println("Got attrTableViewAttrs " + attrTableViewAttrs );
	  }
	}

  if (version.intValue() > 5) {
    if (formInfoEnum.hasMoreElements()) {
      archiveID = (String)formInfoEnum.nextElement();
      System.out.println("Got archiveID " + archiveID );
    }
  }

    // Every entry in the rest of the vector is a type string followed by its data; labels, links
    // and single-attribute views store a Point and a Vector.
    while (formInfoEnum.hasMoreElements()) {
      String infoItemType = (String)formInfoEnum.nextElement();
      if(infoItemType.equals("SVListView") ||
        infoItemType.equals("SVTextFieldView") ||
        infoItemType.equals("SVTextAreaView") ) {
          Point position = (Point)formInfoEnum.nextElement();
          // As with the width, x is scaled by the font factor while y is kept.
          position.x=(int)(position.x*testFontSize.getFontScaling());
          Vector viewInfo = (Vector)formInfoEnum.nextElement();
          Enumeration attrEnum;
          Integer currentIndex;
          // Version 0 view info begins with three strings describing the field, with the database
          // server taken from this archive's customizer. They are swapped for the new attribute's
          // DB index so the rest of the code sees the newer layout.
          if (version.intValue() ==0) {
            attrEnum = viewInfo.elements();
            System.out.println("YOU ARE HERE!!!");
            DDLRecord attrDDL = new DDLRecord((String)attrEnum.nextElement(),
                                              (String)attrEnum.nextElement(),
                                              (String)attrEnum.nextElement(),
                                              getFormManager().getCustomizer(archiveID).getDbServer(),archiveID);
            // here we have a single attribute view; the remaining entries are its view info
            Attribute attr = createAttr(attrDDL,null,null);
            setAttrDBIndex();
            Vector newViewInfo = new Vector();
            currentIndex= new Integer(attr.getDBIndex());
            newViewInfo.addElement(currentIndex);
            while (attrEnum.hasMoreElements()) {
                newViewInfo.addElement(attrEnum.nextElement());
            }
            viewInfo=newViewInfo;
          } else {
            // In newer layouts the first view-info element is an index into attrList.
            currentIndex = (Integer)viewInfo.elementAt(0);
          }
          Attribute associatedAttribute = (Attribute)attrList.elementAt(currentIndex.intValue());
          SVView component = createViewComponent(associatedAttribute,infoItemType);
          // Each restored view adds one reference; removeAttr takes one away when a view's
          // attribute is removed.
          associatedAttribute.incrementViewReferenceCount();
          component.initFromViewInfo(viewInfo);
          dataViewPanel.add(component,position);
      } else if (infoItemType.equals("SVTableView")) {
          Point position = (Point)formInfoEnum.nextElement();
          position.x=(int)(position.x*testFontSize.getFontScaling());
          Vector tableInfo = (Vector)formInfoEnum.nextElement();
          Enumeration tableInfoEnum = tableInfo.elements();
          Integer width =(Integer) tableInfoEnum.nextElement();
          Integer height = (Integer)tableInfoEnum.nextElement();
          Vector tableAttrs = (Vector)tableInfoEnum.nextElement();
          Enumeration tableAttrsEnum = tableAttrs.elements();
          // Version 0 stored the first column as three strings inside tableAttrs and each further
          // column as a string triple in tableInfo; each becomes an attribute, and tableInfo is
          // rebuilt as width, height and the index list.
          if (version.intValue() == 0) {
            // to handle version 0 forms
            Vector attrIndexes = new Vector();
            DDLRecord attrDDL= new DDLRecord((String)tableAttrs.elementAt(0),
                                             (String)tableAttrs.elementAt(1),
                                             (String)tableAttrs.elementAt(2),
                                             getFormManager().getCustomizer(archiveID).getDbServer(), archiveID);
            Attribute attr = createAttr(attrDDL,null,null);
            setAttrDBIndex();
            attrIndexes.addElement(new Integer(attr.getDBIndex()));
            while (tableInfoEnum.hasMoreElements()) {
              Vector attrInfo = (Vector) tableInfoEnum.nextElement();
              Enumeration attrEnum = attrInfo.elements();
              attrDDL = new DDLRecord((String)attrEnum.nextElement(),
                                      (String)attrEnum.nextElement(),
                                      (String)attrEnum.nextElement(),
                                      getFormManager().getCustomizer(archiveID).getDbServer(), archiveID);
              attr = createAttr(attrDDL,null,null);
              setAttrDBIndex();
              attrIndexes.addElement(new Integer(attr.getDBIndex()));
              }
            Vector newViewInfo = new Vector();
            newViewInfo.addElement(width);
            newViewInfo.addElement(height);
            newViewInfo.addElement(attrIndexes);
            tableInfo=newViewInfo;
            tableAttrsEnum = attrIndexes.elements();
          }
          SVTableModel tableModel = new SVTableModel(mainModel);  
          SVTableView tableView;
          if (version.intValue() > 1) {
            // A table with no column entry, or a column entry shorter than two elements, stops the
            // load with an error dialog.
            if(!tableAttrsEnum.hasMoreElements()) {  
              MessageHandler.postErrorDialog(this,"Error opening Form.\nFile misformatted.");
              return;
            } 
            Vector  columnAttrs =  (Vector)tableAttrsEnum.nextElement();
            if (columnAttrs.size() < 2){
              MessageHandler.postErrorDialog(this,"Error opening Form.\nFile misformatted.");
              return;
            }          
            int attr = ((Integer)columnAttrs.elementAt(0)).intValue(); 
            Integer columnWidth = (Integer)columnAttrs.elementAt(1);
            Attribute associatedAttribute = (Attribute)attrList.elementAt(attr);
            tableView = new SVTableView(tableModel,this,associatedAttribute,columnWidth); 
            associatedAttribute.incrementViewReferenceCount();
            // The table is built here rather than through createViewComponent, so this path counts
            // it as a multi-record view itself.
            multiViewComponentCount++;
          } else {
            int attr =  ((Integer)tableAttrsEnum.nextElement()).intValue(); 
            Attribute associatedAttribute = (Attribute)attrList.elementAt(attr);
            tableView = new SVTableView(tableModel,this,associatedAttribute); 
            associatedAttribute.incrementViewReferenceCount();
          }
          // Listing the table lets createFormInfo save it and removeAllMatchingViewComonents find
          // its columns.
          viewComponentList.addElement(tableView);
          tableView.setCRV(this);
          dataViewPanel.add(tableView,position);
          if (version.intValue() > 1) {
            while (tableAttrsEnum.hasMoreElements()) {
              Vector  columnAttrs =  (Vector)tableAttrsEnum.nextElement(); 
              if (columnAttrs.size() < 2){
                MessageHandler.postErrorDialog(this,"Error opening Form.\nFile misformatted.");
                return;
              }         
              int attr = ((Integer)columnAttrs.elementAt(0)).intValue(); 
              Integer columnWidth = (Integer)columnAttrs.elementAt(1);           
              Attribute associatedAttribute = (Attribute)attrList.elementAt(attr);
              tableView.addAttr(associatedAttribute, columnWidth); 
              associatedAttribute.incrementViewReferenceCount();           
            }
          } else {
            while (tableAttrsEnum.hasMoreElements()) {
              int attr = ((Integer)tableAttrsEnum.nextElement()).intValue(); 
              Attribute associatedAttribute = (Attribute)attrList.elementAt(attr);
              tableView.addAttr(associatedAttribute);   
              associatedAttribute.incrementViewReferenceCount();
            }
          }
          // For version 0 forms this gets the rebuilt width, height and index vector.
          tableView.initFromViewInfo(tableInfo);
      } else if (infoItemType.equals("CatalogQuery")) {
          setQueryText((String)formInfoEnum.nextElement());
      } else if (infoItemType.equals("SVLabel")) {         
          Point position = (Point)formInfoEnum.nextElement();
          position.x=(int)(position.x*testFontSize.getFontScaling());
          // The first element of a label's vector is its text.
          Vector v =(Vector) formInfoEnum.nextElement();
          String Label = (String)v.elementAt(0);
          SVLabel lab = addSVLabel(Label);
          lab.setLocation(position);
      } else if (infoItemType.equals("SVLink")) {
          Point position = (Point)formInfoEnum.nextElement();
          position.x=(int)(position.x*testFontSize.getFontScaling());
          Vector v =(Vector) formInfoEnum.nextElement();
          String Label = (String)v.elementAt(0);
          SVLink link = addSVLink(Label);
          link.setLocation(position);
          // A link gets the whole vector, whose first element is also its text.
          link.initFromViewInfo(v);
      } else {
          // Stops reading; the status-bar reset, qualify form and attribute-table setup after the
          // loop are skipped.
          System.out.println("received invalid infoItemType " + infoItemType);
          return;
      }
    }
    // A freshly loaded form counts as unmodified and starts in static (non-edit) mode.
    statusBar.setModified(false);
    statusBar.setEditState(false);
    // The qualify form is built from the final attrList, so the saved table order can only be
    // applied after it exists.
    createQualify();
    if (tableOrder !=null){
      qualifyForm.setOrder(tableOrder);
    }
  // Version 0 forms stored no radius attributes, so they are added now, before the attribute table
  // is filled from attrList.
  if (version.intValue() ==0){
  	fixAttrTableForVersion0();
  }
  	attrTableView.initFromFormInfo();
  	getFormManager().setActiveCRV(this);
  	initalizing=false;
  }

  /**
   * Rebuilds attrList so that each "ra" attribute, taken to be followed by its Dec, gets a local
   * radius inserted before the pair, and RA and Dec name each other as associated fields. For
   * example [name, ra, dec, mag] becomes [name, radius, ra, dec, mag]. Other attributes keep their
   * order.
   */
  private void fixAttrTableForVersion0() {
    Enumeration attrEnum;
  	Vector newAttrList= new Vector();
    attrEnum = attrList.elements();
    while(attrEnum.hasMoreElements()) {
      Attribute attr=(Attribute)attrEnum.nextElement();
      if(attr.getDDLRecord().logicalType().equals("ra")){
        Attribute associatedDec=(Attribute)attrEnum.nextElement();
        attr.getDDLRecord().setAssociatedField(associatedDec.getDDLRecord().fieldName() );
        associatedDec.getDDLRecord().setAssociatedField(attr.getDDLRecord().fieldName() );
   			RadiusAttribute radius = new RadiusAttribute("local","starview","radius",attr,associatedDec);
		radius.setLabel("Radius");
		newAttrList.addElement(radius);
		newAttrList.addElement(attr);
		newAttrList.addElement(associatedDec);
		System.out.println(" created radius for version 0");
      } else {
	newAttrList.addElement(attr);
      }
    }
    attrList =  newAttrList;
    createQualify();
  }

    /**
     * Writes the form in the order initFromFormInfo reads it. The table order, attribute-table
     * settings and archiveID are always written, so the file reads back as the current version;
     * qualifyForm must exist, since its order is read without a null check.
     */
    public Vector createFormInfo() {
      Vector formInfo = new Vector();
      
       Integer version = new Integer(System.getProperty("version.forms"));
       formInfo.addElement(version);
       // The width is divided by the font scaling factor, so at 1.2 a 600-pixel window is stored
       // as 500.
       formInfo.addElement(new Integer((int)(getBounds().width/testFontSize.getFontScaling())));
       formInfo.addElement(new Integer(getBounds().height));
      // add all attributes first
      Vector attrDDLInfo = new Vector();
      Enumeration attrListEnum = attrList.elements();
      while (attrListEnum.hasMoreElements()) {
          // Saved views refer to attributes by position, so the DDL list is written in attrList
          // order.
          attrDDLInfo.addElement(((Attribute)attrListEnum.nextElement()).getDDLRecord().getDDLInfo());
      }
      formInfo.addElement(attrDDLInfo);
      formInfo.add(qualifyForm.getOrder());
	  // With the attribute table gone, the settings read from the file or given to
	  // setTableViewAttrs are saved instead of live ones.
	  if(attrTableView==null){
		formInfo.add(attrTableViewAttrs);
	  } else {
	    Vector tableSettings = attrTableView.getAttrTableSettings();
	    formInfo.add(tableSettings);
	  }
    formInfo.add(archiveID);
     
     // now write the components
     Enumeration viewComponentEnum = getViewComponentList().elements();
     while (viewComponentEnum.hasMoreElements()) {
         SVView component = (SVView)viewComponentEnum.nextElement();
         String componentType = component.getType();
         formInfo.add(componentType);
         Point p = component.getLocation();
         p.x=(int)(p.x/testFontSize.getFontScaling());
         formInfo.add(p);
         formInfo.add(component.getViewInfo());
     }
     // The query text is the final entry and is written only when non-empty.
     if (queryText !=null && !queryText.equals("") ) {
       formInfo.add(new String("CatalogQuery"));
       formInfo.add(queryText);
     }
     return formInfo;
 }  
 /**
  * Builds the qualify form once and records it as a child, but re-adds it to the form manager at
  * the south-right position on every call, as internalFrameActivated relies on.
  */
 private void createQualify(){
  if( qualifyForm==null){
    qualifyForm= new Qualify(attrList, this);
	getChildren().addElement(qualifyForm);
  }
  getFormManager().addComponent(qualifyForm, "SOUTH", "RIGHT");
} 

/**
 * After this, createQualify or pushQualification builds a new qualify form.
 */
public void exitQualify(){
  qualifyForm=null;
}
/**
 * Any change to the shared model refreshes every toolbar button and menu item.
 */
public void stateChanged(ChangeEvent e) {
     setNavigationState();
}

/**
 * Dispatches toolbar buttons by action command. Searches and scans go to the worker thread through
 * startScan, while Step Forward and Step Back run on the calling thread. Every command, known or
 * not, ends with a help-history event for the button.
 */
public void actionPerformed(ActionEvent event) {

  String actionCommand = ((AbstractButton)event.getSource()).getActionCommand();
  if (actionCommand.equals("Begin Search")) {
      // Clearing crvNew lets setNavigationState report "No records matched" instead of the prompt
      // for a new form.
      crvNew=false;
      beginSearch();
      startScan(SEARCH);
  } else if (actionCommand.equals("Mark")) {
      markDataset();
  } else if (actionCommand.equals("Unmark")) {
      unmarkDataset();
  } else if (actionCommand.equals("Mark All")) {
      markAll();
  } else if (actionCommand.equals("Unmark All")) {
      unmarkAll();
  } else if (actionCommand.equals("Step Forward")) {
      // A single step can bring in new records, so preview info is requested for them from
      // knownPreviews on.
      moreDBData=queryProcessor.nextRecord();
      getAllPreviewInfo();
        mainModel.setRefresh(true);
  } else if (actionCommand.equals("Step Back")) {
      // Stepping back does not update moreDBData.
      queryProcessor.prevRecord();
        mainModel.setRefresh(true);
  } else if(actionCommand.equals("Scan Forward")) {
    // The toolbar stays busy until the worker's teardown calls setDone.
    fm.getToolBarManager().setBusy(this);

    startScan(SCAN_FORWARD);
    // With refresh off (the status bar's "No Update" mode), views are not redrawn while scanning;
    // stopScan turns refresh back on.
    mainModel.setRefresh(statusBar.getRefreshState());
  
  } else if(actionCommand.equals("Scan Back")) {
    fm.getToolBarManager().setBusy(this);
    startScan(SCAN_BACK);
    mainModel.setRefresh(statusBar.getRefreshState());
    
  } else if( actionCommand.equals("Stop")) {
    // Clearing the command makes the worker's switch match no case, and the interrupt makes its
    // next checkInterrupted throw, so it falls through to its teardown.
    System.out.println("ActionPerformed stop: interrupting thread");
    workCommand = 0;
    queryProcessor.stop(); 
    if (workThread != null) workThread.interrupt();
    mainModel.setRefresh(true);
    // Turns refresh back on and sets the current record to its own value.
    mainModel.setCurrentRecord(mainModel.getCurrentRecord());
    fm.getToolBarManager().setDone(this);
  } else if(actionCommand.equals("Cross Qualify")) {
    CrossCorrelation2.getCrossCorrelation2();
  }  else if(actionCommand.equals("Export")) {
      new Export();
  }  else if(actionCommand.equals("Preview")) {
      preview();
  }  else if(actionCommand.equals("Overlay")) {
      overlay();
  }  else if(actionCommand.equals("Refs.")) {
     references();
  }  else if(actionCommand.equals("DSS")) {
     dss();
  }  else if(actionCommand.equals("Overplot")) {
     overplot();
  } else {
    System.out.println("View: unknown button pressed");
  }
  SVHelp.fireHelpHistoryEvent((Component)event.getSource());
}
    /**
     * Needs a dataset name in the current record; the preview URL is only printed, and
     * Display.displayPreview gets a fresh lookup.
     */
    private boolean preview() {
        PreviewInfo p = getPreviewInfo();
        if (p == null) {
            JOptionPane.showMessageDialog(this,
            "Dataset Name must be present on form\nand field must be populated by\na search result.");
            return false;
        }
        String previewURL = p.getPreviewHref();
        System.out.println(previewURL);
        Display.displayPreview(getPreviewInfo());
        return true;
    }
    private boolean overplot() {
        PreviewInfo p = getPreviewInfo();
        if (p == null) {
            JOptionPane.showMessageDialog(this,
            "Dataset Name must be present on form\nand field must be populated by\na search result.");
            return false;
        }
        String previewURL = p.getPreviewHref();
        System.out.println(previewURL);
        Display.overplotPreview(getPreviewInfo());
        return true;
    }
    
    /**
     * True when a list or table view exists or the attribute table is visible, meaning the form
     * can show several records at once.
     */
    public boolean hasMultiViewComponents() {
      if ( multiViewComponentCount > 0 ||
          ( attrTableView != null && attrTableView.isVisible() ) ) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Uses the first attribute returned by getAttributes for "datasetname" and checks that the
     * current record holds a non-empty value at its DB index.
     */
    public boolean hasDatasetName() {
      Vector dataSetList = getAttributes("", "datasetname");
      if (dataSetList.size() <= 0) return false;
      Attribute dataSet = (Attribute)dataSetList.elementAt(0);
      Vector currentRecord = mainModel.getRecord();
      if (currentRecord == null) return false;
      if (currentRecord.elementAt(dataSet.getDBIndex()).equals("")) return false;
      return true;
    }

    /**
     * True if an ra or a decl attribute exists; the record data is not checked.
     */
    public boolean hasCoords() {
      Vector raList = getAttributes("", "ra");
      Vector declList = getAttributes("", "decl");
      if (raList.size() <= 0 && declList.size() <= 0 ) return false;
      return true;
    }
    /**
     * Returns null when there is no dataset attribute, no current record, a record too short for
     * the attribute's DB index, or an empty value.
     */
    public String getDatasetName() {
        String  dsn;
        Vector dataSetList = getAttributes("", "datasetname");
        if (dataSetList.size() <= 0) return null;
        Attribute dataSet = (Attribute)dataSetList.elementAt(0);
        Vector currentRecord = mainModel.getRecord();
        if (currentRecord == null) return null;
        if (currentRecord.size() <= dataSet.getDBIndex()) return null;
        dsn=(String) currentRecord.elementAt(dataSet.getDBIndex());
        if (dsn.equals("")) return null;
        else return dsn;   
    }
    /**
     * Same rules as getDatasetName(), applied to the record at recordNumber.
     */
    public String getDatasetName(int recordNumber) {
      String  dsn;
      Vector dataSetList = getAttributes("", "datasetname");
      if (dataSetList.size() <= 0) return null;
      Attribute dataSet = (Attribute)dataSetList.elementAt(0);
      Vector currentRecord = mainModel.getRecord(recordNumber);
      if (currentRecord == null) return null;
      if (currentRecord.size() <= dataSet.getDBIndex()) return null;
      dsn=(String) currentRecord.elementAt(dataSet.getDBIndex());
      if (dsn.equals("")) return null;
      else return dsn;   
  }
    public void viewDatasetName(String dsn) {
    	Vector dsns=new Vector();
    	dsns.add(dsn);
    	viewDatasetName(dsns);
    }
    /**
     * Selects every record whose dataset name is in dsns. For example, with dsns [A, B] and
     * records named A, C, B, A, none, records 0, 2 and 3 become current. Several names on a form
     * without a multi-record view first show the attribute table, asking to leave edit mode if
     * needed.
     */
    public void viewDatasetName(Vector dsns) {
        if (dsns.size() > 1  && !hasMultiViewComponents()) {

            if (!isEditable()) {
              viewAttrTableView(true);
            } else {
              Object[] options = { "Yes", "No"};
              int responce =MessageHandler.postOptionDialog(
                "This form cannot select multiple records\n" +
            	"and is currently in Edit mode. May I put the\n" +
            	"form into Static mode in order to display the\n" +
            	"Table view to show the selected records?", options);
              if (responce == 0) setEditable(false);
            }
        }
        // Records without a dataset name give null and so are never selected unless dsns holds
        // null.
        int records = mainModel.getDataSize();
        Vector selected = new Vector();
        for (int i=0; i < records; i++) {
            if (dsns.contains(getDatasetName(i))) {
            	selected.add(new Integer(i));
            }
        }
        mainModel.setCurrentRecords(selected);
    }
    
    /**
     * The preview lookup URL comes from the property archiveID + ".previewcheck.url"; the result
     * is null when the current record has no dataset name.
     */
    private PreviewInfo getPreviewInfo() {
        String dsn;
        if ((dsn = getDatasetName()) == null ) return null;
        String previewCheckURL = SVEnvironment.getUsedProps().getProperty(
      		getArchiveID() + ".previewcheck.url");
        PreviewInfo p = PreviewInfo.getPreviewInfo(previewCheckURL, dsn);
        return p;
    } 
    private PreviewInfo getPreviewInfo(int recordNumber) {
          String dsn;
          if ((dsn = getDatasetName(recordNumber)) == null ) return null;
          String previewCheckURL = SVEnvironment.getUsedProps().getProperty(
        		getArchiveID() + ".previewcheck.url");
          PreviewInfo p = PreviewInfo.getPreviewInfo(previewCheckURL, dsn);
          return p;
      } 

	/**
	 * Requests preview info on a new thread for records from knownPreviews through the last
	 * record, in batches of up to 100. For example, with knownPreviews 0 and last record 249 it
	 * sends records 0-99, 100-199 and 200-249, leaving knownPreviews at 250; with knownPreviews
	 * past the last record no batch is sent.
	 */
	public void getAllPreviewInfo() {
	System.out.println("Starting getAllPreviewInfo " + knownPreviews + " " + 
	                 getMainModel().getLastRecord());
			// fetch preview info in the background, in batches of 100 datasets
			(new Thread() {
				public void run() {
					Vector dsns = new Vector();
					int j=0;
					for (int i=knownPreviews; i<= getMainModel().getLastRecord(); i++ ) { 
				        j++;
				        dsns.add(getDatasetName(i));
				        // A batch is sent when it reaches 100 names or at the last record, so dsns
				        // is always empty once the loop ends.
				        if ( j >= 100 || i == getMainModel().getLastRecord() )  {
				            System.out.println("dsns is " + dsns);
                            String previewCheckURL = SVEnvironment.getUsedProps().getProperty(
                      	    getArchiveID() + ".previewcheck.url");
                            PreviewInfo.getPreviewInfo(previewCheckURL, dsns, true);
				            dsns.removeAllElements();
				            knownPreviews += j;
				            j = 0;
				        }			        
				    }
                    // This call gets the emptied vector, and the navigation refresh that follows
                    // re-evaluates the preview-dependent buttons.
                    System.out.println("dsns is " + dsns);
                    String previewCheckURL = SVEnvironment.getUsedProps().getProperty(
               	    getArchiveID() + ".previewcheck.url");
				    PreviewInfo.getPreviewInfo(previewCheckURL, dsns);
			        setNavigationState();
					System.out.println("Ending getAllPreviewInfo " + knownPreviews + " " + 
			                 getMainModel().getLastRecord());
				}
			}).start();	
	}

    /**
     * Maps the current record's preview to an icon code: 1 for IM/FITS, 2 for SP/FITS, 3 for
     * SP/GIF, 4 for IM/GIF and 0 for no preview or any other pair. setFunctionButtonState passes
     * the code to setPreviewIcon and enables Preview when it is above 0.
     */
    private int previewType() {
        PreviewInfo p = getPreviewInfo();
        if (p == null) return 0;
        if (!p.hasPreview()) return 0;
        System.out.println("PreviewType: >" + p.getPreviewType() + "<");
        if (p.getPreviewType().equals("SP") && p.getPreviewFormat().equals("FITS")) {
            return 2;
        } else if (p.getPreviewType().equals("SP") && p.getPreviewFormat().equals("GIF")) {
            return 3;
        } else if (p.getPreviewType().equals("IM") && p.getPreviewFormat().equals("GIF")) {
            return 4;      
        } else if (p.getPreviewType().equals("IM") && p.getPreviewFormat().equals("FITS")) {
            return 1;
        } else {
          System.out.println("zzz");
          return 0;
        }
    }
    /**
     * Returns false when there is no dataset, no references, an empty reference string, or the
     * browser launch throws IOException; otherwise opens the trimmed reference URL.
     */
    private boolean references() {
        PreviewInfo p = getPreviewInfo();
        if (p == null) return false;
        if ((p.hasReferences()) == false) return false;  
        if ((p.getReferences()).equals("")) return false;

        System.out.println("loading reference " + p.getReferences());
        // launch browser
        try{
          BrowserLauncher.openURL((p.getReferences()).trim());   
          return true;
        } catch (IOException e) {
          System.out.println(e.getMessage());
          return false;
        }
        
    }
    /**
     * Only the active form acts. Dataset names of all selected records, skipping those without
     * one, are looked up in a single call and handed to Display.addOverlay; false when no selected
     * record has a name.
     */
    private boolean overlay() {
        if ( this != fm.getActiveCRV() ) return false;
        Vector selected = getMainModel().getCurrentRecords();
        Vector dataSets = new Vector();
        String p;
        int recordNumber;
        Enumeration selectedEnum = selected.elements();
        while (selectedEnum.hasMoreElements()) {
          recordNumber = ((Integer)selectedEnum.nextElement()).intValue();
          p = getDatasetName(recordNumber);
          if (p != null) {
            dataSets.add(p);
          }
        }
	   	if (dataSets.size()<1) return false;
		String previewCheckURL = SVEnvironment.getUsedProps().getProperty(
      		getArchiveID() + ".previewcheck.url");
      	Vector previewSets = PreviewInfo.getPreviewInfo(previewCheckURL, dataSets);
      Display.addOverlay(previewSets);
	   	return true;
    }
    
    /**
     * The Overlay button needs both an overlay and a DSS image for the current dataset.
     */
    private boolean overlayCheck() {
        PreviewInfo p = getPreviewInfo();
        if (p == null) return false;
        return ( p.hasOverlay() && p.hasDSS() );
    }

    /**
     * Overplot is offered only for previews of code 2 (SP with FITS).
     */
    private boolean overplotCheck() {
        if (previewType() == 2) return true;
	else return false;
    }
    private boolean referencesCheck() {
        PreviewInfo p = getPreviewInfo();
        if (p == null) return false;
        return  p.hasReferences();
    }
    
    private boolean dssCheck() {
        PreviewInfo p = getPreviewInfo();
        if (p == null) return false;
        return  p.hasDSS();
    }
    private boolean dss() {
        PreviewInfo p = getPreviewInfo();
        if (p == null) return false;
        Display.displayDSS(p);
        return true;
    }
    /**
     * Starts a new worker running this form's run method; a previous worker is interrupted and
     * stops at its next checkInterrupted, and both read the same workCommand field.
     */
    public void doWork(int command) {
      workCommand = command;
      if (workThread != null) workThread.interrupt();
      workThread = new Thread(this);
      workThread.start();
    }
    
  /**
   * Loops while the server has data, the command has not been a search and nothing interrupted it.
   * SCAN_FORWARD calls nextRecord and SCAN_BACK calls prevRecord until either returns false;
   * SEARCH runs one beginSearch pass. The teardown after the try block runs in every case.
   */
  public void run(){
    moreDBData=true;
    // This local ends the loop after one SEARCH pass; it is separate from the searching field.
    boolean searching=false;
    boolean done = false;
try {
    while (moreDBData && !searching && !done) {
      switch (workCommand) {
        case SCAN_FORWARD:
          moreDBData=queryProcessor.nextRecord();
          break;          
        case SEARCH:
          fm.getToolBarManager().setBusy(this);
          busy=true;
          searching=true;
          checkInterrupted();
          // The first fetch is limited to the "model.db_fetch_count" property, parsed as an int.
          int fetchSize = Integer.parseInt(usedProps.getProperty("model.db_fetch_count"));
          moreDBData=queryProcessor.beginSearch(
                         getAttrList(),
                         fetchSize,
                         queryText); 
  
          checkInterrupted();

          // A true result means the first fetch did not get every match, so the user is told how
          // to fetch the rest.
          if (moreDBData) {
        	  Object[] options = { "OK"};
        	  MessageHandler.postOptionsDialogWithIgnore(
              	   "More data resides on server. Use the Scan buttons to retrieve\n" +
              	   "beyond the initial Fetch Count of " + 
              	   Integer.parseInt(usedProps.getProperty("model.db_fetch_count")) + ".\n" +
				   "Note the inital count can be changed in the Environement\n" +
        	   "To quickly retrieve all records, set the form to \"No Update\"\n" +
				   "mode by toggling the button in the status bar\n" +
				   "of the results form and then Scan forward (>>) until the\n" +
				   "last record is retrieved.  You will know you have retrieved\n" +
				   "all records when the the record count in the lower right hand\n" +
				   "corner of the results form no longer reads \"of ...\".",
				   options, "warn_more_records");
          }
          break;          
        case STEP_BACK:
          break;
        case SCAN_BACK:
         moreDBData=queryProcessor.prevRecord();
        break;
      }
      // Checked after every pass, so Stop or a newer doWork ends a long scan between records.
      checkInterrupted();
    }
  } catch (InterruptedException ie) {
    System.out.println("doWork: interrupted");
  }
    // Teardown runs whether the loop ended normally or by interrupt. stopScan finishes a pending
    // Mark All, and preview lookup then resumes from knownPreviews. The search is over, so the
    // form is no longer busy. Only the current worker clears its command and workThread.
    busy=false;
    stopScan();  
    getAllPreviewInfo();
    fm.getToolBarManager().setDone(this);
    if (workThread == Thread.currentThread()) {
      workCommand = 0;
      workThread = null;
    }
  }
  /**
   * Tests the running worker's own flag, so a worker that doWork replaced stops at its next check.
   * isInterrupted leaves the flag set, so every later check also throws.
   */
  private void checkInterrupted() throws InterruptedException{
    if (Thread.currentThread().isInterrupted()) {
      throw new InterruptedException();
    }
  }
  /**
   * Puts the navigation toolbar in the working state also used by beginSearch, then hands the
   * command to a worker thread.
   */
  private void startScan(int command){
    nav.setState(this,false, false, true, false,false,false );
    searching=true;
    doWork(command);
  }
  /**
   * Called from the worker's teardown. It turns refresh back on and, if Mark All was pending,
   * marks every fetched dataset name, in batches of 100 when there are more than 100 records.
   */
  public void stopScan() {
    mainModel.setRefresh(true);
    searching = false;
    
    if (scanningForMarkAll) {
        scanningForMarkAll=false;
      int size = mainModel.getDataSize();
      Vector dataSets= new Vector();
      String formattedName;

      // Up to 100 records are marked in one call, skipping records without a dataset name.
      if(size <= 100) { // mark all datasets at once
      	for(int i=0; i<size; i++) {
      		formattedName = getDatasetName(i);
      		System.out.println("IN CRV: marking dataset");
      		if(formattedName!=null) {
      			dataSets.addElement(formattedName);
      		}
      	}
      	getFormManager().markAll(getRetrievalClass(), dataSets);

      } else { // mark the datasets in batches of 100
      	// counter is the 1-based number of the next record. For 250 records: the first batch ends
      	// with counter 101; after the second counter is 201 and 250-201 is below 100, so limit
      	// becomes 50; the third batch brings counter to 251, equal to size+1, which ends the loop.
      	boolean moreRecs = true;
      	int limit=100;
      	int counter=1;
	while(moreRecs) {
		 dataSets.removeAllElements();
		for (int i=0; i < limit; i++) {
			formattedName = getDatasetName(counter-1);
			System.out.println("IN CRV: marking dataset");
		    if(formattedName != null) {
		       dataSets.addElement(formattedName);
		     }
		       counter++;
		     }
		getFormManager().markAll(getRetrievalClass(), dataSets);

		// Shrinks the last batch to the records left, so counter lands exactly on size+1.
		if(size-counter < 100){
	             limit = size - counter + 1;
		}
		System.out.println("COUNTER = " + counter);
		System.out.println("SIZE = " + size);
		if(counter==((size+1)))
	           moreRecs = false;
		}
      }
      return;
    }
  }

  
  /**
   * Prepares a search: resets preview progress, asks the qualify form to validate its selected
   * cell and puts the toolbar in its working state. qualifyForm must exist here. An empty
   * attribute list only posts a status message; the search itself is started by the caller's
   * startScan.
   */
  public void beginSearch() {
    knownPreviews=0;
    qualifyForm.validateSelectedCell();
    if (queryProcessor == null) {
      queryProcessor = new QueryProcessor(this);
    }

    if (attrList.isEmpty()) {
      statusBar.displayMessage("Select attributes for search.");
      return;
    } else {
      statusBar.displayMessage("Fetching first " + usedProps.getProperty("model.db_fetch_count") + " records...");
      // DB indexes are renumbered from the current attrList before the worker fetches records.
      setAttrDBIndex();
      nav.setState(this,false, false, true, false,false,false );
      mainModel.setRefresh(statusBar.getRefreshState());
    }
  } 

  /**
   * Does nothing unless this is the active form and "belsavel" is not listed as an unavailable
   * archive. A record number of -1 means no record. The branches separate a multi-record result, a
   * single match, no match after a search, a never-searched form, being at the last record, and
   * being in the middle.
   */
  public void setNavigationState() {
    System.out.println("ACTIVE CRV = " + fm.getActiveCRV());
    // The check uses the literal "belsavel", not this form's archiveID.
    int elem=(FormManager.getEnvironment()).getUnavailableArchives().indexOf("belsavel");
    if(this==fm.getActiveCRV() && elem==-1) {
      boolean moreDBData;
  
      int currentRecord = mainModel.getCurrentRecord();
      int lastRecord = mainModel.getLastRecord();
      // This local shadows the field, so the field is left as it was.
      moreDBData = queryProcessor.isMoreServerData();
      System.out.println("moreDBData is " + moreDBData);
      if (statusBar != null) {
        statusBar.setMoreData(moreDBData);
         
         System.out.println("CURRENT RECORD = " + currentRecord);
         System.out.println("LAST RECORD = " + lastRecord);
         // Tested first, so record 0 of many (for example current 0, last 5) lands here rather
         // than in the later branches; the next branch covers current 0 and last 0 with no more
         // server data.
         if(currentRecord<=0 && lastRecord >  0) {
            //search has been completed and more than 1 record has been returned
            nav.setState(this,false, false, true, true,true,true );
            if (!moreDBData) {
               statusBar.displayMessage("All records retrieved.");
            } else {
               statusBar.displayMessage("Scan to view and get more data");
            }
         } else if (currentRecord == 0 && lastRecord == 0 && moreDBData==false) {
         // search has been completed and exactly one record matched
            nav.setState(this,false, false, true, false,false,true );
            statusBar.displayMessage("One record matched search criteria");
         } else if (currentRecord <= 0 && lastRecord < 0 && !crvNew) {
            // Reached after a search with no rows, for example current -1 and last -1.
            nav.setState(this,false, false, true, false,false,true );
            if (!busy) {
                statusBar.displayMessage("No records matched");
            }
         } else if (currentRecord <= 0 && lastRecord < 0 && crvNew) {
            nav.setState(this,false, false, true, false,false,true );
            statusBar.displayMessage("Enter qualfications to narrow the search");
         } else if(currentRecord == lastRecord && moreDBData==false) {
         // search has been completed and all records have been returned
            nav.setState(this,true, true, true, false,false,true );
            // Reached when the last record is current and the server has nothing more, for example
            // current 5 and last 5.
            if (!moreDBData) {
               statusBar.displayMessage("All records retrieved.");
            } else {
               statusBar.displayMessage("Scan to view and get more data");
            }
          } else if ( currentRecord <= lastRecord ) {
          // Any position within the fetched records, for example current 2 of last 5, enables all
          // navigation buttons.
          nav.setState(this,true, true, true, true,true,true );
          if (!moreDBData) {
               statusBar.displayMessage("All records retrieved.");
          } else {
               statusBar.displayMessage("Scan to view and get more data");
          }
        }

      } else {
        // Without a status bar only the default toolbar state is set.
        nav.setDefaultState();
      } 
      // Menu states copy the toolbar buttons, so they are set after every toolbar.
      setFileButtonState();
      setFunctionButtonState();
      setMarkButtonState();
      setMenuStates();
      
    }
  }
  /**
   * For an archive without previews, the function toolbar returns to its default and only Export
   * and Cross Correlation are enabled, and only when records are selected. Otherwise both are
   * enabled and each preview button is set from its own check, each of which does a separate
   * preview lookup for the current dataset.
   */
  public void setFunctionButtonState() {
      if(!ArchiveInfo.hasPreview(archiveID)) {
			fm.getToolBarManager().getFunctionToolBar().setDefaultState();
			if(mainModel.getCurrentRecords().size()>0) {
				fm.getToolBarManager().getFunctionToolBar().getExportButton().setEnabled(true);
				fm.getToolBarManager().getFunctionToolBar().getCrossCorrelationButton().setEnabled(true);
			}
			return;
		}
		fm.getToolBarManager().getFunctionToolBar().getExportButton().setEnabled(true);
		fm.getToolBarManager().getFunctionToolBar().getCrossCorrelationButton().setEnabled(true);
		
		fm.getToolBarManager().getFunctionToolBar().getOverlayButton().setEnabled(overlayCheck());
		// has preview
		int preview = previewType();
		// Preview is enabled for any known type code above 0, and the same code picks its icon.
		fm.getToolBarManager().getFunctionToolBar().getPreviewButton().setEnabled(preview>0);
		fm.getToolBarManager().getFunctionToolBar().setPreviewIcon(preview);
		fm.getToolBarManager().getFunctionToolBar().getDssButton().setEnabled(dssCheck());
		fm.getToolBarManager().getFunctionToolBar().getReferencesButton().setEnabled(referencesCheck());
		fm.getToolBarManager().getFunctionToolBar().getOverplotButton().setEnabled(overplotCheck());

  }
  /**
   * Has no body; setNavigationState calls it anyway.
   */
  public void setFileButtonState() {
  
  }

  /**
   * Mark buttons need a dataset name in the current record and retrieval support for this archive.
   */
  public void setMarkButtonState() {
      boolean state = hasDatasetName();
      state = state && ArchiveInfo.hasRetrieval(archiveID);
      System.out.println(state);
      fm.getToolBarManager().getRetrievalToolBar().setState(state);
    
  } 
  /**
   * Makes each menu item match its toolbar button, so it must run after the toolbar states are
   * set; the Start Search item follows the Begin Search button.
   */
  public void setMenuStates() {
    fm.getFormBrowser().startSearchMenuItem.setEnabled(fm.getToolBarManager().getNavigationToolBar().getBeginSearch().isEnabled());
    fm.markMenuItem.setEnabled(fm.getToolBarManager().getRetrievalToolBar().getState());
    fm.markAllMenuItem.setEnabled(fm.getToolBarManager().getRetrievalToolBar().getState());
    fm.unmarkMenuItem.setEnabled(fm.getToolBarManager().getRetrievalToolBar().getState());
    fm.unmarkAllMenuItem.setEnabled(fm.getToolBarManager().getRetrievalToolBar().getState());
	fm.exportMenuItem.setEnabled(fm.getToolBarManager().getFunctionToolBar().getExportButton().isEnabled());
	fm.crossQualMenuItem.setEnabled(fm.getToolBarManager().getFunctionToolBar().getCrossCorrelationButton().isEnabled());
	fm.overlayMenuItem.setEnabled(fm.getToolBarManager().getFunctionToolBar().getOverlayButton().isEnabled());
	fm.previewMenuItem.setEnabled(fm.getToolBarManager().getFunctionToolBar().getPreviewButton().isEnabled());
	fm.dssMenuItem.setEnabled(fm.getToolBarManager().getFunctionToolBar().getDssButton().isEnabled());
	fm.refsMenuItem.setEnabled(fm.getToolBarManager().getFunctionToolBar().getReferencesButton().isEnabled());
	
	fm.stepBackMenuItem.setEnabled(fm.getNavigationToolBar().getStepBack().isEnabled());
	fm.scanBackMenuItem.setEnabled(fm.getNavigationToolBar().getScanBack().isEnabled());
	fm.stepForwardMenuItem.setEnabled(fm.getNavigationToolBar().getStepForward().isEnabled());
	fm.scanForwardMenuItem.setEnabled(fm.getNavigationToolBar().getScanForward().isEnabled());
	fm.stopMenuItem.setEnabled(fm.getNavigationToolBar().getStop().isEnabled());
     
    
  }
  /**
   * Disables every menu item that setMenuStates controls.
   */
  public void setDefaultMenuStates() {
    fm.getFormBrowser().startSearchMenuItem.setEnabled(false);
    fm.markMenuItem.setEnabled(false);
    fm.markAllMenuItem.setEnabled(false);
    fm.unmarkMenuItem.setEnabled(false);
    fm.unmarkAllMenuItem.setEnabled(false);
	fm.exportMenuItem.setEnabled(false);
	fm.crossQualMenuItem.setEnabled(false);
	fm.overlayMenuItem.setEnabled(false);
	fm.previewMenuItem.setEnabled(false);
	fm.dssMenuItem.setEnabled(false);
	fm.refsMenuItem.setEnabled(false);
	
	fm.stepBackMenuItem.setEnabled(false);
	fm.scanBackMenuItem.setEnabled(false);
	fm.stepForwardMenuItem.setEnabled(false);
	fm.scanForwardMenuItem.setEnabled(false);
	fm.stopMenuItem.setEnabled(false);
     
    
  }

  /**
   * Acts only when there is no active form or this is the active one, so a background form does
   * not reset the active form's toolbars.
   */
  public void setDefaultButtonState(){
    if (fm.getActiveCRV()==null || fm.getActiveCRV().equals(this)){
        fm.getToolBarManager().getFunctionToolBar().setDefaultState();
        fm.getToolBarManager().getFileToolBar().setDefaultState();
        fm.getToolBarManager().getRetrievalToolBar().setDefaultState();
        fm.getToolBarManager().getNavigationToolBar().setDefaultState();
		setDefaultMenuStates();
    }
  }
	/**
	 * Retrieval class comes from the property archiveID + ".retrieval.tab".
	 */
	public String getRetrievalClass(){
		String retclass=usedProps.getProperty(archiveID + ".retrieval.tab");  // get retrieval class
		System.out.println("retclass is "+retclass);
		return retclass;
	}

	/**
	 * Only the active form acts. Dataset names of all selected records are sent to the form
	 * manager under this archive's retrieval class; records without a name are skipped, and an
	 * error dialog appears if none has one.
	 */
	public void markDataset() { // marks the datasets of the selected records
		if ( this != fm.getActiveCRV() ) return;
     	Vector selected = getMainModel().getCurrentRecords();
        Vector dataSets= new Vector();
		String dsname;
        Enumeration selectedEnum = selected.elements();
        while (selectedEnum.hasMoreElements()) {
            int recordNumber=((Integer)selectedEnum.nextElement()).intValue();
		    dsname = getDatasetName(recordNumber);
		    if(dsname!=null) dataSets.add(dsname);
        }

		if (!dataSets.isEmpty()) {
			fm.markAll(getRetrievalClass(),dataSets);
		} else {
			MessageHandler.postErrorDialog("No dataset info available on screen.");
		}
	}
	/**
	 * Unmarks each selected record's dataset name one at a time through the single-name
	 * unmarkDataset; an error dialog appears if no selected record had a name.
	 */
	private void unmarkDataset() {
	  boolean unmarked=false;
      Vector selected = getMainModel().getCurrentRecords();
      Enumeration selectedEnum = selected.elements();
      while (selectedEnum.hasMoreElements()) {
          int recordNumber=((Integer)selectedEnum.nextElement()).intValue();
          String dsname = getDatasetName(recordNumber);
          if (dsname != null){
            unmarkDataset(dsname);
            unmarked = true;
          }
      }
      if (!unmarked) {  // give error
          MessageHandler.postErrorDialog("No dataset info available on screen.");
      }
      return;
	}
  
  /**
   * Only option 0 ("Continue") proceeds; Cancel or closing the dialog, which JOptionPane reports
   * as -1, does nothing.
   */
  public void unmarkAll(){
  // double check what the user wants with a dialog box
    Object[] options = { "Continue", "Cancel"};
    int selected;
    selected=JOptionPane.showOptionDialog(this,
"Unmark All will remove all records from the Retrieval screen.",
       "Warning", JOptionPane.DEFAULT_OPTION,
       JOptionPane.WARNING_MESSAGE, null,
       options,options[0]);
    if(selected==0) {
      getFormManager().unmarkAll(getRetrievalClass());
    }
  }

    /**
     * Only the active form acts. After confirmation it scans forward with scanningForMarkAll set,
     * so the worker's teardown marks every fetched record; pressing Stop also reaches that
     * teardown and marks the records fetched so far.
     */
    public void markAll() {
  	if ( this != fm.getActiveCRV() ) return;

  // double check what the user wants with a dialog box
    Object[] options = { "Continue", "Cancel"};
    int selected;
    selected=JOptionPane.showOptionDialog(this,
"Mark All will continue fetching records from the database if needed.\n" +
"You may hit STOP at any time.  If you are marking more than 100 datasets,\n" +
"this will take a while.", "Warning", JOptionPane.DEFAULT_OPTION,
       JOptionPane.WARNING_MESSAGE, null,
       options,options[0]);
    if(selected==0) {
		scanningForMarkAll=true;
		startScan(SCAN_FORWARD);
                mainModel.setRefresh(statusBar.getRefreshState());
    }
    }

  /**
   * Becoming the selected frame makes this the active form, refreshes buttons and menus, and
   * re-places and shows the qualify form.
   */
  public void internalFrameActivated(InternalFrameEvent e) {
    getFormManager().setActiveCRV(this);
    setNavigationState();
    createQualify();
    qualifyForm.setVisible(true);

    System.out.println("multi components is " + hasMultiViewComponents());
  }

  /**
   * Stops listening to the shared toolbar, resets it and hides the qualify form.
   */
  public void internalFrameDeactivated(InternalFrameEvent e) {
    //All event handlers for buttons & text fields are removed here. The
    //buttons are set to the default state.
    getFormManager().getToolBarManager().removeActionListener(this);
      getFormManager().getToolBarManager().setDefaultState();
    qualifyForm.setVisible(false);
    SVTable table = qualifyForm.getTable();
    if( table != null){
    	// Stopping the cell editor ends any edit still open in the qualify table so it does not
    	// stay active while the form is hidden.
    	CellEditor editor =table.getCellEditor();
    	if(editor!=null) editor.stopCellEditing();
    }
    // if no longer selected, remove listeners from customizer.
  	if( !isSelected() && getFormManager().getCustomizer(archiveID)!=null ) {
		// The customizer listener is dropped only if the frame is no longer selected; setEditable
		// adds it again.
		getFormManager().getCustomizer(archiveID).removeAttributeSelectionListener(this);
    	}
  }

  /**
   * The constructor sets DISPOSE_ON_CLOSE, so closing normally runs svexit; svexit first removes
   * this frame listener, so once it has run this handler is not reached again.
   */
  public void internalFrameClosed(InternalFrameEvent e) {
    fm.getToolBarManager().setDefaultState();
    if (this.getDefaultCloseOperation()==WindowConstants.DISPOSE_ON_CLOSE){
			   svexit();
	}
  }

  public void internalFrameClosing(InternalFrameEvent e){
  }

  public void setInternalFrameListener(){
    addInternalFrameListener(this);
  }

  /**
   * Creates a qualify form if missing but, unlike createQualify, does not record it as a child or
   * place it in the form manager.
   */
  public boolean pushQualification(String attrName, String attrValue) {
    if (qualifyForm==null) {
      qualifyForm= new Qualify(attrList, this);
    }
    return qualifyForm.pushQualification(attrName, attrValue);
  }
  public boolean pushQualification(String attrName, Vector  attrValue) {
	    if (qualifyForm==null) {
	      qualifyForm= new Qualify(attrList, this);
	    }
	    return qualifyForm.pushQualification(attrName, attrValue);
	  }
	  
  public boolean pushQualification(String attrName, String attrValue, String logicalType) {
    if (qualifyForm==null) {
      qualifyForm= new Qualify(attrList, this);
    }
    return qualifyForm.pushQualification(attrName, attrValue, logicalType);
  }
  
  /**
   * Builds the attribute, together with its partner and radius if an associated field is given,
   * and adds a view of the requested type.
   */
  public void addAttribute(DDLRecord attrField, DDLRecord associatedAttrField, String componentType) {
    
    addComponent(createAttr(attrField, associatedAttrField, componentType),componentType);
  }

  public void addAttribute(DDLRecord attrField, String componentType) {
  
    addComponent(createAttr(attrField, null, componentType),componentType);
  }
  /**
   * The default view for a single field is a text field.
   */
  public void addAttribute(DDLRecord attrField) {
    addComponent(createAttr(attrField, null, "SVTextFieldView"), "SVTextFieldView");
  }
  /**
   * In static mode the user is asked first: answer 1 cancels, answer 0 switches to edit mode, and
   * any other answer goes on without changing the mode. Adding a view clears the model's data, so
   * old results disappear until the next search.
   */
  private void addComponent(Attribute attr,String componentType) {
    if (!isEditable()) {
        String message = "This form is currently in static mode.\nWould you like to continue editing?";
        String[] options = new String[2];
        options[0] = "Continue with edit";
        options[1] = "Cancel edit";
        int answer = MessageHandler.postOptionDialog(this, message, options);
        if (answer == 1) return;
        if (answer == 0) {
          statusBar.setEditState(true);
          setEditable(true);
        }
    } 
    if(debug) System.out.println("CRV:addAttribute() getComponentType() = " + getFormManager().getCustomizer(archiveID).getComponentToolBar().getComponentType());
    // createAttr has already put the attribute in attrList; the loop has no break, so the last
    // equal attribute in the list is the one the view uses.
    Attribute useAttr=attr;
    // reuse an equal attribute already in the list
    Enumeration enumeration=getAttrList().elements();
    while(enumeration.hasMoreElements()){
        Attribute thisAttr=(Attribute)enumeration.nextElement();
        if (thisAttr.equals(attr)){
            useAttr=thisAttr;
        }
    }
    // A null result means the attribute became a column of an already selected table, so nothing
    // new is placed on the panel, though the form is still marked modified.
    SVView newComponent=createViewComponent(useAttr,componentType);

    if (newComponent != null) { //valid type 
      dataViewPanel.deselectAllComponents();
      dataViewPanel.add(newComponent);
      newComponent.setSelected(true);
      mainModel.clearData();
      setNavigationState();
    }
    statusBar.setModified(true);
  }

  
   /**
    * Text field, list and text area views are listed here; tables are listed by
    * addAttrToTableView. Lists and tables count as multi-record views, and an unknown type gives
    * null.
    */
   private SVView createViewComponent(Attribute attr, String componentType) {
    SVView comp=null;
    if (componentType.equals("SVTextFieldView")) {
      comp = createTextFieldView(attr);
      viewComponentList.addElement(comp);
    } else if (componentType.equals("SVListView")) {
      comp = createListView(attr);
      viewComponentList.addElement(comp);
      multiViewComponentCount++;
    } else if (componentType.equals("SVTableView")) { 
      comp =addAttrToTableView(attr);
      multiViewComponentCount++;
    } else if (componentType.equals("SVTextAreaView")) { 
      comp = createTextAreaView(attr);
      viewComponentList.addElement(comp);
    } else {
      System.out.println("What???  " + componentType);
    }
    return comp;
  }
  
 
  /**
   * Picks the Attribute subclass by logical type first (ra/decl, galactic or ecliptic angles),
   * then by data type, and returns null for an unknown data type. A positional field with a
   * partner also gets a local radius qualified "0:10", the partner and radius are linked in the
   * association map, and with a componentType the partner gets its own view through addComponent.
   */
  private Attribute createAttr(DDLRecord attrField,DDLRecord associatedAttrField, String componentType) {
    Attribute attr;
    // work is done if the attribute is part of a multifield like ra, dec or l,b
    Attribute associatedAttr=null;
    Attribute radius=null;
    // For example, adding an ra field with a dec partner and "SVTextFieldView" appends the radius,
    // then the dec (with its text field), then the ra itself at the end of this method.
    if (attrField.logicalType().equals("ra") || attrField.logicalType().equals("decl")  ) {
      if (attrField.logicalType().equals("ra") ) {
        attr = new PositionRAAttribute(attrField);
        if( associatedAttrField!=null) {
              associatedAttr= new PositionDecAttribute(associatedAttrField);
    	      radius = new RadiusAttribute("local","starview","radius",attr,associatedAttr);
    	      radius.setQualification("0:10");
        }
      } else {
        attr = new PositionDecAttribute(attrField);
        if( associatedAttrField!=null) {
          associatedAttr= new PositionRAAttribute(associatedAttrField);
          radius = new RadiusAttribute("local","starview","radius",associatedAttr,attr);
    	    radius.setQualification("0:10");
        }
      }
      // Only attributes with a partner get a radius added to attrList, labeled "Radius (degrees)".
      if (!attrList.contains(radius) && associatedAttrField!=null) {
    	  radius.setLabel("Radius (degrees)");
    	  radius.setQualification("0:10");
	      addAttrList(radius);
      }
      if(radius!=null) {
        if(attr!=null) 
    	  association.addAssociation(attr.getFieldName(),radius.getFieldName());
    	  association.addAssociation(radius.getFieldName(),attr.getFieldName());
        if(associatedAttr!=null) 
          association.addAssociation(associatedAttr.getFieldName(),radius.getFieldName());
        association.addAssociation(radius.getFieldName(),associatedAttr.getFieldName());
      }
      // Without a component type, as when loading forms, the partner is neither added to attrList
      // nor given a view here.
      if(componentType!=null && associatedAttr!=null) {
        associatedAttr=addAttrList(associatedAttr);
        addComponent( associatedAttr, componentType);
      }
    } else if (attrField.logicalType().equals("glatitude") || attrField.logicalType().equals("glongitude") ||
               attrField.logicalType().equals("elongitude") || attrField.logicalType().equals("elatitude") )
    { 
      // Galactic and ecliptic coordinates are AngleAttributes on both sides but are paired with a
      // radius the same way as RA and Dec.
      attr = new AngleAttribute(attrField);
      if( associatedAttrField!=null) {
        associatedAttr = new AngleAttribute(associatedAttrField);
        radius = new RadiusAttribute("local","starview","radius",attr,associatedAttr);
        radius.setQualification("0:10");
      }
      if (!attrList.contains(radius) && associatedAttrField!=null) {
          radius.setLabel("Radius (degrees)");
          radius.setQualification("0:10");
          addAttrList(radius);
      }
      if(radius!=null) {
        if(attr!=null) 
          association.addAssociation(attr.getFieldName(),radius.getFieldName());
          association.addAssociation(radius.getFieldName(),attr.getFieldName());
          if(associatedAttr!=null) 
            association.addAssociation(associatedAttr.getFieldName(),radius.getFieldName());
          association.addAssociation(radius.getFieldName(),associatedAttr.getFieldName());
      }
      if(componentType!=null && associatedAttr!=null) {
        associatedAttr=addAttrList(associatedAttr);
        addComponent(associatedAttr, componentType);
      }
    } else if (attrField.dataType().equals("varchar") || attrField.dataType().equals("text") || 
               attrField.dataType().equals("binary") || attrField.dataType().equals("char" ) ) {
      // Text-like and binary types are handled as strings.
      attr = new StringAttribute(attrField);
    }    else if (attrField.dataType().equals("tinyint") || attrField.dataType().equals("int") ||
              attrField.dataType().equals("smallint")) {
      attr = new IntAttribute(attrField);
    } else if (attrField.dataType().equals("float")) {
      // A float field in the local starview table with logical type radius is rebuilt as a
      // RadiusAttribute, so radii saved with a form come back as the same type.
      if (attrField.dbName().equals("local") &&
          attrField.tableName().equals("starview") &&
          attrField.logicalType().equals("radius")) {
        attr = new RadiusAttribute(attrField);
        attr.setQualification("0:10");
      } else {
        attr = new FloatAttribute(attrField);
      }
    } else if (attrField.dataType().equals("money")) {
      attr = new FloatAttribute(attrField);
    } else if (attrField.dataType().equals("datetime")) {
      attr = new DateTimeAttribute(attrField);
    } else {
      System.out.println("invalid datatype = " + attrField.dataType());
      return null;
    }
	// Adding an attribute already in the list only bumps the reference count of the stored one.
	addAttrList(attr);
	// During loading, attrTableView is filled in one pass after all attributes exist.
	if(!initalizing){
		attrTableView.addAttr(attr);
	}
	// A non-empty DDL label replaces the attribute's default label.
	if(!attrField.label().equals("")){
	    attr.setLabel(attrField.label());
	}
    return attr;
  }
  
  /**
   * Registers the attribute with the association map, then returns the equal attribute already in
   * attrList with its reference count raised by one, or appends this one and returns it.
   */
  private Attribute addAttrList(Attribute attr){
    Attribute localAttr=null;
    association.addAssociation(attr);
    if (attrList.contains(attr)) {
      localAttr = (Attribute)attrList.elementAt(attrList.indexOf(attr));
      int newCount=localAttr.getViewReferenceCount();
	  newCount++;
	  localAttr.setViewReferenceCount(newCount);
    } else {
	  attrList.addElement(attr);
	  // The qualify table is refreshed for new attributes unless their logical type is "label".
	  if (qualifyForm != null  && attr.getLogicalType() !="label") {
	    qualifyForm.updateTable();
	  }
    }
    return localAttr==null ? attr : localAttr;
  }
  
  private SVListView createListView(Attribute attr) {
    SVListModel listModel = new SVListModel(mainModel,attr);
    SVListView listView = new SVListView(listModel,10, this, attr);
    listView.setCRV(this);
    listView.setVisible(true);
    return listView;
  }
  
  private SVTextFieldView createTextFieldView(Attribute attr) {
    SVTextFieldView newField = new SVTextFieldView(this, attr);
    newField.setCRV(this);
    return newField;
  }
  /**
   * Places the link at p after addSVLink has put it on the panel, selected it and marked the form
   * modified.
   */
  public SVLink addSVLink(String label, Point p) {
    SVLink newLink=addSVLink(label);
    newLink.setLocation(p);
    return newLink;
  }
  public SVLink addSVLink(String label) {
    SVLink newLink=new SVLink(this,label);
    viewComponentList.addElement(newLink);
    if (newLink != null) {
    dataViewPanel.deselectAllComponents();
    dataViewPanel.add(newLink);
    newLink.setSelected(true);
  }
    statusBar.setModified(true);
    return newLink;
  }
  
  public SVLabel addSVLabel(String label, Point p) {
    SVLabel newLabel=addSVLabel(label);
    newLabel.setLocation(p);
    return newLabel;
  }
  /**
   * Lists the label, places it on the panel as the only selected component and marks the form
   * modified.
   */
  public SVLabel addSVLabel(String label) {
    SVLabel newLabel= new SVLabel(this,label);
    viewComponentList.addElement(newLabel);
    if (newLabel != null) {
    dataViewPanel.deselectAllComponents();
    dataViewPanel.add(newLabel);
    newLabel.setSelected(true);
  }
    statusBar.setModified(true);
    return newLabel;
  }
  
  private SVTextAreaView createTextAreaView(Attribute attr) {
    SVTextAreaView newField = new SVTextAreaView(attr,this);
    newField.setCRV(this);
    return newField;
  }
  
  /**
   * If a selected table view exists, the attribute becomes its new column and null is returned so
   * the caller adds nothing to the panel; otherwise a new table with this one column is listed and
   * returned.
   */
  private SVView addAttrToTableView(Attribute attr) {
    SVTableView tableView=null;
    Enumeration compEnum = (viewComponentList.elements());
    while (compEnum.hasMoreElements() && tableView==null) {
      SVView nextComponent = (SVView) compEnum.nextElement();
      if ( (nextComponent.getType()).equals("SVTableView") 
           && nextComponent.isSelected() ) {
        tableView=(SVTableView)nextComponent;
      }
    }
    if (tableView == null) {  
      SVTableModel tableModel= new SVTableModel(mainModel);
      tableView=new SVTableView(tableModel, this, attr);
      tableView.setCRV(this);
      viewComponentList.addElement(tableView);
      return tableView;
    }
    else {
      tableView.addAttr(attr);
      return null;
    }
  }
  
  /**
   * Removes every table column and single-field view whose attribute field name equals
   * componentName; columns also go through removeAttr so reference counts drop. If no view showed
   * the field, every matching attribute is removed straight from attrList.
   */
  public void removeAllMatchingViewComonents(String componentName) {
    // Copies are enumerated, since removing a view or column shifts the ones after it.
    Enumeration viewComponentEnum = ((Vector)viewComponentList.clone()).elements();
    SVView component;
    boolean deleted=false;
    while (viewComponentEnum.hasMoreElements()) {
      component = (SVView)viewComponentEnum.nextElement();
      // Table columns hold their Attribute as the column identifier, which is how each column's
      // field is found.
      if (component.getType()=="SVTableView") {
        SVTableView table = (SVTableView)component;
        Enumeration tableColumnEnum = Collections.enumeration(Collections.list(table.getColumnModel().getColumns()));
        while (tableColumnEnum.hasMoreElements()) {
        TableColumn column = (TableColumn)tableColumnEnum.nextElement();
        Attribute columnAttr = (Attribute)column.getIdentifier();
          if (componentName.equals(columnAttr.getFieldName())) {
            table.getColumnModel().removeColumn(column);
            removeAttr(columnAttr);
            deleted=true;
            statusBar.setModified(true);
          }
        }
      } else {
        SVSingleAttrView item = (SVSingleAttrView)component;
        Attribute itemAttr = item.getAttr();
        if (componentName.equals(itemAttr.getFieldName())) {
          removeViewComponent(component);
          deleted=true;
          statusBar.setModified(true);
        }
      }
    }
    // no view showed the field, so remove it from the attribute list directly
    if (!deleted ) {
     // The enumeration goes over the live attrList while matches are removed from it.
     Enumeration attrEnum=attrList.elements();
      while (attrEnum.hasMoreElements()) {
      Attribute attr = (Attribute)attrEnum.nextElement();
        if (componentName.equals(attr.getFieldName())) {
          statusBar.setModified(true);
		  attrList.removeElement(attr);
	      if (qualifyForm != null) {
			qualifyForm.updateTable();
		  }
        }
      }
    }
  } 
  
  /**
   * Lowers the multi-record count when the view is an SVMultiAttrView subclass, found by class
   * name, then destroys the view and takes it off the panel and the component list; attribute
   * reference counts are not changed here.
   */
  public void removeViewComponent(SVView viewComponent) {   
    try{
      Class multiComponentClass;
      Class componentClass = viewComponent.getClass();
      multiComponentClass = Class.forName("starview.mvc.SVMultiAttrView");
      System.out.println("Class removing is " + multiComponentClass + " vs " + componentClass
          + " = " + multiComponentClass.isAssignableFrom(componentClass));
      if (multiComponentClass.isAssignableFrom( componentClass ) ) {
          multiViewComponentCount--;
      }
    } catch (ClassNotFoundException e) { 
      e.printStackTrace();
    }
	viewComponent.destroy();
	dataViewPanel.remove(viewComponent);
    viewComponentList.removeElement(viewComponent); // paranoid
   	viewComponent=null;
    revalidate();
  }
  
  /**
   * Numbers non-local attributes from 0 in list order; local ones keep whatever index they had.
   * For example [radius(local), ra, dec, name] gives ra 0, dec 1 and name 2, the positions of
   * their values in each fetched record.
   */
  private void setAttrDBIndex() {
    nextDBIndex=0;
    for (int i=0; i < attrList.size(); i++) {
      Attribute attr = (Attribute)attrList.elementAt(i);
      if (!attr.getDbName().equals("local")) {
        attr.setDBIndex(nextDBIndex);
        nextDBIndex++;
      }
    }
  }
  
  /**
   * Turns every fetched record into a row of ExportAttributes for attributes with a DB index of 0
   * or more, in attrList order.
   */
  public Vector getAllData() {
    Vector allData = new Vector();
    Vector exportData = new Vector();
    allData = mainModel.getData();

    Enumeration dataEnum = allData.elements();
    Enumeration dataRecordEnum;
    Vector dataRecord;
    Attribute attr;
    ExportAttribute expAtt;
    
    Vector exportRecord;
    Enumeration attrListEnum = attrList.elements();
    while (dataEnum.hasMoreElements()) {
      dataRecord = (Vector)dataEnum.nextElement();
      dataRecordEnum = dataRecord.elements();
      exportRecord = new Vector();
      for (int i = 0; i < attrList.size(); i++) {
	attr = (Attribute)attrList.elementAt(i);
	// Values are read in sequence rather than by index, which lines up because setAttrDBIndex
	// numbers non-local attributes consecutively in list order.
	if (attr.getDBIndex() >= 0) {
	  expAtt = new ExportAttribute(attr.getFieldName(), 
				     attr.getFormattedValue((String)dataRecordEnum.nextElement()),
				     attr.getDisplaySize());
              exportRecord.addElement(expAtt);
          }
      }
          exportData.addElement(exportRecord);
    }
    
    return exportData;
  }

   public boolean getMoreDBData() {
     return moreDBData;
   }
   
  // returns the value of an attribute in the current record
  // or null if the attribute is not found
  public String getAttrData(String attrName) {
    // The attribute is found by substring match and the raw value is formatted by that attribute.
    String attrData = null;
    Attribute attr = findAttributeSubstring(attrName);
    if (attr != null) {
      Vector v = mainModel.getRecord();
      if (v != null) {
        attrData = attr.getFormattedValue((String)v.elementAt(attr.getDBIndex()));
      }
    } 
    return attrData;
  }
  
  /**
   * Looks up the attribute by exact name and collects its formatted value from every record the
   * model returns, skipping null records; an unknown name gives an empty vector.
   */
  public Vector getAllAttrData(String attrName)
  {
	    Vector allAttrData=new Vector();
	    Attribute attr = findAttribute(attrName);
	   if(attr!=null){
		for(int i=0; i<=mainModel.getDataSize(); i++) {   
		Vector v = mainModel.getRecord(i);
		  if(v!=null){
	  			String data = attr.getFormattedValue((String)v.elementAt(attr.getDBIndex()));
	  			allAttrData.addElement(data);
	  		}
		}
	    return allAttrData;	
	   }
	    return allAttrData;
  }

 /**
  * Same as getAllAttrData but only over the model's current (selected) records.
  */
 public Vector getSelectedAttrData(String attrName)
  {
	    Vector allAttrData=new Vector();
	    Attribute attr = findAttribute(attrName);
	    if(attr!=null){
          Vector records;
          records = mainModel.getCurrentRecords();
          Enumeration recEnum = records.elements(); 
          while(recEnum.hasMoreElements()){
            int i=((Integer) recEnum.nextElement()).intValue();
            Vector v = mainModel.getRecord(i);
            if(v!=null){
  	  			String data = attr.getFormattedValue((String)v.elementAt(attr.getDBIndex()));
  	  			allAttrData.addElement(data);
  	  		}
		}
	    return allAttrData;
	   }
	    return allAttrData;
  }

  /**
   * Decides whether a view's attribute may be deleted. With a count of 2 or less (new count below
   * 2), fields associated with it are listed and the user is asked; No returns false and removes
   * nothing, Yes removes every view of each associated field. The count itself is not changed
   * here.
   */
  public boolean removeRelatedItems(Attribute attr){
    if(!confirmMultipleDeletes) return true;
    if(attr==null || attrList==null) return true;
    int attrIndex=attrList.indexOf(attr);
    if(attrIndex<0) return false;  // this shouldn't happen
	Attribute viewAttr=(Attribute)attrList.elementAt(attrIndex);
	int newCount=viewAttr.getViewReferenceCount();
	newCount--;
	// For example, a count of 2 gives 1 and triggers the prompt, while a count of 3 gives 2 and
	// returns true without asking.
	if(newCount<2) {
       Vector assocList=association.getAssociatedFields(attr.getFieldName());
	    if (assocList !=null && assocList.size() >0 ) {
	        String message= new String("The field " + attr.getFieldName() + " is assoicated with the following fields\n");
	        Enumeration listEnum = assocList.elements();
	        while(listEnum.hasMoreElements()) {
	            message += "   " + listEnum.nextElement() + "\n";
	        }
	        message += "Delete this field and all associated fields?";
            String[] choises =new String[2];
            choises[0]="Yes";
            choises[1]="No";
            if (MessageHandler.postOptionDialog(this, message, choises) == 1) {
                repaint();
                return false;
            }
            // Turned off during the cascade so removals it causes return at once instead of
            // prompting again; reset to true below.
            confirmMultipleDeletes=false;
            System.out.println(">>>  assocList is " + assocList);
	    	listEnum = assocList.elements();
            while(listEnum.hasMoreElements()) {
               removeAllMatchingViewComonents((String)listEnum.nextElement());
            }
	    }
    }
    
    confirmMultipleDeletes=true;
	return true;
	
  }
    
  /**
   * Lowers the attribute's reference count and removes it from attrList, the attribute table and
   * the qualify table once the new count is 1 or less. For example, a count of 2 drops the
   * attribute, while a count of 3 is stored as 2.
   */
  public void removeAttr(Attribute attr) { 
	int indexOfAttr=attrList.indexOf(attr);
    if(indexOfAttr<0) return;  // this shouldn't happen
	Attribute viewAttr=(Attribute)attrList.elementAt(indexOfAttr);
	int newCount=viewAttr.getViewReferenceCount();
	newCount--;
	if(newCount<=1) {
		int attrPosition = attrList.indexOf(attr);
		attrList.removeElement(attr);
		if(attrTableView!=null){
			attrTableView.removeAttr(attr);
		}
		if(qualifyForm != null) {
			qualifyForm.updateTable(attrPosition);
		}      
	} else viewAttr.setViewReferenceCount(newCount);
	repaint();
  }
  
    /**
     * Tears the form down: stops frame events, hands back the toolbar, offers to save if modified,
     * resets toolbars and menus if active, and leaves the form manager. It then destroys the
     * attribute table, views, query processor and qualify form, stops listening to the customizer,
     * gives up the active-form slot and refreshes the cross-correlation lists before hiding.
     */
    public void svexit() {
	    System.out.println(" CRV: svexit ");
        // Removing the frame listener first keeps internalFrameClosed from calling svexit a second
        // time.
        removeInternalFrameListener(this);
        fm.getToolBarManager().setDone(this);
	    busy=false;
	    // With this off, any removeRelatedItems call during teardown returns at once without
	    // prompting.
	    confirmMultipleDeletes=false;

		// Saving happens before any part of the form is destroyed, so the saved file reflects the
		// full form.
		if (statusBar.isModified()) {
		      int response =JOptionPane.showConfirmDialog(getFormManager(),
		      "Results Form has been modified.\nSave changes locally before exit?",
		      new String(title+" modified"), JOptionPane.YES_NO_OPTION);
		      if (response == JOptionPane.YES_OPTION) {

		        getFormManager().getFormBrowser().saveForm(this);
		      }
		}
      setDefaultButtonState();
      getFormManager().removeForm(this);
	  if (attrTableView != null) {
		attrTableView.destroy();
		attrTableView=null;
	  }
      for (int i=0; i < viewComponentList.size(); i++ ) {
        ((SVView) viewComponentList.elementAt(i)).destroy();
      }
      if (queryProcessor!=null){   
      	queryProcessor.exit();
      }
      if (qualifyForm !=null) {  // paranoid
      	qualifyForm.destroy();
      	qualifyForm=null;
      }
      
      if (dataViewPanel != null ) dataViewPanel=null;
      if (getFormManager().getCustomizer(archiveID)!=null) {
		getFormManager().getCustomizer(archiveID).removeAttributeSelectionListener(this);
      }

      if (statusBar != null ) { // paranoid
        statusBar=null;
      }

      if (dataViewPanel != null ) { // paranoid
        dataViewPanel=null;
      }
      if (qualifyForm != null ) { // paranoid
        qualifyForm=null;
      }
      	if(FormManager.getFormManager().getActiveCRV()==this){
	  		FormManager.getFormManager().unSetActiveCRV();
      	}
		if (CrossCorrelation2.exists()) CrossCorrelation2.refreshLists();
		setVisible(false);
   }

   /**
    * Sets the display name by dropping the extension after the last dot (unless the dot is the
    * first character) and turning underscores into spaces; for example "deep_field.sv" gives
    * "Results for: deep field". The qualify form's border uses the raw filename.
    */
   public void setTitle(String filename) {
    int extensionStartIndex = filename.lastIndexOf(".");
    if (extensionStartIndex > 0){ 
      displayFilename = new String(filename.substring(0, extensionStartIndex));
    }
    displayFilename = displayFilename.replace('_', ' ');
    super.setTitle("Results for: " + displayFilename);
    if (qualifyForm !=null) {  // paranoid
      qualifyForm.setBorder(
            new TitledBorder(
              new EtchedBorder(), 
              "Enter qualifications for: " + filename, TitledBorder.CENTER, TitledBorder.TOP));
    }
  }
  public void resetTitle(String newTitle){
  String strippedTitle;
  	super.setTitle(newTitle);
	// Takes the text after the first colon and the character that follows it, so "Results for:
	// M31" gives "M31"; without a colon the text from the second character on is used.
	strippedTitle = newTitle.substring(newTitle.indexOf(":")+2);
	qualifyForm.setTitle(strippedTitle);
  }
    
  /**
   * Edit mode enables the frame and, if this is the active form, listens for attribute selections
   * from the customizer; static mode disables the frame and deselects every view.
   */
  public void setEditable(boolean editable){
    if (editable) {
      this.setEnabled(true);
      if (getFormManager().getActiveCRV()==this && getFormManager().getCustomizer(archiveID)!=null) {
        getFormManager().getCustomizer(archiveID).addAttributeSelectionListener(this);
      }
    } else {
      this.setEnabled(false);
      dataViewPanel.deselectAllComponents();
    }
  }

  public void useDefaultCatalog(){
    queryProcessor.makeDbConnection();
    usingDefaultCatalog=true;
  }
  /**
   * Only shows the table; false leaves its visibility unchanged.
   */
  public void viewAttrTableView(boolean viewState) {
      if (viewState == true) {
        attrTableView.setVisible(true);
      }
  }

  /**
   * Once this runs, createFormInfo saves attrTableViewAttrs in place of the live table settings.
   */
  public void destroyAttrTableView() {
  	attrTableView.destroy();
  	attrTableView=null;
  }
  
  public void setAttrTableViewToNull() {
  	attrTableView=null;
  }
  
  	/**
  	 * These settings are what createFormInfo writes while attrTableView is null.
  	 */
  	public void setTableViewAttrs(Vector tableAttrs){
  		attrTableViewAttrs = tableAttrs;
  	}
	public Vector getTableViewsAttrs(){
  		return attrTableViewAttrs;
  	}
}
