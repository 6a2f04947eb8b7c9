/*
 * Keeps two private static flags, isChecked starting false and isEnabled starting true.
 */
package sstream.lib;

public class SStreamContentManager  {
	
	private static boolean isChecked = false;
    private static boolean isEnabled = true;
}
