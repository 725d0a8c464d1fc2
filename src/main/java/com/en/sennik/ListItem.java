/*
 * Holds one entry as two package-visible strings, Id and Name, with no behaviour.
 */
package com.en.sennik;

public class ListItem {
	
	String Id;
	String Name;
}
