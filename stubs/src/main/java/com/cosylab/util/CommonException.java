package com.cosylab.util;

/**
 * Stand-in for the Cosylab utility library's common checked exception (the library is not
 * available here). The ACOP video stand-in throws it when its connection parameters name no video
 * source of the simulated TINE control system.
 */
public class CommonException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommonException(String message) {
		super(message);
	}
}
