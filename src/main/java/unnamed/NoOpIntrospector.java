/*
 * Introspector that reports nothing from annotations. Each overridden method ignores its argument
 * and returns false or null, except the visibility method, which returns the rules it was given.
 * The class has no fields, so the single NONE instance can serve every caller.
 */
package unnamed;

import java.lang.annotation.Annotation;

import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public final class NoOpIntrospector extends AnnotationIntrospector {
    public static final NoOpIntrospector NONE = new NoOpIntrospector();

    /**
     * Returns false for every annotation, including null, because the argument is never read.
     */
    @Override
    public final boolean a(Annotation annotation) {
        return false;
    }

    /**
     * Returns null for any enum constant without inspecting it.
     */
    @Override
    public final String a(Enum<?> value) {
        return null;
    }

    @Override
    public final Boolean a(AnnotatedClassInfo node) {
        return null;
    }

    @Override
    public final String[] b(AnnotatedClassInfo node) {
        return null;
    }

    @Override
    public final Boolean c(AnnotatedClassInfo node) {
        return null;
    }

    /**
     * Hands back the incoming rules unchanged instead of null, so the caller keeps the visibility
     * settings it passed in.
     */
    @Override
    public final VisibilityRules<?> a(AnnotatedClassInfo node, VisibilityRules<?> rules) {
        return rules;
    }

    /**
     * The boolean checks on members, bean descriptors and fields here answer false.
     */
    @Override
    public final boolean a(AnnotatedMemberInfo node) {
        return false;
    }

    @Override
    public final boolean a(BeanDescriptor node) {
        return false;
    }

    @Override
    public final boolean a(AnnotatedFieldInfo node) {
        return false;
    }

    /**
     * Reference-typed queries from here to the end of the class answer null. The one boolean among
     * them, c(BeanDescriptor), answers false.
     */
    @Override
    public final Object b(AnnotatedInfo node) {
        return null;
    }

    @Override
    public final Class<?> c(AnnotatedInfo node) {
        return null;
    }

    @Override
    public final JsonSerialize.Typing d(AnnotatedInfo node) {
        return null;
    }

    @Override
    public final Class<?>[] e(AnnotatedInfo node) {
        return null;
    }

    @Override
    public final String[] h(AnnotatedClassInfo node) {
        return null;
    }

    @Override
    public final Boolean i(AnnotatedClassInfo node) {
        return null;
    }

    @Override
    public final String b(BeanDescriptor node) {
        return null;
    }

    @Override
    public final boolean c(BeanDescriptor node) {
        return false;
    }

    @Override
    public final String c(AnnotatedFieldInfo node) {
        return null;
    }

    @Override
    public final Class<?> j(AnnotatedInfo node) {
        return null;
    }

    @Override
    public final Class<?> i(AnnotatedInfo node) {
        return null;
    }

    @Override
    public final Class<?> h(AnnotatedInfo node) {
        return null;
    }

    @Override
    public final Object l(AnnotatedInfo node) {
        return null;
    }

    @Override
    public final Class<org.codehaus.jackson.map.i> f(AnnotatedInfo node) {
        return null;
    }

    @Override
    public final Class<org.codehaus.jackson.map.l<?>> g(AnnotatedInfo node) {
        return null;
    }

    @Override
    public final String a(AnnotatedParameterInfo node) {
        return null;
    }

    @Override
    public final String b(AnnotatedFieldInfo node) {
        return null;
    }

    @Override
    public final String d(BeanDescriptor node) {
        return null;
    }
}
