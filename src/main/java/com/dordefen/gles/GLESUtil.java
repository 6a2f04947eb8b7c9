/*
 * Abstract class with no members, so it cannot be instantiated directly.
 */
package com.dordefen.gles;

abstract public class GLESUtil 
{	
}
