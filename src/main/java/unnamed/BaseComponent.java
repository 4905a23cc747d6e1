package unnamed;

/**
 * Adds no members; the constructor only calls BaseJsonValue's.
 */
public abstract class BaseComponent extends BaseJsonValue {
  
  protected BaseComponent(){
    super();
  }
}
