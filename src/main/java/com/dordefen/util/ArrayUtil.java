/*
 * Final class in the util package that declares no fields or methods.
 */
package com.dordefen.util;

public final class ArrayUtil
{ 
}
