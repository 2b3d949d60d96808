package starview;

/**
 * The life cycle every StarView window part takes part in: shown, hidden, and told that StarView
 * is exiting.
 */
public interface StarViewComponent {
    public void svdisplay();

    public void svhide();

    /**
     * StarView is exiting, so release here whatever the part holds open.
     */
    public void svexit();
}
