/*
 * Holds the settings of one scan job, starting from fixed defaults, and turns them into a WS-Scan
 * ScanTicket XML string in getTicket. Setters mostly store values as given; setFormat rewrites
 * some format names, and getColorModeName translates display labels into ColorProcessing values
 * when the ticket is built. Paper sizes are kept as names and mapped to portrait and landscape
 * codes, whose smaller and larger values feed the ticket's minimum and maximum size. The static
 * normalizeFormat folds the many device formats into a few file-type families.
 */
package app.dalvofen;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;

public class ScanParameters {
	private String userName;
	private String jobName;
	private String format;
	private int resolution;
	private int quality;
	private String inputSource;
	private String colorMode;
	private String sizeMode;
	private int brightness;
	private int contrast;
	private int rotation;
	private String departmentCode;
	private MFPDevice.UserAuthenticationType authType;
	private String authServer;
	private String paperSize;
	private boolean deskew;
	private boolean autoCrop;
	private boolean duplex;
	private boolean autoFit;
	private String ocrLanguage1;
	private String ocrLanguage2;
	private String description;
	/**
	 * Reset to an empty string by initDefaults; neither describe nor getTicket includes it.
	 */
	private transient String extraInfo;
	/**
	 * password, projectCode and originalType start empty rather than null because getTicket calls
	 * isEmpty on password and originalType, and an empty value leaves that element out of the
	 * ticket.
	 */
	private String password = "";
	private String projectCode = "";
	/**
	 * The department code is written into the ticket by default; the project code is written only
	 * after setProjectCodeEnabled(true).
	 */
	private boolean departmentCodeEnabled = true;
	private boolean projectCodeEnabled;
	private String originalType = "";

	
	/**
	 * initDefaults runs first so these four arguments override its values; autoFit has no default
	 * there and is set only here.
	 */
	public ScanParameters(String username, String jobname, boolean autofit, boolean autocrop) {
		initDefaults();
		this.userName = username;
		this.jobName = jobname;
		this.autoFit = autofit;
		setAutoCrop(autocrop);
	}
	
	/**
	 * Resets every field except autoFit, password, projectCode, the two code-enabled flags and
	 * originalType, which keep their declared initial values.
	 */
	private void initDefaults() {
		userName = "AndroidUser"; 
		jobName = "AndroidJob";
		format = "pdf";
		resolution = 200;
		quality = 90;
		inputSource = "Platen";
		sizeMode = "Auto";
		colorMode = "RGB24";
		brightness = 100;
		contrast = 100;
		rotation = 0;
		departmentCode = "";
		extraInfo = "";
		description = "";
		authType = MFPDevice.UserAuthenticationType.LOCAL;
		authServer = "";
		// An empty paper size matches no code (both lookups give -1) and no size pattern, so a
		// fresh ticket asks for automatic size detection and carries no minimum or maximum size.
		paperSize = "";
		autoCrop = true; // default to true
		duplex = false;
		deskew = false;
		ocrLanguage1 = "English";
		ocrLanguage2 = "None";
	}
	
	/**
	 * Maps a device format name, case-insensitively, to a lowercase file-type family: the image
	 * formats to "jpg", every PDF variant to "pdf", the three Office formats to themselves, and
	 * anything else to an empty string. For example "Searchable-PDF-A" gives "pdf" and "tiff"
	 * gives "". "jpg" itself is not in the image list and so also gives "". The argument must be
	 * non-null.
	 */
	public static String normalizeFormat(String paramFormat) {
	String newFormat = paramFormat;
	
	  if (paramFormat.equalsIgnoreCase("jfif") || paramFormat.equalsIgnoreCase("jpeg2k") || paramFormat.equalsIgnoreCase("png")
	      || paramFormat.equalsIgnoreCase("jbig") || paramFormat.equalsIgnoreCase("dib") || paramFormat.equalsIgnoreCase("exif")) {
	    newFormat = "jpg";
	  } else if (paramFormat.equalsIgnoreCase("pdf") || paramFormat.equalsIgnoreCase("slim-pdf") ||
	      paramFormat.equalsIgnoreCase("pdf-a") || paramFormat.equalsIgnoreCase("masked_pdf") ||
	      paramFormat.equalsIgnoreCase("searchable-pdf") || paramFormat.equalsIgnoreCase("searchable-slim-pdf")
	      || paramFormat.equalsIgnoreCase("searchable-pdf-a"))
	  {
	    newFormat = "pdf";
	  } else if (paramFormat.equalsIgnoreCase("docx")) {
	    newFormat = "docx";
	  } else if (paramFormat.equalsIgnoreCase("xlsx")) {
	    newFormat = "xlsx";
	  } else if (paramFormat.equalsIgnoreCase("pptx")) {
	    newFormat = "pptx";
		} else {
		  newFormat = "";
	  }
	
	  return newFormat;
	}
	
