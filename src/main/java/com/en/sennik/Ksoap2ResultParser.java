/*
 * Cuts the text between the first '{' and the last '}' into key=value pieces and hands each to
 * setField, which writes the value into the String field of the same name by reflection. Fields
 * that no key names keep their values. Input without braces makes substring throw
 * StringIndexOutOfBoundsException.
 */
package com.en.sennik;

import java.lang.reflect.Field;

/**
 * Fills an object's String fields from the text that ksoap2 gives for a SoapObject,
 * "anyType{N=cat; D=text; }": each key sets the field of the same name. A nested value such as
 * "S=anyType{...}" is one value, and a ';' inside a text value that no "key=" follows is kept.
 */
public class Ksoap2ResultParser {

	public static void parseBusinessObject(String input, Object output) throws IllegalAccessException {
		String body = input.substring(input.indexOf('{') + 1, input.lastIndexOf('}'));
		int depth = 0;
		int start = 0;
		for (int i = 0; i < body.length(); i++) {
			char c = body.charAt(i);
			if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
			} else if (c == ';' && depth == 0 && body.substring(i + 1).matches("(?s) (\\w+=.*)?")) {
				setField(body.substring(start, i), output);
				start = i + 1;
			}
		}
	}

	private static void setField(String pair, Object output) throws IllegalAccessException {
		int equals = pair.indexOf('=');
		if (equals < 0) {
			return;
		}
		String key = pair.substring(0, equals).trim();
		for (Field field : output.getClass().getDeclaredFields()) {
			if (field.getName().equals(key) && field.getType() == String.class) {
				field.setAccessible(true);
				// Only the key is trimmed, so the value keeps every character up to its ';'. A
				// repeated key overwrites the earlier value.
				field.set(output, pair.substring(equals + 1));
			}
		}
	}
}
