package starview.mvc;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import starview.form.CustomResultsView;
import starview.form.FormInterface;
import starview.mvc.attribute.Attribute;
import starview.session.MessageHandler;
import starview.tools.crosscorrelation.CrossCorrelation2;
import starview.tools.crosscorrelation.FormFieldSelector;
import starview.ui.FormManager;

/**
 * This class is used to provide an interface for editing joins between views
 */
public class SVLinkEditor extends JPanel implements ItemListener,
                                                    InternalFrameListener {

    /**
     * Mapping provides the relation between field names.  in this hashtable, the
     * key is a fieldname in the view this object represents, and the value is a
     * field name in the view identified by the URL.  The two fields are to be 
     * considered as equivalent.
     */
    Hashtable mapping = new Hashtable();
    
    /**
     * This is a URL string pointing to a view.  It is the complex
     * URL format used in the application.
     */
    String locator ="";
    
    /**
     * This field indicates a field in the searched view.  When the Join
     * button is clicked, only the views which have data records that match
     * this search will allow the join to take place. It is possible to
     * set some joins to occur only some of the time
     */
    String matchField = "";
    
    /**
     * This is the value of the matched field that allows the join to proceed.
     */
    String matchValues = "";
    
    /**
     * This GUI object allows the selection of fields from the view this
     * object represents
     */
    FormFieldSelector thisFormsFields;
    
    /**
     *This GUI object allows the selection of fields from the view identified
     *by the URL
     */
    FormFieldSelector otherFormFields;

    /**
     * This menu is used to select the view identified by the URL
     */
    JComboBox formMenu;
    
    /**
     * This menu is used to select a field that matches the view this 
     * object represents
     */
    JComboBox matchAttrMenu;

    /**
     * This text field is used to provide a value to match that indicates the
     * join should proceed
     */
    JTextField matchValueField;

    /**
     * This string is used to represent the possiblity that all join events
     * should occur
     */
    static final String defaultMatchLabel = "All Records";

    /**
     * This object has been initialized
     */
    private boolean updated=false;

    /**
     * The CRV for the view identified by the URL
     */
    CustomResultsView associatedCRV;

    /**
     * The SVLink that owns this editor; its CRV supplies the fields used as keys of mapping.
     * destroy sets it to null.
     */
    SVLink parent;
    /**
     * Constructor - builds GUI components.  Sets listeners on the components
     * reserved for the menus
     */
    public SVLinkEditor(SVLink parent) {
        super(new GridBagLayout());
        this.parent=parent;

        // The left selector starts on the active form; updateFormListing later points it at the
        // parent's CRV.
        thisFormsFields = new FormFieldSelector(
                FormManager.getFormManager().getActiveCRV(),false);
        otherFormFields = null;

        formMenu = new JComboBox();
        // The listener is attached before otherFormFields exists, so itemStateChanged has to
        // tolerate a null selector.
        formMenu.addItemListener(this);
        matchAttrMenu = new JComboBox();
        matchValueField = new JTextField();


        // At construction locator still holds its initial empty string, so this branch gives a
        // selector with no form. otherFormFields must be non-null before the layout code below
        // adds it.
        if(locator == null || locator.equals("")) {
            otherFormFields = new FormFieldSelector(null, true);
            formMenu.setSelectedItem("Select Linked Form");
        }
        
        //try to find the view that the locator URL points to
        if (associatedCRV == null && locator!= null && !locator.equals("")){
            // Any failure while loading the linked form, including errors, leaves a formless
            // selector and reports the problem instead of aborting construction.
            try {
                associatedCRV = FormManager.getFormManager().getFormBrowser().
                    loadForm(locator);
                // Lets internalFrameClosing drop the reference when the linked form is closed.
                associatedCRV.addInternalFrameListener(this);
                otherFormFields= new FormFieldSelector(
                         associatedCRV,true);
                formMenu.addItem(associatedCRV);
                formMenu.setSelectedItem(associatedCRV);
            } catch(Throwable e) {
                otherFormFields= new FormFieldSelector(
                    null,true);
                formMenu.setSelectedItem("Select Form");
                MessageHandler.postErrorDialog(
                    "Cannot find linked form.\nPlease fix link properties\n");
            }
        }
                    
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx=0;
        gbc.gridy=0;
        gbc.fill = gbc.HORIZONTAL;
        add(new JLabel("Matching Field"),gbc);

        gbc.gridx=1;
        gbc.gridy=0;
        add(new JLabel("Field Value"),gbc);

        gbc.gridx=0;
        gbc.gridy=1;
        add(matchAttrMenu,gbc);

        gbc.gridx=1;
        gbc.gridy=1;
        add(matchValueField,gbc);

        gbc.gridheight=1;
        gbc.gridx=2;
        gbc.gridy=0;
        // This gridwidth stays in gbc, so the form menu and both field selectors added below each
        // span two columns.
        gbc.gridwidth=2;
        add(new JLabel("Linked Form"),gbc);

        gbc.gridx=2;
        gbc.gridy=1;
        gbc.fill= gbc.HORIZONTAL;
        add(formMenu,gbc);

        gbc.gridx=0;
        gbc.gridy=2;
        // The two field selectors in the bottom row stretch in both directions.
        gbc.fill= gbc.BOTH;
        add(thisFormsFields,gbc);

        gbc.gridx=2;
        add(otherFormFields,gbc);

        if(mapping != null ) {
            for(Enumeration mappingEnum=mapping.keys();
                mappingEnum.hasMoreElements();){
                Object from = mappingEnum.nextElement();
                Object to = mapping.get(from);
                thisFormsFields.add(from.toString());
                otherFormFields.add(to.toString());
            }
        }

        // The editor registers with its parent only after every component is built and laid out.
        parent.addToEditorPane(this);
    }

    /**
     * This method initializes the newly constructed item with a vector of 
     * properties indicating the relations between views that it represents
     * @param viewInfo  This vector must contain, in order, a Hashtable representing 
     *              the field mapping, a locator a matchfield and a matchvalue
     */
    public void initFromViewInfo(Vector viewInfo) {
        // The elements must be a Hashtable and three Strings in this order, or the casts throw.
        // The Hashtable is kept by reference. The widgets are not refreshed here;
        // updateFormListing does that.
        mapping = (Hashtable)viewInfo.elementAt(0);
        locator = (String)viewInfo.elementAt(1);
        matchField = (String)viewInfo.elementAt(2);
        matchValues = (String)viewInfo.elementAt(3);
    }

    /**
     * Returns a vector of objects representing the View defined by this object.
     * The vector contains, in order, a Hashtable representing 
     * the field mapping, a locator string, a matchfield association and a 
     * matchvalue string.  This method is the inverse of initFromViewInfo
     * @return The Vector containing the desired properties
     */
    public Vector getViewInfo() {
        // Uses the same order that initFromViewInfo reads, so the result can be passed straight
        // back. mapping is returned by reference.
        Vector viewInfo = new Vector();
        viewInfo.add(mapping);
        viewInfo.add(locator);
        viewInfo.add(matchField);
        viewInfo.add(matchValues);
        return viewInfo;

    }

    /**
     * This method updates the comboboxes in the widget to reflect the state
     * of the open forms.  If the selected form in the
     * form menu is closed, this method attempts to locate the same view from
     * its URL and set the menu to that
     */
    public void updateFormListing() {
        // Runs only once, so later showings keep the user's edits. destroy sets the flag so that
        // this method, which uses parent, is skipped afterwards.
        if(updated) return;
        // Clearing and refilling the menu fires itemStateChanged, which points otherFormFields at
        // each newly selected item.
        formMenu.removeAllItems();
        // Reopens the linked form from locator if it was closed, so associatedCRV can be selected
        // below.
        loadAssocCRV();

        for(Enumeration enumeration= FormManager.getFormManager().getFormList().
            elements();enumeration.hasMoreElements();){
            CustomResultsView c = (CustomResultsView)enumeration.nextElement();
            formMenu.addItem(c);
        }

        formMenu.setSelectedItem(associatedCRV);
        FormManager.getFormManager().setActiveCRV(parent.getCRV());
        Enumeration keysEnum = mapping.keys();
        thisFormsFields.setForm(parent.getCRV());
        if(associatedCRV != null)
            otherFormFields.setForm(associatedCRV);

        // Keys and values are added in the same enumeration order, so the n-th field in each
        // selector forms one pair. applyProperties rebuilds mapping from these positions.
        for(;keysEnum.hasMoreElements();) {
            String key = (String)keysEnum.nextElement();
            String value = (String)mapping.get(key);
            thisFormsFields.add(key);
            otherFormFields.add(value);
        }

        matchAttrMenu.removeAllItems();
        // Index 0 always holds defaultMatchLabel, and fixMatchAttrMenu falls back to it.
        matchAttrMenu.addItem(defaultMatchLabel);
        for(Enumeration matchEnum = parent.getCRV().getAllAttributes().
            elements();matchEnum.hasMoreElements();) {
            Object thisAttr = matchEnum.nextElement();
            matchAttrMenu.addItem(thisAttr);
        }
        fixMatchAttrMenu();
        matchValueField.setText(matchValues);
        updated=true;
    }

    /**
     * This method sets the matchAttrMenu to reflect the matchField string
     */
    private void fixMatchAttrMenu() {
        // Falls back to "All Records" when matchField names none of the listed attributes. Items
        // from index 1 on must be Strings, or the cast throws.
        matchAttrMenu.setSelectedIndex(0);
        int count = matchAttrMenu.getItemCount();
        for(int index=1; index < count; index++) {
            String item = (String)matchAttrMenu.getItemAt(index);
            if(item.equals(matchField)) {
                matchAttrMenu.setSelectedIndex(index);
                return;
            }
        }
    }

    /**
     * This method overrides setVisible so that the form listing is refreshed
     * when the editor is shown and the edited properties are applied when
     * it is hidden
     */
    public void setVisible(boolean doIt){
        // Showing refreshes the widgets from the stored properties; hiding writes the widget state
        // back.
        if(doIt) updateFormListing();
        else applyProperties();
        super.setVisible(doIt);
    }

    /**
     * This method reads the values selected by the user and associates this 
     * object with them
     */
    public void applyProperties() {
        // Until updateFormListing has filled the widgets they do not reflect the stored values,
        // and applying them would overwrite mapping with empty selections.
        if(!updated) return;
        Hashtable newMapping = new Hashtable();
        Enumeration thisFields = thisFormsFields.getSelectedAttrs().elements();
        Enumeration otherFields = otherFormFields.getSelectedAttrs().elements();
        // Selections are paired by position, and the extras on the longer side are dropped. For
        // example, 3 fields on the left and 2 on the right give 2 pairs. A repeated left field
        // keeps only its last partner.
        while(thisFields.hasMoreElements()&&otherFields.hasMoreElements())
            newMapping.put(thisFields.nextElement(),otherFields.nextElement());
        mapping=newMapping;
        // If the selected item is not a CustomResultsView, the cast or call fails and the previous
        // locator is kept.
        try {
            String newLocator = ((CustomResultsView)formMenu.getSelectedItem()).
                getURL();
            locator=newLocator;
        } catch(Throwable t) {}
        // Index 0 stores defaultMatchLabel, which hasMatch and doClick treat as matching every
        // record.
        matchField = (String)matchAttrMenu.getSelectedItem();
        matchValues = matchValueField.getText();
    }
    
    /**
     * This method evalutes the match arguments and returns true
     * if the match condition exists
     */
    public boolean hasMatch(){
        Vector matchedValues=null;
        if(matchField.equals(defaultMatchLabel)) return true;
        // True as soon as one selected row's value equals matchValues exactly. No selected rows
        // gives false.
        matchedValues = parent.getCRV().getSelectedAttrData(matchField);
        for(Enumeration e = matchedValues.elements();e.hasMoreElements();) {
            String examinedValue = (String)e.nextElement();
            if(examinedValue.equals(matchValues)) return true;
        }
        return false;
    }
    
    /**
     * This method makes sure the associated CRV is in place
     */
    private void loadAssocCRV() {
        // Unlike in the constructor, a failure from loadForm propagates to the caller here.
        if (locator== null|| locator.equals(""))   return;
        if(associatedCRV == null) {
            associatedCRV = FormManager.getFormManager().getFormBrowser().
                loadForm(locator,parent.getCRV().getArchiveID());
            associatedCRV.addInternalFrameListener(this);
        }
    }
    /**
     * This method is called when the join button in the parent Linker Object
     * is clicked.  It uses the state of matchField to determine if it should 
     * preform a join on each row of the selected fields or if each row should
     * only be joined when matchvalue occurs in the parent CRV field matchfield
     * When all fields are pushed, the associatedCRV is selected as the active
     * CRV in the SVFormManger and its navigation bar is clicked
     */
    public void doClick() {
        if(!hasMatch()) return;
        Vector matchedValues = null;
        // With "All Records" matchedValues stays null, and every selected row is pushed.
        if (!matchField.equals(defaultMatchLabel))
            matchedValues =parent.getCRV().getSelectedAttrData(matchField);
        if (locator != null && !locator.equals("")) {
            loadAssocCRV();
            for(Enumeration e = mapping.keys(); e.hasMoreElements(); ) {
                String thisattr = (String)e.nextElement();
                String pushattr = (String)mapping.get(thisattr);
                Vector pattr = associatedCRV.getAttributes(pushattr);
                // A missing attribute stops the whole join. Qualifications already pushed for
                // earlier keys stay on associatedCRV, and no search is started.
                if(pattr.size() < 1){
                MessageHandler.postErrorDialog(
                        "Linked Form seems to have changed\n"+
                        "Missing attribute "+pushattr+"\n");
                    return;
                }
                String logicalType="unknown";
                // If several attributes come back, the last one equal to pushattr sets the type.
                // It stays "unknown" if none matches.
                for(Enumeration attrEnum=pattr.elements();
                    attrEnum.hasMoreElements();) {
                    Attribute attribute = (Attribute)attrEnum.nextElement();
                    if(attribute.isEqualTo(pushattr)) {
                        logicalType = attribute.getLogicalType();
                    }
                }
                Vector selectedValues = parent.getCRV().getSelectedAttrData(
                    thisattr);
                Vector push=null;
                // The two vectors are read row by row in parallel, and a row is pushed only when
                // its match value equals matchValues. For example, match column [a, b, a] with
                // selected [1, 2, 3] and matchValues "a" pushes [1, 3].
                if(matchedValues == null)   push=selectedValues;
                else {
                    push = new Vector();
                    Enumeration matchedEnum = matchedValues.elements();
                    Enumeration selectedEnum = selectedValues.elements();
                    while (matchedEnum.hasMoreElements() && 
                            selectedEnum.hasMoreElements()) {
                        String matchedValue = (String)matchedEnum.nextElement();
                        String otherValue = (String)selectedEnum.nextElement();
                        if(matchedValue.equals(matchValues))
                            push.add(otherValue);
                    }
                }
                if(logicalType.equals("ra")) {
                    push = CrossCorrelation2.fixRAVector(push);
                }
                // A single value is pushed as a String. Any other count, zero included, is pushed
                // as a Vector.
                if(push.size() == 1)
                    associatedCRV.pushQualification(
                            pushattr,
                            (String)push.elementAt(0));
                else associatedCRV.pushQualification( pushattr, push);

            }//end for
            // The linked form is made active before the begin-search button is clicked.
            FormManager.getFormManager().setActiveCRV(associatedCRV);
            FormManager.getFormManager().getToolBarManager().
                getNavigationToolBar().getBeginSearch().doClick();            
        }
        else MessageHandler.postErrorDialog("No Form Located");
    }

    /**
     * This method does nothing
     */
    public void internalFrameActivated(InternalFrameEvent internalFrameEvent) {}

    /**
     * This method does nothing
     */
    public void internalFrameDeiconified(InternalFrameEvent internalFrameEvent) {
    }

    /**
     * This method does nothing
     */
    public void internalFrameDeactivated(InternalFrameEvent internalFrameEvent)
    {}

    /**
     * This method does nothing
     */
    public void internalFrameOpened(InternalFrameEvent internalFrameEvent)
    {}

    /**
     * This method does nothing
     */
    public void internalFrameIconified(InternalFrameEvent internalFrameEvent) {}

    /**
     * This method removes the listener and the assocaited form when the form
     * is closing.  If the form is selected in formMenu it is displayed until
     * the form menu is updated
     */
    public void internalFrameClosing(InternalFrameEvent internalFrameEvent) {
        System.out.println("Associated form closing");
        // The listener is removed before the reference is cleared. After that, loadAssocCRV
        // reloads the form from locator when it is next needed.
        associatedCRV.removeInternalFrameListener(this);
        associatedCRV = null;
    }

    /**
     * this method does nothing
     */
    public void internalFrameClosed(InternalFrameEvent internalFrameEvent) {

    }

    /**
     * this method updates the otherFormFields menu when the form menu is
     * updated
     */
     public void itemStateChanged(ItemEvent itemEvent) {
        // This runs for both deselection and selection. A non-form item fails the cast, and during
        // construction otherFormFields may still be null. Both cases land in the catch.
        try{otherFormFields.setForm((FormInterface)formMenu.
            getSelectedItem());}
        catch(Throwable e) {
            if(otherFormFields != null)
                otherFormFields.setForm(null);
        }
     }
     
     /**
      * This method is called when this object should be removed from the
      * parent's editor pane
      */
     
     public void destroy(){
         // The flag keeps setVisible(true) from running updateFormListing, which needs parent,
         // once parent is cleared.
         updated = true;
         parent.removeFromEditorPane(this);
         parent = null;
     }
}
