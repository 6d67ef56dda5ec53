/*
 * Drives a scan settings screen. The constructor binds the rows of the activity's layout.
 * applySettings then takes a map of device capabilities, shows only the rows whose keys are
 * present, fills each picker from the listed values, and makes stored preferences agree with those
 * values. Row taps open single-choice pickers or code and login dialogs, and choices are written
 * to SharedPreferences. Choices cascade: a new file format refreshes the OCR rows, the blue
 * original row and resolution. setScanDevice must come before applySettings, showAuthPicker or a
 * row tap, since each reads the device. Static accessors give the package's dialog listeners the
 * activity, preferences, dialog and rows.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.FeatureOption;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.ScanDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

import logging.Logger;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.evlatra.AppUtils;
import app.evlatra.CredentialStore;

public class ScanSettingsController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Activity activity;
    private SharedPreferences preferences;

    /**
     * The input of the view most recently inflated by showInputDialog; reset clears its error when
     * the dialog edits a department code.
     */
    private EditText dialogEditText;
    /**
     * The picker now open, replaced by each showOptionPicker call and closed by its item handler
     * or by dismissDialogs.
     */
    private androidx.appcompat.app.AlertDialog pickerDialog;
    /**
     * The code dialog, created once by showInputDialog and reused afterwards; it stays null until
     * setAccountRow has made the account row visible.
     */
    private androidx.appcompat.app.AlertDialog authDialog;

    private FrameLayout ocrFirstRow;
    private TextView ocrFirstLanguageValue;
    private FrameLayout ocrSecondRow;
    private TextView ocrSecondLanguageValue;

    private TextView userValue;
    private FrameLayout userRow;
    private FrameLayout accountRow;
    private TextView accountLabel;
    private TextView accountValue;

    private FrameLayout fileTypeRow;
    private TextView fileTypeValue;
    private FrameLayout colorModeRow;
    private TextView colorModeValue;
    private FrameLayout resolutionRow;
    private TextView resolutionValue;

    private FrameLayout duplexRow;
    private Switch duplexSwitch;
    private FrameLayout blueOriginalRow;
    private Switch blueOriginalSwitch;
    private RelativeLayout contentLayout;

    /**
     * Each options list and its label array share indexes: label i is the display string of option
     * i, and pickers rely on that to map a tap back to an option.
     */
    private ArrayList<FeatureOption> fileTypeOptions;
    private CharSequence[] fileTypeLabels;
    private ArrayList<FeatureOption> colorModeOptions;
    private CharSequence[] colorModeLabels;
    private ArrayList<FeatureOption> resolutionOptions;
    private CharSequence[] resolutionLabels;

    private ArrayList<FeatureOption> ocrLanguageOptions;          // Primary language list
    private CharSequence[] ocrFirstLabels;
    private ArrayList<FeatureOption> ocrSecondOptions;            // Secondary language list includes "No Language"
    private CharSequence[] ocrSecondLabels;

    /**
     * Device capabilities by key. A key's presence decides whether its row shows, and for option
     * keys the value is the list of strings read by loadOptions.
     */
    private HashMap<String, Object> settingsMap;

    /**
     * Pending starts true and clears after a warning has shown once; enabled is set back to true
     * after every check. A warning shows when either flag is true, so the setters can suppress
     * only the next check.
     */
    private boolean formatWarnPending;
    private boolean formatWarnEnabled;
    private boolean resolutionWarnPending;
    private boolean resolutionWarnEnabled;

    private ScanDevice scanDevice;
    /**
     * Set by showAuthPicker so that a confirmed login starts the scan; buildAuthDialog clears it,
     * so a login opened from the user row does not.
     */
    private boolean passwordPending;
    private BaseActivity appState;

    /**
     * Runs for login dialogs that ask for a password. The buttons get their listeners once the
     * dialog shows, so the positive click can reject an empty username without the dialog closing
     * itself.
     */
    private DialogInterface.OnShowListener credentialsListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(final DialogInterface dialog) {

            final AlertDialog alertDialog = (AlertDialog) dialog;

            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    EditText usernameEditText = AppUtils.getDialogEditText(alertDialog);
                    final EditText passwordEditText = (EditText) alertDialog.findViewById(ViewIds.passwordInput);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    final Spinner authServerSpinner = (Spinner) alertDialog.findViewById(ViewIds.authServerSpinner);
                    final CheckBox saveFilenameCheckbox = (CheckBox) alertDialog.findViewById(ViewIds.saveFilenameCheckbox);

                    final String username = usernameEditText.getText().toString();
                    final String password = passwordEditText.getText().toString();
                    // An empty username keeps the dialog open with a required hint, and the
                    // password is stored only together with a non-empty username.
                    if (!username.isEmpty()) {
                        getPreferences(ScanSettingsController.this)
                                .edit()
                                .putString(getActivity(ScanSettingsController.this).getString(StringIds.usernameKey), username)
                                .apply();
                        getUserValue(ScanSettingsController.this).setText(username);
                        // The password goes to the credential store, keyed by username, not to the
                        // preferences.
                        CredentialStore.savePassword(getActivity(ScanSettingsController.this), username, password);
                        alertDialog.dismiss();

                        // Only a login opened through showAuthPicker goes straight on to the scan,
                        // passing the state of the save filename checkbox.
                        if (isPasswordPending(ScanSettingsController.this)) {
                            ((ScanSettingsActivity) getActivity(ScanSettingsController.this)).startScanWithFileName(saveFilenameCheckbox.isChecked());
                            setPasswordPending(ScanSettingsController.this, false);
                        }
                    } else {
                        usernameEditText.setText("");
                        usernameEditText.setHint(StringIds.requiredHint);
                    }
                    // The server choice is saved whenever the dialog has a server spinner, even if
                    // the username was empty.
                    if (authServerSpinner != null) {
                        getPreferences(ScanSettingsController.this)
                                .edit()
                                .putString(getActivity(ScanSettingsController.this).getString(StringIds.authServerKey), (String) authServerSpinner.getSelectedItem())
                                .apply();
                    }
                }
            });

            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    };

    /**
     * Used by showAuthPicker when user authentication is off. Save stores the department code and
     * starts the scan without the filename option. Reset restores the stored code and closes the
     * dialog.
     */
    private DialogInterface.OnShowListener accountDialogListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(final DialogInterface dialog) {
            final AlertDialog alertDialog = (AlertDialog) dialog;
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            Button save = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button reset = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            try {
                EditText editText = (EditText) alertDialog.findViewById(ViewIds.codeInput);
                editText.setText(getAccountValue(ScanSettingsController.this).getText());
                AppUtils.showKeyboard(editText, getActivity(ScanSettingsController.this));

            } catch (NullPointerException e) {
                // Without the input field the buttons are left as they are.
                return;
            }

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String code = ((EditText) alertDialog.findViewById(ViewIds.codeInput)).getText().toString();
                    getAccountValue(ScanSettingsController.this).setText(code);
                    getPreferences(ScanSettingsController.this)
                            .edit()
                            .putString(getActivity(ScanSettingsController.this).getString(StringIds.departmentCodeKey), code)
                            .apply();
                    alertDialog.dismiss();
                    ((ScanSettingsActivity) getActivity(ScanSettingsController.this)).startScanWithFileName(false);
                }
            });

            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String code = getPreferences(ScanSettingsController.this).getString(getActivity(ScanSettingsController.this).getString(StringIds.departmentCodeKey), "");
                    getAccountValue(ScanSettingsController.this).setText(code);
                    ((EditText) alertDialog.findViewById(ViewIds.codeInput)).setText(code);
                    alertDialog.dismiss();
                }
            });
        }
    };

    /**
     * Used when no password is involved. A non-empty entry is stored as the username if the device
     * uses user authentication, and as the department code otherwise. An empty entry keeps the
     * dialog open with a required hint.
     */
    private DialogInterface.OnShowListener localAuthListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            final AlertDialog dialogInstance = (AlertDialog) dialog;
            Button positiveButton = dialogInstance.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    EditText inputText = AppUtils.getDialogEditText(dialogInstance);
                    final String enteredText = inputText.getText().toString();

                    if (!enteredText.equals("")) {
                        if (scanDevice.isUserAuthenticationEnabled()) {
                            getPreferences(ScanSettingsController.this)
                                    .edit()
                                    .putString(getActivity(ScanSettingsController.this).getString(StringIds.usernameKey), enteredText)
                                    .apply();
                            getUserValue(ScanSettingsController.this).setText(enteredText);
                        } else {
                            getPreferences(ScanSettingsController.this)
                                    .edit()
                                    .putString(getActivity(ScanSettingsController.this).getString(StringIds.departmentCodeKey), enteredText)
                                    .apply();
                            getAccountValue(ScanSettingsController.this).setText(enteredText);
                        }
                        dialogInstance.dismiss();
                    } else {
                        inputText.setHint(StringIds.requiredHint);
                    }
                }
            });
            Button negativeButton = dialogInstance.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogInstance.dismiss();
                }
            });
        }
    };

    /**
     * Maps a negative or past-the-end index to 0; with an empty list the result is still 0, and
     * options.get on it throws.
     */
    private int clampIndex(int index, ArrayList<FeatureOption> options) {
        return index < options.size() && index >= 0 ? index : 0;
    }

    /**
     * Resolves the value stored under key to an offered option, falling back to the first option
     * when it is missing or not offered. It writes that option's value back, so the preference
     * names an offered value, and returns the string id from formatIdMap. Example: nothing stored
     * gives index 0, and the first option is both saved and displayed.
     */
    private int saveAndGetCode(String key, ArrayList<FeatureOption> options) {
        String saved = preferences.getString(key, null);
        int index = indexOfValue(saved, options);
        FeatureOption selected = options.get(clampIndex(index, options));
        preferences.edit().putString(key, selected.getValue()).apply();
        return Constants.formatIdMap.get(selected.getValue());
    }

    /**
     * A linear, case-sensitive search by value; null and no match both give 0, the same as a match
     * at the first position.
     */
    private int indexOfValue(String saved, ArrayList<FeatureOption> options) {
        if (saved == null) {
            return 0;
        }
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getValue().equals(saved)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Shows a toast only for searchable formats. Because formatWarnEnabled is set back to true at
     * the end, a false from setFormatWarnEnabled silences one check, and only once the first-time
     * pending flag has cleared.
     */
    private void showFormatWarning() {
        String format = preferences.getString("ScanFileFormat", "");
        boolean searchable = isSearchableFormat(format);
        if (searchable && (formatWarnEnabled || formatWarnPending)) {
            Toast.makeText(activity, StringIds.searchableFormatWarning, Toast.LENGTH_SHORT).show();
            formatWarnPending = false;
        }
        formatWarnEnabled = true;
    }

    /**
     * Called after a picker choice. Keys compare ignoring case, and keys other than format, colour
     * mode and resolution trigger nothing.
     */
    private void onSettingChanged(String key) {
        if (key.equalsIgnoreCase("ScanFileFormat")) {
            showFormatWarning();
        } else if (key.equalsIgnoreCase("ScanColorMode") || key.equalsIgnoreCase("ScanResolution")) {
            showResolutionWarning();
        }
    }

    /**
     * Prepares, but does not show, the dialog for the department or project code whose label id is
     * value; showDialogFor shows it later. The builder is used only on the first call, and later
     * calls retitle the existing dialog. The show listener is replaced each time, so save and
     * reset follow the latest label.
     */
    private void showInputDialog(int value) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(LayoutIds.inputDialogLayout, null);
        dialogEditText = (EditText) view.findViewById(ViewIds.codeInput);
        dialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        dialogEditText.setText(accountValue.getText());
        // The filters act while text is entered, so input past 63 characters is cut off.
        dialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(63), Constants.InputFilters.alphanumericFilter});
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setView(view)
                .setTitle(value)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null);

        if (authDialog == null) {
            authDialog = builder.create();
        } else {
            authDialog.setTitle(value);
        }
        // Asks for the keyboard to be shown whenever the dialog window takes focus.
        authDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        authDialog.setOnShowListener(new ScanFieldDialogListener(this, value));
    }

    /**
     * Looks up each row once. The rows that open a picker or dialog take this controller as click
     * listener and the two switches take it as checked-change listener, so onClick and
     * onCheckedChanged must handle every id registered here.
     */
    private void bindViews() {
        contentLayout = (RelativeLayout) activity.findViewById(ViewIds.contentLayout);
        userRow = (FrameLayout) activity.findViewById(ViewIds.userRow);
        userRow.setOnClickListener(this);
        userValue = (TextView) activity.findViewById(ViewIds.userValue);
        accountRow = (FrameLayout) activity.findViewById(ViewIds.accountRow);
        accountRow.setOnClickListener(this);
        accountLabel = (TextView) activity.findViewById(ViewIds.accountLabel);
        accountValue = (TextView) activity.findViewById(ViewIds.accountValue);
        fileTypeRow = (FrameLayout) activity.findViewById(ViewIds.fileTypeRow);
        fileTypeRow.setOnClickListener(this);
        fileTypeValue = (TextView) activity.findViewById(ViewIds.fileTypeValue);
        colorModeRow = (FrameLayout) activity.findViewById(ViewIds.colorModeRow);
        colorModeRow.setOnClickListener(this);
        colorModeValue = (TextView) activity.findViewById(ViewIds.colorModeValue);
        blueOriginalRow = (FrameLayout) activity.findViewById(ViewIds.blueOriginalRow);
        blueOriginalSwitch = (Switch) activity.findViewById(ViewIds.blueOriginalSwitch);
        blueOriginalSwitch.setOnCheckedChangeListener(this);
        resolutionRow = (FrameLayout) activity.findViewById(ViewIds.resolutionRow);
        resolutionRow.setOnClickListener(this);
        resolutionValue = (TextView) activity.findViewById(ViewIds.resolutionValue);
        duplexRow = (FrameLayout) activity.findViewById(ViewIds.duplexRow);
        duplexSwitch = (Switch) activity.findViewById(ViewIds.duplexSwitch);
        duplexSwitch.setOnCheckedChangeListener(this);
        ocrFirstRow = (FrameLayout) activity.findViewById(ViewIds.ocrFirstLanguageRow);
        ocrFirstRow.setOnClickListener(this);
        ocrFirstLanguageValue = (TextView) activity.findViewById(ViewIds.ocrFirstLanguageValue);
        ocrSecondRow = (FrameLayout) activity.findViewById(ViewIds.ocrSecondLanguageRow);
        ocrSecondRow.setOnClickListener(this);
        ocrSecondLanguageValue = (TextView) activity.findViewById(ViewIds.ocrSecondLanguageValue);
    }

    /**
     * The screen starts dimmed, with the user and account rows hidden, until applySettings and
     * setEnabledState change that.
     */
    private void hideOptionalRows() {
        contentLayout.setAlpha(0.3f);
        userRow.setVisibility(View.GONE);
        accountRow.setVisibility(View.GONE);
    }

    /**
     * Views are bound here, so the activity's content view must already be set. Both warnings
     * start pending, so each can show on its first qualifying check.
     */
    ScanSettingsController(Activity activity, SharedPreferences preferences, BaseActivity appState) {
        this.activity = activity;
        this.preferences = preferences;
        this.appState = appState;
        this.formatWarnPending = true;
        this.formatWarnEnabled = true;
        this.resolutionWarnPending = true;
        this.resolutionWarnEnabled = true;
        bindViews();
        hideOptionalRows();
    }

    /**
     * Static accessors that expose private state to the package's listener classes.
     */
    static Activity getActivity(ScanSettingsController controller) {
        return controller.activity;
    }

    static androidx.appcompat.app.AlertDialog getAuthDialog(ScanSettingsController controller) {
        return controller.authDialog;
    }

    static TextView getAccountValue(ScanSettingsController controller) {
        return controller.accountValue;
    }

    static SharedPreferences getPreferences(ScanSettingsController controller) {
        return controller.preferences;
    }

    static TextView getUserValue(ScanSettingsController controller) {
        return controller.userValue;
    }

    static boolean isPasswordPending(ScanSettingsController controller) {
        return controller.passwordPending;
    }

    static EditText getDialogEditText(ScanSettingsController controller) {
        return controller.dialogEditText;
    }

    static void setPasswordPending(ScanSettingsController controller, boolean passwordPending) {
        controller.passwordPending = passwordPending;
    }

    static void clearErrorStatic(ScanSettingsController controller, EditText editText) {
        controller.clearEditError(editText);
    }

    /**
     * The formats whose output needs OCR; the result drives the OCR rows and the format warning.
     * Comparison ignores case, and an empty string matches none.
     */
    private boolean isSearchableFormat(String format) {
        return (format.equalsIgnoreCase("searchable-pdf") ||
                format.equalsIgnoreCase("searchable-pdf-a") ||
                format.equalsIgnoreCase("searchable-slim-pdf") ||
                format.equalsIgnoreCase("docx") ||
                format.equalsIgnoreCase("xlsx") ||
                format.equalsIgnoreCase("pptx"));
    }

    /**
     * The cast expects each element to be a string. If a JSONException occurs, the items copied so
     * far are returned.
     */
    private LinkedList<String> toStringList(JSONArray filetypes) {
        LinkedList<String> list = new LinkedList<>();
        try {
            for (int i = 0; i < filetypes.length(); i++) {
                list.add((String) filetypes.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The user row builds a fresh login dialog on every tap. Every other label shows the prepared
     * code dialog.
     */
    private void showDialogFor(int value) {
        if (value == StringIds.authLabel) {
            AlertDialog authAlertDialog = buildAuthDialog();
            if (authAlertDialog != null) {
                authAlertDialog.show();
            }
        } else {
            authDialog.show();
        }
    }

    /**
     * Opens a single-choice list with the current value preselected. That value is turned into a
     * display string the same way the labels are, so it can be matched against itemNames. Format
     * and OCR keys read the stored string, colour mode reads the stored index, and other keys use
     * the row's text. With no match the first item is preselected.
     */
    private void showOptionPicker(String title, final CharSequence[] itemNames, final ArrayList<FeatureOption> options, final TextView tv, final String key) {
        String currentValue;
        if (key.equalsIgnoreCase("ScanFileFormat") || key.equalsIgnoreCase("ScanOCRFirstLanguage") || key.equalsIgnoreCase("ScanOCRSecondLanguage")) {
            currentValue = activity.getString(Constants.formatIdMap.get(preferences.getString(key, "")));
        } else if (key.equalsIgnoreCase("ScanColorMode")) {
            // A stored index outside the list throws here and falls back to the first option.
            try {
                String value = options.get(preferences.getInt("ScanColorMode", 0)).getValue();
                currentValue = activity.getString(Constants.formatIdMap.get(value));
            } catch (Exception e){
                String value = options.get(0).getValue();
                currentValue = activity.getString(Constants.formatIdMap.get(value));
            }
        } else {
            currentValue = tv.getText().toString();
        }
        int index = 0;

        if (!currentValue.isEmpty()) {
            for (int i = 0; i < itemNames.length; i++) {
                if (itemNames[i].equals(currentValue)) {
                    index = i;
                    break;
                }
            }
        }
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setSingleChoiceItems(itemNames, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order matters here. The choice is shown and saved before the dependent
                        // rows refresh, because those read the preferences and row texts. Tapping
                        // an item applies it at once, with no confirm step.
                        String name = itemNames[which].toString();
                        tv.setText(name);
                        saveOption(name, options, key);
                        if(key.equalsIgnoreCase("ScanFileFormat")) {
                            updateOcrLanguages();
                        }
                        if(key.equalsIgnoreCase("ScanColorMode") || key.equalsIgnoreCase("ScanFileFormat")) {
                            updateBlueOriginalRow();
                            updateResolution();
                        } else if(key.equalsIgnoreCase("ScanResolution")){
                            updateResolution();
                        }
                        pickerDialog.dismiss();
                        onSettingChanged(key);
                    }
                });
        pickerDialog = builder.create();
        pickerDialog.show();
    }

    /**
     * Only the blue original and duplex switch ids are saved, each as a boolean; any other id is
     * ignored.
     */
    private void saveSwitch(int id, Switch s) {
        boolean enabled = s.isChecked();
        s.setChecked(enabled);
        if (id == ViewIds.blueOriginalSwitch) {
            preferences.edit().putBoolean("ScanBlueOriginal", enabled).apply();
        } else if (id == ViewIds.duplexSwitch) {
            preferences.edit().putBoolean("ScanDuplex", enabled).apply();
        }
    }

    /**
     * Resolution is stored as an int parsed from the label, or 200 if the label is not a number.
     * Other keys find the option whose display string matches name, ignoring case. Format and OCR
     * keys store the option's value, with the No Language entry stored as None, while colour mode
     * stores the index, so picking the third mode stores 2. A name matching no option stores
     * nothing.
     */
    private void saveOption(String name, ArrayList<FeatureOption> options, String key) {
        if (key.equalsIgnoreCase("ScanResolution")) {
            int value;
            try {
                value = Integer.parseInt(name);
            } catch (Exception e) {
                value = 200;
            }
            preferences.edit().putInt(key, value).apply();
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            String progDef = options.get(i).getValue();
            int index = Constants.formatIdMap.get(progDef);
            String getString = activity.getString(index);
            if (getString.equalsIgnoreCase(name)) {
                if(key.equalsIgnoreCase("ScanFileFormat") || key.equalsIgnoreCase("ScanOCRFirstLanguage") ||
                        key.equalsIgnoreCase("ScanOCRSecondLanguage")){
                    if(progDef.equalsIgnoreCase("No Language")){
                        preferences.edit().putString(key, "None").apply();
                    }else {
                        preferences.edit().putString(key, progDef).apply();
                    }
                } else {
                    preferences.edit().putInt(key, i).apply();
                }
                break;
            }
        }
    }

    private void setSettings(HashMap<String, Object> settings) {
        settingsMap = settings;
    }

    /**
     * Warns only when isDr2OrPh2 is true, colour mode shows the warning value and resolution reads
     * 400; the flags work as in showFormatWarning. It reads row texts, so those must be updated
     * first.
     */
    private void showResolutionWarning() {
        if (scanDevice.isDr2OrPh2()) {
            String colorMode = colorModeValue.getText().toString();
            String resolution = resolutionValue.getText().toString();
            boolean rightColorModeString = colorMode.equalsIgnoreCase(activity.getString(StringIds.colorModeWarningValue));
            boolean rightResolutionString = resolution.equalsIgnoreCase("400");
            if (rightColorModeString && rightResolutionString
                    && (resolutionWarnPending || resolutionWarnEnabled)) {
                Toast.makeText(activity, activity.getString(StringIds.resolutionWarningMessage), Toast.LENGTH_SHORT).show();
                resolutionWarnPending = false;
            }
        }
        resolutionWarnEnabled = true;
    }

    /**
     * With user authentication the user row shows, plus a project code row if that is enabled.
     * Otherwise a department code row shows only when the authentication tab is off and department
     * codes are on; else both rows hide. Making the account row visible also prepares the code
     * dialog.
     */
    private void updateAuthRow() {
        if(scanDevice.isUserAuthenticationEnabled()) {
            setUserRow(View.VISIBLE);
            if (scanDevice.isProjectCodeEnabled()) {
                setAccountRow(View.VISIBLE, StringIds.projectCodeLabel);
            } else {
                setAccountRow(View.GONE, 0);
            }
        } else if(!scanDevice.isUserAuthenticationTabEnabled() && scanDevice.isDepartmentCodeEnabled()) {
            setUserRow(View.GONE);
            setAccountRow(View.VISIBLE, StringIds.departmentCodeLabel);
        } else {
            setUserRow(View.GONE);
            setAccountRow(View.GONE, 0);
        }
    }

    /**
     * Shows the switch only when the device supports it, colour mode displays the colour label and
     * the file type displays one of four PDF labels. It compares display texts, so the colour mode
     * and file type rows must be filled first. If setChecked changes the state, onCheckedChanged
     * writes that value back.
     */
    private void updateBlueOriginalRow() {
        if (settingsMap.containsKey("ScanBlueOriginal")) {
            String colorModeCurrentSetting = colorModeValue.getText().toString();
            String fileTypeCurrentSetting = fileTypeValue.getText().toString();
            if (colorModeCurrentSetting.equalsIgnoreCase(activity.getString(StringIds.colorModeColor))
                    && (fileTypeCurrentSetting.equalsIgnoreCase(activity.getString(StringIds.filetypePdfLabel))
                    || fileTypeCurrentSetting.equalsIgnoreCase(activity.getString(StringIds.filetypePdfALabel))
                    || fileTypeCurrentSetting.equalsIgnoreCase(activity.getString(StringIds.filetypeSearchablePdfLabel))
                    || fileTypeCurrentSetting.equalsIgnoreCase(activity.getString(StringIds.filetypeSlimPdfLabel)))) {
                blueOriginalRow.setVisibility(View.VISIBLE);
                blueOriginalSwitch.setChecked(preferences.getBoolean("ScanBlueOriginal", false));
            } else {
                blueOriginalRow.setVisibility(View.GONE);
            }
        } else {
            blueOriginalRow.setVisibility(View.GONE);
        }
    }

    /**
     * The capability is looked up as ScanColormode while the choice is stored as ScanColorMode;
     * HashMap keys are case-sensitive.
     */
    private void updateColorMode() {
        if (settingsMap.containsKey("ScanColormode")) {
            colorModeRow.setVisibility(View.VISIBLE);
            colorModeOptions = loadOptions("ScanColormode", "Color Mode");
            colorModeLabels = new CharSequence[colorModeOptions.size()];
            fillLabels(colorModeLabels, colorModeOptions);

            // Writing the value back stores the default 0 when nothing was saved. An index beyond
            // the list stays stored, but the first option is displayed.
            int colorModeSetting = preferences.getInt("ScanColorMode", 0);
            preferences.edit().putInt("ScanColorMode", colorModeSetting).apply();

            String value;
            try {
                value = colorModeOptions.get(colorModeSetting).getValue();
            } catch (Exception e) {
                value = colorModeOptions.get(0).getValue();
            }
            colorModeValue.setText(Constants.formatIdMap.get(value));
            Logger.d("Color mode settings: %s", colorModeOptions.toString());
        } else {
            colorModeRow.setVisibility(View.GONE);
        }
    }

    /**
     * The switch is reloaded from preferences whenever the device reports duplex support.
     */
    private void updateDuplexRow() {
        if (settingsMap.containsKey("ScanDuplexSupported")) {
            duplexRow.setVisibility(View.VISIBLE);
            duplexSwitch.setChecked(preferences.getBoolean("ScanDuplex", false));
        } else {
            duplexRow.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only the offered types that appear in the saved ordering, in that ordering's sequence.
     * Ordering entries the device does not offer are skipped. Example: ordering b, a, c with a and
     * b offered gives b, a.
     */
    private void updateFileTypes() {
        if (settingsMap.containsKey("ScanFiletype")) {
            fileTypeRow.setVisibility(View.VISIBLE);
            ArrayList<FeatureOption> filetypes = loadOptions("ScanFiletype", "Filetype");
            ArrayList<FeatureOption> orderedFiletypes = new ArrayList<>();

            for (String orderedKey : getOrderedFiletypes()) {
                for (FeatureOption orderedOption : filetypes) {
                    if (orderedOption.getValue().equals(orderedKey)) {
                        orderedFiletypes.add(orderedOption);
                        break;
                    }
                }
            }

            fileTypeOptions = orderedFiletypes;//we need fileTypeOptions rather than the filetypes,
            //because we want the order be exactly as selected in the preferences
            fileTypeLabels = new CharSequence[fileTypeOptions.size()];
            fillLabels(fileTypeLabels, fileTypeOptions);
            // A valid format is stored here before updateOcrLanguages reads it.
            int ftSetting = saveAndGetCode("ScanFileFormat", fileTypeOptions);
            fileTypeValue.setText(ftSetting);
            Logger.d("File type settings: %s", fileTypeOptions.toString());
            showFormatWarning();
        } else {
            fileTypeRow.setVisibility(View.GONE);
        }
    }

    /**
     * Stores under OCRFormatFile whether the current format is searchable. The OCR rows then show
     * only if the device also lists languages. The second list is the first with a No Language
     * entry in front.
     */
    private void updateOcrLanguages() {

        String scanFileFormat = preferences.getString("ScanFileFormat", "");
        boolean ocrEnabled = isSearchableFormat(scanFileFormat);
        preferences.edit().putBoolean("OCRFormatFile", ocrEnabled).apply();

        if (settingsMap.containsKey("OCRLanguage") && ocrEnabled) {

            ocrFirstRow.setVisibility(View.VISIBLE);
            ocrSecondRow.setVisibility(View.VISIBLE);

            ArrayList<FeatureOption> loadedLanguages = loadOptions("OCRLanguage", "Language");
            ocrLanguageOptions = new ArrayList<>();
            ocrSecondOptions = new ArrayList<>();
            FeatureOption noOption = new FeatureOption("Language", "No Language");
            ocrSecondOptions.add(noOption);

            for (FeatureOption option : loadedLanguages) {
                ocrLanguageOptions.add(option);
                ocrSecondOptions.add(option);
            }

            ocrFirstLabels = new CharSequence[ocrLanguageOptions.size()];
            fillLabels(ocrFirstLabels, ocrLanguageOptions);
            String ocrFirstLanguage = preferences.getString("ScanOCRFirstLanguage", "English");
            // This is a substring search in the list's string form, so a stored language found
            // anywhere in that text counts as present; a miss resets to English, and the second
            // language to None.
            if(ocrLanguageOptions.toString().contains(ocrFirstLanguage)){
                ocrFirstLanguageValue.setText(ocrFirstLanguage);
                preferences.edit().putString("ScanOCRFirstLanguage", ocrFirstLanguage).apply();
            } else {
                ocrFirstLanguageValue.setText("English");
                preferences.edit().putString("ScanOCRFirstLanguage", "English").apply();
            }
            Logger.d("OCR First Language setting: %s", ocrLanguageOptions.toString());

            ocrSecondLabels = new CharSequence[ocrSecondOptions.size()];
            fillLabels(ocrSecondLabels, ocrSecondOptions);
            String ocrSecondLanguage = preferences.getString("ScanOCRSecondLanguage", "None");
            if(ocrSecondOptions.toString().contains(ocrSecondLanguage)){
                ocrSecondLanguageValue.setText(ocrSecondLanguage);
                preferences.edit().putString("ScanOCRSecondLanguage", ocrSecondLanguage).apply();
            } else {
                ocrSecondLanguageValue.setText("None");
                preferences.edit().putString("ScanOCRSecondLanguage", "None").apply();
            }
            Logger.d("OCR Second Language setting: %s", ocrSecondOptions.toString());

        } else {
            ocrFirstRow.setVisibility(View.GONE);
            ocrSecondRow.setVisibility(View.GONE);
        }

    }

    /**
     * The labels here are the raw values, not resource strings, and every value must parse as an
     * integer. If the stored resolution, 200 by default, is not offered, the first option is shown
     * and stored. Example: stored 300 with offers 200 and 400 becomes 200.
     */
    private void updateResolution() {
        if (settingsMap.containsKey("ScanResolution")) {
            resolutionRow.setVisibility(View.VISIBLE);
            resolutionOptions = loadOptions("ScanResolution", "Resolution");
            int resolutionSetting = preferences.getInt("ScanResolution", 200);
            resolutionLabels = new CharSequence[resolutionOptions.size()];
            ArrayList<Integer> resolutionArrayList = new ArrayList<>();
            for(int i=0; i<resolutionOptions.size(); i++){
                resolutionLabels[i] = resolutionOptions.get(i).getValue();
                resolutionArrayList.add(Integer.parseInt(resolutionOptions.get(i).getValue()));
            }
            if(resolutionArrayList.contains(resolutionSetting)){
                resolutionValue.setText(Integer.toString(resolutionSetting));
            }else {
                resolutionValue.setText(resolutionOptions.get(0).getValue());
                preferences.edit().putInt("ScanResolution", Integer.parseInt(resolutionOptions.get(0).getValue())).apply();
            }
            Logger.d("Resolution settings: %s", resolutionOptions.toString());
            showResolutionWarning();


        } else {
            resolutionRow.setVisibility(View.GONE);
        }
    }

    /**
     * Fills exactly labels.length entries, so the array must be sized to the options; each label
     * is the resource string mapped from the option's value.
     */
    private void fillLabels(CharSequence[] labels, ArrayList<FeatureOption> options) {
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activity.getString(Constants.formatIdMap.get(options.get(i).getValue()));
        }
    }

    /**
     * Builds the login for the user row. When a password is involved, credentialsListener drives
     * the dialog, and LOCAL authentication passes no server list. Otherwise localAuthListener
     * takes a single entry. Clearing passwordPending keeps this login from starting a scan.
     */
    private AlertDialog buildAuthDialog() {
        if (scanDevice.isOutputManagementEnabled() || scanDevice.isPasswordRequired()) {
            passwordPending = false;
            if (scanDevice.getAuthType() == MFPDevice.UserAuthenticationType.LOCAL) {
                return AppUtils.buildLoginDialog(activity, scanDevice.getPrimaryAuthServer(), null, credentialsListener, scanDevice.getAuthType(), true, false);
            }
            return AppUtils.buildLoginDialog(activity, scanDevice.getPrimaryAuthServer(), scanDevice.getAuthServers(), credentialsListener, scanDevice.getAuthType(), true, false);
        }
        return AppUtils.buildLoginDialog(activity, scanDevice.getPrimaryAuthServer(), scanDevice.getAuthServers(), localAuthListener, scanDevice.getAuthType(), false, false);
    }

    /**
     * value is a label string id. The row text comes from the department code preference, or from
     * the app's stored setting for project codes, and the code dialog is prepared for that label.
     * A hidden row keeps its old text.
     */
    private void setAccountRow(int visibility, int value) {
        accountRow.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            accountLabel.setText(value);
            if(value == StringIds.departmentCodeLabel) {
                accountValue.setText(preferences.getString(activity.getString(StringIds.departmentCodeKey), ""));
            } else if (value == StringIds.projectCodeLabel) {
                accountValue.setText(AppUtils.getStoredSetting(activity));
            }
            showInputDialog(value);
        }
    }

    private void setUserRow(int visibility) {
        userRow.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            userValue.setText(AppUtils.getUsername(activity));
        }
    }

    /**
     * Built anew from the app settings on every call.
     */
    private JSONArray getAllFiletypes() {
        JSONArray array = new JSONArray();
        for (String type : appState.getSettings().getScanAllFileTypes())
            array.put(type);
        return array;
    }

    /**
     * Returns the saved ordering. It returns all types in their default order when nothing is
     * saved, the saved text fails to parse, or the saved list has fewer entries than the full
     * list. Example: four known types and a saved order of three gives the four in default order.
     */
    LinkedList<String> getOrderedFiletypes() {

        final String allStoredTypes = getAllFiletypes().toString();
        JSONArray typesFromPreferences;
        try {
            typesFromPreferences = new JSONArray(preferences.getString("FiletypeOrderingPreference", allStoredTypes));
        } catch (JSONException e) {
            typesFromPreferences = new JSONArray();
        }

        if (typesFromPreferences.length() < getAllFiletypes().length())
            typesFromPreferences = getAllFiletypes();

        return toStringList(typesFromPreferences);
    }

    /**
     * Stored as a JSON array string, the form getOrderedFiletypes parses.
     */
    void saveFiletypeOrder(LinkedList<String> filetypeOrder) {
        final JSONArray order = new JSONArray();
        for (String type : filetypeOrder) {
            order.put(type);
        }
        preferences.edit().putString("FiletypeOrderingPreference", order.toString()).apply();
    }

    /**
     * Expects the map value for key to be an ArrayList of strings, each becoming an option named
     * valueName. An absent key gives null and the loop throws, so callers check containsKey first.
     */
    private ArrayList<FeatureOption> loadOptions(String key, String valueName) {
        final ArrayList<String> settingsValues = (ArrayList<String>) settingsMap.get(key);
        final ArrayList<FeatureOption> options = new ArrayList<>();
        for (String setting : settingsValues) {
            options.add(new FeatureOption(valueName, setting));
        }
        return options;
    }

    public void setScanDevice(ScanDevice scanDevice) {
        this.scanDevice = scanDevice;
    }

    /**
     * Silences only the next resolution check, since each check sets the flag back to true.
     */
    void setResolutionWarnEnabled(boolean resolutionWarnEnabled) {
        this.resolutionWarnEnabled = resolutionWarnEnabled;
    }

    /**
     * Silences only the next format check, since each check sets the flag back to true.
     */
    void setFormatWarnEnabled(boolean formatWarnEnabled) {
        this.formatWarnEnabled = formatWarnEnabled;
    }

    /**
     * Asks for credentials before a scan and marks passwordPending, so a confirmed password login
     * starts it. Without user authentication a plain text dialog for the department code is used,
     * and its save also starts the scan.
     */
    void showAuthPicker() {
        passwordPending = true;
        AlertDialog alertDialog;
        if (scanDevice.isUserAuthenticationEnabled()) {
            if (scanDevice.isOutputManagementEnabled() || scanDevice.isPasswordRequired()) {
                if (scanDevice.getAuthType() == MFPDevice.UserAuthenticationType.LOCAL) {
                    alertDialog = AppUtils.buildLoginDialogWithOptions(activity, scanDevice.getPrimaryAuthServer(), null, credentialsListener, scanDevice.getAuthType(), true, passwordPending, true);
                } else {
                    alertDialog = AppUtils.buildLoginDialogWithOptions(activity, scanDevice.getPrimaryAuthServer(), scanDevice.getAuthServers(), credentialsListener, scanDevice.getAuthType(), true, passwordPending, true);
                }
            } else {
                alertDialog = AppUtils.buildLoginDialogWithOptions(activity, scanDevice.getPrimaryAuthServer(), scanDevice.getAuthServers(), localAuthListener, scanDevice.getAuthType(), false, passwordPending, true);
            }
        } else {
            alertDialog = AppUtils.createTextInputDialog(activity, StringIds.textInputTitle, StringIds.textInputHint, true, accountDialogListener);
        }
        alertDialog.show();
        if (scanDevice.isUserAuthenticationEnabled()) {
            AppUtils.getDialogEditText(alertDialog).setText(userValue.getText().toString());
        }
    }

    /**
     * Order matters here. File types store a valid format before OCR reads it. Colour mode and
     * file type texts are set before the blue original and resolution checks compare them.
     */
    void applySettings(HashMap<String, Object> settings) {
        setSettings(settings);
        updateAuthRow();
        updateFileTypes();
        updateOcrLanguages();
        updateColorMode();
        updateBlueOriginalRow();
        updateResolution();
        updateDuplexRow();
    }

    /**
     * Fires on user toggles and also on setChecked calls that change the state, and both cases
     * save the switch.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int id = compoundButton.getId();
        switch (id) {
            case ViewIds.blueOriginalSwitch:
                id = ViewIds.blueOriginalSwitch;
                saveSwitch(id, blueOriginalSwitch);
                return;
            case ViewIds.duplexSwitch:
                id = ViewIds.duplexSwitch;
                saveSwitch(id, duplexSwitch);
                return;
        }
    }

    /**
     * Routes row taps. The user and account rows open dialogs by label id; the account row uses
     * the project code label when the device enables project codes. The other rows open pickers
     * with the lists built by applySettings and their preference keys.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case ViewIds.userRow:
                id = StringIds.authLabel;
                showDialogFor(id);
                return;
            case ViewIds.accountRow:
                id = scanDevice.isProjectCodeEnabled() ? StringIds.projectCodeLabel : StringIds.departmentCodeLabel;
                showDialogFor(id);
                return;
            case ViewIds.fileTypeRow:
                String title = activity.getString(StringIds.filetypePickerTitle);
                showOptionPicker(title, fileTypeLabels, fileTypeOptions, fileTypeValue, "ScanFileFormat");
                return;
            case ViewIds.colorModeRow:
                title = activity.getString(StringIds.colorModePickerTitle);
                showOptionPicker(title, colorModeLabels, colorModeOptions, colorModeValue, "ScanColorMode");
                return;
            case ViewIds.resolutionRow:
                title = activity.getString(StringIds.resolutionPickerTitle);
                showOptionPicker(title, resolutionLabels, resolutionOptions, resolutionValue, "ScanResolution");
                return;
            case ViewIds.ocrFirstLanguageRow:
                title = activity.getString(StringIds.ocrFirstLanguageTitle);
                showOptionPicker(title, ocrFirstLabels, ocrLanguageOptions, ocrFirstLanguageValue, "ScanOCRFirstLanguage");
                return;
            case ViewIds.ocrSecondLanguageRow:
                title = activity.getString(StringIds.ocrSecondLanguageTitle);
                showOptionPicker(title, ocrSecondLabels, ocrSecondOptions, ocrSecondLanguageValue, "ScanOCRSecondLanguage");
                return;
        }
        new StringBuilder().append("wrong id: ").append(id);
    }

    /**
     * Closes the picker and the code dialog if they are showing; the login and text dialogs built
     * through AppUtils are not held here.
     */
    public void dismissDialogs() {
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
    }

    /**
     * Disabled means 0.3 alpha and every row disabled. The two switches keep their own enabled
     * state, and only their rows change.
     */
    void setEnabledState(boolean state) {
        float alpha = state ? 1.0f : 0.3f;
        contentLayout.setAlpha(alpha);
        userRow.setEnabled(state);
        accountRow.setEnabled(state);
        fileTypeRow.setEnabled(state);
        colorModeRow.setEnabled(state);
        resolutionRow.setEnabled(state);
        duplexRow.setEnabled(state);
        ocrFirstRow.setEnabled(state);
        ocrSecondRow.setEnabled(state);
    }

    /**
     * Touches the field only when an error is present.
     */
    private void clearEditError(EditText editText) {
        if (editText.getError() != null) {
            editText.setError(null);
        }
    }
}
