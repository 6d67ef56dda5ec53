/*
 * Declares the operations the document wrapper expects from a PDF engine: open and encryption
 * state, page size and edits, image import and export, and saving. Some failures are thrown as
 * PDFException, while encrypt and decrypt report the outcome as a PDFDocument.PDFState.
 */
package com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper;

import com.radaee.pdf.Document;

import java.io.File;
import java.util.HashMap;
import java.util.List;

interface PDFBackend {
	boolean isEncrypted();
	void close();
	String getFilePath() throws PDFException;
	List<File> exportImages(String name) throws PDFException;
	HashMap<String, Boolean> getPermissions(String oPassword);
	void insertImage(File f, int pageIndex) throws PDFException;
	void deletePage(int pageIndex);
	void save(String path) throws PDFException;
	void rotatePage(int pageIndex, int rotation) throws PDFException;
	PDFDocument.PDFState encrypt(String uPassword);
	PDFDocument.PDFState decrypt(String oPassword);
	Document getDocument();
	int getPageCount();
	float getPageWidth(int pageIndex);
	float getPageHeight(int pageIndex);
}
