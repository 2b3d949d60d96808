/*
 * Mirrors what is written to System.out into the console window's text area, and System.err too
 * while errorsToConsole is set, and passes every write on to the original streams.
 * startErrorReporter builds the single instance once, and that instance replaces both standard
 * streams; showConsole starts it if needed and brings the window up. The flag starts from the
 * use.Console setting and follows later changes through propertyChange.
 */
package starview.tools.errors;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import starview.environment.SVEnvironment;

/**
 * The StarView Console: a window showing what the program prints. System.out always reaches it;
 * System.err reaches it while the preference "use.Console" (Errors To SVConsole) is true. Both
 * still go to the terminal.
 */
public class ErrorReporter implements PropertyChangeListener {

    private static ErrorReporter reporter;

    private JFrame console;
    private JTextArea text;
    private boolean errorsToConsole;

    private ErrorReporter() {
	console = new JFrame("StarView Console");
	text = new JTextArea(25, 80);
	text.setEditable(false);
	console.getContentPane().setLayout(new BorderLayout());
	console.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
	console.pack();
	// Boolean.valueOf gives false for null or any text other than true, so with no setting errors
	// stay out of the window.
	errorsToConsole = Boolean.valueOf(SVEnvironment.getUsedProps().getProperty("use.Console")).booleanValue();
	SVEnvironment.addPropChangeListener("use.Console", this);
	// The current streams are captured as the terminal targets before they are replaced; autoflush
	// makes each println flush.
	System.setOut(new PrintStream(new ConsoleStream(System.out, false), true));
	System.setErr(new PrintStream(new ConsoleStream(System.err, true), true));
    }

    public static void startErrorReporter() {
	if (reporter == null)
	    reporter = new ErrorReporter();
    }

    public static void showConsole() {
	startErrorReporter();
	reporter.console.setVisible(true);
	reporter.console.toFront();
    }

    public void propertyChange(PropertyChangeEvent e) {
	errorsToConsole = Boolean.valueOf((String) e.getNewValue()).booleanValue();
    }

    private void append(final String s) {
	// Output can come from any thread, so the append is queued on the Swing event thread.
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    text.append(s);
		}
	    });
    }

    /** Copies everything to the terminal stream and, where it applies, to the console. */
    private class ConsoleStream extends OutputStream {
	private PrintStream terminal;
	private boolean isError;

	ConsoleStream(PrintStream terminal, boolean isError) {
	    this.terminal = terminal;
	    this.isError = isError;
	}

	public void write(int b) {
	    write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) {
	    terminal.write(b, off, len);
	    // Standard output is always copied; error output is copied only while errorsToConsole is
	    // true at the moment of the write.
	    if (!isError || errorsToConsole)
		append(new String(b, off, len));
	}

	public void flush() {
	    terminal.flush();
	}
    }
}
