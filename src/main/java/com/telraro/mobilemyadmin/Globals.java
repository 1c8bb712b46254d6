/*
 * Holds one shared static flag, PAID_VERSION, which starts as false.
 */
package com.telraro.mobilemyadmin;

public class Globals
{
	public static boolean PAID_VERSION = false;	
}
