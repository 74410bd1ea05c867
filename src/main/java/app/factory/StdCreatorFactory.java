/*
 * Builds KeyCreator instances for the mapping layer from several strategies: wrapping a
 * ValueReader, wrapping an EnumLookup with or without a MemberMethod, or calling a String-taking
 * constructor or static factory found by introspection. findCreator is the provider entry point
 * and picks an adapter from the raw type alone, with primitives mapped to their wrappers first.
 */
package app.factory;

import app.introspect.MemberMethod;
import app.mapping.KeyCreator;
import app.mapping.MappingConfig;
import app.mapping.MappingFeature;
import app.mapping.TypeDescription;
import app.mapping.TypeInfo;
import app.mapping.ValueReader;
import app.providers.KeyCreatorProvider;
import app.util.EnumLookup;
import app.util.ReflectionHelper;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class StdCreatorFactory implements KeyCreatorProvider, Serializable {

    public static KeyCreator delegatingCreator(MappingConfig config, TypeInfo type, ValueReader delegate) {
        return new CreatorAdapters.DelegatingCreator(type.getRawType(), delegate);
    }

    /**
     * Same adapter as injectableCreator, but with no MemberMethod.
     */
    public static KeyCreator beanCreator(EnumLookup type) {
        return new CreatorAdapters.BeanCreator(type, null);
    }

    public static KeyCreator injectableCreator(EnumLookup type, MemberMethod config) {
        return new CreatorAdapters.BeanCreator(type, config);
    }

    // Looks for a single String argument constructor first, then for a static factory method taking a String.
    public static KeyCreator fromStringCreator(MappingConfig config, TypeInfo type) {
        TypeDescription beanDesc = config.introspect(type);

        // The constructor wins whenever both a constructor and a factory method exist, so the
        // factory path is reached only when no String constructor is found.
        Constructor constructor = beanDesc.findSingleArgConstructor(String.class);
        if (constructor != null) {
            // Access is widened only when the config allows overriding; the feature flag is passed
            // on to makeAccessible as its second argument.
            if (config.canOverrideAccessModifiers()) {
                ReflectionHelper.makeAccessible(constructor, config.isEnabled(MappingFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
            }
            return new CreatorAdapters.ConstructorCreator(constructor);
        }
        Method method = beanDesc.findFactoryMethod(String.class);
        if (method != null) {
            if (config.canOverrideAccessModifiers()) {
                ReflectionHelper.makeAccessible(method, config.isEnabled(MappingFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
            }
            return new CreatorAdapters.MethodCreator(method);
        }
        // Null means the type has no String-based creator; callers must handle it.
        return null;
    }

    @Override
    public KeyCreator findCreator(TypeInfo type, MappingConfig config, TypeDescription beanDesc) {
        Class rawClass = type.getRawType();
        // A primitive such as int is mapped through ReflectionHelper.wrapperType, so primitive and
        // boxed types share one adapter lookup.
        return CreatorAdapters.forType(rawClass.isPrimitive() ? ReflectionHelper.wrapperType(rawClass) : rawClass);
    }
}
