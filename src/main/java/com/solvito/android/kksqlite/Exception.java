/*
 * Checked error carrying a message; in this package it shadows java.lang.Exception.
 */
package com.solvito.android.kksqlite;

public class Exception extends java.lang.Exception{

	private static final long serialVersionUID = 2697488517148897221L;
        
    public Exception(String message) {
    	super(message);
    }

}
