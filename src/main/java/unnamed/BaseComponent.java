/*
 * Abstract ValueNode base that adds only a protected no-argument constructor.
 */
package unnamed;

public abstract class BaseComponent extends org.codehaus.jackson.node.ValueNode {
  
  protected BaseComponent(){
    super();
  }
}
