/*
 * Base for deserializers whose typed reads pass the parser and context to the TypeResolver's
 * readTypedValue and return its result unchanged.
 */
package app.factory;

import app.mapping.ReadContext;
import app.parser.TokenParser;
import app.typing.TypeResolver;

public abstract class TypeAwareDeserializer extends BaseDeserializer{
    protected TypeAwareDeserializer(Class valueClass) {
        super(valueClass);
    }

    @Override
    public Object deserializeWithType(TokenParser parser, ReadContext context,
                                      TypeResolver typeDeserializer) {
        return typeDeserializer.readTypedValue(parser, context);
    }
}
