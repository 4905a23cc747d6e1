/*
 * Models a JSON boolean with exactly two shared instances, so identity decides both its truth
 * value and its equality. The private constructor means no third instance can exist, which is what
 * lets asBoolean, asText, equals and writeValue all reduce to a comparison with trueValue.
 */
package unnamed;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;

public final class BooleanNode
  extends BaseJsonValue
{
  private static BooleanNode falseValue = new BooleanNode();
  private static BooleanNode trueValue = new BooleanNode();
  
  private BooleanNode() {}
  
  public static BooleanNode getFalse()
  {
    return falseValue;
  }
  
  public static BooleanNode getTrue()
  {
    return trueValue;
  }
  
  @Override
  public final boolean asBoolean()
  {
    return this == trueValue;
  }
  
  @Override
  public final String asText()
  {
    if (this == trueValue) {
      return "true";
    }
    return "false";
  }
  
  @Override
  public final boolean equals(Object paramObject)
  {
    // Identity is enough because true and false are each a single instance; a true node never
    // equals a false node.
    return paramObject == this;
  }
  
  @Override
  public final void writeValue(JsonGenerator paramJsonGenerator, org.codehaus.jackson.map.w paramw) throws IOException, JsonProcessingException
  {
    // Passes true only for the shared true instance, so output always matches asBoolean.
    paramJsonGenerator.a(this == trueValue);
  }
}
