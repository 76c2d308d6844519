/*
 * Holds shared zero-length Object, Class and char arrays, so callers can reuse them instead of
 * allocating new empty arrays.
 */
package unnamed;

public class EmptyArrays {	

	public static final Object[] EMPTY_OBJECTS = new Object[]{};
	public static final Class[] EMPTY_CLASSES = new Class[]{};
	public static final char[] EMPTY_CHARS= new char[]{};
}
