package starview.tools.export;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JFileChooser;

import starview.form.CustomResultsView;
import starview.session.MessageHandler;
import starview.tools.filechooser.SVFileChooser;
import starview.ui.FormManager;

/**
 * Writes the active form's results to a file the user chooses: one line of field names, then one
 * line a record, each value left-aligned in a column of its display size (widened to the field
 * name when that is longer), the columns one space apart.
 */
public class Export {

    public Export() {
	CustomResultsView crv = FormManager.getFormManager().getActiveCRV();
	// No active form counts as no results.
	Vector data = crv == null ? new Vector() : crv.getAllData();
	if (data.isEmpty()) {
	    MessageHandler.postInfoDialog("There are no results to export.\nSearch first, then export.");
	    return;
	}
	JFileChooser chooser = new SVFileChooser();
	chooser.setDialogTitle("Export Query Results to File");
	// Cancel, or no file chosen, ends the export without writing.
	if (chooser.showSaveDialog(FormManager.getFormManager()) != JFileChooser.APPROVE_OPTION
	    || chooser.getSelectedFile() == null) return;
	File file = chooser.getSelectedFile();
	try {
	    PrintWriter out = new PrintWriter(new FileWriter(file));
	    // The header takes its names from the first record, so all records are taken to have the
	    // same fields in the same order.
	    out.println(line((Vector) data.elementAt(0), true));
	    // Starts at 0 because the header is a line of its own.
	    for (int i = 0; i < data.size(); i++)
		out.println(line((Vector) data.elementAt(i), false));
	    out.close();
	    // crv is not null here, because empty data returned above.
	    crv.getStatusBar().displayMessage(data.size() + " records exported to " + file.getName());
	} catch (IOException e) {
	    MessageHandler.postErrorDialog("Cannot write the file " + file.getName() + ":\n" + e.getMessage());
	}
    }

    /** One line of the file: the record's values, or with names true its field names. */
    private static String line(Vector record, boolean names) {
	StringBuffer line = new StringBuffer();
	for (int i = 0; i < record.size(); i++) {
	    ExportAttribute a = (ExportAttribute) record.elementAt(i);
	    String text = names ? a.getFieldName() : a.getFormattedValue();
	    if (i > 0) line.append(' ');
	    line.append(text);
	    // Pads to the column width. A longer value is written whole, which shifts the columns
	    // after it on that line.
	    for (int n = text.length(); n < a.getColumnWidth(); n++) line.append(' ');
	}
	return line.toString();
    }
}
