/*
 * Holds an error message and a list of S3Task entries, both null until package code sets them.
 */
package com.dordefen.s3;

import java.util.ArrayList;

public class S3TaskResult 
{
	String errorMessage = null;
    ArrayList<S3Task> tasks = null;
}
