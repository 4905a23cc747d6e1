/*
 * Accumulates the parts of a bean deserializer before it is built: named properties, back
 * references keyed by reference name, names to ignore, an optional any-setter, an annotator and
 * the unknown-property flag. Callers add parts in any order through the mutators and then call
 * build. build wraps the collected properties in a KeyedEntryTable and passes it, with the other
 * parts, to a new BeanDeserializer.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

public final class BeanDeserializerBuilder {

    private HashMap<String, BeanProperty> properties;

    private HashMap<String, BeanProperty> managedProperties;

    private HashSet<String> ignoredNames;

    private BeanDescription beanDescription;

    private PropertyAnnotator annotator;

    private BeanPropertyAccessor anySetter;

    private boolean ignoreUnknownProperties;

    public BeanDeserializerBuilder(BeanDescription beanDescription) {
        this.properties = new HashMap<String, BeanProperty>();
        this.beanDescription = beanDescription;
    }

    public final void setAnnotator(PropertyAnnotator annotator) {
        this.annotator = annotator;
    }


    // Methods for adding additional properties

    public final void addProperty(BeanProperty property) {
        // Putting the same instance twice under its name is accepted. A different instance under a
        // name already present throws, and the message names the class from the bean description.
        BeanProperty prev = this.properties.put(property.getName(), property);
        if (prev != null && prev != property) {
            throw new IllegalArgumentException("Duplicate property '" + property.getName() + "' for " + this.beanDescription.getClassName());
        }
    }

    public final void addBackReference(String referenceName, BeanProperty backProperty) {
        // The map is created on first use, so the field stays null when no back reference was ever
        // added, and build passes that null on.
        if (managedProperties == null) {
            managedProperties = new HashMap<String, BeanProperty>(4);
        }
        managedProperties.put(referenceName, backProperty);
    }

    public final void addIgnoredName(String name) {
        if (ignoredNames == null) {
            ignoredNames = new HashSet<String>();
        }
        ignoredNames.add(name);
    }

    public final boolean hasProperty(String propertyName) {
        return (properties.containsKey(propertyName));
    }

    /**
     * Method for setting specified property as "any setter" method
     * to use for handling otherwise unrecognized properties.
     */
    public final void setAnySetter(BeanPropertyAccessor mutator) {
        // an existing setter may be cleared but not replaced
        if (this.anySetter != null && mutator != null) {
            // A null mutator is always accepted, so replacing a setter takes a call with null
            // first and then a call with the new one.
            throw new IllegalStateException("_anySetter already set to non-null");
        }
        this.anySetter = mutator;
    }

    public final void setIgnoreUnknown(boolean ignoreUnknownProperties) {
        this.ignoreUnknownProperties = ignoreUnknownProperties;
    }

    // Methods for building deserializers

    public final org.codehaus.jackson.map.JsonDeserializer<?> build(org.codehaus.jackson.map.g actionObjectReader) {
        KeyedEntryTable orderedProperties = new KeyedEntryTable(properties.values());
        orderedProperties.forEachIndexed();

        // ignoredNames and managedProperties reach the deserializer as null when addIgnoredName or
        // addBackReference was never called.
        return new BeanDeserializer(this.beanDescription.getBeanType(), this.beanDescription.getClassName(), actionObjectReader, this.annotator, orderedProperties, this.managedProperties, this.ignoredNames, this.ignoreUnknownProperties, this.anySetter);
    }
}
