/*
 * Wraps a reflected Field together with an Annotations set. Name, type, declaring-class and member
 * queries are answered straight from the Field, and annotation lookups go to the set. The set
 * passed to the constructor is stored as given, so addAnnotation changes that same object for
 * every holder of it.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Type;

public final class AnnotatedField
    extends AnnotatedMember
{
	private Field field;
    private Annotations annotations;
	
	public AnnotatedField(Field field, Annotations ann)
    {
		this.field = field;
		this.annotations = ann;
	}
	
	public final void addAnnotation(Annotation ann) {
		annotations.add(ann);
	}
	
	public final Field getField() { return field; }
	
	@Override
	public final String getName2() { return field.getName(); }
	
	@Override
	public final <A extends Annotation> A getAnnotation(Class<A> acls) { return annotations.get(acls); }
	
	@Override
	public final Type
    getGenericType() { return field.getGenericType(); }
	
	@Override
	public final Class<?> getType()  { return field.getType(); }

	@Override
	public final Class<?> getDeclaringClass() { return field.getDeclaringClass(); }

	@Override
	public final Member getMember() { return field; }
	
	/**
	 * Joins the declaring class's name and the field name with '#', so field count of class p.Item
	 * gives p.Item#count.
	 */
	public final String getFullName() { return field.getDeclaringClass().getName() +"#"+getName2(); }
	
	@Override
	public final String toString() { return "[field "+getName2()+", annotations: "+annotations+"]"; }
}
