package cz.mineza.helpers;

/**
 * Pomocne metody pro praci s retezci.
 */
public class StringHelper {

	/**
	 * @return true, pokud je retezec null nebo po orezani prazdny
	 */
	public static boolean isNull(String value) {
		return value == null || value.trim().isEmpty();
	}

}
