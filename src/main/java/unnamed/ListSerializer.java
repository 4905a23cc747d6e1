/*
 * Serializes a list of strings as a JSON array, either directly through the generator or through a
 * String serializer resolved from the provider. The one-argument a(...) resolves that serializer
 * and keeps it only when isAnnotated reports false for it. Both element writers send null elements
 * to the provider's a(...) and report any failure together with the index of the element that
 * caused it. The typed write brackets the elements with the type helper's b(...) calls instead of
 * the generator's d() and e().
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;

@org.codehaus.jackson.map.annotate.g
public final class ListSerializer
  extends BaseSerializer
  implements org.codehaus.jackson.map.x
{
  /**
   * Stays null unless resolution keeps a serializer, and null selects the direct element path.
   */
  private org.codehaus.jackson.map.d<String> valueSerializer;
  
  public ListSerializer(org.codehaus.jackson.map.g paramg)
  {
    super(List.class, paramg);
  }
  
  private static void serializeElements(List<String> paramList, JsonGenerator paramJsonGenerator, org.codehaus.jackson.map.w paramw) throws IOException, JsonGenerationException
  {
    int i = 0;
    try
    {
      int j = paramList.size();
      for (; i < j; i++)
      {
        String str = paramList.get(i);
        if (str == null) {
          paramw.a(paramJsonGenerator);
        } else {
          paramJsonGenerator.b(str);
        }
      }
    }
    catch (Exception localException)
    {
      // The index passed on is the element being written when the exception was thrown; a failure
      // on the third element reports index 2.
      wrapAndThrow(paramw, localException, paramList, i);
    }
  }
  
  private void serializeElementsCustom(List<String> paramList, JsonGenerator paramJsonGenerator, org.codehaus.jackson.map.w paramw) throws IOException, JsonGenerationException
  {
    int i = 0;
    try
    {
      int j = paramList.size();
      // Read once into a local so the whole loop uses a single serializer.
      org.codehaus.jackson.map.d<String> locald = this.valueSerializer;
      for (; i < j; i++)
      {
        String str = paramList.get(i);
        if (str == null) {
          paramw.a(paramJsonGenerator);
        } else {
          locald.a(str, paramJsonGenerator, paramw);
        }
      }
    }
    catch (Exception localException)
    {
      wrapAndThrow(paramw, localException, paramList, i);
    }
  }
  
  @Override
  public final void a(org.codehaus.jackson.map.w paramw) throws JsonMappingException
  {
    org.codehaus.jackson.map.d locald = paramw.a(String.class, this.property);
    if (!isAnnotated(locald)) {
      this.valueSerializer = locald;
    }
  }
  
  @Override
  public final void a(Object paramObject, JsonGenerator paramJsonGenerator, org.codehaus.jackson.map.w paramw) throws IOException, JsonGenerationException
  {
    List localList = (List)paramObject;
    // The elements are written between the generator's d() and e() calls, so an empty list still
    // gives an opening and a closing call with nothing between them.
    paramJsonGenerator.d();
    if (this.valueSerializer == null) {
      serializeElements(localList, paramJsonGenerator, paramw);
    } else {
      serializeElementsCustom(localList, paramJsonGenerator, paramw);
    }
    paramJsonGenerator.e();
  }
  
  @Override
  public final void a(Object paramObject, JsonGenerator paramJsonGenerator, org.codehaus.jackson.map.w paramw, org.codehaus.jackson.map.j paramj) throws IOException, JsonProcessingException
  {
    List localList = (List)paramObject;
    paramj.b(localList, paramJsonGenerator);
    if (this.valueSerializer == null) {
      serializeElements(localList, paramJsonGenerator, paramw);
    } else {
      serializeElementsCustom(localList, paramJsonGenerator, paramw);
    }
    paramj.b(paramJsonGenerator);
  }
}
