/*
 * Reads a reply from an InputStream in two stages: the constructor consumes the leading XML, and
 * writeBody later copies the rest to a file. If the first line starts with "--", it is the
 * multipart boundary; the first part's headers are skipped and its bytes up to the boundary become
 * UTF-8 XML. Otherwise the remaining stream is read as one string. ready ends true only if that
 * XML parses with no Fault element.
 */
package net.sydalor;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.dalvofen.BaseDeviceInfo;

public class MultipartResponse extends BaseDeviceInfo {

	/**
	 * Set by readBoundary; writeBody does nothing while it is false.
	 */
	private boolean multipart;
	private InputStream input;
	/**
	 * The whole first line, "--" included, without its line break: "--b7\r\n" gives 4 bytes.
	 */
	private byte[] boundary;
	
	public MultipartResponse(InputStream stream) {
		super("");
		ready = false;
		multipart = false;

		input = stream;
		readStream(stream);
	}
	
	private byte[] toByteArray(List<Byte> list) {
		byte[] array = new byte[list.size()];
		for (int i = 0; i < list.size(); i++)
			array[i] = list.get(i);
		return array;
	}
	
	@SuppressWarnings("resource")
	private String readAll(InputStream stream) {
		try {
			return new Scanner(stream).useDelimiter("\\A").next();
		} catch (NoSuchElementException e) {
			return "";
		}
	}
	
	private boolean readBoundary(InputStream stream) {
		int b, i = 0;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		boolean isBoundary = false;

		try {
			while ((b = stream.read()) != -1) {
				// Tested when the third byte arrives and before the line-break test, so a line of
				// just "--" still counts as a boundary.
				if (i==2) {
					byte [] buf = os.toByteArray();
					if (buf[0] == '-' && buf[1] == '-') {
						isBoundary = true;
					}
					else {
						isBoundary = false;
						break;
					}
				}
				if (b == '\r' || b == '\n')
					break;
				os.write(b);
				i++;
			}
			
			if (isBoundary) {
				boundary = os.toByteArray();
				return true;
			}
			
			return false;
		} catch( IOException e ) {
			 e.printStackTrace();
		 }
		
		 return false;
	}
	
	private void readPart(InputStream stream) {
		int b, i = 0;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		List<Byte> buffer = new ArrayList<Byte>();

		try {
			// i counts boundary bytes matched in a row. When all of them match the loop ends and
			// they never reach os, while a broken match writes the held bytes back as data.
			while ((b = stream.read()) != -1 && i < boundary.length) {
				if (b != (int) boundary[i]) {
					if (i > 0) {
						os.write(toByteArray(buffer));
						buffer.clear();
						i = 0;
					}
					os.write(b);
				}
				else if (b == (int) boundary[i]) {
					i++;
					buffer.add((byte) b);
				}
			}
			
			String xml = os.toString("UTF-8");
			super.address = xml;
			checkFault(xml);

		} catch( IOException e ) {
			 e.printStackTrace();
		 }
	}
	
	private void readStream(InputStream stream) {
		multipart = readBoundary(stream);

		if (multipart) {
			skipNewlines(stream);
			readPart(stream);
			skipNewlines(stream);
		}
		else {
			String xml = readAll(stream);
			super.address = xml;
			checkFault(xml);
		}
	}

	private void checkFault(String xml) {
		boolean foundFault = false;
		ready = false;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));
			while (xpp.next() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {
				case XmlPullParser.START_TAG:
					String TagName = xpp.getName();
					// The parser is namespace-aware, so getName is the local name and a Fault
					// under any prefix counts.
					if (TagName.equals("Fault")) {
						foundFault = true;
					}
					break;
				}
			}
			
			if (!foundFault) {
				ready = true;
			}
		} catch (XmlPullParserException e) {
			// Not parseable as XML: ready stays false
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Reads up to and including the next empty line (two line breaks in a row)
	private void skipNewlines(InputStream stream) {
		// Counts \r and \n since the last other byte. For "\r\n\r\n", the second \r sees one \n
		// and goes on, then the second \n sees two \r and stops; "\n\n" stops at its second \n.
		int b, ccnt = 0, lcnt = 0;
		try {
			while ((b = stream.read()) != -1) {
				if (b == '\r') {
					ccnt++;
					if (ccnt == 2) {
						if (lcnt == 0 || lcnt == 2)
							break;
					}
				}
				else if (b == '\n') {
					lcnt++;
					if (lcnt == 2) {
						if (ccnt == 0 || ccnt == 2)
							break;
					}
				}
				else {
					ccnt = 0;
					lcnt = 0;
				}
			}
		} catch( IOException e ) {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Call after the constructor, on the same stream. It copies what follows the second part's
	 * headers to output, then closes both streams; a non-multipart reply writes nothing and closes
	 * neither.
	 */
	public void writeBody(FileOutputStream output) throws IOException {
		if (!multipart) {
			return;
		}
		
		ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
		byte[] chunk = new byte[4096];
		int n;
		boolean hasPrevious = false;
		// Each chunk is written only once the next one has been read, so the closing boundary can be cut from the last one
		while ((n = input.read(chunk)) > 0) {
			if (hasPrevious) {
				byte[] byteArray = buffer.toByteArray();
				output.write(byteArray, 0, byteArray.length);
			}
			buffer.clear();
			buffer.append(chunk, 0, n);
			hasPrevious = true;
		}
		
		// Drops the closing boundary plus its "--" from the final chunk. With a 4-byte boundary
		// and a 100-byte last chunk, 94 bytes are written; a last chunk of 6 bytes or fewer is
		// written whole.
		int trailer = boundary.length + "--".getBytes("UTF-8").length;
		if (buffer.length() - trailer > 0) {
			buffer.setLength(buffer.length() - trailer);
		}
		byte[] byteArray = buffer.toByteArray();
		output.write(byteArray, 0, byteArray.length);
		
		input.close();
		output.close();
	}
}
