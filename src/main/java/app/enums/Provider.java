/*
 * Supplies values on request; the nested variant also reports a name.
 */
package app.enums;

public interface Provider<T> {
	T get();
	
	public interface NamedProvider<T> extends Provider<T> {
		String getName();
	}
}
