/*
 * Abstract source of serializers: it creates a value serializer or a type serializer for a
 * JavaType, and lets a subclass replace or adjust a serializer already built.
 */
package serializer;

import databind.JavaType;
import databind.JsonSerializer;
import databind.SerializationConfig;
import databind.SerializerProvider;

import jsontype.TypeSerializer;

public abstract class SerializerFactory {

	public abstract JsonSerializer modifySerializer(SerializationConfig config, JavaType type, JsonSerializer serializer);

	public abstract JsonSerializer createSerializer(SerializerProvider provider, JavaType type);

	public abstract TypeSerializer createTypeSerializer(SerializationConfig config, JavaType baseType);

}
