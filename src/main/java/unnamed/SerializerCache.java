package unnamed;

import org.codehaus.jackson.map.JsonMappingException;

/**
 * Helper class used to store and share serializer references.
 */
public abstract class SerializerCache
{
    /*
    /**********************************************************************
    /* Shared result struct for efficient return of results
    /**********************************************************************
     */
    
    /**
     * Returned instances are not designed to be long-living; struct
     * to contain a serializer along with the derived
     * {@link SerializerCache} instance that holds it.
     */
    public final static class SerializerResult
    {
    	/**
    	 * Resolved serializer.
    	 */
        public final org.codehaus.jackson.map.JsonSerializer<Object> serializer;

        /**
         * The cache that holds the new serializer; callers replace their own reference with it.
         * When no room is left, this is the same instance that did the lookup.
         */
        public final SerializerCache typeCache;
        
        public SerializerResult(org.codehaus.jackson.map.JsonSerializer<Object> ser, SerializerCache type)
        {
            serializer = ser;
            typeCache = type;
        }
    }
    
    /*
    /**********************************************************************
    /* Life-cycle
    /**********************************************************************
     */
    
    /**
     * Factory method for creating an instance with no mappings
     */
    public static SerializerCache instance() {
        // Every instance is immutable, so one shared empty cache can be handed to all callers.
        return EmptyCache.EMPTY;
    }

    /*
    /**********************************************************************
    /* API
    /**********************************************************************
     */

    /**
     * Main lookup method: will find serializer to use for values of given type;
     * or null if none found. No blocking, no expensive resolution, no linking.
     * It uses direct type lookup, and does NOT consider any super-types.
     */
    public abstract org.codehaus.jackson.map.JsonSerializer<Object> findSerializer(Class<?> type);

    /**
     * Method that can be used to resolve a serializer, and to get a copy
     * of this instance with that serializer added.
     * 
     * @return Resolved serializer along with the updated cache
     */
    public final SerializerResult buildForClass(Class<?> type, org.codehaus.jackson.map.SerializerProvider provider,
             org.codehaus.jackson.map.BeanProperty config)
        throws JsonMappingException
    {
        // Resolution happens before any copy is made, so if the provider throws, no new cache
        // exists. This instance is never modified, so concurrent readers keep a consistent view.
        final org.codehaus.jackson.map.JsonSerializer<Object> ser = provider.findValueSerializer(type, config);
        return new SerializerResult(ser, withAddedSerializer(type, ser));
    }
    
    public final SerializerResult buildForType(org.codehaus.jackson.type.JavaType type, org.codehaus.jackson.map.SerializerProvider provider,
            org.codehaus.jackson.map.BeanProperty config)
       throws JsonMappingException
    {
        final org.codehaus.jackson.map.JsonSerializer<Object> ser = provider.findValueSerializer(type, config);
        // Keyed by raw class only. If two types share a raw class, lookups return whichever entry
        // was added first.
        return new SerializerResult(ser, withAddedSerializer(type.getRawClass(), ser));
    }

    /**
     * Method that will create a new instance that contains same serializers
     * as this instance, plus given one. If there is no room for another
     * entry, this instance is returned unchanged.
     */
    protected abstract SerializerCache withAddedSerializer(Class<?> type,
            org.codehaus.jackson.map.JsonSerializer<Object> ser);
    
    /*
    /**********************************************************************
    /* Actual implementations
    /**********************************************************************
     */

    private final static class DualKeyCache extends SerializerCache
    {
        private final Class<?> type1, type2;
        private final org.codehaus.jackson.map.JsonSerializer<Object> serializer1, serializer2;
        
        public DualKeyCache(Class<?> t1, org.codehaus.jackson.map.JsonSerializer<Object> ser1,
                Class<?> t2, org.codehaus.jackson.map.JsonSerializer<Object> ser2)
        {
            type1 = t1;
            serializer1 = ser1;
            type2 = t2;
            serializer2 = ser2;
        }
        
