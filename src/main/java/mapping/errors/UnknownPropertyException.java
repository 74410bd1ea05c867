package mapping.errors;

import D0.g_2;
import D0.i_2;

import K0.l_2;

import java.util.Collection;
import java.util.Iterator;

/**
 * Base class for both {@link UnrecognizedPropertyException} and {@link IgnoredPropertyException}.
 * Factored out to share some common functionality.
 *
 */
public abstract class UnknownPropertyException extends l_2
{
    /**
     * Property name that could not be mapped
     */
    protected final String propertyName;

    /**
     * Class that contained the unknown property.
     */
    protected final Class _referringClass;

    /**
     * Property names known for the class, if the caller passed them.
     */
    protected final Collection _knownPropertyNames;
    
    /**
     * Lazily constructed list of known properties, appended to the message
     */
    protected transient String _propertiesAsString;
    
    /**
     * propertyIds may be null, and b() then returns null.
     */
    protected UnknownPropertyException(i_2 context, String message, g_2 location,
            Class referringClass, String propName, Collection propertyIds)
    {
        super(context, message, location);
        _referringClass = referringClass;
        propertyName = propName;
        _knownPropertyNames = propertyIds;
    }
    
    /**
     * Returns a description of the known property names, or null if none were given.
     */
    @Override
    public String b()
    {
        // The text is built once and cached. The field is transient, so after deserialization it
        // is null again and gets rebuilt.
        if ((_propertiesAsString == null) && (_knownPropertyNames != null)) {
            StringBuilder sb = new StringBuilder(100);
            final int len = _knownPropertyNames.size();

            // A single name uses the singular wording with no count.
            if (len == 1) {
                sb.append(" (one known property: \"");
                sb.append(String.valueOf(_knownPropertyNames.iterator().next()));
                sb.append('\"');
            } else {
                // An empty collection still produces the count form, with 0 and no names.
                sb.append(" (").append(len).append(" known properties: ");
                Iterator it = _knownPropertyNames.iterator();
                while (it.hasNext()) {
                    sb.append('"');
                    sb.append(String.valueOf(it.next()));
                    sb.append('"');
                    // The check runs after each name is appended, so the text can pass 1000
                    // characters by one name plus the suffix.
                    if (sb.length() > 1000) { // cap the message length
                        sb.append(" [truncated]");
                        break;
                    }
                    if (it.hasNext()) {
                        sb.append(", ");
                    }
                }
            }
            sb.append("])");
            _propertiesAsString = sb.toString();
        }
        return _propertiesAsString;
    }    
}
