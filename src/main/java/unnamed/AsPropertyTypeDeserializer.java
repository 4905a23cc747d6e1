/*
 * Reads a polymorphic value from a JSON object in which one named property holds the type id.
 * Fields that come before that property are copied into a buffer. Once the property is found,
 * findDeserializer picks a deserializer, which is given a parser that yields the buffered fields
 * first and then the live ones. deserializeAny sends arrays to the base class and everything else
 * down this object path.
 */
package unnamed;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;

public final class AsPropertyTypeDeserializer
  extends BaseTypeDeserializer
{
  /**
   * Name of the property whose value selects the deserializer; field names are compared with
   * equals, so the match is case-sensitive.
   */
  private String typeProperty;
  
  public AsPropertyTypeDeserializer(DeserializationConfig2 paramDeserializationConfig2, IdCodec paramIdCodec, org.codehaus.jackson.map.g paramg, String paramString)
  {
    super(paramDeserializationConfig2, paramIdCodec, paramg);
    this.typeProperty = paramString;
  }
  
  @Override
  public final Object deserializeTypedObject(JsonParser paramJsonParser, org.codehaus.jackson.map.h paramh) throws IOException, JsonProcessingException
  {
    JsonToken localJsonToken1 = paramJsonParser.k();
    if (localJsonToken1 == JsonToken.START_OBJECT) {
      localJsonToken1 = paramJsonParser.d();
    } else if (localJsonToken1 != JsonToken.FIELD_NAME) {
      // A parser already sitting on a FIELD_NAME is accepted as well, so the caller may already
      // have consumed the object's opening token.
      throw paramh.a(paramJsonParser, JsonToken.START_OBJECT, "need JSON Object to contain As.PROPERTY type information (for class " + getBaseTypeName() + ")");
    }
    // Fields seen before the type property are buffered and replayed ahead of the rest
    org.codehaus.jackson.util.a locala = null;
    for (; localJsonToken1 == JsonToken.FIELD_NAME; localJsonToken1 = paramJsonParser.d())
    {
      String str = paramJsonParser.m();
      paramJsonParser.d();
      if (this.typeProperty.equals(str))
      {
        org.codehaus.jackson.map.l<Object> locall = findDeserializer(paramh, paramJsonParser.g());
        if (locala != null) {
          paramJsonParser = org.codehaus.jackson.util.f.a(locala.a(paramJsonParser), paramJsonParser);
        }
        paramJsonParser.d();
        return locall.a(paramJsonParser, paramh);
      }
      // The buffer is created only when some other field comes before the type property; if the
      // type comes first, the original parser is passed on unwrapped.
      if (locala == null) {
        locala = new org.codehaus.jackson.util.a(null);
      }
      locala.a(str);
      locala.b(paramJsonParser);
    }
    // Reached when the fields run out without the type property, including for an empty object.
    throw paramh.a(paramJsonParser, JsonToken.FIELD_NAME, "missing property '" + this.typeProperty + "' that is to contain type id  (for class " + getBaseTypeName() + ")");
  }
  
  @Override
  public final Object deserializeAny(JsonParser paramJsonParser, org.codehaus.jackson.map.h paramh) throws IOException, JsonProcessingException
  {
    if (paramJsonParser.k() == JsonToken.START_ARRAY) {
      return super.deserializeFromArray(paramJsonParser, paramh);
    }
    return deserializeTypedObject(paramJsonParser, paramh);
  }
}
