/*
 * Builds a lookup table from ValueType keys to deserializers for strings, boxed and primitive
 * scalars, numbers, dates, calendars, text-parsed JDK types and a few others. Only
 * createSerializers exposes it, and each call runs the private constructor, which fills a new map.
 * register keys each entry by the deserializer's own value class, and registerFor keys it by an
 * explicit class. Both are HashMap puts, so a later entry with the same key replaces an earlier
 * one.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

final class SerializerFactory {

    /**
     * Keys come from ValueTypes.forType on a Class, and createSerializers hands out this map
     * directly.
     */
    private HashMap<ValueType, org.codehaus.jackson.map.l<Object>> serializers = new HashMap<ValueType, org.codehaus.jackson.map.l<Object>>();

    private SerializerFactory() {
        register(new ObjectValueDeserializer());

        // One instance is stored under both String and CharSequence, so either declared type finds
        // it.
        SegmentDetails.StringDeserializer stringSer = new SegmentDetails.StringDeserializer();
        registerFor(stringSer, String.class);
        registerFor(stringSer, CharSequence.class);

        register(new SegmentDetails.ClassTypeDeserializer());
        // Boxed wrappers get null as the second argument, while the primitive TYPE entries below
        // get false, zero or the NUL character.
        register(new SegmentDetails.BooleanDeserializer(Boolean.class, null));
        register(new SegmentDetails.ByteDeserializer(Byte.class, null));
        register(new SegmentDetails.ShortDeserializer(Short.class, null));
        register(new SegmentDetails.CharacterDeserializer(Character.class, null));
        register(new SegmentDetails.IntegerDeserializer(Integer.class, null));
        register(new SegmentDetails.LongDeserializer(Long.class, null));
        register(new SegmentDetails.FloatDeserializer(Float.class, null));
        register(new SegmentDetails.DoubleDeserializer(Double.class, null));
        register(new SegmentDetails.BooleanDeserializer(Boolean.TYPE, Boolean.FALSE));
        register(new SegmentDetails.ByteDeserializer(Byte.TYPE, Byte.valueOf((byte) 0)));
        register(new SegmentDetails.ShortDeserializer(Short.TYPE, Short.valueOf((short) 0)));
        register(new SegmentDetails.CharacterDeserializer(Character.TYPE, Character.valueOf('\0')));
        register(new SegmentDetails.IntegerDeserializer(Integer.TYPE, Integer.valueOf(0)));
        register(new SegmentDetails.LongDeserializer(Long.TYPE, Long.valueOf(0L)));
        register(new SegmentDetails.FloatDeserializer(Float.TYPE, Float.valueOf(0.0f)));
        register(new SegmentDetails.DoubleDeserializer(Double.TYPE, Double.valueOf(0.0d)));
        register(new SegmentDetails.NumberValueDeserializer());
        register(new SegmentDetails.BigDecimalValueDeserializer());
        register(new SegmentDetails.BigIntegerValueDeserializer());
        register(new DateValueDeserializer());
        register(new SegmentDetails.SqlDateValueDeserializer());
        register(new TimestampValueDeserializer());
        register(new SegmentDetails.CalendarDeserializer());
        // GregorianCalendar gets its own entry under an explicit key, alongside the entry keyed by
        // the plain calendar deserializer's value class.
        registerFor(new SegmentDetails.CalendarDeserializer(GregorianCalendar.class), GregorianCalendar.class);

        ArrayList<TextBasedDeserializer> implSerializers = new ArrayList<TextBasedDeserializer>();
        implSerializers.add(new TextBasedDeserializer.TimeZoneDeserializer());
        implSerializers.add(new TextBasedDeserializer.CurrencyDeserializer());
        implSerializers.add(new TextBasedDeserializer.UuidDeserializer());
        implSerializers.add(new TextBasedDeserializer.LocaleDeserializer());
        implSerializers.add(new TextBasedDeserializer.PatternDeserializer());
        implSerializers.add(new TextBasedDeserializer.InetAddressDeserializer());
        implSerializers.add(new TextBasedDeserializer.UriDeserializer());
        implSerializers.add(new TextBasedDeserializer.UrlDeserializer());

        // Each text-based deserializer is keyed by its own value class, the same as a direct
        // register call.
        for (TextBasedDeserializer implSerializer : implSerializers) {
            register(implSerializer);
        }

        register(new SegmentDetails.StackTraceValueDeserializer());
        register(new SegmentDetails.AtomicFlagDeserializer());
        register(new SegmentDetails.AtomicRefDeserializer());
    }

    /**
     * Every call builds a new map, so changes one caller makes do not reach maps returned by other
     * calls.
     */
    public static HashMap<ValueType, org.codehaus.jackson.map.l<Object>> createSerializers() {
        return new SerializerFactory().serializers;
    }

    private void register(SegmentDetails<?> ser) {
        registerFor(ser, ser.getValueClass());
    }

    private void registerFor(SegmentDetails<?> ser, Class<?> cls) {
        serializers.put(ValueTypes.forType((Type) cls), ser);
    }
}
