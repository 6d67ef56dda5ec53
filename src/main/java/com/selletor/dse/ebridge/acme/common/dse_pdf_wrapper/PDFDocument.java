package com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper;

import com.radaee.pdf.Document;

import app.evlatra.PaperSizeTable;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PDFDocument {
	private PaperSizeTable formatter = new PaperSizeTable();

	public enum PDFState {
		PdfStateEncrypted, PdfStateDecrypted, PdfStateWrongPassword, PdfStateUnknownError
	}

	private String path;
	private PDFBackend backend;

	/**
	 * Creates a new empty document in a temporary file; fails if the temporary files or the cache
	 * cannot be created.
	 */
	public PDFDocument() throws PDFException {
		this.setPath("");
		this.backend = new RadaeePDFBackend();
	}

	/**
	 * Opens an existing document; fails on open errors other than a password being required.
	 */
	public PDFDocument(String path) throws PDFException {
		this.setPath(path);
		this.backend = new RadaeePDFBackend(this.path);
	}

	/**
	 * Sets the path to the PDF document.
	 *
	 * @param path
	 *            <code>String</code> representing the path to the PDF document.
	 */
	private void setPath(String path) {
		this.path = path;
	}

	public void close() {
		this.backend.close();
	}

	/**
	 * Returns PdfStateDecrypted at once if the document is not marked encrypted.
	 */
	public PDFState decrypt(String oPassword) {
		return this.backend.decrypt(oPassword);
	}

	/**
	 * Encrypts the document with the given user password. A random master
	 * password and a random 32-byte key are generated for the encryption.
	 *
	 * @param uPassword
	 *            User password
	 */
	public PDFState encrypt(String uPassword) {
		return this.backend.encrypt(uPassword);
	}

	/**
	 * Returns an empty string instead of throwing when the backend has no file path.
	 */
	public String getFilePath() {
		try {
			return this.backend.getFilePath();
		} catch (PDFException e) {
			e.printStackTrace();
			return "";
		}
	}

	public List<File> exportImages(String dseid) throws PDFException {
		return this.backend.exportImages(dseid);
	}

	public String getPath() {
		return this.path;
	}

	public int getPageCount() {
		return backend.getPageCount();
	}

	public String getSize(int pageIndex) {
		// Page sizes come back in points (1/72 inch) and are turned into thousandths of an inch,
		// so A4 at 595 x 842 points gives 8267 x 11694 before the size lookup.
		float width = this.backend.getPageWidth(pageIndex) / 72f * 1000f;
		float height = this.backend.getPageHeight(pageIndex) / 72f * 1000f;

		// The casts truncate rather than round, so the size lookup gets the value rounded down.
		return this.formatter.findPaperSize((int) width, (int) height);
	}

	/**
	 * Reads the permission flags of the document opened with the given
	 * password.
	 */
	public HashMap<String, Boolean> getPermissions(String oPassword) {
		return this.backend.getPermissions(oPassword);
	}

	public Document getDocument() {
		return this.backend.getDocument();
	}

	public boolean isEncrypted() {
		return this.backend.isEncrypted();
	}

	public void deletePage(int pageIndex) {
		this.backend.deletePage(pageIndex);
	}

	public void save(String path) throws PDFException {
		this.backend.save(path);
	}

	public void rotatePage(int pageIndex, int rotation) throws PDFException {
		this.backend.rotatePage(pageIndex, rotation);
	}

	public void insertImage(File f, int pageIndex) throws PDFException {
		this.backend.insertImage(f, pageIndex);
	}


}
