package starview.tools.crosscorrelation;

import java.util.Vector;

import javax.swing.JPanel;

import starview.form.FormInterface;

/**
 * SKELETON until the cross qualify issue: the field picker of one form or file.
 */
public class FormFieldSelector extends JPanel {

    public FormFieldSelector(FormInterface form, boolean multiple) {
    }

    public void add(String field) { }

    public void setForm(FormInterface form) { }

    public Vector getSelectedAttrs() { return new Vector(); }
}