        @Override
        public final org.codehaus.jackson.map.JsonSerializer<Object> findSerializer(Class<?> key)
        {
            // Keys are compared by reference, so equal-named classes from different class loaders
            // are distinct keys.
            if (key == type1) {
                return serializer1;
            }
            return (key == type2) ? serializer2 : null;
        }

        @Override
        protected final SerializerCache withAddedSerializer(Class<?> type, org.codehaus.jackson.map.JsonSerializer<Object> ser)
        {
            // The third entry switches to the array-backed form. Duplicates are not checked, so
            // re-adding a type stores an entry that lookups never reach.
            return new MultiKeyCache(new TypeEntry[] {
                new TypeEntry(type1, serializer1),
                new TypeEntry(type2, serializer2),
                new TypeEntry(type, ser)
            });
        }
    }

    private final static class EmptyCache extends SerializerCache
    {
        protected final static EmptyCache EMPTY = new EmptyCache();
        
        @Override
        public final org.codehaus.jackson.map.JsonSerializer<Object> findSerializer(Class<?> key) {
            return null;
        }
        
        @Override
        protected final SerializerCache withAddedSerializer(Class<?> type, org.codehaus.jackson.map.JsonSerializer<Object> ser)
        {
            // Growth goes from empty to single, then dual, then multi; each step returns a new
            // instance.
            return new SingleKeyCache(type, ser);
        }
        
    }

    private final static class SingleKeyCache extends SerializerCache
    {
        private final Class<?> type;
        private final org.codehaus.jackson.map.JsonSerializer<Object> serializer;
        
        public SingleKeyCache(Class<?> t, org.codehaus.jackson.map.JsonSerializer<Object> ser)
        {
            type = t;
            serializer = ser;
        }
        
        @Override
        public final org.codehaus.jackson.map.JsonSerializer<Object> findSerializer(Class<?> key) {
            return (key == type) ? serializer : null;
        }
        
        @Override
        protected final SerializerCache withAddedSerializer(Class<?> type, org.codehaus.jackson.map.JsonSerializer<Object> ser)
        {
            return new DualKeyCache(this.type, this.serializer, type, ser);
        }
    }

    private final static class MultiKeyCache extends SerializerCache
    {
        /**
         * Max number of serializer entries kept.
         */
        private final static int MAX_ENTRIES = 8;
        
        /**
         * Never written after construction and shared with no other instance; length runs from 3
         * up to MAX_ENTRIES (8).
         */
        private final TypeEntry[] entries;
        
        public MultiKeyCache(TypeEntry[] ents)
        {
            entries = ents;
        }
        
        @Override
        public final org.codehaus.jackson.map.JsonSerializer<Object> findSerializer(Class<?> key)
        {
            for (int i = 0, len = entries.length; i < len; ++i) {
                TypeEntry entry = entries[i];
                if (entry.type == key) {
                    return entry.serializer;
                }
            }
            return null;
        }
        
        @Override
        protected final SerializerCache withAddedSerializer(Class<?> type, org.codehaus.jackson.map.JsonSerializer<Object> ser)
        {
            // no need to synchronize, construct new if need be
            int len = entries.length;
            // At the cap, buildForClass/buildForType still return the resolved serializer but do
            // not cache it, so that type is resolved again on every later request.
            if (len == MAX_ENTRIES) { // no more room for expansion
                return this;
            }
            // Copy-on-write: the old array still belongs to this instance, which other holders may
            // be reading.
            TypeEntry[] newEnt = new TypeEntry[len+1];
            System.arraycopy(entries, 0, newEnt, 0, len);
            newEnt[len] = new TypeEntry(type, ser);
            return new MultiKeyCache(newEnt);
        }
    }

    private final static class TypeEntry
    {
        public final Class<?> type;
        public final org.codehaus.jackson.map.JsonSerializer<Object> serializer;

        public TypeEntry(Class<?> t, org.codehaus.jackson.map.JsonSerializer<Object> ser) {
            type = t;
            serializer = ser;
        }
    }
}
