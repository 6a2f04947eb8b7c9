/*
 * Public class in the gles package that declares no members.
 */
package com.dordefen.gles;

public class Snapshot11
{	
}
