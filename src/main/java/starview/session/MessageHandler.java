package starview.session;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import starview.environment.SVEnvironment;
import starview.environment.SVProperties;

/**
 * Shows file, message, option and input dialogs and a status log. The parent frame is static, so
 * the most recent frame passed to the constructor becomes the parent for every instance and every
 * static call.
 */
public class MessageHandler {

    private static JFrame parentFrame;

    private JTextArea statusArea = null;
    private JFrame statusFrame = null;

    /**
	 * Default Constructor
	 */
	public MessageHandler () {
    super ();
  }

  /**
   * Constructor passed the parent frame
   *
   * @param parent The parent frame
   */
	public MessageHandler(JFrame parent) {
    super();
    // This overwrites the frame shared by all instances and by the static dialog methods.
    parentFrame = parent;
  }

  public void setStatusArea (JTextArea ta) {
    statusArea = ta;
  }

	/**
   * Displays an AWT FileDialog
	 *
	 * @param mode is SAVE or LOAD
   * @return The FileDialog selected file
   */
  public String postFileDialog (int mode) {
    return postFileDialog (parentFrame, mode);
  }

	/**
	 *  Displays an AWT FileDialog
	 *
	 * @param parent The parent frame
	 * @param mode is SAVE or LOAD
	 * @return The FileDialog selected file
	 */
	public String postFileDialog (JFrame parent, int mode) {
    FileDialog dialog;

    // Only FileDialog.SAVE opens a save dialog. Every other value opens a load dialog.
    if(mode == FileDialog.SAVE)
			dialog = new FileDialog(parent, "Save As", FileDialog.SAVE);
    else
			dialog = new FileDialog(parent, "Load File");

		dialog.pack();
		// An AWT FileDialog is modal, so this call blocks until the user picks a file or cancels.
		dialog.setVisible(true);

		// Returns the chosen file with its directory, or null when the user cancels.
		return dialog.getFile() == null ? null : new File(dialog.getDirectory(), dialog.getFile()).getPath();
  }


	/**
	 *  Displays an AWT FileDialog
	 *
	 * @param mode is SAVE or LOAD
	 * @param path The default path
	 * @return The FileDialog instance
	 */
	public FileDialog postFileDialog (int mode, String path) {
    FileDialog dialog;

    if(mode == FileDialog.SAVE)
			dialog = new FileDialog(parentFrame, "Save As", FileDialog.SAVE);
    else
			dialog = new FileDialog(parentFrame, "Load File");

		dialog.setDirectory(path);
		dialog.pack();
		dialog.setVisible(true);

		// The dialog is returned rather than its file, so callers can read both getDirectory and
		// getFile. getFile is null on cancel.
		return dialog;
  }

	/**
	 *  Displays an Info dialog
	 *
	 * @param parent The parent component
	 * @param msg The message well...
	 */
    static public void postInfoDialog (Component parent, Object msg) {
	// The internal variant needs the parent to be inside a JDesktopPane; any other parent, or
	// none, gets the plain dialog.
	if (JOptionPane.getDesktopPaneForComponent(parent) != null)
	    JOptionPane.showInternalMessageDialog (parent, msg, "Information", JOptionPane.INFORMATION_MESSAGE);
	else
	    JOptionPane.showMessageDialog (parent, msg, "Information", JOptionPane.INFORMATION_MESSAGE);
    }

