/*
 * Abstract class that declares no members, so it cannot be instantiated directly.
 */
package com.dordefen.io;

abstract public class SignedRequest 
{
}
