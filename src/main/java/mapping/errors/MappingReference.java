package mapping.errors;

import D0.i_2;

import K0.l_2;

/**
 * Mapping exception that carries the offending value and the class it was
 * meant to be mapped to.
 */
public class MappingReference extends l_2 {

	protected final Object sourceValue;

	protected final Class sourceClass;

	/**
	 * Neither sourceValue nor sourceClass is checked, so either may be null.
	 */
	public MappingReference(i_2 context, String msg, Object sourceValue, Class sourceClass) {
		super(context, msg);
		this.sourceValue = sourceValue;
		this.sourceClass = sourceClass;
	}

	/**
	 * Same as calling the constructor directly.
	 */
	public static MappingReference from(i_2 context,
			String msg, Object sourceValue, Class sourceClass)
	{
		return new MappingReference(context, msg, sourceValue, sourceClass);
	}
	
}
