/*
 * Holds the annotations of a member plus one annotation map per parameter, and lets callers add or
 * override annotations on the member or on a single parameter; subclasses supply the parameter
 * types and count.
 */
package unnamed;

import java.lang.annotation.Annotation;

import org.codehaus.jackson.map.introspect.AnnotatedMember;
import org.codehaus.jackson.map.introspect.AnnotationMap;
import org.codehaus.jackson.type.JavaType;

public abstract class AnnotatedParams extends AnnotatedMember
{
	protected final AnnotationMap annotations;
	protected final AnnotationMap[] paramAnnotations;

	protected AnnotatedParams(AnnotationMap paramAnnotations1, AnnotationMap[] paramArrayOfAnnotations)
	{
		super(paramAnnotations1);
		this.annotations = paramAnnotations1;
		this.paramAnnotations = paramArrayOfAnnotations;
	}

	public final void addOrOverride(Annotation paramAnnotation)
	{
		this.annotations.add(paramAnnotation);
	}

	/**
	 * Parameter maps are created lazily: a null slot gets a fresh map on the first add. paramInt
	 * must lie within the array, or the array access throws.
	 */
	public final void addOrOverrideParam(int paramInt, Annotation paramAnnotation)
	{
		AnnotationMap localAnnotations = this.paramAnnotations[paramInt];
		if (localAnnotations == null)
		{
			localAnnotations = new AnnotationMap();
			this.paramAnnotations[paramInt] = localAnnotations;
		}
		localAnnotations.add(paramAnnotation);
	}

	public final void addIfNotPresent(Annotation paramAnnotation)
	{
		this.annotations.addIfNotPresent(paramAnnotation);
	}

	@Override
	public final <A extends Annotation> A getAnnotation(Class<A> paramClass)
	{
		return this.annotations.get(paramClass);
	}

	public abstract JavaType getParameterType(int paramInt);

	public abstract int getParameterCount();
}
