/*
 * Base for JSON serializers that records the class it serializes, taken from a Class or from a
 * JavaType's raw class. It also offers helpers: a test for standard-implementation serializers,
 * and two wrapAndThrow variants that report a failure with either a property name or an index as
 * the path entry.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JacksonStdImpl;
import org.codehaus.jackson.type.JavaType;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * Serializer base that keeps the class it handles, which handledType() returns.
 */
public abstract class TypedSerializer <T>
        extends JsonSerializer<T>
{
    private Class<T> handledType;

    protected TypedSerializer(Class<T> paramClass, byte paramByte)
    {
        this.handledType = paramClass;
    }

    /**
     * Only the raw class is kept, so any generic type parameters of the JavaType are dropped.
     */
    protected TypedSerializer(JavaType paramTypeInfo)
    {
        this.handledType = ((Class<T>) paramTypeInfo.getRawClass());
    }

    protected TypedSerializer(Class<?> paramClass)
    {
        this.handledType = ((Class<T>) paramClass);
    }

    @Override
    public final Class<T> handledType()
    {
        return this.handledType;
    }

    /**
     * True only for a non-null serializer whose class carries the JacksonStdImpl annotation.
     */
    protected static boolean isStandardImplementation(JsonSerializer<?> paramSerializer)
    {
        return (paramSerializer != null) && (paramSerializer.getClass().getAnnotation(JacksonStdImpl.class) != null);
    }

    // Unwraps reflection wrappers, rethrows errors, and rethrows or wraps the cause
    // with path information depending on WRAP_EXCEPTIONS.
    public static void wrapAndThrow(SerializerProvider paramProvider, Throwable paramThrowable, Object paramObject, String paramString)
            throws IOException
    {
        Throwable localThrowable = paramThrowable;
        // Peels off nested reflection wrappers until one lacks a cause, so the underlying failure
        // is the one reported.
        while (((localThrowable instanceof InvocationTargetException)) && (localThrowable.getCause() != null)) {
            localThrowable = localThrowable.getCause();
        }
        if ((localThrowable instanceof Error)) {
            throw ((Error)localThrowable);
        }
        // A null provider counts as wrapping enabled.
        boolean bool = (paramProvider == null) || (paramProvider.isEnabled(SerializationConfig.Feature.WRAP_EXCEPTIONS));
        if ((localThrowable instanceof IOException))
        {
            // IOExceptions pass through unchanged, except that a JsonMappingException is rewrapped
            // when wrapping is on, so it gains this path entry.
            if ((!bool) || (!(localThrowable instanceof JsonMappingException))) {
                throw ((IOException)localThrowable);
            }
        }
        else if ((!bool) && ((localThrowable instanceof RuntimeException)))
        {
            throw ((RuntimeException)localThrowable);
        }
        // Reached for checked non-IO exceptions in every case, and for runtime and mapping
        // exceptions when wrapping is on; the result carries paramObject and paramString as its
        // path reference.
        throw JsonMappingException.wrapWithPath(localThrowable, paramObject, paramString);
    }

    /**
     * Follows the same unwrapping and wrapping rules as the property-name variant, but the path
     * entry is the index paramInt.
     */
    public static void wrapAndThrow(SerializerProvider paramProvider, Throwable paramThrowable, Object paramObject, int paramInt)
            throws IOException
    {
        Throwable localThrowable = paramThrowable;
        while (((localThrowable instanceof InvocationTargetException)) && (localThrowable.getCause() != null)) {
            localThrowable = localThrowable.getCause();
        }
        if ((localThrowable instanceof Error)) {
            throw ((Error)localThrowable);
        }
        boolean bool = (paramProvider == null) || (paramProvider.isEnabled(SerializationConfig.Feature.WRAP_EXCEPTIONS));
        if ((localThrowable instanceof IOException))
        {
            if ((!bool) || (!(localThrowable instanceof JsonMappingException))) {
                throw ((IOException)localThrowable);
            }
        }
        else if ((!bool) && ((localThrowable instanceof RuntimeException))) {
            throw ((RuntimeException)localThrowable);
        }
        // With wrapping on, index 3 yields a path entry pointing at position 3 of paramObject.
        throw JsonMappingException.wrapWithPath(localThrowable, paramObject, paramInt);
    }

    @Override
    public abstract void serialize(T paramT, JsonGenerator paramJsonGenerator, SerializerProvider paramProvider)
            throws IOException, JsonGenerationException;
}
