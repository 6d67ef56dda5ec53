/*
 * Exposes the app's string resource ids under Java names, copied from R when the class
 * initialises. A string missing from the resources stops this class from compiling.
 */
package c7;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the string resources; each equals the id aapt gives the resource.
 */
public final class PrintOptionsStrings {

	/**
	 * The private constructor prevents instances; the class holds constants only.
	 */
	private PrintOptionsStrings() {
	}

	public static final int appNameLabel = R.string.appNameLabel;
	public static final int msgPrintJobFailed = R.string.msgPrintJobFailed;
	public static final int msgPrintResultFailed = R.string.msgPrintResultFailed;
	public static final int msgPrintResultSuccessful = R.string.msgPrintResultSuccessful;
	/**
	 * The pref entries are string resources too, read from R like the messages above.
	 */
	public static final int prefDepartmentCode = R.string.prefDepartmentCode;
	public static final int prefDepartmentCodePin = R.string.prefDepartmentCodePin;
	public static final int prefPin = R.string.prefPin;
	public static final int prefUserName = R.string.prefUserName;
}
