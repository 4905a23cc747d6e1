/*
 * Abstract source whose subclasses supply a ValueItem on request.
 */
package unnamed;

public abstract class ValueSupplier {
    public abstract ValueItem getValue();

}
