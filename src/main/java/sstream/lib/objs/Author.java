/*
 * Declares an empty public Author class with no fields or methods.
 */
package sstream.lib.objs;

public class Author {

}
