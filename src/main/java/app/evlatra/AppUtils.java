/*
 * Static helpers shared by the app's screens: they build and configure dialogs, read and write
 * values in the "PreferenceFileName" shared preferences, filter text input, check permissions,
 * network and NFC state, and refresh cached printer and scanner devices. Most dialog builders
 * return an unshown AlertDialog whose buttons have null listeners, so callers attach button
 * behaviour in the OnShowListener they pass in, after the buttons exist. Device helpers cast the
 * given Context or Application to BaseActivity to reach the two PersistentDeviceCache queues and
 * the current print and scan devices. The only shared mutable state held here is the static
 * accepted-certificate map.
 */
package app.evlatra;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.discovery.PersistentDeviceCache;
import app.fetch.MfpDeviceFinder;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;
import ui.dialogs.OptionSpinnerAdapter;

import com.selletor.dse.ebridge.acme.common.capture.ReRiteHelper;
import com.selletor.dse.ebridge.acme.common.cloud.CloudItem;
import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.PlatformEnvironment;
import com.selletor.dse.ebridge.acme.common.main.settings.ReRiteFileTypesSettingsActivity;
import com.selletor.dse.ebridge.acme.common.main.settings.ReRiteLanguagesSettingsActivity;
import com.selletor.dse.ebridge.acme.common.main.settings.ReRiteSettingsActivity;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.mfp.ScanDevice;
import com.selletor.dse.ebridge.acme.common.print.DocumentPreviewActivity;
import com.selletor.dse.ebridge.acme.common.print.ImagePreviewActivity;
import com.selletor.dse.ebridge.acme.common.smb.SMBPrinter;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;

import com.google.android.gms.analytics.Tracker;
import app.qrcode.QrCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to help various utility functions always available
 * for all the activities.
 */
public class AppUtils {

	/**
	 * In-memory map from device name to the certificate string the user accepted for it; it is
	 * static, lives only as long as the process, and a second acceptCertificate call for the same
	 * name replaces the earlier entry.
	 */
	private static HashMap<String, String> acceptedCertificates = new HashMap<String, String>();

	/**
	 * Same as buildLoginDialogWithOptions with the username row hidden and the positive button
	 * labelled OK rather than Save.
	 */
	public static AlertDialog buildLoginDialog(final Context context, final String defaultDeviceName, List<String> deviceNames, final DialogInterface.OnShowListener listener, final MFPDevice.UserAuthenticationType authentication, final Boolean storeOption, final boolean showPassWord) {
		return buildLoginDialogWithOptions(context, defaultDeviceName, deviceNames, listener, authentication, storeOption, showPassWord, false);
	}

	/**
	 * Hides the keyboard when the user touches anything that is not a text field, walking the
	 * whole view tree from the given root. setOnTouchListener replaces any touch listener a view
	 * already had. Every listener returns false, so the touch still reaches the view's normal
	 * handling (clicks, scrolling). ScrollViews hide the keyboard but keep focus; other
	 * non-EditText views also clear their own focus. EditText views get no listener, so tapping
	 * one still opens the keyboard. A null activity makes the listeners do nothing except clear
	 * focus.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public static void setupHideKeyboard(View view, final Activity activity) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (view instanceof ScrollView) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (activity != null) {
						hideKeyboardForActivity(activity);
					}
					return false;
				}
			});
		} else if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (activity != null) {
						hideKeyboardForActivity(activity);
					}
					v.clearFocus();
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupHideKeyboard(innerView, activity);
			}
		}
	}

	/**
	 * The title and button labels come from resources; the positive label is Save when the
	 * username row is shown and OK otherwise. Button listeners are null, so the caller wires
	 * clicks through the OnShowListener, where getButton returns the real buttons.
	 */
	@SuppressLint("InflateParams")
	public static AlertDialog buildLoginDialogWithOptions(final Context context, final String defaultDeviceName, List<String> deviceNames, final DialogInterface.OnShowListener listener, final MFPDevice.UserAuthenticationType authentication, final Boolean storeOption, final boolean showPassWord, final boolean showUsername) {
		View view = buildLoginView(context, defaultDeviceName, deviceNames, authentication, storeOption, showPassWord, showUsername);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(StringIds.loginTitle);
		builder.setView(view);
		builder.setPositiveButton(showUsername ? StringIds.save : StringIds.ok, null);
		builder.setNegativeButton(StringIds.cancel, null);
		final AlertDialog dialog = builder.create();
		// Asks for the soft keyboard to be shown as soon as the dialog window appears.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(listener);
		return dialog;
	}

