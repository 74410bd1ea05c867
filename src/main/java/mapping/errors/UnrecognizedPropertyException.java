/*
 * Builds the exception raised when mapping meets a property that the target class neither
 * recognizes nor marks as ignorable. The from factory rejects a null source, uses a Class argument
 * as is or else the object's runtime class, and formats the message. It passes context.l0() as the
 * location and calls q with the original source and property name before returning the exception.
 */
package mapping.errors;

import D0.g_2;
import D0.i_2;

import java.util.Collection;

/**
 * Exception type used to indicate problems with encountering properties during
 * mapping (deserialization) when non-ignored properties that mapper does not
 * recognize are encountered.
 */
public class UnrecognizedPropertyException
    extends UnknownPropertyException
{
    public UnrecognizedPropertyException(i_2 context, String message, g_2 location,
            Class referringClass, String propName, Collection propertyIds)
    {
        super(context, message, location, referringClass, propName, propertyIds);
    }
    
        public static UnrecognizedPropertyException from(i_2 context,
                Object fromObjectOrClass, String propertyName,
                Collection propertyIds)
        {
            if (fromObjectOrClass == null) {
                throw new IllegalArgumentException();
            }
            // A Class argument is used directly, and an instance gives its runtime class.
            final Class referringClass = (fromObjectOrClass instanceof Class<?>) ?
                    (Class<?>) fromObjectOrClass : fromObjectOrClass.getClass();

            // For property "age" on example.Person: Unrecognized field "age" (class
            // example.Person), not marked as ignorable.
            String msg = "Unrecognized field \""+propertyName+"\" (class "+referringClass.getName()+"), not marked as ignorable";
            UnrecognizedPropertyException e = new UnrecognizedPropertyException(context, msg,
                    context.l0(), referringClass, propertyName, propertyIds);
            // q receives the original fromObjectOrClass, not the resolved class.
            e.q(fromObjectOrClass, propertyName);
            return e;
        }
}
