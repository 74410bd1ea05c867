/*
 * Builds the exception raised when the mapper meets a property that is marked ignored while it is
 * configured to reject such properties. The from factory resolves the referring class, formats the
 * message and passes context.l0() as the location. It then calls q on the new exception with the
 * original object or class and the property name before returning it.
 */
package mapping.errors;

import D0.g_2;
import D0.i_2;

import java.util.Collection;

/**
 * Exception used to indicate that an ignored property was encountered
 * while the mapper is configured not to allow this.
 */
public class IgnoredPropertyException
    extends UnknownPropertyException
{
    public IgnoredPropertyException(i_2 context, String message, g_2 location,
            Class referringClass, String propName, Collection propertyIds)
    {
        super(context, message, location, referringClass, propName, propertyIds);
    }
       
        public static IgnoredPropertyException from(i_2 context,
                Object fromObjectOrClass, String propertyName,
                Collection propertyIds)
        {
            // A null source is rejected before the getClass call below could be reached.
            if (fromObjectOrClass == null) {
                throw new IllegalArgumentException();
            }
            // A Class argument is used as is, and any other object gives its runtime class, so
            // Person.class and a Person instance report the same class.
            final Class referringClass = (fromObjectOrClass instanceof Class<?>) ?
                    (Class<?>) fromObjectOrClass : fromObjectOrClass.getClass();

            // For property "age" on example.Person, the message reads: Ignored field "age" (class
            // example.Person) encountered; mapper configured not to allow this.
            String msg = "Ignored field \""+propertyName+"\" (class "+referringClass.getName()+")"
                +" encountered; mapper configured not to allow this";
            IgnoredPropertyException e = new IgnoredPropertyException(context, msg,
                    context.l0(), referringClass, propertyName, propertyIds);
            e.q(fromObjectOrClass, propertyName);
            return e;
        }
}
