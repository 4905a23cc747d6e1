/*
 * Maps one string to another through a single resolve method.
 */
package unnamed;

public interface ValueResolver {
    String resolve(String string);
}