	/**
	 * Looks up the landscape code for a paper-size name by exact, case-sensitive match; null,
	 * empty or unknown names give -1. It accepts the same sixteen names as toPortraitCode, so the
	 * two return -1 for exactly the same inputs.
	 */
	private int toLandscapeCode(String paramPaperSize) {
		int retValue = -1;
		if("iso_a3_297x420mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.A3_LANDSCAPE;
		else if("iso_a4_210x297mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.A4_LANDSCAPE;
		else if("iso_a5_148x210mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.A5_LANDSCAPE;
		else if("iso_a6_105x148mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.A6_LANDSCAPE;
		else if("jis_b4_257x364mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.B4_LANDSCAPE;
		else if("jis_b5_182x257mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.B5_LANDSCAPE;
		else if("om_folio_210x330mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.FOLIO_LANDSCAPE;
		else if("roc_8k_10.75x15.5in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.ROC_8K_LANDSCAPE;
		else if("roc_16k_7.75x10.75in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.ROC_16K_LANDSCAPE;
		else if("na_ledger_11x17in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.LEDGER_LANDSCAPE;
		else if("na_legal_8.5x14in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.LEGAL_LANDSCAPE;
		else if("custom_13.5inchlegal_8.5x13.5in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.LEGAL_13_5_LANDSCAPE;
		else if("na_letter_8.5x11in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.LETTER_LANDSCAPE;
		else if("na_invoice_5.5x8.5in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.INVOICE_LANDSCAPE;
		else if("custom_computer_10.125x14in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.COMPUTER_LANDSCAPE;
		else if("custom_8.5sq_8.5x8.5in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.SQUARE_8_5_LANDSCAPE;
		return retValue;
	}

	/**
	 * Portrait counterpart of toLandscapeCode, giving -1 for any name outside the same list.
	 */
	private int toPortraitCode(String paramPaperSize) {
		
		int retValue = -1;
		if("iso_a3_297x420mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.A3_PORTRAIT;
		else if("iso_a4_210x297mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.A4_PORTRAIT;
		else if("iso_a5_148x210mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.A5_PORTRAIT;
		else if("iso_a6_105x148mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.A6_PORTRAIT;
		else if("jis_b4_257x364mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.B4_PORTRAIT;
		else if("jis_b5_182x257mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.B5_PORTRAIT;
		else if("om_folio_210x330mm".equals(paramPaperSize))
			retValue = Constants.PaperSizes.FOLIO_PORTRAIT;
		else if("roc_8k_10.75x15.5in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.ROC_8K_PORTRAIT;
		else if("roc_16k_7.75x10.75in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.ROC_16K_PORTRAIT;
		else if("na_ledger_11x17in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.LEDGER_PORTRAIT;
		else if("na_legal_8.5x14in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.LEGAL_PORTRAIT;
		else if("custom_13.5inchlegal_8.5x13.5in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.LEGAL_13_5_PORTRAIT;
		else if("na_letter_8.5x11in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.LETTER_PORTRAIT;
		else if("na_invoice_5.5x8.5in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.INVOICE_PORTRAIT;
		else if("custom_computer_10.125x14in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.COMPUTER_PORTRAIT;
		else if("custom_8.5sq_8.5x8.5in".equals(paramPaperSize))
			retValue = Constants.PaperSizes.SQUARE_8_5_PORTRAIT;
		return retValue;
	}
	

	public void setAuthType(MFPDevice.UserAuthenticationType authType) {
		this.authType = authType;
	}

	public void setColorMode(String colorMode) {
		this.colorMode = colorMode;
	}

	public void setSizeMode(String sizeMode) {
		this.sizeMode = sizeMode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public void setDeskew(boolean deskew) {
		this.deskew = deskew;
	}
	
	/**
	 * Rewrites some names before storing: "masked_pdf" becomes "pdf-a", "jpg" or "jpeg" become
	 * "jfif", and "pdf" or "slim-pdf" in any case become lowercase; other values, null included,
	 * are stored unchanged. For example setFormat("JPEG") stores "jfif", which normalizeFormat
	 * later folds back to "jpg".
	 */
	public void setFormat(String format) {
		if (format != null && format.equalsIgnoreCase("masked_pdf")) {
			format = "pdf-a";
		}
		else if (format != null && format.equalsIgnoreCase("pdf")) {
			format = "pdf";
		}
		else if (format != null && format.equalsIgnoreCase("slim-pdf")) {
			format = "slim-pdf";
		}
		else if (format != null && (format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg"))) {
			format = "jfif";
		}
		this.format = format;
	}

	public void setInputSource(String inputSource) {
		this.inputSource = inputSource;
	}

	public void setDuplex(boolean duplex) {
		this.duplex = duplex;
	}

	public void setAutoCrop(boolean autoCrop) {
		this.autoCrop = autoCrop;
	}

	public void setOcrLanguage1(String ocrLanguage1) {
		this.ocrLanguage1 = ocrLanguage1;
	}

	public void setOcrLanguage2(String ocrLanguage2) {
		this.ocrLanguage2 = ocrLanguage2;
	}

	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}
	
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * Builds a multi-line text summary of selected fields; authType must be non-null or toString
	 * throws NullPointerException. Paper size, the boolean flags, the project code and the
	 * password are not listed.
	 */
	public String describe() {
		StringBuffer sb = new StringBuffer();
		sb.append("Scan Job Information:\n");
		sb.append(" User: " + userName + "\n");
		sb.append(" Job Name: " + jobName + "\n");
		sb.append(" Format: " + format + "\n");
		sb.append(" Resolution: " + resolution + "\n");
		sb.append(" Input Source: " + inputSource + "\n");
		sb.append(" Color Processing: " + colorMode + "\n");
		sb.append(" Department Code: " + departmentCode + "\n");
		sb.append(" Auth Type: " + authType.toString() + "\n");
		sb.append(" Auth Server: " + authServer + "\n");
		sb.append(" OCR Language 1: " + ocrLanguage1 + "\n");
		sb.append(" OCR Language 2: " + ocrLanguage2 + "\n");
		return sb.toString();
	}

	public String getAuthServer() {
		return authServer;
	}

	/**
	 * Translates the three display labels into ColorProcessing values, for example "Grayscale" to
	 * "Grayscale8"; any other value, such as the default "RGB24", passes through unchanged.
	 * colorMode must be non-null.
	 */
	public String getColorModeName() {
		if (colorMode.equals("Color")) {
			return "RGB24";
		} else if (colorMode.equals("Grayscale")) {
			return "Grayscale8";
		} else if (colorMode.equals("Black & White")) {
			return "BlackAndWhite1";
		} else {
			return colorMode;
		}
	}

	public int getQuality() {
		return quality;
	}

	public String getSizeMode() {
		return sizeMode;
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public String getFormat() {
		return format;
	}

	public String getInputSource() {
		return inputSource;
	}


	/**
	 * With autoFit, returns the smaller of the portrait and landscape codes for paperSize;
	 * otherwise it returns the landscape code alone. In both branches an unknown paper size yields
	 * -1, which getTicket treats as no size limits.
	 */
	public int getMinPaperSizeCode() {
		int code = 0;
		if(autoFit){
			int portrait = toPortraitCode(this.paperSize);
			int landscape = toLandscapeCode(this.paperSize);
			
			code = (portrait >= landscape)? landscape : portrait;
		}
		else{
			code = toLandscapeCode(this.paperSize);
		}
			
		return code;
	}

	public boolean isAutoCrop() {
		return autoCrop;
	}

	public String getJobName() {
		return jobName;
	}

	/**
	 * Mirror of getMinPaperSizeCode: with autoFit it returns the larger of the two codes,
	 * otherwise the portrait code; an unknown paper size gives -1 here too.
	 */
	public int getMaxPaperSizeCode() {
		int code = 0;
		if(autoFit){
			int portrait = toPortraitCode(this.paperSize);
			int landscape = toLandscapeCode(this.paperSize);
			
			code = (landscape >= portrait)? landscape : portrait;
		}
		else{
			code = toPortraitCode(this.paperSize);
		}
	
	
		return code;
	}

	public String getOcrLanguage1() {
		return ocrLanguage1;
	}

	public String getOcrLanguage2() {
		return ocrLanguage2;
	}

	public String getDescription() {
		return description;
	}

	public int getResolution() {
		return resolution;
	}

	public int getRotation() {
		return rotation;
	}

	public int getContrast() {
		return contrast;
	}

	public int getBrightness() {
		return brightness;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isDeskew() {
		return deskew;
	}

	public boolean isDuplex() {
		return duplex;
	}
	
	public void setAuthServer(String authServer) {
		this.authServer = authServer;
	}

	public String getColorMode() {
		return colorMode;
	}

	public String getPaperSize() {
		return paperSize;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public void setProjectCodeEnabled(boolean projectCodeEnabled) {
		this.projectCodeEnabled = projectCodeEnabled;
	}

	public void setDepartmentCodeEnabled(boolean departmentCodeEnabled) {
		this.departmentCodeEnabled = departmentCodeEnabled;
	}

	/** A vendor original type such as "twscn:BlueOriginal". */
	public void setOriginalType(String originalType) {
		// An empty string leaves the OriginalType element out of the ticket.
		this.originalType = originalType;
	}

	/**
	 * Wraps a value in an XML element, escaping & before < so that the & of each new &lt; is not
	 * escaped again; for example "a<b&c" becomes "a&lt;b&amp;c". A null value is written as the
	 * text "null", and quotes and > are left as they are.
	 */
	private static String element(String name, Object value) {
		return "<" + name + ">" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	/**
	 * The input size: the paper's own size (from the size in its name, e.g. "iso_a4_210x297mm",
	 * in thousandths of an inch), or automatic detection when no paper is chosen.
	 */
	private String inputSize() {
		// The pattern must start at an underscore and end the name, so
		// "custom_13.5inchlegal_8.5x13.5in" matches only "_8.5x13.5in"; a null paper size is
		// searched as an empty string and falls back to auto-detection.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("_([0-9.]+)x([0-9.]+)(mm|in)$")
				.matcher(paperSize == null ? "" : paperSize);
		if (!m.find()) {
			return "<wscn:DocumentSizeAutoDetect>true</wscn:DocumentSizeAutoDetect>";
		}
		// Converts to thousandths of an inch: millimetres are multiplied by 1000/25.4 and inches
		// by 1000. For "iso_a4_210x297mm", 210 × 39.37 ≈ 8267.7 rounds to 8268 and 297 gives
		// 11693; "na_letter_8.5x11in" gives 8500 by 11000.
		double unit = m.group(3).equals("mm") ? 1000 / 25.4 : 1000;
		return "<wscn:InputMediaSize>" + element("wscn:Width", Math.round(Double.parseDouble(m.group(1)) * unit))
				+ element("wscn:Height", Math.round(Double.parseDouble(m.group(2)) * unit)) + "</wscn:InputMediaSize>";
	}

	/**
	 * The WS-Scan ScanTicket of this job, with the device's own settings (codes, sign-in, OCR,
	 * original type) in a vendor extension.
	 */
	public String getTicket() {
		// Colour and resolution are built once and reused for the back side, so both sides of a
		// duplex job match; the single resolution value fills both width and height.
		String side = element("wscn:ColorProcessing", getColorModeName()) + "<wscn:Resolution>"
				+ element("wscn:Width", resolution) + element("wscn:Height", resolution) + "</wscn:Resolution>";
		// A null description or authServer becomes an empty element, while other null strings such
		// as jobName are written as "null" by element. ImagesToTransfer is always 0. Optional
		// vendor elements are left out when their flag is off or their value is empty. Because
		// both paper lookups reject the same names, an unknown paper size drops MinimumSize and
		// MaximumSize together.
		StringBuilder t = new StringBuilder("<wscn:ScanTicket><wscn:JobDescription>")
				.append(element("wscn:JobName", jobName)).append(element("wscn:JobOriginatingUserName", userName))
				.append(element("wscn:JobInformation", description == null ? "" : description))
				.append("</wscn:JobDescription><wscn:DocumentParameters>").append(element("wscn:Format", format))
				.append(element("wscn:ImagesToTransfer", 0)).append(element("wscn:InputSource", inputSource))
				.append("<wscn:InputSize>").append(inputSize()).append("</wscn:InputSize>")
				.append("<wscn:Exposure><wscn:ExposureSettings>").append(element("wscn:Contrast", contrast))
				.append(element("wscn:Brightness", brightness)).append("</wscn:ExposureSettings></wscn:Exposure>")
				.append(element("wscn:CompressionQualityFactor", quality)).append(element("wscn:Rotation", rotation))
				.append("<wscn:MediaSides><wscn:MediaFront>").append(side).append("</wscn:MediaFront>")
				.append(duplex ? "<wscn:MediaBack>" + side + "</wscn:MediaBack>" : "")
				.append("</wscn:MediaSides></wscn:DocumentParameters><twscn:ScanExtension>")
				.append(element("twscn:AuthType", authType)).append(element("twscn:AuthServer", authServer == null ? "" : authServer))
				.append(departmentCodeEnabled ? element("twscn:DepartmentCode", departmentCode) : "")
				.append(projectCodeEnabled ? element("twscn:ProjectCode", projectCode) : "")
				.append(password.isEmpty() ? "" : element("twscn:Password", password))
				.append(element("twscn:OcrLanguage1", ocrLanguage1)).append(element("twscn:OcrLanguage2", ocrLanguage2))
				.append(originalType.isEmpty() ? "" : element("twscn:OriginalType", originalType))
				.append(getMinPaperSizeCode() < 0 ? "" : element("twscn:MinimumSize", getMinPaperSizeCode())
						+ element("twscn:MaximumSize", getMaxPaperSizeCode()))
				.append(element("twscn:Deskew", deskew)).append(element("twscn:AutoCrop", autoCrop))
				.append("</twscn:ScanExtension></wscn:ScanTicket>");
		return t.toString();
	}
}
