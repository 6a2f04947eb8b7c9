/*
 * Holds an error message and a response string, both null until package code sets them.
 */
package com.dordefen.servlet;

public class ServletTaskResult 
{
	String strErrorMessage = null;
    String strResponse = null;	
}
