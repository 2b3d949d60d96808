/*
 * Renders cells of the qualify table. This one reused label draws both the label column,
 * right-aligned, and the qualification column, left-aligned, while any other column gets a new
 * info button component on each call. Colors are set on every call because the reused component
 * keeps the previous call's state.
 */
package starview.form;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import starview.ui.SVJButtonIcon;

// This class extends DefaultTableCellRender to render
// an info button in the "Get Field" column of the qualify table.
class QueryTableRenderer extends DefaultTableCellRenderer {
	
	/**
	 * Shared by all instances: light blue for selected cells, light gray and dark blue for
	 * unselected non-qualification cells.
	 */
	private static Color SelectedColor = new Color(200, 200, 255);
	private static Color Gray = new Color(225, 225, 225);
	private static Color Text = new Color(0, 0, 100);
	
	public Component getTableCellRendererComponent(JTable table,
												   Object value,
												   boolean isSelected,
												   boolean hasFocus,
												   int row,
												   int col)
	{
		
		if (col == 0) {
			setHorizontalAlignment(SwingConstants.TRAILING);
		} else if (col == 1) {
			setHorizontalAlignment(SwingConstants.LEADING);
		} else {
			setHorizontalAlignment(SwingConstants.CENTER);
			 return new SVJButtonIcon("/starview/images/icons/Inform_small.gif",
									   "/starview/images/icons/Inform_small.gif",
									   "Show Field Information"
									   , null, value.toString(), false);
		}
		if (!isSelected) {
			if (col != 1) {
				setBackground(Gray);
				setForeground(Text);
			} else {
				setBackground(Gray);
				setForeground(Color.black);
				// The white set last replaces Gray, so an unselected qualification cell paints
				// white with black text.
				setBackground(Color.white);
			}
		} else {
			if (col != 1) {
				setBackground(SelectedColor);
				setForeground(Color.black);
			} else {
				setBackground(SelectedColor);
				setForeground(Color.black);
			}
		}
		
		setFont(table.getFont());
		
		setValue(value);   
		
		return this;
		
	}
}
