package app.smbclient;

import java.util.Date;

import logging.Logger;

public class DebugLog {
	// prefixes the message with the time and the calling class, method and line
	public static void log(String s) {
		// Index 3 skips getStackTrace, this log method and its frame lookup, landing on the caller
		// of log.
		String className = Thread.currentThread().getStackTrace()[3].getClassName();
		if(s != null) {
			String tStr =
					new Date().getTime() + "" + "::" +
							(className + ":" +
							 Thread.currentThread().getStackTrace()[3].getMethodName() + ":" +
							 Thread.currentThread().getStackTrace()[3].getLineNumber())
							+ "::" + s + "\n";
			Logger.i(tStr);
		}
	}
}
