/*
 * Builds bean descriptions for Jackson's ClassIntrospector: every method wraps the raw class in an
 * AnnotatedClass using the config's annotation introspector and mix-ins, resolves some of its
 * members and returns a BasicBeanDescription. The methods differ only in what they resolve: a
 * resolves creators only, forSerialization adds getter-filtered methods and fields with false
 * flags, b adds setter-style methods and fields with true flags, and forClassAnnotations resolves
 * nothing beyond the class. The nested filters decide which methods are collected.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import org.codehaus.jackson.map.AnnotationIntrospector;
import unnamed.BeanDescription;
import org.codehaus.jackson.map.ClassIntrospector;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.MapperConfig;
import org.codehaus.jackson.map.SerializationConfig;

public final class BeanSerializerFactory extends ClassIntrospector {

	/**
	 * Holds no fields, so one shared instance serves every caller.
	 */
	public static final BeanSerializerFactory instance = new BeanSerializerFactory();

	@Override
	public final BeanDescription a(DeserializationConfig config,
			TypeReference type, ClassIntrospector.MixInResolver mixInResolver) {
		AnnotationIntrospector introspector = config.getAnnotationIntrospector();
		AnnotatedClass annotatedClass = AnnotatedClass.construct(type.getRawClass(),
				introspector, mixInResolver);
		// Only creators are resolved here; member methods and fields are left unresolved.
		annotatedClass.resolveCreators();
		return new BasicBeanDescription(type,
				annotatedClass, introspector);
	}

	@Override
	public final BeanDescription forSerialization(SerializationConfig config,
			TypeReference type, ClassIntrospector.MixInResolver mixInResolver) {
		AnnotationIntrospector introspector = config.getAnnotationIntrospector();
		AnnotatedClass annotatedClass = AnnotatedClass.construct(type.getRawClass(),
				introspector, mixInResolver);
		annotatedClass.resolveMemberMethods(GetterFilter.instance, false);
		annotatedClass.resolveCreators();
		annotatedClass.resolveFields(false);
		return new BasicBeanDescription(type,
				annotatedClass, introspector);
	}

	@Override
	public final BeanDescription forClassAnnotations(MapperConfig config,
			Class<?> introspectedClass, ClassIntrospector.MixInResolver mixInResolver) {
		AnnotationIntrospector introspector = config.getAnnotationIntrospector();
		AnnotatedClass annotatedClass = AnnotatedClass.construct(introspectedClass,
				introspector, mixInResolver);
		// No TypeReference is passed in, so one is made from the Class through TypeFactory.
		return new BasicBeanDescription(TypeFactory.type((Type) introspectedClass),
				annotatedClass, introspector);
	}

	@Override
	public final BeanDescription b(DeserializationConfig config,
			TypeReference type, ClassIntrospector.MixInResolver mixInResolver) {
		AnnotationIntrospector introspector = config.getAnnotationIntrospector();
		AnnotatedClass annotatedClass = AnnotatedClass.construct(type.getRawClass(),
				introspector, mixInResolver);
		// With USE_GETTERS_AS_SETTERS on, the filter also admits collection- and map-returning
		// getters on top of what SetterFilter accepts.
		annotatedClass.resolveMemberMethods(config
				.isEnabled(DeserializationConfig.Feature.USE_GETTERS_AS_SETTERS) ? CollectionGetterFilter.instance3
				: SetterFilter.instance, true);
		annotatedClass.resolveCreators();
		annotatedClass.resolveFields(true);
		return new BasicBeanDescription(type,
				annotatedClass, introspector);
	}

	/** Accepts non-static methods taking one or two parameters. */
	public static class SetterFilter implements MethodFilter {
		
		public static final SetterFilter instance = new SetterFilter();

		@Override
		public boolean accept(Method method) {
			if (Modifier.isStatic(method.getModifiers()))
				return false;
			// Zero or three or more parameters fall to default and are rejected; case 2 falls out
			// of the switch to the final return true.
			switch ((method.getParameterTypes()).length) {
			default:
				return false;
			case 1:
				return true;
			case 2:
			}
			return true;
		}
	}

	public static final class GetterFilter implements MethodFilter {
		
		public static final GetterFilter instance = new GetterFilter();

		/**
		 * Private so the shared instance is the only one.
		 */
		private GetterFilter() {
		}

		@Override
		public final boolean accept(Method method) {
			return org.codehaus.jackson.map.util.e.a(method);
		}
	}

	/** Also accepts getters returning a collection or map, so they can serve as setters. */
	public static final class CollectionGetterFilter extends
			BeanSerializerFactory.SetterFilter {
		
		public static final CollectionGetterFilter instance3 = new CollectionGetterFilter();
		
		@Override
		public final boolean accept(Method method) {
			boolean accepted = true;
			// Anything SetterFilter accepts passes first; e.g. a non-static method with no
			// parameters returning List fails that, then passes only if e.a accepts it and its
			// return type is a Collection or Map.
			if (super.accept(method))
				return accepted;
			if (!org.codehaus.jackson.map.util.e.a(method))
				return false;
			Class collectionClass = Collection.class;
			Class returnType = method.getReturnType();
			if ((collectionClass.isAssignableFrom(returnType))
					|| (Map.class.isAssignableFrom(returnType)))
				return accepted;
			return false;
		}
	}

}
