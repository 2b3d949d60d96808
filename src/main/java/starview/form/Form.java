package starview.form;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import starview.StarViewComponent;
import starview.ui.FormManager;

  /**     
   *     The Form class is an extension of JInternalFrame designed to give satrview forms
   *     a common framework.  Extend this class to create forms.
   */

public abstract class Form extends JInternalFrame 
    implements ActionListener, InternalFrameListener, StarViewComponent, Serializable {
  
  // Class variables private to the Form class

  private boolean isVisible;
  /**
   * Not serialized, so it is null after deserialization until setFormManager; getMainMenu and the
   * mark methods need it.
   */
  private transient FormManager formManager;
  private Vector functionComponents;
  private Vector children = new Vector();

  /**
   *  Constructs a Form.
   */
  public Form(String title) {
    // Resizable, closable, maximizable and iconifiable.
    super(title, true, true, true, true);
    init();
  }

  /*
   * Constructs a form with more options
   */
  public Form(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
    super(title, resizable, closable, maximizable, iconifiable);
    init();
  }

  private void init() {
    this.getContentPane().setBackground(Color.black);
    this.getContentPane().setForeground(Color.red);
    // The frame never closes itself. Closing is left to svexit through internalFrameClosing, so a
    // subclass must override svexit for the close box to do anything.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.setRequestFocusEnabled(true);
    // Forms are visible as soon as they are constructed.
    this.setVisible(true);
  }

   /**
    *  Returns functions which are added.
    *
    *  @return     Vector of functional components which are added to a form external to the general GUI.
    */
  protected Vector getFunctionComponents() {
    return(functionComponents);
  }

  protected Vector getChildren() {
    return children;
  }

  protected JMenu getMainMenu(int index) {
    return formManager.getMainMenuBar().getMenu(index);
  }

  public FormManager getFormManager() {
    return formManager;
  }

  /**
     Sets the form manager for this form.
     
     @param fm Manager to be used.
   */
  protected void setFormManager(FormManager fm) {
    formManager = fm;
  }


  // Functions for use with the form manager

  /**
   *  Makes the form visible and brings it to the front.
   */
  public void svdisplay() {
    setVisible(true);
    requestFocus();
  }

  /**
   *  Hides the form.
   */
  public void svhide() {
    setVisible(false);
  }

  /**
   *  Called when the form exits; subclasses are expected to override it.
   *  This default only prints a reminder.
   */
  public void svexit() {
    System.out.println("YOU MUST IMPLEMENT A ***SVEXIT*** ");
  }

  // Functions used for the GUI/Listeners
  
  /**
    *  Handles the menu item actions for common menu items.
    *
    *  @param  event  The menu item event
    *
    */
  public void actionPerformed(ActionEvent event) {
    // The event source must be an AbstractButton. Only "Exit" is handled here.
    String actionCommand = ((AbstractButton)event.getSource()).getActionCommand();
    if(actionCommand.equals("Exit")) {
      svexit();
    }
  }

  public void internalFrameActivated(InternalFrameEvent e) {
  }

  public void internalFrameDeactivated(InternalFrameEvent e) {
  }

  public void internalFrameClosed(InternalFrameEvent e) {
  }

  public void internalFrameClosing(InternalFrameEvent e) {
    this.svexit();
  }

  public void internalFrameDeiconified(InternalFrameEvent e) {
  }

  public void internalFrameIconified(InternalFrameEvent e) {
  }

  public void internalFrameOpened(InternalFrameEvent e) {
  }


  // The next functions make up the category of adding, 
  // removing, and switching GUI
  // Objects (change in size, move, etc.); they currently do nothing.

  /**
   * Adding a GUI function; currently does nothing
   */
  public void addFunctionComponent() {
  }
  
  /**
   * Switching a GUI between non-graphic and graphic modes; currently does nothing
   */
  public void switchMode() {
  }
  
  /**
   * Moving graphic GUI; currently does nothing
   */
  public void moveComponent() {
  }
  
  /**
   * Resizing graphic GUI; currently does nothing
   */
  public void resizeComponent() {
  }

  /**
   * Currently does nothing.
   */
  public void getMode() {
  }

  protected void markDataset(String dsname) {
      // Needs a form manager and an active CRV; either being null throws.
      formManager.markDataset(formManager.getActiveCRV().getRetrievalClass(),
			      dsname);
  }

  protected void unmarkDataset(String dsname) {
      formManager.unmarkDataset(formManager.getActiveCRV().getRetrievalClass(),
				dsname);
  }
}
