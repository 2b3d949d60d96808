package starview.mvc.attribute;

/**
 * QualificationListener is an interface to establish the set of
 * actions listeners will perform when notified by the model of
 * a model change.
 */
public interface QualificationListener {
    /**
     * Called with the attribute whose qualification changed.
     */
    void updateQualification(Attribute attr);
}