	/**
	 * The timeout is passed straight to Toast.makeText, so it must be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void showToast(Context context, String message, int timeout) {
		Toast toast = Toast.makeText(context, message, timeout);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	/**
	 * Builds a one-field input dialog whose setup depends on titleId: the key-input title gives a
	 * 63-character printable-ASCII field, the password title inflates a layout with a masked
	 * 255-character field and a show-password checkbox, and any other title gives a 63-character
	 * alphanumeric field. In every case the field carries ViewIds.textInput, so getDialogEditText
	 * finds it after the dialog is shown.
	 */
	@SuppressLint("InflateParams")
	public static AlertDialog createInputDialog(Context context, DialogInterface.OnShowListener listener, int titleId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		EditText inputField = new EditText(context);
		// The plain EditText is the dialog content unless the password branch swaps in the
		// inflated layout; in that branch this EditText is never shown.
		View layout = inputField;

		int color = getTextColor(context);
		inputField.setTextColor(color);

		inputField.setId(ViewIds.textInput);
		inputField.setInputType(InputType.TYPE_CLASS_TEXT);

		String message = "";
		if (titleId == StringIds.keyInputTitle) {
			// Text stays visible as typed; the 63-character length filter runs before the
			// printable-ASCII filter.
			inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(63), Constants.InputFilters.asciiPrintableFilter });
			message = context.getString(StringIds.keyInputMessage);
		} else if (titleId == StringIds.password) {
			layout = LayoutInflater.from(context).inflate(LayoutIds.passwordDialog, null);
			final EditText editText = (EditText) layout.findViewById(ViewIds.textInput);
			CheckBox checkBox = (CheckBox) layout.findViewById(ViewIds.showPasswordCheckBox);
			if (checkBox != null && checkBox.isChecked()) {
				// The masking set a few lines below replaces this, so the field always starts
				// masked and the checkbox listener then switches between masked and plain.
				editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}

			final TextView serverTextLabel = (TextView) layout.findViewById(ViewIds.serverTextLabel);

			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// Password input is capped at 255 characters and limited to single-byte characters by
			// the shared filter.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(255), Constants.InputFilters.singleByteFilter });

			message = String.format("%s %s", context.getString(StringIds.enter), context.getString(StringIds.password));
			// Masking comes from the transformation method, not from the input type, so toggling
			// the checkbox only swaps transformation methods.
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else {
						editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				}
			});
			// Any edit hides the server label, so a message shown there disappears as soon as the
			// user starts retyping.
			editText.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				}

				public void afterTextChanged(Editable editable) {
					serverTextLabel.setVisibility(View.GONE);
				}
			});
		} else {
			inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			inputField.setText("");
			// The message is the max-length template filled with 63, the same limit the length
			// filter applies below.
			message = String.format(context.getString(StringIds.maxLengthMessage), 63);
			inputField.setFilters(new InputFilter[] { Constants.InputFilters.alphanumericFilter, new InputFilter.LengthFilter(63) });
		}

		builder.setView(layout);
		builder.setTitle(titleId);
		builder.setMessage(message);
		builder.setPositiveButton(StringIds.ok, null);
		builder.setNegativeButton(StringIds.cancel, null);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(listener);
		return dialog;
	}

	/**
	 * Shows a dialog with only an OK button: the negative button is created by createTitledDialog
	 * and hidden once the dialog is shown, because getButton returns null before then.
	 */
	public static void showMessageDialog(final Context context, final int titleId, final int messageId) {
		final AlertDialog dialog = createTitledDialog(context, null, titleId, messageId, StringIds.ok, StringIds.cancel);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialogInterface) {
				Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				okButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
			}
		});
		dialog.show();
	}

	/**
	 * Returns filters for a host name field: a character filter and a 255-character cap. Returning
	 * "" from an InputFilter rejects the whole inserted chunk and returning null accepts it
	 * unchanged, so pasting "print_er" is rejected entirely because of the underscore.
	 */
	public static InputFilter[] getHostnameFilters() {
		return new InputFilter[] {

				new InputFilter() {
					public CharSequence filter(
							CharSequence source, 
							int start,
							int end, 
							Spanned dest,
							int dstart,
							int dend) {
						for (int i = start; i < end; i++) {

							if(!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '-' && source.charAt(i) != '.'){ //Only letters, digits, '-' and '.' are allowed
								return "";	//We are blocking the key and not allowing to write it
							}
							// Letters outside ASCII pass isLetterOrDigit but encode to more than
							// one byte in the default charset, so this check rejects them; "é" is
							// blocked while "a" passes.
							if(Character.toString(source.charAt(i)).getBytes().length > 1) {
								return "";
							}
						}
						return null;
					}
				},

				//Set the Length
				new InputFilter.LengthFilter(255)
		};
	}

	/**
	 * With center false the gravity is reset to NO_GRAVITY; with center true the platform's
	 * default toast position is kept.
	 */
	public static void showNoticeToast(Context context, boolean center) {
		Toast toast = Toast.makeText(context, context.getString(StringIds.noticeMessage), Toast.LENGTH_SHORT);
		if(!center) {
			toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
		}
		toast.show();
	}

	/**
	 * Filters for a file name field: letters and digits always pass, and a chunk containing any of
	 * / : * ? " > < | is rejected whole. Other symbols such as spaces, dots and underscores are
	 * accepted. The length cap is 255 characters.
	 */
	public static InputFilter[] getFileNameFilters() {
		return new InputFilter[] {

				new InputFilter() {
					public CharSequence filter(
							CharSequence source, 
							int start,
							int end, 
							Spanned dest,
							int dstart,
							int dend) {
						for (int i = start; i < end; i++) {

							if(!Character.isLetterOrDigit(source.charAt(i))){
								
								if (source.charAt(i) == '/' ||
									source.charAt(i) == ':' ||
									source.charAt(i) == '*' ||
									source.charAt(i) == '?' ||
									source.charAt(i) == '\"' ||
									source.charAt(i) == '>' ||
									source.charAt(i) == '<' ||
									source.charAt(i) == '|'){
									
									return "";
								}    
							}
						}
						return null;
					}
				},

				//Set the Length
				new InputFilter.LengthFilter(255)
		};
	}	

	public static void showErrorDialog(Context context) {
		AlertDialog dialog = createOkDialog(context, context.getString(StringIds.alertTitle), context.getString(StringIds.errorMessage));
		dialog.show();
	}

	/**
	 * Writes the given device into both device caches, but only where an entry for its endpoint
	 * already exists, then applies the new friendly name to the current print or scan device if
	 * its base URL matches. The context must be a BaseActivity because of the casts.
	 */
	public static void renameDevice(Context context, MFPDevice device, String deviceName) {
		PersistentDeviceCache rupQueue = ((BaseActivity)context).getRupQueue();
		PersistentDeviceCache rusQueue = ((BaseActivity)context).getRusQueue();
		rupQueue.updateIfPresent(device.getEndpoint(), device);
		rusQueue.updateIfPresent(device.getEndpoint(), device);
		if(((BaseActivity)context).getPrintDevice() != null && ((BaseActivity)context).getPrintDevice().getBaseUrl().equals(device.getBaseUrl())) {
			((BaseActivity)context).getPrintDevice().setRenameFriendly(deviceName);
		}
		if(((BaseActivity)context).getScanDevice() != null && ((BaseActivity)context).getScanDevice().getBaseUrl().equals(device.getBaseUrl())) {
			((BaseActivity)context).getScanDevice().setRenameFriendly(deviceName);
		}
	}	

	/**
	 * runOnUiThread calls run() on the UI thread, so this can be called from a worker thread; the
	 * Thread wrapper is only used as a Runnable and is never started.
	 */
	public static void showToastOnUiThread(Activity activity, final String message) {
		activity.runOnUiThread(new Thread(new Runnable() {
			public void run() {
				showToast(activity, message, Toast.LENGTH_SHORT);
			}
		}));
	}

	/**
	 * The limit is read from a string resource in megabytes and falls back to 380 when it does not
	 * parse. For 380 the limit is 380 * 1024 * 1024 = 398,458,880 bytes, and the arithmetic is
	 * done in long because limit is a long. A total exactly equal to the limit is not over it.
	 */
	public static boolean isOverSizeLimit(Context context, long allFileSize) {
		long limit = 380;
		try {
			limit = Integer.parseInt(context.getResources().getString(StringIds.sizeLimitMb));
		} catch (NumberFormatException e) { 
			FileUtils.logWithCaller("Couldn't coveret to integer size limit=" + context.getResources().getString(StringIds.sizeLimitMb));
		}
		long limitByte = limit * 1024 * 1024;
		FileUtils.logWithCaller("File(s) total size=" + allFileSize + ", limit in mega bytes=" + limit + ", limit in bytes=" + limitByte);
		return allFileSize > limitByte;
	}

	/**
	 * Returns true only when checkValidity passes against the current time; each failure is logged
	 * with a reason before returning false.
	 */
	public static boolean isCertificateValid(X509Certificate certificate) {
		String message = "Certificate is null";
		try {
			certificate.checkValidity();
			return true;
		} catch (java.security.cert.CertificateExpiredException e) {
			message = "Certificate has expired";
		} catch (java.security.cert.CertificateNotYetValidException e) {
			message = "Certificate isn't valid yet";
		} catch (NullPointerException e) {
		} catch (Exception e) {
			message = e.toString();
		}
		FileUtils.logWithCaller(message);		
		return false;
	}

	/**
	 * Inflates the login layout and shows or hides its rows from the flags. The device spinner
	 * appears only when there are device names and the authentication type is not LOCAL. The
	 * username field is prefilled with the saved or default username. The password field appears
	 * only when storeOption is true; then it is prefilled from CredentialStore for that username.
	 * storeOption is unboxed, so a null value throws.
	 */
	public static View buildLoginView(final Context context, final String defaultDeviceName, List<String> deviceNames, final MFPDevice.UserAuthenticationType authentication, final Boolean storeOption, final boolean showPassWord, final boolean showUsername) {
		View view = LayoutInflater.from(context).inflate(LayoutIds.loginDialog, null);

		if (!showPassWord) {
			view.findViewById(ViewIds.passwordOptionRow).setVisibility(View.GONE);
        }
		if (!showUsername) {
			view.findViewById(ViewIds.usernameOptionRow).setVisibility(View.GONE);
		}

        Spinner spinner = (Spinner) view.findViewById(ViewIds.deviceSpinner);
		if (deviceNames == null || deviceNames.size() <= 0 || authentication == MFPDevice.UserAuthenticationType.LOCAL) {
			view.findViewById(ViewIds.deviceSpinnerLabel).setVisibility(View.GONE);
			spinner.setVisibility(View.GONE);
		} else {
			OptionSpinnerAdapter adapter = new OptionSpinnerAdapter<>(context, deviceNames);
			spinner.setAdapter(adapter);

			String deviceName = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE).getString(context.getString(StringIds.selectedDeviceKey), "");
			// A device name saved under selectedDeviceKey is preselected; with none saved the
			// adapter's initial position is kept.
			if (deviceName.length() > 0) {
				spinner.setSelection(adapter.findPositionOf(deviceName.length() > 0 ? deviceName : defaultDeviceName));
			}
		}

		final EditText usernameField = (EditText) view.findViewById(ViewIds.textInput);
		int color = getTextColor(context);
		usernameField.setTextColor(color);
		String username = getUsername(context);
		usernameField.setText(username);
		usernameField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {    	
				// limitTextLength runs on every change to keep the username within 128 characters;
				// the password fields below use 64.
				InputUtils.limitTextLength(usernameField, arg0, 128);
			}
		});
		usernameField.setInputType(InputType.TYPE_CLASS_TEXT);	

		if (storeOption) {
			final EditText passwordField = (EditText) view.findViewById(ViewIds.passwordField);
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordField.setTextColor(color);
			// The stored password is looked up by the username just placed in the field, so it
			// matches the prefilled user.
			passwordField.setText(CredentialStore.getStoredPassword(context, usernameField.getText().toString()));
			passwordField.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
				}

				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {   
					InputUtils.limitTextLength(passwordField, arg0, 64);
				}
			});

			passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

			CheckBox checkBox = (CheckBox) view.findViewById(ViewIds.showPasswordCheckBox);
			if (checkBox != null && checkBox.isChecked()) {
				passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else {
						passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());                                               
					}
				}
			});
		} else {
			view.findViewById(ViewIds.passwordLabel).setVisibility(View.GONE);
			view.findViewById(ViewIds.passwordField).setVisibility(View.GONE);
			view.findViewById(ViewIds.showPasswordCheckBox).setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Credential form without preferences: the caller supplies both initial values and decides
	 * whether the username row is visible. The username and password fields use the same 128 and
	 * 64 character limits, the same masking toggle and the same text colour as the login view.
	 */
	public static View buildCredentialView(final Context context, String initUsername, String initPassword, final boolean showUsername) {
		View view = LayoutInflater.from(context).inflate(LayoutIds.credentialDialog, null);

		if (!showUsername) {
			view.findViewById(ViewIds.usernameRow).setVisibility(View.GONE);
		}

		final EditText usernameField = (EditText) view.findViewById(ViewIds.credentialUsername);
		int color = getTextColor(context);
		usernameField.setTextColor(color);
		String username = initUsername;
		usernameField.setText(username);
		usernameField.setHint(StringIds.usernameHint);
		usernameField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {    	
				InputUtils.limitTextLength(usernameField, arg0, 128);
			}
		});
		usernameField.setInputType(InputType.TYPE_CLASS_TEXT);	
		final EditText passwordField = (EditText) view.findViewById(ViewIds.credentialPassword);
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		passwordField.setTextColor(color);
		passwordField.setText(initPassword);
		passwordField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {   
				InputUtils.limitTextLength(passwordField, arg0, 64);
			}
		});

		passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

		CheckBox checkBox = (CheckBox) view.findViewById(ViewIds.credentialShowPassword);
		if (checkBox != null && checkBox.isChecked()) {
			passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());                                               
				}
			}
		});

		return view;
	}

	/**
	 * Fixed fallback used by getUsername when no username has been saved; the context argument is
	 * not read.
	 */
	private static String defaultUsername(Context context) {
		return "AndroidUser";
	}

	/**
	 * Walks the format enum in declaration order and keeps those whose preference flag is true,
	 * stopping additions once maxFormatCount are collected. If none are enabled, the default list
	 * is used, so callers such as findFileFormat get a non-empty list as long as getDefaultList is
	 * non-empty.
	 */
	public static ArrayList<ReRiteHelper.ReRiteFormat> getEnabledFileFormats(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
		ArrayList<ReRiteHelper.ReRiteFormat> enabledFormats = new ArrayList<>(ReRiteFileTypesSettingsActivity.maxFormatCount);
		for (ReRiteHelper.ReRiteFormat fileFormat : ReRiteHelper.ReRiteFormat.values()) {
			if (prefs.getBoolean(context.getString(fileFormat.getPreferenceKey()), false) && enabledFormats.size() < ReRiteFileTypesSettingsActivity.maxFormatCount) {
				enabledFormats.add(fileFormat);
			}
		}
		if (enabledFormats.size() < 1) {
			Collections.addAll(enabledFormats, ReRiteHelper.ReRiteFormat.getDefaultList());
		}
		return enabledFormats;
	}

	/**
	 * Same scheme as getEnabledFileFormats for OCR languages: enabled entries in enum order up to
	 * a fixed count, or the default list when none are enabled.
	 */
	public static ArrayList<ReRiteHelper.ReRiteLanguage> getEnabledLanguages(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
		ArrayList<ReRiteHelper.ReRiteLanguage> enabledLanguages = new ArrayList<>(ReRiteLanguagesSettingsActivity.maxLanguageCount);
		for (ReRiteHelper.ReRiteLanguage language : ReRiteHelper.ReRiteLanguage.values()) {
			if (prefs.getBoolean(context.getString(language.getPreferenceKey()), false) && enabledLanguages.size() < ReRiteFileTypesSettingsActivity.maxFormatCount) {
				enabledLanguages.add(language);
			}
		}
		if (enabledLanguages.size() < 1) {
			Collections.addAll(enabledLanguages, ReRiteHelper.ReRiteLanguage.getDefaultList());
		}
		return enabledLanguages;
	}

	public static String getProductName(Context context) {
		return context.getString(PlatformEnvironment.getInstance().isRestricted() ? StringIds.productNameRestricted : StringIds.productName);
	}

	/**
	 * A saved username wins; an empty saved value, or a null context in getSavedUsername, gives
	 * the fixed default.
	 */
	public static String getUsername(Context context) {
		String username = getSavedUsername(context);
		if (username.equals("")) {
			username = defaultUsername(context);
		}
		return username;
	}

	/**
	 * Joins the address bytes with dots. The & 0xFF turns Java's signed bytes into 0 to 255, so
	 * byte -64 prints as 192. A null array gives an empty string.
	 */
	private static String formatIpAddress(byte[] ipBytes) {
		String ipAddress = "";
		if (ipBytes == null) {
			return ipAddress;
		}

		for (int i = 0; i < ipBytes.length; i++) {
			if (i > 0) {
				ipAddress += ".";
			}
			ipAddress += (ipBytes[i] & 0xFF);
		}
		return ipAddress;
	}

	/**
	 * Looks up the field by ViewIds.textInput, which matches the fields of createInputDialog, the
	 * login view and the rename dialog, but not the ViewIds.dialogInput field of
	 * createTextInputDialog. The dialog must already be shown or created for findViewById to work.
	 */
	public static EditText getDialogEditText(AlertDialog dialog) {
		return (EditText) dialog.findViewById(ViewIds.textInput);
	}

	/**
	 * Only interfaces whose names begin with "wlan" or "eth" are considered, and the first
	 * non-loopback IPv4 address found is returned. With no match, or on a socket error, the result
	 * is null, which getLocalIpAddress turns into an empty string.
	 */
	private static byte[] getLocalIpAddressBytes() {
		byte[] ipAddress = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				if (!intf.getName().startsWith("wlan") && !intf.getName().startsWith("eth")) {
					continue;
				}

				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getAddress();
					}
				}
			}				
		} catch (SocketException ex) { 
			FileUtils.logWithCaller(ex.getMessage());
		} catch (NullPointerException e) {
			FileUtils.logWithCaller(e.getMessage());
		}
		return ipAddress;
	}

	public static String getLocalIpAddress() {
		return formatIpAddress(getLocalIpAddressBytes());
	}

	/**
	 * Opens the raw resource as a stream and hands it to the parser; this method does not close
	 * the stream.
	 */
	public static PlistSettingsParser openKeyStore(Context context) {
		InputStream inputStream = context.getResources().openRawResource(MenuIds.settings);
		return new PlistSettingsParser(inputStream);
	}

	public static String getStoredSetting(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
		return prefs.getString(context.getString(StringIds.storedSettingKey), "");
	}

	// returns first (default) format if preference cannot be found
	public static ReRiteHelper.ReRiteFormat findFileFormat(Context context, int preferenceKey) {
		ArrayList<ReRiteHelper.ReRiteFormat> fileFormats = AppUtils.getEnabledFileFormats(context);
		for (ReRiteHelper.ReRiteFormat fileFormat : fileFormats) {
			if (fileFormat.getPreferenceKey() == preferenceKey) {
				return fileFormat;
			}
		}
		return fileFormats.get(0);
	}

	public static boolean getBooleanPreference(Context context, int preferenceKey) {
		SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
		return prefs.getBoolean(context.getString(preferenceKey), false);
	}

	private static String getSavedUsername(Context context) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
			return prefs.getString(context.getString(StringIds.usernameKey), "");
		} else {
			return "";
		}
	}

	public static MFPDevice refreshDeviceStatus(MFPDevice device) {
		if (device.isSmbPrinterType()) {
			SMBPrinter smbPrinter = (SMBPrinter) device;
			device.setDeviceStatus(smbPrinter.isOnLine("smb://" + smbPrinter.getEndpoint()) ? 
					new DeviceStatus(true) : new DeviceStatus());
			return device;
		} else {
			DPWSRequester reqestHandler = new DPWSRequester();
			return AppUtils.refreshDevice(reqestHandler, new MfpDeviceFinder(reqestHandler), device);
		} 
	}

	/**
	 *  Updates the printerOrScanDevice
	 *
	 *  @param requestHandler	The DPWSRequester that handles requests for the printerOrScanDevice
	 *	@param finder			The MfpDeviceFinder that handles finding printerOrScanDevices
	 *  @param printerOrScanDevice		The printerOrScanDevice to compare and update
	 *  @return MFPDevice 		The renewed printerOrScanDevice
	 */
	public static MFPDevice refreshDevice(DPWSRequester requestHandler, MfpDeviceFinder finder, MFPDevice printerOrScanDevice) {		
		// A null device is passed back as null without any request.
		if(printerOrScanDevice == null) {
			return printerOrScanDevice;
		}		
		try {
			// A refresh is needed only when the last update is more than 15 seconds old or the
			// device is marked offline; for example, a device updated 20,000 ms ago is queried
			// again while one updated 10,000 ms ago that is not offline is returned as is.
			if( (printerOrScanDevice.getLastUpdateTimestamp() + 15000L) < System.currentTimeMillis() || 
					printerOrScanDevice.getDeviceStatus().getDPWSState().equals(Constants.DPWSState.Offline)) { //Check the printerOrScanDevice is updated or not 

				// Print and scan devices follow the same steps with getPrintDevice or
				// getScanDevice. The boolean passed to the finder is the device's manufacturer
				// flag. In the other branch the old manufacturer and model are copied onto the
				// fresh object, and the old friendly name is kept when the manufacturer matches a
				// fixed name that the new friendly name lacks.
				if(printerOrScanDevice instanceof PrintDevice) { //If the device is a printDevice
					requestHandler.setEndpoint(printerOrScanDevice.getEndpoint()); 
					MFPDevice company = null;
					if(printerOrScanDevice.isToshibaOrToshibaOEMDevice()){
						company = finder.getPrintDevice(printerOrScanDevice.getBaseUrl(), true); //runs job to gather all info about printerOrScanDevice using the base url of this printerOrScanDevice
					} else{
						company = finder.getPrintDevice(printerOrScanDevice.getBaseUrl(), false); //runs job to gather all info about printerOrScanDevice using the base url of this printerOrScanDevice
						company.setManufacturer(printerOrScanDevice.getManufacturer());
						company.setModel(printerOrScanDevice.getModel());
						if(company.getManufacturer().toUpperCase(Locale.ENGLISH).equals("TOSHIBA") && ! company.getFriendlyName().toUpperCase(Locale.ENGLISH).contains("TOSHIBA")){
							company.setFriendlyName(printerOrScanDevice.getFriendlyName());
						}
					}
					if(company == null) { //If the company device returns null
						printerOrScanDevice.setDeviceStatus(new DeviceStatus());//Default new state
						company = printerOrScanDevice;
					}
					// A user-chosen name survives the refresh because it is copied from the old
					// object onto the new one, together with the NFC flag.
					if(printerOrScanDevice.isMfpRenamed()) {
						company.setRenameFriendly(printerOrScanDevice.getFriendlyName());
					}
					company.setAddedThroughNFC(printerOrScanDevice.isAddedThroughNFC());
					return company;
				} else if(printerOrScanDevice instanceof ScanDevice) { //If the device is a scanDevice
					requestHandler.setEndpoint(printerOrScanDevice.getEndpoint()); 

					MFPDevice company = null;
					if(printerOrScanDevice.isToshibaOrToshibaOEMDevice()){
						company = finder.getScanDevice(printerOrScanDevice.getBaseUrl(), true); //runs job to gather all info about printerOrScanDevice using the base url of this printerOrScanDevice
					} else{
						company = finder.getScanDevice(printerOrScanDevice.getBaseUrl(), false); //runs job to gather all info about printerOrScanDevice using the base url of this printerOrScanDevice
						company.setManufacturer(printerOrScanDevice.getManufacturer());
						company.setModel(printerOrScanDevice.getModel());
						if(company.getManufacturer().toUpperCase(Locale.ENGLISH).equals("TOSHIBA") && ! company.getFriendlyName().toUpperCase(Locale.ENGLISH).contains("TOSHIBA")){
							company.setFriendlyName(printerOrScanDevice.getFriendlyName());
						}
					}
					if(company == null) { //If the company device returns null
						printerOrScanDevice.setDeviceStatus(new DeviceStatus());//Default new state
						company = printerOrScanDevice;
					}
					if(printerOrScanDevice.isMfpRenamed()) {
						company.setRenameFriendly(printerOrScanDevice.getFriendlyName());
					}
					company.setAddedThroughNFC(printerOrScanDevice.isAddedThroughNFC());
					return company;
				}
			}  					
		} catch (Exception e) {

			// On any failure a non-cloud device gets DeviceStatus(false) when the DR3L NIC check
			// on its HTTPS base URL succeeds and the default status otherwise. A cloud device
			// keeps its status. In both cases the original object is returned.
			if(!printerOrScanDevice.isCloudDevice()){
				boolean dr3lStatus = MFPDevice.isDr3LNic("https://" + printerOrScanDevice.getBaseUrl());
				DeviceStatus status;
				if(dr3lStatus){
					status = new DeviceStatus(false);
				} else {
					status = new DeviceStatus();
				}

				printerOrScanDevice.setDeviceStatus(status);
			}

			return printerOrScanDevice;
		}
		// Devices that are neither print nor scan devices, and devices that do not need a refresh,
		// are returned unchanged.
		return printerOrScanDevice;
	}

	/**
	 * Returns 0 when the package lookup fails. The EULA and privacy keys embed this number, so a
	 * new version code asks for acceptance again.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// return 0 if the package cannot be found
		}

		return versionCode;
	}

	/**
	 * Two known English error texts, matched whole and ignoring case, map to their own Wi-Fi
	 * Direct strings; any other text gives the generic connection error. A null errorMessage
	 * throws.
	 */
	public static String getErrorMessage(Context context, String errorMessage) {
		return context.getString(errorMessage.equalsIgnoreCase("Failed to connect to wifi direct network") ? StringIds.wifiDirectConnectFailed : errorMessage.equalsIgnoreCase("WiFi Direct network not available") ? StringIds.wifiDirectUnavailable : StringIds.connectionError);
	}

	public static String getDeviceName() {
		return PlatformEnvironment.getInstance().getName();
	}

	public static boolean isIpInRange(String ipAddressFrom, String ipAddressTo, String ipAddressCheck) {
		boolean result = false;

		try{
			if(ipAddressCheck.contains("//")){
				ipAddressCheck = ipAddressCheck.substring(2);
			}

			String[] ipAddressFromArray = ipAddressFrom.split("\\.");
			String from = ipAddressFromArray[0] + ipAddressFromArray[1] + ipAddressFromArray[2];
			int fromLowerFourthDigitInt = Integer.parseInt(ipAddressFromArray[3]);

			String[] ipAddressToArray = ipAddressTo.split("\\.");
			int toLowerFourthDigitInt = Integer.parseInt(ipAddressToArray[3]);

			String[] ipAddressCheckArray = ipAddressCheck.split("\\.");
			String check = ipAddressCheckArray[0] + ipAddressCheckArray[1] + ipAddressCheckArray[2];
			int checkLowerFourthDigitInt = Integer.parseInt(ipAddressCheckArray[3]);

			if(from.equals(check) && checkLowerFourthDigitInt >= fromLowerFourthDigitInt && checkLowerFourthDigitInt <= toLowerFourthDigitInt) {
				result = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
			FileUtils.logWithCaller(e.toString());
		}

		return result;
	}

	/**
	 * Uses the currently focused view of the activity; if nothing has focus, hideSoftInput does
	 * nothing.
	 */
	public static void hideKeyboardForActivity(Activity activity) {
		if (activity != null) {
			hideSoftInput(activity.getCurrentFocus(), activity);
		}
	}

	public static void acceptCertificate(String deviceName, String certificate) {
		acceptedCertificates.put(deviceName, certificate);
	}

	/**
	 * Both arguments must be non-null or nothing happens. The view supplies the window token and
	 * loses focus afterwards.
	 */
	public static void hideSoftInput(View view, final Activity activity) {
		if (activity != null && view != null) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			view.clearFocus();
		}
	}

	/**
	 * Stores only String, Integer, Double, Long, Float and Boolean values; any other type,
	 * including null, is ignored and the message is returned unchanged. Message.getData creates an
	 * empty Bundle if the message has none.
	 */
	public static Message addMessageData(Message msg, String key, Object value) {
		if (value instanceof String) {
			msg.getData().putString(key, (String)value);
		} else if (value instanceof Integer) {
			msg.getData().putInt(key, (Integer)value);
		} else if (value instanceof Double) {
			msg.getData().putDouble(key, (Double)value);
		} else if (value instanceof Long) {
			msg.getData().putLong(key, (Long)value);
		} else if (value instanceof Float) {
			msg.getData().putFloat(key, (Float)value);
		} else if (value instanceof Boolean) {
			msg.getData().putBoolean(key, (Boolean)value);
		}
		return msg;
	}

	/**
	 * Casts the Application object to BaseActivity, so it works only when the app's Application
	 * class is of that type.
	 */
	public static Tracker getGlobalState(Activity activity) {
		return ((BaseActivity)activity.getApplication()).getPrintDialog();
	}

	/**
	 * Reinitialises both device queues and deletes the temporary directory; the order does not
	 * matter since neither step reads the other's data.
	 */
	public static void clearAppData(Activity activity) {
		BaseActivity bs = (BaseActivity)activity.getApplication();
		FileUtils.logWithCaller("GlobalState s=" + bs);		
		bs.initRupQueue();
		bs.initRusQueue();
		deleteTemporaryFiles();
		FileUtils.logWithCaller("Removed temporary files; returning...");
	}

	/**
	 * Checks every network the system knows about, not only the active one, and returns true on
	 * the first that has a cellular transport.
	 */
	public static boolean hasCellularNetwork(Context context) {
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);     
		for (Network network : manager.getAllNetworks()) {
			if (network != null) {
				NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
				if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rewrites the scheme only when the text splits on "://" into exactly two parts; anything
	 * else, such as a bare host, is returned unchanged.
	 */
	public static String normalizeUrl(String rawURL) {
		String finalURL = rawURL;
		String[] rawURLArray = rawURL.split("://");
		if(rawURLArray.length == 2) {
			finalURL = (!"http://".contains(rawURLArray[0]) ? "http://" : "https://") + rawURLArray[1];
		} 
		return finalURL;
	}

	// Reduces a typed printer address to its bare host: no surrounding spaces, no scheme, no path.
	public static String normalizeAddress(String address) {
		String host = address.trim();
		int scheme = host.indexOf("://");
		if (scheme >= 0) {
			host = host.substring(scheme + 3);
		}
		int slash = host.indexOf('/');
		if (slash >= 0) {
			host = host.substring(0, slash);
		}
		return host;
	}

	/**
	 * Returns true only when the same certificate string was accepted earlier for this exact
	 * device name in the current process.
	 */
	public static boolean isCertificateAccepted(String deviceName, String certificate) {
		String acceptedCertificate = acceptedCertificates.get(deviceName);
		if (acceptedCertificate != null && acceptedCertificate.equals(certificate)) {
			FileUtils.logWithCaller("Certificate was already accepted");
			return true;
		} else {
			FileUtils.logWithCaller("Certificate was not accepted before");
			return false;
		}
	}

	public static int getTextColor(Context context) {
		return context.getResources().getColor(ColorIds.text);
	}

	public static boolean isStoredFlagSet(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
		return prefs.getBoolean(context.getString(StringIds.storedFlagKey), false);
	}

	/**
	 * Opens the image preview for JPG and the document preview for PDF, passing the single path
	 * and an action bar bundle with the icon and a workflow number of 1 or 2. Any other file type
	 * returns without starting an activity. The cast is valid because the list is created as an
	 * ArrayList.
	 */
	public static void openPreview(final Context context, final String filePath, final CloudItem.FileType fileType, int icon) {
		List<String> filePathList = new ArrayList<String>();
		filePathList.add(filePath);

		Bundle actionBarBundle = new Bundle();
		actionBarBundle.putInt("actionIcon", icon);
		Intent intent = null;
		if (fileType == CloudItem.FileType.JPG) {
			intent = new Intent(context, ImagePreviewActivity.class);
			intent.putStringArrayListExtra("filepaths", (ArrayList<String>)filePathList);
			actionBarBundle.putInt("ActionWorkflow", 1);
		} else if (fileType == CloudItem.FileType.PDF) {
			intent = new Intent(context, DocumentPreviewActivity.class);
			intent.putStringArrayListExtra("filepaths", (ArrayList<String>)filePathList);
			actionBarBundle.putInt("ActionWorkflow", 2);
		} else {
			return;
		}
		intent.putExtra("ActionBarBundle", actionBarBundle);

		context.startActivity(intent);
	}

	public static boolean isStoredOptionSet(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
		return prefs.getBoolean(context.getString(StringIds.storedOptionKey), false);
	}

	/**
	 * Concatenates the strings in list order with no separator, so line breaks must already be
	 * inside the resources.
	 */
	private static String getStringsJoined(Context context, List<Integer> integers) {
		Resources resources = context.getResources();
		StringBuilder builder = new StringBuilder();
		for (Integer integer : integers) {
			builder.append(resources.getString(integer));
		}
		return builder.toString();
	}

	public static boolean hasNfcHceFeature(Context context) {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
	}

	/**
	 * InetAddress.getByName performs a DNS lookup for names, so call it off the UI thread. A
	 * literal IPv4 address comes back as it is. Callers must check for the "Error" text, which is
	 * returned when the name cannot be resolved.
	 */
	public static String resolveHostAddress(String hostname) {
		try
		{
			return InetAddress.getByName(hostname).getHostAddress();
		}
		catch(UnknownHostException e)
		{
			return "Error";
		}
	}

	public static boolean isValidIpv4Address(String text) {
		Pattern pattern = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
		Matcher matcher = pattern.matcher(text);
		return matcher.matches();
	}

	/**
	 * Converts density-independent pixels to pixels and truncates: 16 dp at density 2.0 is 32 px,
	 * and at density 1.5 it is 24 px.
	 */
	private static int dpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Only tells whether the NFC system service exists; use isNfcEnabled to know whether NFC is
	 * switched on.
	 */
	public static boolean hasNfcService(Context context) {
		NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
		return manager != null;
	}

	public static AlertDialog createOkDialog(Context context, String title, String message) {
		return createMessageDialog(context, title, message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public static boolean isNfcEnabled(Context context) {
		boolean result = false;
		final NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
		if (manager != null) {
			NfcAdapter adapter = manager.getDefaultAdapter();
			result = adapter != null && adapter.isEnabled();
		}
		return result;
	}

	/**
	 * The single-argument setButton adds the positive button. Neither back nor an outside touch
	 * closes the dialog, so the listener passed in is the only way out.
	 */
	public static AlertDialog createMessageDialog(Context context, String title, String message, final DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		AlertDialog dialog = builder.create();

		dialog.setButton(context.getString(StringIds.ok), onClickListener);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/**
	 * Request code 24 checks write storage, 23 checks image or external read access, 100 checks
	 * the camera, and any other code counts as granted. On API 29 and above, code 24 is checked as
	 * 23. On API 33 and above, code 23 checks READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
	 */
	public static boolean hasPermission(Context context, int requestCode) {
		int apiLevel = Build.VERSION.SDK_INT;
		// request codes without a permission count as granted
		boolean harPermission = true;

		if(apiLevel >= 29 && requestCode == 24) {
			requestCode = 23;
		}

		switch (requestCode) {
			case 24:
				harPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
				break;
			case 23:
				if (Build.VERSION.SDK_INT >= 33) {
					harPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
				} else {
					harPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
				}
				break;
			case 100:
				harPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
				break;
		}
		return harPermission;
	}

	/**
	 * Like the filter in getFileNameFilters but also rejects a backslash, and it comes without a
	 * length limit, so callers add their own LengthFilter if they need one.
	 */
	public static InputFilter getStrictFileNameFilter() {
		return new InputFilter() {
			public CharSequence filter(
					CharSequence source, 
					int start,
					int end, 
					Spanned dest,
					int dstart,
					int dend) {
				for (int i = start; i < end; i++) {
					if(!Character.isLetterOrDigit(source.charAt(i))){
						if (source.charAt(i) == '/' ||
							source.charAt(i) == ':' ||
							source.charAt(i) == '*' ||
							source.charAt(i) == '?' ||
							source.charAt(i) == '\"' ||
							source.charAt(i) == '>' ||
							source.charAt(i) == '<' ||
							source.charAt(i) == '|' ||
							source.charAt(i) == '\\'){
							return "";
						}    
					}
				}
				return null;
			}
		};
	}

	/**
	 * True only when both the saved username and the saved password are non-empty.
	 */
	public static boolean hasSavedCredentials(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
		return prefs.getString(context.getString(StringIds.savedUsernameKey), "").length() > 0
				&& prefs.getString(context.getString(StringIds.savedPasswordKey), "").length() > 0;
	}

	/**
	 * Returns null when onlyIfNotAccepted is set and this version's EULA was accepted. Acceptance
	 * is stored under "EULA" plus the version code, for example "EULA42". Before acceptance the
	 * buttons are Accept and Decline, and Decline finishes the activity. After acceptance only an
	 * OK button appears, and pressing it writes the flag again.
	 */
	public static AlertDialog createEulaDialog(final Activity activity, boolean onlyIfNotAccepted) {
		final SharedPreferences prefs = activity.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);

		final String appVersion = "EULA" + AppUtils.getVersionCode(activity);
		boolean isAccepted = prefs.getBoolean(appVersion, false);

		if (onlyIfNotAccepted && isAccepted) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(StringIds.eulaTitle);
		// The EULA text is the concatenation of the strings listed in
		// Constants.ResourceIdList.resourceIds.
		builder.setMessage(getStringsJoined(activity, Constants.ResourceIdList.resourceIds));

		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
					return true;
				} else {
					return false;
				}
			}
		});  
		builder.setPositiveButton(
				isAccepted ? StringIds.ok : StringIds.accept,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						prefs.edit().putBoolean(appVersion, true).apply();
						dialog.dismiss();
					}
				}
		);

		if (!isAccepted) {
			builder.setNegativeButton(
					StringIds.decline,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							activity.finish();
							dialog.dismiss();
						}
					}
			);
		}
		AlertDialog eulaDialog = builder.create();
		eulaDialog.setCanceledOnTouchOutside(false);

		return eulaDialog;
	}

	/**
	 * Needs both the auto sign-in preference and a saved username and password.
	 */
	public static boolean isAutoSignInEnabled(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
		return prefs.getBoolean(context.getString(StringIds.autoSignInKey), false) && hasSavedCredentials(context);
	}

	/**
	 * Returns a builder, not a dialog, so the caller adds its own buttons; this method only reads
	 * preferenceKey and nothing here writes it. It returns null when onlyIfNotAccepted is set and
	 * the key is already true. With linkify, web URLs in the joined text become link spans.
	 */
	public static AlertDialog.Builder createAgreementBuilder(
			final Activity activity,
			boolean onlyIfNotAccepted,
			int titleResourceId,
			List<Integer> descriptionResourceIds,
			String preferenceKey,
			boolean linkify) {

		final SharedPreferences prefs = activity.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);

		boolean isAccepted = prefs.getBoolean(preferenceKey, false);

		if (onlyIfNotAccepted && isAccepted) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleResourceId);
		String description = getStringsJoined(activity, descriptionResourceIds);

		if (linkify) {
			SpannableString spannableDescription = new SpannableString(description);
			Linkify.addLinks(spannableDescription, Linkify.WEB_URLS);
			builder.setMessage(spannableDescription);
		} else {
			builder.setMessage(description);
		}

		builder.setCancelable(false);

		// Consuming the search key stops it from reaching the dialog; every other key keeps its
		// default handling.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
					return true;
				} else {
					return false;
				}
			}
		});

		return builder;
	}

	/**
	 * Compares the default locale's three-letter country code, so only the United States and
	 * Canada give true.
	 */
	public static boolean isNorthAmericaLocale() {
		String ISO3Country = Locale.getDefault().getISO3Country();
		return ISO3Country.equals("USA") || ISO3Country.equals("CAN");
	}

	/**
	 * The dialog content is a bold, all-caps TextView carrying titleId as its view id; the real
	 * title and message come from the builder. Buttons have null listeners for the caller to
	 * replace in the OnShowListener, as showMessageDialog does. Back and outside touches do not
	 * close it.
	 */
	public static AlertDialog createTitledDialog(Context context, DialogInterface.OnShowListener listener, int titleId, int messageId, int okId, int cancelId) {
		TextView titleTextView = new TextView(context);
		titleTextView.setId(titleId);
		titleTextView.setAllCaps(true);
		titleTextView.setTypeface(Typeface.DEFAULT_BOLD);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(titleTextView);
		builder.setTitle(titleId);
		builder.setMessage(messageId);
		builder.setPositiveButton(okId, null);
		builder.setNegativeButton(cancelId, null);
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(listener);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		return dialog;
	}

	public static boolean hasWifiNetwork(Context context) {
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);     
		for (Network network : manager.getAllNetworks()) {
			if (network != null) {
				NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
				if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The pattern is chosen from the default locale's string form, such as "en_US", and the same
	 * locale formats the dates.
	 */
	public static SimpleDateFormat createDateFormat() {
		return new SimpleDateFormat(
				Constants.DateFormats.dateFormatFor(Locale.getDefault().toString()),
				Locale.getDefault());
	}

	/**
	 * Android log lines are cut at about 4000 characters, so longer messages are logged in pieces,
	 * each continuation prefixed with two tabs. A 9000-character message logs 4000 characters,
	 * then recurses on 5002 characters, logs 4000 more, then logs the final 1002. The recursion
	 * depth grows by one for every 4000 characters.
	 */
	public static void logLongMessage(String tag, String message) {
		if (message.length() > 4000) {
			Log.w(tag, message.substring(0, 4000));
			logLongMessage(tag, "\t\t" + message.substring(4000));
		} else {
			Log.w(tag, message);
		}
	}

	/**
	 * The empty Bundle is set first so addMessageData writes into a known bundle.
	 */
	public static Message createMessage(String key, Object value) {
		Message msg = new Message();
		msg.setData(new Bundle());
		return addMessageData(msg, key, value);
	}

	public static void deleteTemporaryFiles() {
		FileUtils.deleteSafely(Constants.StoragePaths.tempDir);
	}

	/**
	 * Prefills the old name and caps input at 127 characters, matching the number shown in the
	 * message. Back is intercepted and turned into a click on the negative button, so the caller's
	 * cancel handling also runs for back; returning true stops the default dismissal.
	 */
	public static AlertDialog createRenameDialog(Context context, ViewGroup root, final DialogInterface.OnShowListener listener, String oldName) {
		View renameLayout = LayoutInflater.from(context).inflate(LayoutIds.renameDialog, root, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		EditText inputField = (EditText) renameLayout.findViewById(ViewIds.textInput);

		int color = getTextColor(context);
		inputField.setTextColor(color);

		inputField.setInputType(InputType.TYPE_CLASS_TEXT);
		inputField.setText(oldName);
		String message = String.format(context.getString(StringIds.maxLengthMessage), 127);
		inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(127)});

		builder.setView(renameLayout);
		builder.setMessage(message);
		builder.setPositiveButton(StringIds.ok, null);
		builder.setNegativeButton(StringIds.cancel, null);
		builder.setCancelable(false);

		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(listener);
		FileUtils.logWithCaller("returning alert dialog -> " + dialog);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE).callOnClick();
					return true;
				}
				return false;
			}
		});

		return dialog;
	}

	/**
	 * Returns whether the rename dialog may close. Unchanged text closes at once. Otherwise
	 * newlines, tabs and carriage returns are removed, the result is trimmed and written back into
	 * the field. An empty result keeps the dialog open with a hint. A name containing any of \ / :
	 * * ? " < > | ! , keeps it open with an error message, so "Lab/Printer" fails and "Lab Printer
	 * 2" passes.
	 */
	public static boolean validateDeviceName(EditText deviceRename, String originalDeviceName, AlertDialog dialog, Context context) {
		if(deviceRename.getText().toString().equals(originalDeviceName)){ //No need to run this if the text is the same as the original text.
			return true;
		}
		boolean dialogClose = true;
		String deviceName = deviceRename.getText().toString().replaceAll("[\\n\\t\\r]","").trim();
		deviceRename.setText(deviceName); 
		// For example, "Lab Printer " with an original name of "Lab Printer" becomes equal after
		// trimming and takes this branch.
		if(deviceName.equals(originalDeviceName)) {
			FileUtils.logWithCaller(deviceName + " is invalid");
		} else if(deviceName.equals("")){
			dialogClose = false;
			deviceRename.setHint(StringIds.emptyNameHint);
			FileUtils.logWithCaller(deviceName + " is empty");
		} else if(!deviceName.matches("[^\\\\\\/\\:\\*\\?\\\"\\<\\>\\|\\!\\,]+")) {
			dialogClose = false;
			dialog.setMessage(context.getString(StringIds.invalidNameMessage));
			FileUtils.logWithCaller(deviceName + " is invalid");
		} else {
			// Names already used as the friendly name of any device in either cache trigger a
			// duplicate toast and a log line; the second cache is searched only when the first has
			// no match.
			PersistentDeviceCache rupQueue = ((BaseActivity)context).getRupQueue();
			PersistentDeviceCache rusQueue = ((BaseActivity)context).getRusQueue();
			boolean isDuplicate = false;
			for(MFPDevice device : rupQueue.getDeviceList()){
				if(device.getFriendlyName().equals(deviceName)) {
					isDuplicate = true;
					break;
				}
			}
			if(!isDuplicate) {
				for(MFPDevice device : rusQueue.getDeviceList()){
					if(device.getFriendlyName().equals(deviceName)) {
						isDuplicate = true;
						break;
					}
				}
			}
			if(isDuplicate) {
				AppUtils.showToast(context, context.getString(StringIds.duplicateNameMessage), Toast.LENGTH_SHORT);
				FileUtils.logWithCaller(deviceName + " is duplicate");
			} else {
				FileUtils.logWithCaller(deviceName + " is OK");
			}
		}
		return dialogClose;
	}

	/**
	 * Same flow as createEulaDialog with the privacy policy text, its URLs turned into link spans,
	 * and acceptance stored under "PrivacyPolicyEULA" plus the version code.
	 */
	public static AlertDialog createPrivacyPolicyDialog(final Activity activity, boolean onlyIfNotAccepted) {
		final SharedPreferences prefs = activity.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);

		final String appVersion = "PrivacyPolicyEULA" + AppUtils.getVersionCode(activity);
		boolean isAccepted = prefs.getBoolean(appVersion, false);

		if (onlyIfNotAccepted && isAccepted) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(StringIds.privacyPolicyTitle);

		String description = activity.getResources().getString(StringIds.privacyPolicyText);

		SpannableString spannableDescription = new SpannableString(description);
		Linkify.addLinks(spannableDescription, Linkify.WEB_URLS);
		builder.setMessage(spannableDescription);

		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
					return true;
				} else {
					return false;
				}
			}
		});  
		builder.setPositiveButton(
				isAccepted ? StringIds.ok : StringIds.accept,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						prefs.edit().putBoolean(appVersion, true).apply();
						dialog.dismiss();
					}
				}
		);

		if (!isAccepted) {
			builder.setNegativeButton(
					StringIds.decline,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							activity.finish();
							dialog.dismiss();
						}
					}
			);
		}
		AlertDialog privacyPolicyDialog = builder.create();
		privacyPolicyDialog.setCanceledOnTouchOutside(false);

		return privacyPolicyDialog;
	}

	/**
	 * Maps the request code to a permission with the same rules as hasPermission. The original
	 * requestCode, not the mapped one, is passed to requestPermissions, so the result callback
	 * receives the code the caller used. The rationale check only adds a log line and does not
	 * change the request.
	 */
	public static void requestPermission(Activity activity, int requestCode) {
		String permission = "";
		int permissionCode = (Build.VERSION.SDK_INT >= 29 && requestCode == 24) ? 23 : requestCode;

		switch (permissionCode) {
			case 24:
				permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
				break;
			case 23:
				if (Build.VERSION.SDK_INT >= 33) {
					permission = android.Manifest.permission.READ_MEDIA_IMAGES;
				} else {
					permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
				}
				break;
			case 100:
				permission = android.Manifest.permission.CAMERA;
				break;
		}

		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
			FileUtils.logWithCaller("the user has denied the permission previously");
		}

		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
	}

	/**
	 * ProgressDialog is a subclass of AlertDialog, so it is returned as one. The Cancel button,
	 * added only when cancelable is true, just dismisses it.
	 */
	public static AlertDialog createProgressDialog(Context context, boolean cancelable) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getString(StringIds.progressTitle));
		progressDialog.setMessage(context.getString(StringIds.progressMessage));
		if (cancelable) {
			progressDialog.setButton(context.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		return progressDialog;
	}

	/**
	 * The same password is written under both the print and share keys, each through its own
	 * editor and asynchronous apply.
	 */
	public static void saveWindowsPassword(SharedPreferences prefs, String addToSharedPassword, int column) {
		prefs.edit().putString("Windows_Print_Password", addToSharedPassword).apply();
		prefs.edit().putString("Windows_Share_Password", addToSharedPassword).apply();
	}

	/**
	 * The QR code is square with a side equal to the smaller of width and height, so 300 by 200
	 * gives 200. It is saved as a JPEG at quality 90 in the QR directory under a timestamped name
	 * ending in ".jpg". Parent directories are created first, and the stream is closed in the
	 * finally block even if compressing fails.
	 */
	public static File createQrCodeFile(String qrRawData, int width, int height) throws com.google.zxing.WriterException, java.io.IOException {
		QrCodeWriter qrCodeWriter = new QrCodeWriter(qrRawData, width < height ? width : height);
		Bitmap qrBitmap = qrCodeWriter.toBitmap();
		File sFile = new File(Constants.StoragePaths.qrDir, FileUtils.appendTimestamp("QR") + ".jpg");
		FileOutputStream fos = null;
		try {
			sFile.getParentFile().mkdirs();
			sFile.createNewFile();
			fos = new FileOutputStream(sFile);
			qrBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (java.io.IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		return sFile;
	}

	/**
	 * Mirrors saveWindowsPassword for the username, again under both the print and share keys.
	 */
	public static void saveWindowsUsername(SharedPreferences prefs, String addToSharedUserName, int column) {
		prefs.edit().putString("Windows_Print_Username", addToSharedUserName).apply();
		prefs.edit().putString("Windows_Share_Username", addToSharedUserName).apply();
	}

	/**
	 * Later only dismisses; Settings opens the OCR settings screen and relies on the default
	 * button handling to close the dialog. The context must be an Activity because of the cast.
	 * Back does not close it.
	 */
	public static AlertDialog createSettingsPromptDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(StringIds.alertTitle));
		builder.setMessage(context.getString(StringIds.settingsPromptMessage));
		final AlertDialog dialog = builder.create();

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						((Activity)context).startActivity(new Intent(context, ReRiteSettingsActivity.class));
						break;
				}
			}
		};

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(StringIds.later), onClickListener);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(StringIds.settings), onClickListener);
		dialog.setCancelable(false);

		return dialog;
	}

	/**
	 * Builds the path array on a new background thread and asks the media scanner to index the
	 * files, with no MIME types and no completion callback.
	 */
	public static void scanMediaFiles(final Context context, final List<File> files) {
		new Thread(new Runnable() {
			public void run() {
				String[] filepaths = new String[files.size()];
				for (int i = 0; i < files.size(); i++) {
					filepaths[i] = files.get(i).getPath();
				}
				MediaScannerConnection.scanFile(context, filepaths, null, null);
			}
		}).start();
	}

	/**
	 * Each file is turned into a content URI through the FileProvider authority of the package
	 * name plus ".provider", so every file must lie under that provider's configured paths. The
	 * MIME type comes from the first file only. A null or empty list returns an Intent with no
	 * action or data.
	 */
	public static Intent createShareIntent(Context context, List<File> files) {
		Intent shareIntent = new Intent();
		if (files != null && files.size() > 0) {
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			for (File file : files) {
				uriList.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
			}

			shareIntent.setType(FileUtils.getMimeType(files.get(0)));
			if (uriList.size() > 1) {
				shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
			} else {
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
			}
		}
		return shareIntent;
	}

	/**
	 * Focuses the field, moves the cursor to the end of its text, then asks for the keyboard with
	 * SHOW_IMPLICIT.
	 */
	public static void showKeyboard(EditText editText, Context context) {

		if (!editText.hasFocus()) {
			editText.requestFocus();
		}

		int end = editText.length();
		Selection.setSelection(editText.getText(), end);

		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Its field has the id ViewIds.dialogInput, not textInput, so callers find it through that id.
	 * Input is alphanumeric and capped at 63 characters. Unlike the other input dialogs this one
	 * can be cancelled with back, but not by touching outside.
	 */
	@SuppressLint("InflateParams")
	public static AlertDialog createTextInputDialog(Context context, int title, int message, boolean save, DialogInterface.OnShowListener listener) {
		View layout = LayoutInflater.from(context).inflate(LayoutIds.textInputDialog, null);

		EditText editText = (EditText)layout.findViewById(ViewIds.dialogInput);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(63), Constants.InputFilters.alphanumericFilter });

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(save ? StringIds.save : StringIds.ok, null);
		builder.setNegativeButton(android.R.string.cancel, null);
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(listener);

		return dialog;
	}

	/**
	 * Margins are given in dp and converted with dpToPx. Views whose layout params are not
	 * MarginLayoutParams are left unchanged. requestLayout makes the new margins take effect.
	 */
	public static void setMargins(Context context, View view, int left, int top, int right, int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			params.setMargins(dpToPx(context, left), dpToPx(context, top),
					dpToPx(context, right), dpToPx(context, bottom));
			view.requestLayout();
		}
	}
}
