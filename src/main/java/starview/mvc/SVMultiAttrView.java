package starview.mvc;

/**
 * Marks a view that shows many records at once (a list or a table), so a form can select several
 * records for it.
 */
public interface SVMultiAttrView {
}
