package unnamed;

import java.lang.annotation.Annotation;

/**
 * Annotations for the member itself, plus one slot per parameter. A slot may stay null until
 * something is added to it.
 */
public abstract class AnnotatedParams extends AnnotatedMember
{
	protected final Annotations annotations;
	protected final Annotations[] paramAnnotations;

	protected AnnotatedParams(Annotations paramAnnotations1, Annotations[] paramArrayOfAnnotations)
	{
		this.annotations = paramAnnotations1;
		this.paramAnnotations = paramArrayOfAnnotations;
	}

	public final void addOrOverride(Annotation paramAnnotation)
	{
		this.annotations.add(paramAnnotation);
	}

	public final void addOrOverrideParam(int paramInt, Annotation paramAnnotation)
	{
		// paramInt must be a valid slot index. An empty slot is created and stored here, so later
		// calls reuse it.
		Annotations localAnnotations = this.paramAnnotations[paramInt];
		if (localAnnotations == null)
		{
			localAnnotations = new Annotations();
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

	public abstract TypeBoundProperty getParameterType(int paramInt);

	public abstract int getParameterCount();
}
