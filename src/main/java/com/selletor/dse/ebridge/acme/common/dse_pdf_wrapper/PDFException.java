/*
 * A checked exception for the PDF wrapper. It can be built with a default message, a given message
 * or a wrapped cause.
 */
package com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper;

/**
 * Custom Exception class for PDF library
 *
 */
public class PDFException extends Exception {

	private static final long serialVersionUID = 3314632703385375586L;

	public PDFException() {
		super("Error: PDF Exception.");
	}

	public PDFException(String message) {
		super(message);
	}

	public PDFException(Throwable cause) {
		super(cause);
	}
}
