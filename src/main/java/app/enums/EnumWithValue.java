package app.enums;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Interface for enums that carry a numeric value, also usable as bit flags.
 *
 * @param <E> Enum class.
 */
public interface EnumWithValue<E extends Enum<E>> {
	/**
	 * Return the value for the enum.
	 */
	long getValue( );
	
	/**
	 * Utility class for {@link EnumWithValue}.
	 */
	static class EnumValues {
		public static <E extends Enum<E>> E firstNonNull(E val1, E defVal) {
			return val1!=null?val1 : defVal;
		}
		
		public static <E extends Enum<E>> Set<E> nonNullSet(Set<E> val, Class<E> enumClass) {
			// Returns the given set itself when not null, otherwise a new empty set.
			return val!=null?val: EnumSet.noneOf(enumClass);
		}

		/**
		 * Return true, if this value has a certain bit flag.
		 * 
		 * @param flags Flags set.
		 * @param flag The flag to test.
		 */
		public static <E extends EnumWithValue<?>> boolean hasFlag(long flags, E flag) {
			// True if any bit of the flag's value is also set in flags.
			return (flags&flag.getValue()) > 0;
		}

		/**
		 * Create a set from a flags mask.
		 * 
		 * @param flags Flag set.
		 * @param clazz The class with all enum constants.
		 */
		public static <E extends Enum<E>> EnumSet<E> fromMask(long flags, Class<E> clazz) {
			// The generic bound only requires an enum, so the interface is checked at run time.
			if( !EnumWithValue.class.isAssignableFrom(clazz) ) {
				throw new IllegalArgumentException("Can only be used with EnumWithValue enums.");
			}
			
			// A mask of 0 yields an empty set.
			EnumSet<E> values=EnumSet.noneOf(clazz);
			E[] allValues=clazz.getEnumConstants();
			for (E value : allValues) {
				@SuppressWarnings("unchecked")
				EnumWithValue<E> itemValue=(EnumWithValue<E>) value;
				if( hasFlag(flags, itemValue) ) {
					values.add(value);
				}
			}
			return values;
		}

		/**
		 * Convert set of flags to a flag mask.
		 * 
		 * @param values Set of flags.
		 */
		public static <E extends Enum<E>> long toMask(Collection<E> values) {
			// An empty collection gives 0; a null element fails the instanceof check and throws.
			long result=0;
			for(E value: values) {
				if( !(value instanceof EnumWithValue<?>) ) {
					throw new IllegalArgumentException("Can only be used with EnumWithValue enums.");
				}
				@SuppressWarnings("unchecked")
				EnumWithValue<E> itemValue=(EnumWithValue<E>) value;
				result|=itemValue.getValue();
			}
			return result;
		}

		/**
		 * Return the enum of a certain value.
		 * 
		 * @param value The value of the searched for enum.
		 * @param clazz The class for the enum.
		 * @param defaultValue The default, if no enum with the value was found.
		 */
		public static <E extends EnumWithValue<?>> E fromValue(long value, Class<E> clazz, E defaultValue) {
			E[] values=clazz.getEnumConstants();
			for (E e : values) {
				// If several constants share a value, the first declared one wins.
				if( e.getValue()==value ) return e;
			}
			return defaultValue;
		}
	}
}
