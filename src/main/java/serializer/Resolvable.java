/*
 * Lets a serializer finish setup once SerializerCache has stored it.
 */
package serializer;

import databind.SerializerProvider;

public interface Resolvable {

	void resolve(SerializerProvider provider);
}
