/*
 * Supports a username-and-password feature. It reads a file or a stream into memory, builds the
 * credentials dialog, and stores and loads an encoded username and password in shared preferences.
 * createPasswordDialog prefills its fields through loadEvlaTraPassword, which returns only a
 * password saved by saveEvlaTraCredentials for the same username. isEvlaTraEnabled combines two
 * boolean flags with a stored-account check from a separate preferences file. Errors in the I/O
 * helpers are logged through FileUtils.logWithCaller and not thrown.
 */
package app.evlatra;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.HexTextCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class EvlaTraUtils {
    /**
     * The buffer is sized from file.length(), cast to int, before the file is opened, and is
     * filled by a single read call. If the file is missing or a read error occurs, the error is
     * logged and the same buffer is still returned, so callers get an array of the file's length
     * that may hold only zeros.
     */
    public static byte[] readFileBytes(File file, boolean clearAfterRead, String tag) {
        byte[] b = new byte[(int) file.length()];
        String error;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(b);
            fileInputStream.close();
            return b;

        } catch (FileNotFoundException e) {
            error = e.toString();
        } catch (IOException e2) {
            error = e2.toString();
        }
        FileUtils.logWithCaller(error);
        return b;
    }
    @SuppressLint({"InflateParams"})
    public static AlertDialog createPasswordDialog(Context context, DialogInterface.OnShowListener onShowListener, boolean showUserNameField) {
        final View textEntryView = LayoutInflater.from(context).inflate(LayoutIds.credentialsDialog, null);
        TextView user_TextView = (TextView) textEntryView.findViewById(ViewIds.userNameLabel);
        user_TextView.setVisibility(showUserNameField ? View.VISIBLE : View.GONE);
        final EditText users = (EditText) textEntryView.findViewById(ViewIds.userNameInput);
        users.setTextColor(AppUtils.getTextColor(context));
        // The username must be filled in before the password, because loadEvlaTraPassword looks up
        // the password by this text.
        users.setText(AppUtils.getUsername(context));
        users.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128), Constants.InputFilters.nameCharFilter});
        users.setInputType(145);
        final EditText editText=(EditText) textEntryView.findViewById(ViewIds.passwordInput);
        editText.setTextColor(AppUtils.getTextColor(context));
        editText.setText(loadEvlaTraPassword(context,users.getText().toString()));
        editText.setInputType(145);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64), Constants.InputFilters.restrictedCharFilter});
        // The password starts masked; the check box below switches it between masked and plain
        // display.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ((CheckBox) textEntryView.findViewById(ViewIds.showPasswordCheckBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                editText.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // The keyboard is shown only when the field has text, so toggling on an empty
                // field leaves it hidden.
                if (editText.length() > 0) {
                    AppUtils.showKeyboard(editText,context);
                }
            }
        });
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(StringIds.credentialsDialogTitle);
        alertBuilder.setView(textEntryView);
        // Both buttons get no handler here, so any confirm or cancel logic has to come from
        // onShowListener once the buttons exist.
        alertBuilder.setPositiveButton(showUserNameField ? StringIds.positiveButtonWithUserName : StringIds.positiveButton, null);
        alertBuilder.setNegativeButton(StringIds.cancelButton, null);
        AlertDialog dialog = alertBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(onShowListener);
        return dialog;
    }
    public static String loadEvlaTraPassword(Context context, String userName) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("GoogleEvlaTraCredentials", 0);
            HexTextCodec instance = HexTextCodec.getInstance();
            // A password is returned only when one is stored and the stored username equals the
            // encoded form of userName. Otherwise, or with a null context, the result is an empty
            // string.
            if (sharedPreferences.contains("GoogleEvlaTraAccountPassword") && sharedPreferences.getString("GoogleEvlaTraAccountUserName", "").equals(instance.encode(userName))) {
                return instance.decode(sharedPreferences.getString("GoogleEvlaTraAccountPassword", ""), false);
            }
        }
        return "";
    }
    public static String readAll(InputStreamReader inputStreamReader) {
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    // Lines are appended without their line terminators, so "a\nb" yields "ab".
                    sb.append(readLine);
                } else {
                    break;
                }
            }
            try {
                bufferedReader.close();
            } catch (IOException e) {
                FileUtils.logWithCaller(e.toString());
            }
        } catch (IOException e2) {
            FileUtils.logWithCaller(e2.toString());
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    FileUtils.logWithCaller(e.toString());
                }
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e3) {
                    FileUtils.logWithCaller(e3.toString());
                }
            }
            throw th;
        }
        return sb.toString();
    }
    public static boolean hasStoredAccount(Context context) {
        // Returns true when the account string stored under the resource-named key is non-empty; a
        // missing key counts as empty.
        return context.getSharedPreferences("PreferenceFileName", 0).getString(context.getString(StringIds.storedAccountKey), "").length() > 0;
    }
    public static boolean isEvlaTraEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PreferenceFileName", 0);
        // Either of the two flags turns the feature on, but only together with a stored account.
        // For example, the first flag off, the alternate flag on and an empty account give false.
        if (!sharedPreferences.getBoolean(context.getString(StringIds.evlaTraEnabledKey), false)) {
            if (!sharedPreferences.getBoolean(context.getString(StringIds.evlaTraAltEnabledKey), false)) {
                return false;
            }
        }
        if (hasStoredAccount(context)) {
            return true;
        }
        return false;
    }
    public static void saveEvlaTraCredentials(Context context, String userName, String password) {
        SharedPreferences.Editor edit = context.getSharedPreferences("GoogleEvlaTraCredentials", 0).edit();
        // Both values go through the same codec that loadEvlaTraPassword uses to compare the
        // username and decode the password.
        edit.putString("GoogleEvlaTraAccountUserName", HexTextCodec.getInstance().encode(userName));
        edit.putString("GoogleEvlaTraAccountPassword", HexTextCodec.getInstance().encode(password));
        // commit writes synchronously before returning.
        edit.commit();
    }

}
