/*
 * String helpers for parsing and padding "key = value" lines, where blank means null or whitespace
 * only.
 */
package es.selrenex.maven.plugins;

public class StringUtils {

	public static boolean isEmpty(String string) {

		return string == null ||
		string.trim().equals("");
	}

	public static boolean isNotEmpty(String string) {

		return !isEmpty(string);
	}

	// Pads the trimmed string on the right up to the given length
	public static String addCharsAtRight(String string, int length, char character) {

		// Null or blank input gives "" whatever the length; strings already at or over the length
		// come back trimmed but unpadded. Example: ("ab", 5, '.') gives "ab...".
		if (isEmpty(string)) return "";
		string = string.trim();
		if (string.length() >= length) return string;

		return new StringBuffer().append(string).append(makeStringOfSameCharacters(length - string.length(), character)).toString();
	}

	public static String makeStringOfSameCharacters(int length, char character) {

		StringBuffer result = new StringBuffer();
		// Zero or negative length yields "".
		for (int i=0; i < length; i++) {

			result.append(character);
		}

		return result.toString();
	}

	public static String getKeyResource(String line){

		// The split is at the first "=", so "a = b=c" gives key "a" and value "b=c"; with no "=",
		// both getters return null.
		int posEqual = line.indexOf("=");
		if (posEqual != -1)
			return line.substring(0, posEqual).trim();
		return null;
	}

	public static String getValueResource(String line){

		int posEqual = line.indexOf("=");
		if (posEqual != -1)
			return line.substring(posEqual + 1,line.length()).trim();		
		return null;
	}
}
