/*
 * Represents a value waiting to be stored into a bean, with three ways to store it: as a Map
 * entry, through an any-setter with a key, or through a bean property setter. Each instance keeps
 * the value and a parent reference, so instances can be linked into a chain that callers walk,
 * calling apply on each.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.deser.SettableAnyProperty;
import org.codehaus.jackson.map.deser.SettableBeanProperty;

abstract class ReferringProperty {
    public final ReferringProperty parent;
    public final Object value;

    protected ReferringProperty(ReferringProperty parent, Object value) {
        this.parent = parent;
        this.value = value;
    }

    public abstract void apply(Object k) throws IOException, JsonProcessingException;

    static final class MapReferringProperty extends ReferringProperty {
        private Object key;

        public MapReferringProperty(ReferringProperty parent, Object pv, Object key) {
            super(parent, pv);
            this.key = key;
        }

        /**
         * The bean must be a Map, else the cast throws ClassCastException; an existing entry under
         * the same key is overwritten.
         */
        @Override
        public final void apply(Object bean) throws IOException, JsonProcessingException {
            ((Map) bean).put(this.key, super.value);
        }
    }

    static final class BeanReferringProperty extends ReferringProperty {
        private SettableAnyProperty accessor;
        private String key;

        public BeanReferringProperty(ReferringProperty parent, Object pv, SettableAnyProperty accessor, String key) {
            super(parent, pv);
            this.accessor = accessor;
            this.key = key;
        }

        @Override
        public final void apply(Object bean) throws IOException, JsonProcessingException {
            // Hands the bean, the stored property name and the value to the Jackson any-setter,
            // which accepts properties by name.
            this.accessor.set(bean, this.key, super.value);
        }
    }

    static final class SetterReferringProperty extends ReferringProperty {
        private SettableBeanProperty setter;

        public SetterReferringProperty(ReferringProperty parent, Object pv, SettableBeanProperty setter) {
            super(parent, pv);
            this.setter = setter;
        }

        @Override
        public final void apply(Object bean) throws IOException, JsonProcessingException {
            this.setter.set(bean, super.value);
        }
    }
}
