/*
 * Print helpers over a PrintStream bound directly to the process's standard output descriptor
 * instead of System.out.
 */
package com.zoho.dbanalyzer.io;

import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class ConsoleOut {

	static {
		FileOutputStream fdOut = new FileOutputStream(FileDescriptor.out);
		// Autoflush empties the 128-byte buffer on println, but a print without a newline may stay
		// buffered.
		OUT = new PrintStream(new BufferedOutputStream(fdOut, 128), true);
	}

	public static final PrintStream OUT ;

	public static void print(String msg){
		OUT.print(msg);
	}

	public static void println(String msg) {
		OUT.println(msg);
	}
}
