/*
 * Writes one bean property as either a JSON field or an array element, with the value fetched by
 * the subclass through getValueToWrite. Both paths follow the same order: handle null first, pick
 * a serializer (static or per runtime class), apply value suppression, catch a direct self
 * reference, then serialize with or without type information. The constructor turns an
 * InclusionValue into the flag and the suppressable value that the superclass keeps.
 */
package serializer;

import databind.JavaType;
import databind.JsonSerializer;
import databind.SerializerProvider;

import core.JsonGenerator;

import jsontype.TypeSerializer;

import introspect.MapperConfig;
import introspect.AnnotationIntrospector;

import util.AnnotatedMember;

import config.TypeRef;

import annotation.JsonInclude.InclusionType;
import annotation.JsonInclude.InclusionValue;

import serializermap.SerializerMap;

import java.io.Serializable;

public abstract class BeanSerializerBase extends BeanPropertyWriter implements Serializable {

	protected BeanSerializerBase(MapperConfig config, AnnotatedMember member,
			JavaType declaredType, JsonSerializer ser, TypeSerializer typeSer,
			JavaType serType, InclusionValue inclusion) {
		super(config, config.getContextAnnotations(), member, declaredType, ser, typeSer, serType,
				isNonDefaultInclusion(inclusion), getSuppressableValue(inclusion));
	}

	/**
	 * A null inclusion counts as default; any type other than ALWAYS or USE_DEFAULTS makes it
	 * non-default, so NON_NULL gives true.
	 */
	protected static boolean isNonDefaultInclusion(InclusionValue inclusion) {
		if (inclusion == null) return false;

        InclusionType t = inclusion.getValueInclusion();
        return (t != InclusionType.ALWAYS) && (t != InclusionType.USE_DEFAULTS);
	}

	// NOT_SET means "suppress empty values"; null means nothing is suppressed by value
	protected static Object getSuppressableValue(InclusionValue inclusion) {
		// With no inclusion there is no suppressable value, so nothing is suppressed by value.
		if (inclusion == null) {
		    return null;
	    }

		InclusionType t = inclusion.getValueInclusion();
        // Any other inclusion type yields NOT_SET; NON_NULL gives null here even though
        // isNonDefaultInclusion returns true for it.
        if ((t == InclusionType.ALWAYS) || (t == InclusionType.NON_NULL)
                || (t == InclusionType.USE_DEFAULTS)) {
            return null;
        }
        return NOT_SET;
	}

	@Override
	public void serializeAsField(Object bean, JsonGenerator gen,SerializerProvider provider) {

		Object value = this.getValueToWrite(bean, gen, provider);
        // Null handling is bit different, check that first
        if (value == null) {
            // A null is written before any suppression check, so this method never omits it.
            gen.writeFieldName(name);
            if (nullSerializer != null) {
            	nullSerializer.serialize(null, gen, provider);
            } else {
				gen.writeNull();
			}
            return;
        }

        // non-null: do we need dynamic type?
        JsonSerializer ser = serializer;
        // With no static serializer, the one for the runtime class is looked up in
        // dynamicSerializers and, on a miss, found and added by findAndAddDynamic.
        if (ser == null) {
            Class cc = value.getClass();
            SerializerMap map = dynamicSerializers;
            ser = map.findSerializer(cc);
            if (ser == null) {
                ser = findAndAddDynamic(map, cc, provider);
            }
        }

        // Suppression of default values
        if (this.suppressableValue != null) {
            // NOT_SET is compared by identity and asks the serializer whether the value is empty;
            // any other suppressable value is compared with equals.
            if (NOT_SET == this.suppressableValue) {
                if (ser.isEmpty(provider, value)) {
                	// The field name has not been written yet, so an omitted field leaves nothing
                	// but what writeOmittedField writes.
                	this.writeOmittedField(bean, gen, provider);
                    return;
                }
            } else if (this.suppressableValue.equals(value)) {
            	this.writeOmittedField(bean, gen, provider);
                return;
            }
        }

        // For non-nulls, simple check for simple circular reference
        if (value == bean) {
            // Only identity with the owning bean is caught here; when handleSelfReference returns
            // true it has dealt with the value, and nothing more is written.
            if (handleSelfReference(bean, gen, provider, ser)) {
                return;
            }
        }
        // The name is written only after the suppression and self-reference checks have passed.
        gen.writeFieldName(name);
        TypeSerializer typeSer = typeSerializer;
        if (typeSer == null) {
        	ser.serialize(value, gen, provider);
        } else {
        	ser.serializeWithType(value, gen, provider, typeSer);
        }
	}

	@Override
	public void serializeAsElement(Object bean, JsonGenerator gen,SerializerProvider provider) {
		  // Same steps as serializeAsField but without the field name, so a suppressed element
		  // writes nothing at all and the array gets one entry fewer.
		  Object value = this.getValueToWrite(bean, gen, provider);
	        // Null handling is bit different, check that first
	        if (value == null) {
	            if (nullSerializer != null) {
	            	nullSerializer.serialize(null, gen, provider);
	            } else {
	            	gen.writeNull();
	            }
	            return;
	        }
	        // non-null: do we need dynamic type?
	        JsonSerializer ser = serializer;
	        if (ser == null) {
	            Class cc = value.getClass();
	            SerializerMap map = dynamicSerializers;
	            ser = map.findSerializer(cc);
	            if (ser == null) {
	                ser = findAndAddDynamic(map, cc, provider);
	            }
	        }
	        // Suppression of default values
	        if (this.suppressableValue != null) {
	            if (NOT_SET == this.suppressableValue) {
	                if (ser.isEmpty(provider, value)) {
	                    return;
	                }
	            } else if (this.suppressableValue.equals(value)) {
	                return;
	            }
	        }

	        // For non-nulls, simple check for direct cycles
	        if (value == bean) {
	            if (handleSelfReference(bean, gen, provider, ser)) {
	                return;
	            }
	        }

	        TypeSerializer typeSer = typeSerializer;
	        if (typeSer == null) {
	        	ser.serialize(value, gen, provider);
	        } else {
	        	ser.serializeWithType(value, gen, provider, typeSer);
	        }
	}

	/**
	 * Subclasses decide how the property value is read from the bean.
	 */
	protected abstract Object getValueToWrite(Object bean, JsonGenerator gen, SerializerProvider provider);

	public abstract BeanSerializerBase withSerializer(TypeRef typeRef, AnnotationIntrospector intr,
			MapperConfig config, JavaType type);

}
