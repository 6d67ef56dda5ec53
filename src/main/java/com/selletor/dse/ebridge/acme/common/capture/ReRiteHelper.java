/*
 * Builds an XML conversion job configuration for one language and one output format and writes it
 * to a file under the ReRite config directory. The two enums hold the code text that goes into the
 * config, plus string resource IDs and a preference key for each constant. writeReRiteConfig
 * assembles eight fields in a fixed order and passes caller-supplied text through escapeXml. It
 * names the file after part of the source document name and returns that File. No fields are
 * shared; the only shared resource is the file system, and the writer is synchronized on the
 * class.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import app.res.StringIds;
import logging.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ReRiteHelper {

	/**
	 * Format type for ReRite conversion
	 */
	public enum ReRiteFormat {
		  /**
		   * Each constant passes, in order, the code written into the config, a title string ID, a
		   * details string ID and a preference key ID.
		   */
		  CSV1("CSV1", StringIds.rerite_format_csv1, StringIds.rerite_format_csv1_details, StringIds.pref_rerite_format_csv1)
		, CSV2("CSV2", StringIds.rerite_format_csv2, StringIds.rerite_format_csv2_details, StringIds.pref_rerite_format_csv2)
		, EPUB("EPUB", StringIds.rerite_format_epub, StringIds.rerite_format_epub_details, StringIds.pref_rerite_format_epub)
		, FB2("FB2", StringIds.rerite_format_fb2, StringIds.rerite_format_fb2_details, StringIds.pref_rerite_format_fb2)
		, HTML("HTML", StringIds.rerite_format_html, StringIds.rerite_format_html_details, StringIds.pref_rerite_format_html)
		, XLS("XLS", StringIds.rerite_format_xls, StringIds.rerite_format_xls_details, StringIds.pref_rerite_format_xls)
		, XLSX("XLSX", StringIds.rerite_format_xlsx, StringIds.rerite_format_xlsx_details, StringIds.pref_rerite_format_xlsx)
		, PPTX("PPTX", StringIds.rerite_format_pptx, StringIds.rerite_format_pptx_details, StringIds.pref_rerite_format_pptx)
		, DOC("DOC", StringIds.rerite_format_doc, StringIds.rerite_format_doc_details, StringIds.pref_rerite_format_doc)
		, DOCX("DOCX", StringIds.rerite_format_docx, StringIds.rerite_format_docx_details, StringIds.pref_rerite_format_docx)
		, ODT("ODT", StringIds.rerite_format_odt, StringIds.rerite_format_odt_details, StringIds.pref_rerite_format_odt)
		, PDF1("PDF1", StringIds.rerite_format_pdf1, StringIds.rerite_format_pdf1_details, StringIds.pref_rerite_format_pdf1)
		, PDF2("PDF2", StringIds.rerite_format_pdf2, StringIds.rerite_format_pdf2_details, StringIds.pref_rerite_format_pdf2)
		, PDF3("PDF3", StringIds.rerite_format_pdf3, StringIds.rerite_format_pdf3_details, StringIds.pref_rerite_format_pdf3)
		, RTF("RTF", StringIds.rerite_format_rtf, StringIds.rerite_format_rtf_details, StringIds.pref_rerite_format_rtf)
		, PDFSECURE("PDFSECURE", StringIds.rerite_format_pdfsecure, StringIds.rerite_format_pdfsecure_details, StringIds.pref_rerite_format_pdfsecure)
		, TAB1("TAB1", StringIds.rerite_format_tab1, StringIds.rerite_format_tab1_details, StringIds.pref_rerite_format_tab1)
		, TAB2("TAB2", StringIds.rerite_format_tab2, StringIds.rerite_format_tab2_details, StringIds.pref_rerite_format_tab2)
		, TXT1("TXT1", StringIds.rerite_format_txt1, StringIds.rerite_format_txt1_details, StringIds.pref_rerite_format_txt1)
		, FTXT1("FTXT1", StringIds.rerite_format_ftxt1, StringIds.rerite_format_ftxt1_details, StringIds.pref_rerite_format_ftxt1)
		, TXT2("TXT2",	StringIds.rerite_format_txt2, StringIds.rerite_format_txt2_details, StringIds.pref_rerite_format_txt2)
		, FTXT2("FTXT2", StringIds.rerite_format_ftxt2, StringIds.rerite_format_ftxt2_details, StringIds.pref_rerite_format_ftxt2)
		;

		/**
		 * Code text placed in the format field; for PDFSECURE, writeReRiteConfig extends it with
		 * password settings.
		 */
		private String m_Value;
		private int m_StringTitleId;
        private int m_StringTitleDetails;
        private int m_PrefKey;

		private ReRiteFormat(String value, int stringTitleId, int stringTitleDetails, int prefKey) {
			m_StringTitleId = stringTitleId;
            m_StringTitleDetails = stringTitleDetails;
            m_Value = value;
            m_PrefKey = prefKey;
		}

		public int getStringTitleId() {
			return m_StringTitleId;
		}

        public int getStringTitleDetails() {
            return m_StringTitleDetails;
        }

        public String getReRiteCode() {
        	return m_Value;
        }

        public int getPreferenceKey() {
        	return m_PrefKey;
        }

        /** Returns the default list of formats. */
        public static ReRiteFormat[] getDefaultList() {
            // A new array is built on each call, so a caller may change its copy without affecting
            // later calls; it holds five of the twenty-two formats.
            return new ReRiteFormat[] {PDF2, DOCX, XLSX, PPTX, FTXT2};
        }
	}

	/**
	 * Language type that supports ReRite
	 */
	public enum ReRiteLanguage {
		  /**
		   * Each constant passes the code written into the language field, a title string ID and a
		   * preference key ID; unlike formats, languages have no details string.
		   */
		  ALBANIAN("Albanian", StringIds.rerite_language_albanian, StringIds.pref_rerite_language_albanian)
		, ARMENIANEASTERN("ArmenianEastern", StringIds.rerite_language_armenian_eastern, StringIds.pref_rerite_language_armenian_eastern)
		, BASQUE("Basque", StringIds.rerite_language_basque, StringIds.pref_rerite_language_basque)
		, BULGARIAN("Bulgarian", StringIds.rerite_language_bulgarian, StringIds.pref_rerite_language_bulgarian)
		, CATALAN("Catalan", StringIds.rerite_language_catalan, StringIds.pref_rerite_language_catalan)
		, CROATIAN("Croatian", StringIds.rerite_language_croatian, StringIds.pref_rerite_language_croatian)
		, CZECH("Czech", StringIds.rerite_language_czech, StringIds.pref_rerite_language_czech)
		, DANISH("Danish", StringIds.rerite_language_danish, StringIds.pref_rerite_language_danish)
		, DUTCH("Dutch", StringIds.rerite_language_dutch, StringIds.pref_rerite_language_dutch)
		, ENGLISH("English", StringIds.rerite_language_english, StringIds.pref_rerite_language_english)
		, ESTONIAN("Estonian", StringIds.rerite_language_estonian, StringIds.pref_rerite_language_estonian)
		, FINNISH("Finnish", StringIds.rerite_language_finnish, StringIds.pref_rerite_language_finnish)
		, FRENCH("French", StringIds.rerite_language_french, StringIds.pref_rerite_language_french)
		, GERMAN("German", StringIds.rerite_language_german, StringIds.pref_rerite_language_german)
		, GREEK("Greek", StringIds.rerite_language_greek, StringIds.pref_rerite_language_greek)
		, HUNGARIAN("Hungarian", StringIds.rerite_language_hungarian, StringIds.pref_rerite_language_hungarian)
		, IRISH("Irish", StringIds.rerite_language_irish, StringIds.pref_rerite_language_irish)
		, ITALIAN("Italian", StringIds.rerite_language_italian, StringIds.pref_rerite_language_italian)
		, KASUB("Kasub", StringIds.rerite_language_kasub, StringIds.pref_rerite_language_kasub)
		, KAZAKH("Kazakh", StringIds.rerite_language_kazakh, StringIds.pref_rerite_language_kazakh)
		, LATVIAN("Latvian", StringIds.rerite_language_latvian, StringIds.pref_rerite_language_latvian)
		, LITHUANIAN("Lithuanian", StringIds.rerite_language_lithuanian, StringIds.pref_rerite_language_lithuanian)
		, MACEDONIAN("Macedonian", StringIds.rerite_language_macedonian, StringIds.pref_rerite_language_macedonian)
		, MALTESE("Maltese", StringIds.rerite_language_maltese, StringIds.pref_rerite_language_maltese)
		, NORWEGIAN("Norwegian", StringIds.rerite_language_norwegian, StringIds.pref_rerite_language_norwegian)
		, POLISH("Polish", StringIds.rerite_language_polish, StringIds.pref_rerite_language_polish)
		, PORTUGUESE("Portuguese", StringIds.rerite_language_portuguese, StringIds.pref_rerite_language_portuguese)
		, ROMANIAN("Romanian", StringIds.rerite_language_romanian, StringIds.pref_rerite_language_romanian)
		, RUSSIAN("Russian", StringIds.rerite_language_russian, StringIds.pref_rerite_language_russian)
		, SERBIAN("Serbian", StringIds.rerite_language_serbian, StringIds.pref_rerite_language_serbian)
		, SERBIANLATIN("SerbianLatin", StringIds.rerite_language_serbian_latin, StringIds.pref_rerite_language_serbian_latin)
		, SLOVAK("Slovak", StringIds.rerite_language_slovak, StringIds.pref_rerite_language_slovak)
		, SLOVENIAN("Slovenian", StringIds.rerite_language_slovenian, StringIds.pref_rerite_language_slovenian)
		, SPANISH("Spanish", StringIds.rerite_language_spanish, StringIds.pref_rerite_language_spanish)
		, SWEDISH("Swedish", StringIds.rerite_language_swedish, StringIds.pref_rerite_language_swedish)
		, TURKISH("Turkish", StringIds.rerite_language_turkish, StringIds.pref_rerite_language_turkish)
		, TURKMEN("Turkmen", StringIds.rerite_language_turkmen, StringIds.pref_rerite_language_turkmen)
		, TURKMENLATIN("TurkmenLatin", StringIds.rerite_language_turkmen_latin, StringIds.pref_rerite_language_turkmen_latin)
		, UKRAINIAN("Ukrainian", StringIds.rerite_language_ukrainian, StringIds.pref_rerite_language_ukrainian)
		, WELSH("Welsh", StringIds.rerite_language_welsh, StringIds.pref_rerite_language_welsh)
		;

		private String m_Value;
		private int m_StringTitleId;
        private int m_PrefKey;

		private ReRiteLanguage(String value, int stringTitleId, int prefKey) {
			m_StringTitleId = stringTitleId;
            m_Value = value;
            m_PrefKey = prefKey;
		}

		public int getStringTitleId() {
			return m_StringTitleId;
		}

        public String getReRiteCode() {
        	return m_Value;
        }

        public int getPreferenceKey() {
        	return m_PrefKey;
        }

        /** Returns the default list of languages. */
        public static ReRiteLanguage[] getDefaultList() {
            // Like the format defaults, a fresh five-element array is returned on every call.
            return new ReRiteLanguage[] {ENGLISH, FRENCH, GERMAN, ITALIAN, SPANISH};
        }
    }


	/**
	 * Synchronized on the ReRiteHelper class, so concurrent calls run one at a time and cannot
	 * interleave writes to the same derived file. language, format and srcDocName must not be
	 * null, since each is dereferenced directly.
	 */
	public synchronized static File writeReRiteConfig(String srcDocName, ReRiteLanguage language, ReRiteFormat format,
            String emailAddress, String emailSubjectLabel, String password) {
		String strFormat = format.getReRiteCode();
		// Only PDFSECURE with a non-null password gets the extra comma-separated settings, with
		// the password appearing twice; e.g. password x gives PDFSECURE,hascefmpq,x,x,1.7.
		if(format == ReRiteFormat.PDFSECURE && password != null) {
		    strFormat += ",hascefmpq,"+password+","+password+",1.7";
		}
        StringBuffer sb = new StringBuffer();
        final String xmlHeader = "<?xml version='1.0' encoding='utf-8'?>\n";
        final String startTags = "<ReRiteConfig>\n";
        final String field1 = "<field1 name='language'>" + language.getReRiteCode() + "</field1>\n";
        // The format text is escaped because for PDFSECURE it carries the caller's password, which
        // may contain characters such as & or <.
        final String field2 = "<field2 name='format'>" + escapeXml(strFormat) + "</field2>\n";
        // Delivery is always by email
        final String field3 = "<field3 name='delivery'>email</field3>\n";
        // Only the escaped label varies; the suffix after it is a fixed literal. A null label is
        // written as the text null, because escapeXml returns null and string concatenation
        // renders it as that word.
        final String field4 = "<field4 name='filename'>" + escapeXml(emailSubjectLabel) + "-%YY%MM%DD-%HH%mm%SS</field4>\n";
        // Split type, split point and delivery security are fixed values: n, empty and empty.
        final String field5 = "<field5 name='splittype'>n</field5>\n";
        final String field6 = "<field6 name='splitat'></field6>\n";
        // A null address follows the same rule as the label and appears as the text null.
        final String field7 = "<field7 name='deliveryaddress'>" + escapeXml(emailAddress) + "</field7>\n";
        final String field8 = "<field8 name='deliverysecurity'></field8>\n";
        final String endTags = "</ReRiteConfig>";
        sb
            .append(xmlHeader)
            .append(startTags)
            .append(field1)
            .append(field2)
            .append(field3)
            .append(field4)
            .append(field5)
            .append(field6)
            .append(field7)
            .append(field8)
            .append(endTags);

        // The config file is named after the second-to-last dot-separated part of the document name
        final String xmlFileName;
        // split takes a regular expression, so the dot is escaped; doc.page1.pdf splits into doc,
        // page1 and pdf.
        String[] tempArray = srcDocName.split("\\.");
        // With more than two parts the second-to-last is used, so doc.page1.pdf gives page1.xml
        // and a.b.c.pdf gives c.xml.
        if(tempArray.length > 2){
        	xmlFileName = tempArray[tempArray.length - 2] + ".xml";
        } else {
        	// With one or two parts index 0 is used, so report.pdf and report both give
        	// report.xml.
        	xmlFileName = tempArray[0] + ".xml";
        }
        // Documents whose derived part matches, such as x.page1.pdf and y.page1.pdf, map to the
        // same config file, and the later call replaces the earlier content.
        File outputFile = new File(Constants.StoragePaths.rewriteConfigDir, xmlFileName);
        // mkdirs creates the whole missing directory chain; if that fails, opening the writer
        // below throws and the catch block handles it.
        if(!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        try {
            if(!outputFile.exists()) {
                outputFile.createNewFile();
            }
            // FileWriter opens in truncate mode, so an existing config with this name is replaced
            // rather than appended to.
            FileWriter writer = new FileWriter(outputFile);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(sb.toString());
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException e) {
            // Errors are logged and swallowed, so the caller cannot tell from the return value
            // whether the content was written.
            e.printStackTrace();
            Logger.error(e.toString());
        }
        // The returned File is the target path even after a failure, and it may then be missing or
        // incomplete.
        return outputFile;
	}

	/** Escapes characters that have a special meaning in XML text. */
	private static String escapeXml(String value) {
		// Null passes through unchanged rather than becoming an empty string; otherwise a&b<c
		// becomes a&amp;b&lt;c.
		if (value == null) {
			return null;
		}
		// "&" must be replaced first; doing it later would turn the "&" of entities already
		// inserted into "&amp;".
		return value.replace("&", "&amp;")
			.replace("<", "&lt;")
			.replace(">", "&gt;")
			.replace("'", "&apos;")
			.replace("\"", "&quot;");
	}

}
