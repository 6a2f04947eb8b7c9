package com.dordefen.servlet;

public class ServletTask 
{
	/**
	 * Package-private and null until set by code in com.dordefen.servlet.
	 */
	String strUrl = null;
	String strUrlParameters = null;
}
