package com.dordefen.s3;

public class S3Task 
{
	/**
	 * Package-private and null until set by code in com.dordefen.s3.
	 */
	String fileName = null;
    String filePath = null;	
}