	/**
	 *  Displays an Info dialog
	 *
	 * @param msg The message well...
	 */
  static public void postInfoDialog (Object msg) {

		JOptionPane.showMessageDialog (parentFrame, msg, "Information", JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Displays a Warning dialog
   *
	 * @param parent The parent component
	 * @param msg The message well...
	 */
    static public void postWarningDialog (Component parent, Object msg) {

	JOptionPane.showMessageDialog (parent, msg, "Warning", JOptionPane.WARNING_MESSAGE);
    }

	/**
	 * Displays a Warning dialog
	 *
	 * @param msg The message well...
	 */
  static public void postWarningDialog (Object msg) {
   // Before any frame has been passed to a constructor, parentFrame is null and the dialog gets
   // the default frame.
   postWarningDialog (parentFrame, msg);
  }

  /**
   * Displays a Error dialog
   *
   * @param parent The parent component
   * @param msg The message well...
   */
    static public void postErrorDialog (Component parent, Object msg) {

	if (JOptionPane.getDesktopPaneForComponent(parent) != null)
	    JOptionPane.showInternalMessageDialog (parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
	else
	    JOptionPane.showMessageDialog (parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

	/**
	 * Displays a Error dialog
	 *
	 * @param msg The message well...
	 */
  static public void postErrorDialog (Object msg) {

		JOptionPane.showMessageDialog (parentFrame, msg, "Error", JOptionPane.ERROR_MESSAGE);
  }


  /**
   * Displays an Option dialog
   *
   * @param parent The parent component
   * @param msg The message well...
   * @param options The options array
   * @return The value
   */
    static public int postOptionDialog (Component parent, Object msg, Object[] options) {
	int i;
	// options[0] is the initial choice, so an empty or null array throws here. The result is the
	// chosen index, or CLOSED_OPTION (-1) when the dialog is closed.
	i = JOptionPane.showOptionDialog (parent, msg, "Information", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
	if(i <=options.length)
	    return i;
	else return -1;
    }

  /**
   * Displays an Option dialog
   *
   * @param msg The message well...
   * @param options The options array
   * @return The value
   */
    static public int postOptionDialog (Object msg, Object[] options) {
	return postOptionDialog (parentFrame, msg, options);
    }

  /**
   * Displays an Option dialog with the ignore option
   *
   * @param msg The message well...
   * @param options The options array
   * @param msgID The id for the message, used for prop query and set
   * @return The value
   */
    static public int postOptionsDialogWithIgnore (Object msg, Object[] options, String msgID) {
	return postOptionsDialogWithIgnore (parentFrame, msg, options, msgID);
    }

  /**
   * Displays an Option dialog with the ignore option
   *
   * @param parent The parent component
   * @param msg The message well...
   * @param options The options array
   * @param msgID The id for the message, used for prop query and set
   * @return The value
   */
    static public int postOptionsDialogWithIgnore (Component parent, Object msg, Object[] options, String msgID) {
    // With this variant the options array must contain "OK"; otherwise the preselected value
    // matches no button.
    int msgIndex;

    SVProperties usedProps = SVEnvironment.getUsedProps();

    String ignoreFlag = usedProps.getProperty("ignore." + msgID);

    // A message the user has suppressed returns 0, the index of the first option, without showing
    // anything. Callers cannot tell this apart from a real choice of the first option.
    if ((ignoreFlag != null) && ignoreFlag.equals("ignored"))
      return 0;

    JPanel panel = new JPanel();
    JCheckBox doNotIgnoreCB = new JCheckBox("Do not show me this again.");
    panel.add(doNotIgnoreCB);

    // The checkbox panel is added as one extra option after the real ones, so it sits in the
    // button row. For options {"Yes","No"} the array is {"Yes","No",panel}.
    Object[] joptObjects = new Object[options.length+1];

    for (int i=0 ; i<options.length ; i++)
      joptObjects[i] = options[i];
    joptObjects[options.length] = panel;

    String title = new String("Information");

    msgIndex = JOptionPane.showOptionDialog (parent, msg, title,
      JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, joptObjects, "OK");

    // This is read after the modal dialog returns, so ticking the box counts however the dialog
    // was closed.
    if (doNotIgnoreCB.isSelected()) {
      // The key "ignore.<msgID>" is checked the next time either method runs with the same msgID.
      // Both methods share the same namespace.
      usedProps.setProperty("ignore." + msgID, "ignored");
    }

    return msgIndex;
  }


  /**
   * Displays a Warning dialog with the ignore option
   *
   * @param msg The message well...
   * @param msgID The id for the message, used for prop query and set
   */
    static public void postWarningDialogWithIgnore (Object msg, String msgID) {
	postWarningDialogWithIgnore (parentFrame, msg, msgID);
    }

  /**
   * Displays a Warning dialog with the ignore option
   *
   * @param parent The parent component
   * @param msg The message well...
   * @param msgID The id for the message, used for prop query and set
   */
    static public void postWarningDialogWithIgnore (Component parent, Object msg, String msgID) {

    SVProperties usedProps = SVEnvironment.getUsedProps();
    String ignoreFlag = usedProps.getProperty("ignore." + msgID);
    // Only the exact value "ignored" suppresses the warning. The empty-string test adds nothing to
    // that.
    if ((ignoreFlag != null) && (!ignoreFlag.equals("")) && (ignoreFlag.equals("ignored")))
      return;

    JPanel panel = new JPanel();
    JCheckBox doNotIgnoreCB = new JCheckBox("Do not show me this again.");
    panel.add(doNotIgnoreCB);

    Object[] options = { "OK" };

    Object[] joptObjects = new Object[options.length+1];

    for (int i=0 ; i<options.length ; i++)
      joptObjects[i] = options[i];
    joptObjects[options.length] = panel;

    String title = new String("Warning");

    JOptionPane.showOptionDialog (parent, msg, title, JOptionPane.DEFAULT_OPTION,
      JOptionPane.WARNING_MESSAGE, null, joptObjects, "OK");

    if (doNotIgnoreCB.isSelected()) {
      usedProps.setProperty("ignore." + msgID, "ignored");
    }
  }


  /**
   * Displays an InputDialog
   *
   * @param parent The parent component
   * @param msg The message well...
   * @return The value
   */
    static public String postInputDialog (Component parent, Object msg) {
	String input;
	input = JOptionPane.showInputDialog (parent, msg, "Input", JOptionPane.DEFAULT_OPTION);
	// A cancelled or closed dialog returns null. This turns it into "", so callers cannot tell
	// cancel from empty input.
	if(input==null) input="";
	return input;
    }

  public void postStatus (String msg) {

    // With no area set, a separate status window is built on the first call and reused after that.
    // A later setStatusArea call redirects output away from that window.
    if (statusArea == null) {

      statusFrame = new JFrame("StarView - Status");
      statusArea = new JTextArea();
      statusArea.setMargin(new java.awt.Insets(5,5,5,5));
      JScrollPane statusPane = new JScrollPane(statusArea);
      statusPane.setHorizontalScrollBarPolicy(
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      statusPane.setVerticalScrollBarPolicy(
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      //See that the scrollbars work.
      statusPane.getViewport().reshape(0,0,300,100);
      statusFrame.getContentPane().add(statusPane);
      statusFrame.setSize(new Dimension(200,100));
      // pack recomputes the size from the preferred sizes, so it replaces the size set just above.
      statusFrame.pack();
      statusFrame.setVisible(true);
    }

    // Each message is added as its own line.
    statusArea.append(msg + '\n');
  }
}
