/*
 * Abstract class in the view package that declares no members.
 */
package com.dordefen.view;

public abstract class ViewUtil
{
}
