/*
 * Runs the print-settings screen. It binds the rows of the activity layout, fills them from a
 * device capability map and the values saved in SharedPreferences, and writes each user choice
 * back to those preferences. applySettings is the main entry and needs setDevice first, because
 * most update steps query the device. Row clicks arrive in onClick, which opens a single-choice
 * list, a text input dialog, a login dialog or the page range screen. A list choice can update
 * dependent rows: twin colour, secure PIN, page scaling and paper type. Preferences are the shared
 * state: rows display them, OK handlers save to them, and cancel handlers restore from them.
 */
package com.selletor.dse.ebridge.acme.common.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import app.evlatra.AppUtils;
import app.evlatra.CredentialStore;
import app.evlatra.FileUtils;
import app.fetch.MfpDeviceFinder;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.settings.PaperTypeSettingsActivity;
import com.selletor.dse.ebridge.acme.common.main.settings.custompapersize.CustomPaperSize;
import com.selletor.dse.ebridge.acme.common.mfp.FeatureOption;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.util.PrintSettingsKey;
import printer.paper.PaperTypeProbe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * View logic for the print-settings panel.
 * <p>
 * Owns every child widget (user-auth row, department/project code row, copies,
 * color mode, twin-color, toner mode, print mode, secure pin, duplex, stapling,
 * paper size, page scaling, paper type, page range, toner save, omit blank)
 * and the dialogs that drive them.
 */
public class PrintSettingsPanel implements View.OnClickListener {

    /**
     * Also read by PinDialogShowListener.
     */
    static final String logTag = PrintSettingsPanel.class.getSimpleName();

    /**
     * Listener for the department code dialog shown when user authentication is disabled.
     */
    private DialogInterface.OnShowListener passwordSetupListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            // Used for the department code dialog that showSecureAuthDialog builds through
            // AppUtils.createTextInputDialog. It runs on every show and prefills the field with
            // the code currently shown in the panel row.
            final AlertDialog dialog = (AlertDialog) dialogInterface;
            // Keeps the soft keyboard up for the whole time the dialog is open.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // If the field lookup throws, the method returns before either button gets the
            // handlers below.
            try {
                EditText editText = (EditText) dialog.findViewById(ViewIds.dialog_edit_text);
                editText.setText(userValue.getText());
                AppUtils.showKeyboard(editText, activity);
            } catch (NullPointerException e) {
                logTag.toString();
                e.toString();
                return;
            }
            // OK saves the typed code, even an empty one, and always reports to the hosting
            // BasePrintActivity. It passes false where the password dialog passes its remember
            // checkbox state.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View newView) {
                    EditText et = (EditText) dialog.findViewById(ViewIds.dialog_edit_text);
                    String inputText = et.getText().toString();
                    userValue.setText(inputText);
                    prefs.edit().putString(activity.getString(StringIds.key_department_code), inputText).apply();
                    dialog.dismiss();

                    ((BasePrintActivity) activity).onCredentialResult(false);
                }
            });
            // Cancel restores the stored code into the row and the field and closes the dialog
            // without telling the activity anything.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View newView) {
                    String savedString = prefs.getString(activity.getString(StringIds.key_department_code), "");
                    userValue.setText(savedString);
                    EditText et = (EditText) dialog.findViewById(ViewIds.dialog_edit_text);
                    et.setText(savedString);
                    dialog.dismiss();
                }
            });
        }
    };

    /**
     * Listener for the login dialog that also asks for a password.
     */
    private DialogInterface.OnShowListener localAuthListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            // Wires the login dialog's buttons after it is shown. Replacing the OK listener stops
            // the dialog from closing on its own, so an empty name can keep it open.
            final AlertDialog dialog = (AlertDialog) dialogInterface;
            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText et = AppUtils.getDialogEditText(dialog);
                    EditText etPW = (EditText) dialog.findViewById(ViewIds.password_edit_text);
                    etPW.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etPW.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // The spinner and the checkbox are looked up by id; the spinner is
                    // null-checked below before it is read.
                    Spinner spinner = (Spinner) dialog.findViewById(ViewIds.auth_server_spinner);
                    CheckBox checkbox = (CheckBox) dialog.findViewById(ViewIds.remember_checkbox);
                    String inputText = et.getText().toString();
                    String inputPW = etPW.getText().toString();

                    // An empty name clears the field, shows a required-field hint and leaves the
                    // dialog open. A non-empty name is saved to preferences, shown in the user
                    // row, and stored with the password through CredentialStore before the dialog
                    // closes.
                    if (!inputText.isEmpty()) {
                        prefs.edit().putString(activity.getString(StringIds.key_user_name), inputText).apply();
                        authValue.setText(inputText);
                        CredentialStore.savePassword(activity, inputText, inputPW);
                        dialog.dismiss();

                        // authPending is set only by showSecureAuthDialog. The activity therefore
                        // hears about the login, with the remember checkbox state, only when it
                        // asked for it, and only once.
                        if (authPending) {
                            ((BasePrintActivity) activity).onCredentialResult(checkbox.isChecked());
                            authPending = false;
                        }
                    } else {
                        et.setText("");
                        et.setHint(StringIds.hint_required_field);
                    }

                    // The selected auth server is saved on every OK click, including one refused
                    // for an empty name.
                    if (spinner != null) {
                        prefs.edit().putString(activity.getString(StringIds.key_auth_server), (String) spinner.getSelectedItem()).apply();
                    }
                }
            });
            // Cancel clears authPending, so a later login opened from the user row does not report
            // to the activity.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    authPending = false;
                }
            });
        }
    };

    /**
     * Listener for the login dialog that only asks for a user name.
     */
    private DialogInterface.OnShowListener serverAuthListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            // Same button wiring as the password dialog, but only a name is read.
            final AlertDialog dialog = (AlertDialog) dialogInterface;
            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View newView) {
                    EditText et = AppUtils.getDialogEditText(dialog);
                    String user = et.getText().toString();
                    // Same empty-name rule as the password dialog. The name goes under the
                    // user-name key when the device has user authentication on, and under the
                    // department code key otherwise; either way it appears in the user row.
                    if (!user.equals("")) {
                        if (device.isUserAuthenticationEnabled()) {
                            prefs.edit().putString(activity.getString(StringIds.key_user_name), user).apply();
                        } else {
                            prefs.edit().putString(activity.getString(StringIds.key_department_code), user).apply();
                        }
                        authValue.setText(user);
                        dialog.dismiss();

                        // Only a pending request from showSecureAuthDialog is answered. It is
                        // answered with false, and authPending is cleared so no second report
                        // follows.
                        if (authPending) {
                            ((BasePrintActivity) activity).onCredentialResult(false);
                            authPending = false;
                        }
                    } else {
                        et.setHint(StringIds.hint_required_field);
                    }
                }
            });
            // Cancel only closes the dialog and drops any pending request; nothing is saved.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    authPending = false;
                }
            });
        }
    };

    /**
     * The dialog for the department or project code input.
     */
    androidx.appcompat.app.AlertDialog authDialog;
    /**
     * Built once, on the first updateCopies. Its dismiss listener puts the stored count back into
     * the row and the field on every close.
     */
    private androidx.appcompat.app.AlertDialog copiesDialog;
    /**
     * The dialog that is used to display the secure print PIN input.
     */
    private androidx.appcompat.app.AlertDialog secureDialog;
    /**
     * The dialog that is used to display the list choices.
     */
    private androidx.appcompat.app.AlertDialog choiceDialog;
    /**
     * The displayed settings.
     */
    private HashMap<String, Object> settings;
    /**
     * The device.
     */
    private PrintDevice device;

    // Panel child widgets (populated by bindViews()).
    private RelativeLayout rootLayout;
    private FrameLayout userAuthContainer;
    TextView authValue;
    private FrameLayout projectCodeContainer;
    private TextView authLabel;
    TextView userValue;
    private FrameLayout copiesContainer;
    TextView copiesValue;
    private FrameLayout colorModeContainer;
    TextView colorModeValue;
    private FrameLayout twinColorContainer;
    TextView twinColorValue;
    private FrameLayout tonerModeContainer;
    TextView tonerModeValue;
    private FrameLayout printModeContainer;
    TextView printModeValue;
    private FrameLayout securePinContainer;
    TextView securePinValue;
    private FrameLayout duplexContainer;
    TextView duplexValue;
    private FrameLayout staplingContainer;
    TextView staplingValue;
    private FrameLayout paperSizeContainer;
    TextView paperSizeValue;
    private FrameLayout pageScalingContainer;
    private Switch pageScalingSwitch;
    private FrameLayout paperTypeContainer;
    TextView paperTypeValue;
    private FrameLayout pageRangeContainer;
    TextView pageRangeValue;
    private FrameLayout tonerSaveContainer;
    private Switch tonerSaveSwitch;
    private FrameLayout omitBlankContainer;
    private Switch omitBlankSwitch;

    /**
     * When true, the duplex, stapling, page scaling, page range and omit blank rows stay hidden
     * whatever the device offers, and the no-scaling paper size is removed from the size list.
     */
    private boolean limitedMode;

    /**
     * Package-private so that PinDialogShowListener and its button handlers can reach the activity
     * and the preferences.
     */
    Activity activity;
    SharedPreferences prefs;

    /**
     * bindViews must run before applyInitialVisibility, which uses the bound containers. The panel
     * starts dimmed, with the auth, code, PIN and twin colour rows hidden until applySettings
     * decides otherwise.
     */
    public PrintSettingsPanel(Activity activity, SharedPreferences prefs, boolean limitedMode) {
        this.activity = activity;
        this.prefs = prefs;
        this.limitedMode = limitedMode;
        bindViews();
        applyInitialVisibility();
    }

    /**
     * Looks every row up in the activity's current content view, so the activity must have set its
     * layout before the panel is built. This panel is the click listener for every clickable row
     * and switch, and onClick tells them apart by view id.
     */
    private void bindViews() {
        rootLayout = (RelativeLayout) activity.findViewById(ViewIds.print_settings_layout);
        userAuthContainer = (FrameLayout) activity.findViewById(ViewIds.user_auth_container);
        userAuthContainer.setOnClickListener(this);
        authValue = (TextView) activity.findViewById(ViewIds.user_auth_value);
        projectCodeContainer = (FrameLayout) activity.findViewById(ViewIds.account_code_container);
        projectCodeContainer.setOnClickListener(this);
        authLabel = (TextView) activity.findViewById(ViewIds.account_code_label);
        userValue = (TextView) activity.findViewById(ViewIds.account_code_value);
        copiesContainer = (FrameLayout) activity.findViewById(ViewIds.copies_container);
        copiesContainer.setOnClickListener(this);
        copiesValue = (TextView) activity.findViewById(ViewIds.copies_value);
        colorModeContainer = (FrameLayout) activity.findViewById(ViewIds.color_mode_container);
        colorModeContainer.setOnClickListener(this);
        colorModeValue = (TextView) activity.findViewById(ViewIds.color_mode_value);
        twinColorContainer = (FrameLayout) activity.findViewById(ViewIds.twin_color_container);
        twinColorContainer.setOnClickListener(this);
        twinColorValue = (TextView) activity.findViewById(ViewIds.twin_color_value);
        tonerModeContainer = (FrameLayout) activity.findViewById(ViewIds.toner_mode_container);
        tonerModeContainer.setOnClickListener(this);
        tonerModeValue = (TextView) activity.findViewById(ViewIds.toner_mode_value);
        printModeContainer = (FrameLayout) activity.findViewById(ViewIds.print_mode_container);
        printModeContainer.setOnClickListener(this);
        printModeValue = (TextView) activity.findViewById(ViewIds.print_mode_value);
        securePinContainer = (FrameLayout) activity.findViewById(ViewIds.secure_pin_container);
        securePinContainer.setOnClickListener(this);
        securePinValue = (TextView) activity.findViewById(ViewIds.secure_pin_value);
        duplexContainer = (FrameLayout) activity.findViewById(ViewIds.duplex_container);
        duplexContainer.setOnClickListener(this);
        duplexValue = (TextView) activity.findViewById(ViewIds.duplex_value);
        staplingContainer = (FrameLayout) activity.findViewById(ViewIds.stapling_container);
        staplingContainer.setOnClickListener(this);
        staplingValue = (TextView) activity.findViewById(ViewIds.stapling_value);
        paperSizeContainer = (FrameLayout) activity.findViewById(ViewIds.paper_size_container);
        paperSizeContainer.setOnClickListener(this);
        paperSizeValue = (TextView) activity.findViewById(ViewIds.paper_size_value);
        // For the three switch rows the switch receives the clicks, not its container.
        pageScalingContainer = (FrameLayout) activity.findViewById(ViewIds.page_scaling_container);
        pageScalingSwitch = (Switch) activity.findViewById(ViewIds.page_scaling_switch);
        pageScalingSwitch.setOnClickListener(this);
        paperTypeContainer = (FrameLayout) activity.findViewById(ViewIds.paper_type_container);
        paperTypeContainer.setOnClickListener(this);
        paperTypeValue = (TextView) activity.findViewById(ViewIds.paper_type_value);
        pageRangeContainer = (FrameLayout) activity.findViewById(ViewIds.page_range_container);
        pageRangeContainer.setOnClickListener(this);
        pageRangeValue = (TextView) activity.findViewById(ViewIds.page_range_value);
        tonerSaveContainer = (FrameLayout) activity.findViewById(ViewIds.toner_save_container);
        tonerSaveSwitch = (Switch) activity.findViewById(ViewIds.toner_save_switch);
        tonerSaveSwitch.setOnClickListener(this);
        omitBlankContainer = (FrameLayout) activity.findViewById(ViewIds.omit_blank_container);
        omitBlankSwitch = (Switch) activity.findViewById(ViewIds.omit_blank_switch);
        omitBlankSwitch.setOnClickListener(this);
    }

    /**
     * 0.3 alpha is the same dim level that setAllEnabled(false) uses.
     */
    private void applyInitialVisibility() {
        rootLayout.setAlpha(0.3F);
        userAuthContainer.setVisibility(View.GONE);
        projectCodeContainer.setVisibility(View.GONE);
        securePinContainer.setVisibility(View.GONE);
        twinColorContainer.setVisibility(View.GONE);
        if (limitedMode) {
            duplexContainer.setVisibility(View.GONE);
            staplingContainer.setVisibility(View.GONE);
            pageScalingContainer.setVisibility(View.GONE);
            pageRangeContainer.setVisibility(View.GONE);
            omitBlankContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Options for each list setting, built from the capability map in the order the device listed
     * them. Each stays null until its update method has run with that setting present.
     */
    private ArrayList<FeatureOption> paperSizeOptions;
    private ArrayList<FeatureOption> colorModeOptions;
    private ArrayList<FeatureOption> twinColorOptions;
    private ArrayList<FeatureOption> tonerModeOptions;
    private ArrayList<FeatureOption> printModeOptions;
    private ArrayList<FeatureOption> staplingOptions;
    private ArrayList<FeatureOption> duplexOptions;
    private ArrayList<FeatureOption> paperTypeOptions;
    /**
     * Filtered view of {@link #paperTypeOptions} shown in the picker.
     * When the stationery toner mode is selected it is limited to
     * {@code stationery}, the recycled paper type and user-defined paper types;
     * otherwise it is {@link #paperTypeOptions} by reference.
     */
    private ArrayList<FeatureOption> paperTypeFiltered;

    // Labels shown in the choice dialogs, parallel to the option lists above.
    private CharSequence[] colorModeLabels;
    private CharSequence[] twinColorLabels;
    private CharSequence[] tonerModeLabels;
    private CharSequence[] printModeLabels;
    private CharSequence[] duplexLabels;
    private CharSequence[] staplingLabels;
    private CharSequence[] paperSizeLabels;
    private CharSequence[] paperTypeLabels;

    /**
     * Builds the appropriate authentication dialog and returns it.
     *
     * @return The authentication dialog.
     */
    private AlertDialog buildAuthDialog() {
        // Output management or a required password selects the listener that also reads a
        // password. LOCAL auth is passed no server list, other auth types get the device's
        // servers. Otherwise the name-only listener is used.
        if (device.isOutputManagementEnabled() || device.isPasswordRequired()) {

            if (device.getAuthType() == MFPDevice.UserAuthenticationType.LOCAL) {
                return AppUtils.buildLoginDialog(activity, device.getPrimaryAuthServer(), null, localAuthListener, device.getAuthType(), true, false);
            }
            return AppUtils.buildLoginDialog(activity, device.getPrimaryAuthServer(), device.getAuthServers(), localAuthListener, device.getAuthType(), true, false);
        }

        return AppUtils.buildLoginDialog(activity, device.getPrimaryAuthServer(), device.getAuthServers(), serverAuthListener, device.getAuthType(), false, false);
    }

    /**
     * Builds the paper size options. First come the built-in keys from the settings list that have
     * a string resource in formatIdMap, in list order; keys without one are dropped. Then come the
     * enabled custom sizes whose name also appears in that list. Custom entries are typed so that
     * fillLabels and restoreSelection label them by display name. The caller has already checked
     * that the list is present.
     */
    private ArrayList<FeatureOption> buildOptionsWithCustomSizes(HashMap<String, Object> settings, String key, Set<CustomPaperSize> customSizes) {
        ArrayList<String> keys = (ArrayList<String>) settings.get(key);
        ArrayList<FeatureOption> options = new ArrayList<>();

        for (String k : keys) {
            Integer id = Constants.formatIdMap.get(k);
            if (id != null) {
                options.add(new FeatureOption("", k, id));
            }
        }

        for (CustomPaperSize paperSize : customSizes) {
            if (keys.contains(paperSize.name)) {
                options.add(new FeatureOption("Custom Paper Size", paperSize.getLabel(), paperSize.getPreferenceKey()));
            }
        }
        return options;
    }

    /**
     * Fills labels[i] from dict[i] for every slot of labels, so labels must not be longer than
     * dict. Custom size and type entries use their display name; built-in entries use the string
     * resource that formatIdMap gives for their value.
     */
    private void fillLabels(CharSequence[] labels, ArrayList<FeatureOption> dict) {
        for (int i = 0; i < labels.length; i++) {
            FeatureOption feature = dict.get(i);
            if (feature.getType().equals("Custom Paper Size") || feature.getType().equals("Custom Paper Type")) {  // This is a custom paper size or type
                labels[i] = feature.getDisplayName();
            } else {
                labels[i] = activity.getString(Constants.formatIdMap.get(feature.getValue()));
            }
        }
    }

    /**
     * Moves every colour mode option whose resource id matches a TwinColorMode out of the given
     * list and into the returned list, so the colour mode picker no longer offers them. Example:
     * [A, T1, B, T2] leaves [A, B] and returns [T1, T2].
     */
    private ArrayList<FeatureOption> extractTwinColorOptions(ArrayList<FeatureOption> colorModeOptions) {
        ArrayList<FeatureOption> twinColorModes = new ArrayList<>();

        for (int i = 0; i < colorModeOptions.size(); i++) {
            FeatureOption opt = colorModeOptions.get(i);
            for (PrintSettingsKey.TwinColorMode twinColorMode : PrintSettingsKey.TwinColorMode.values()) {
                if (opt.getResourceId() == twinColorMode.getResourceId()) {
                    twinColorModes.add(opt);
                    colorModeOptions.remove(i);
                    // Stepping back after a removal makes the loop look again at the element that
                    // slid into slot i; without it, two twin options in a row would leave the
                    // second one behind.
                    i--;
                    break;
                }
            }
        }

        return twinColorModes;
    }

    /**
     * Shows or hides the department/project code row and prepares its input dialog.
     */
    private void setAccountRow(int projectVisibility, int extraString) {
        projectCodeContainer.setVisibility(projectVisibility);
        // Only a visible row gets its label, its value and its dialog. The department code is read
        // from preferences and the project code from AppUtils.getStoredSetting.
        if (projectVisibility == View.VISIBLE) {
            authLabel.setText(extraString);
            if (extraString == StringIds.department_code) {
                userValue.setText(prefs.getString(activity.getString(StringIds.key_department_code), ""));
            } else if (extraString == StringIds.project_code) {
                userValue.setText(AppUtils.getStoredSetting(activity));
            }

            // The first call creates authDialog. Later calls give it a new title and show listener
            // but keep the dialog created first.
            showInputDialog(extraString);
        }
    }

    /**
     * Shows or hides the user row; a visible row shows the user name from AppUtils.getUsername.
     */
    private void setUserRow(int userVisibility) {
        userAuthContainer.setVisibility(userVisibility);
        if (userVisibility == View.VISIBLE) {
            authValue.setText(AppUtils.getUsername(activity));
        }
    }

    /**
     * Enables or disables every row container and sets the panel alpha to 1.0 or 0.3. Visibility
     * is not changed, so hidden rows stay hidden.
     */
    void setAllEnabled(boolean enabled) {
        rootLayout.setAlpha( enabled ? 1.0F : 0.3F );
        userAuthContainer.setEnabled(enabled);
        projectCodeContainer.setEnabled(enabled);
        copiesContainer.setEnabled(enabled);
        colorModeContainer.setEnabled(enabled);
        twinColorContainer.setEnabled(enabled);
        tonerModeContainer.setEnabled(enabled);
        printModeContainer.setEnabled(enabled);
        securePinContainer.setEnabled(enabled);
        duplexContainer.setEnabled(enabled);
        staplingContainer.setEnabled(enabled);
        paperSizeContainer.setEnabled(enabled);
        pageScalingContainer.setEnabled(enabled);
        paperTypeContainer.setEnabled(enabled);
        pageRangeContainer.setEnabled(enabled);
        tonerSaveContainer.setEnabled(enabled);
        omitBlankContainer.setEnabled(enabled);
    }

    /**
     * Decides which user paper types to offer: all types queried from the
     * printer when user paper types are supported, or otherwise only the
     * queried types that this device also reports.
     */
    public static List<PaperTypeProbe.PaperTypeInfo> resolveUserPaperTypes(
            boolean userPaperTypeSupported, List<String> mfpReported, String ipAndPort) {
        if (userPaperTypeSupported) {
            // When the device supports user paper types, the printer at ipAndPort is probed. If it
            // does not answer the support check, the default user types are used instead.
            return PaperTypeProbe.isSupported(ipAndPort)
                    ? PaperTypeProbe.queryUserTypes(ipAndPort)
                    : PaperTypeProbe.PaperTypeInfo.defaultUserTypes();
        }
        // Without that support nothing is offered unless the device reported some types. Then only
        // the queried types whose key matches a reported key, ignoring case, are kept, in query
        // order. A queried type that matches two reported entries is added twice.
        if (mfpReported.isEmpty()) {
            return new ArrayList<PaperTypeProbe.PaperTypeInfo>();
        }
        List<PaperTypeProbe.PaperTypeInfo> mfpReportedPaperTypes = PaperTypeProbe.queryUserTypes(ipAndPort);
        List<PaperTypeProbe.PaperTypeInfo> paperTypesReportedByMfp = PaperTypeProbe.toPaperTypes(mfpReported);
        List<PaperTypeProbe.PaperTypeInfo> result = new ArrayList<>();
        for (PaperTypeProbe.PaperTypeInfo info : mfpReportedPaperTypes) {
            for (int i = 0; i < paperTypesReportedByMfp.size(); i++) {
                PaperTypeProbe.PaperTypeInfo mfpPaperType = paperTypesReportedByMfp.get(i);
                if (info.key.equalsIgnoreCase(mfpPaperType.key)) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * Any index outside the list becomes 0; for example, 5 with three options gives 0.
     */
    private int clampIndex(int index, ArrayList<FeatureOption> dict) {
        return (index >= dict.size() || index < 0) ? 0 : index;
    }

    /**
     * Resolves the saved value for settingKey against dict, writes the resolved value back, and
     * returns the row label. Example: saved "X" is not in [A, B], so index 0 is used, "A" is
     * stored, and A's label is returned. After this call preferences hold a value the device
     * offers. dict must not be empty.
     */
    private String restoreSelection(String settingKey, ArrayList<FeatureOption> dict) {
        int index = indexOfValue(prefs.getString(settingKey, null), dict);
        index = clampIndex(index, dict);
        FeatureOption option = dict.get(index);
        prefs.edit().putString(settingKey, option.getValue()).apply();
        if (option.getType().equals("Custom Paper Size") || option.getType().equals("Custom Paper Type")) {
            return option.getDisplayName();
        } else {
            return activity.getString(Constants.formatIdMap.get(option.getValue()));
        }
    }

    /**
     * Returns the position of the first option whose value equals the given value exactly. A null
     * value or no match also gives 0, so a miss looks the same as a match on the first option.
     */
    private int indexOfValue(String value, ArrayList<FeatureOption> dict) {
        int index = 0;
        if (value != null) {
            for (int i = 0; i < dict.size(); i++) {
                FeatureOption feature = dict.get(i);
                if (feature.getValue().equals(value)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Text field of the view inflated most recently in showInputDialog.
     */
    private EditText dialogEditText;

    /**
     * Builds the text input dialog for the department or project code, the secure PIN or the copy
     * count. Each kind gets its initial text and input rules on a freshly inflated view. OK and
     * Cancel get null listeners here and are rewired in each dialog's show listener, so OK can
     * keep the dialog open on bad input.
     */
    private void showInputDialog(int stringID) {
        final androidx.appcompat.app.AlertDialog.Builder builder;
        final android.content.DialogInterface.OnShowListener cstmListener;
        View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.dialog_text_input, null); // inflate the custom EditText layout

        dialogEditText = (EditText) dialogView.findViewById(ViewIds.dialog_edit_text); // Get reference to EditText in custom xml
        dialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        if (stringID == StringIds.department_code || stringID == StringIds.project_code) {
            dialogEditText.setText(userValue.getText());
            dialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(63), Constants.InputFilters.alphanumericFilter});
        } else if (stringID == StringIds.secure_pin) {
            dialogEditText.setText(securePinValue.getText());
            dialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(63), Constants.InputFilters.asciiPrintableFilter});
        } else if (stringID == StringIds.copies) {
            dialogEditText.setText(copiesValue.getText());
            // Digits only and at most four characters, so the count parsed on OK lies between 0
            // and 9999 and fits in an int.
            dialogEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789")); //Only accepts digits
            dialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        }


        builder = new androidx.appcompat.app.AlertDialog.Builder(activity); //instantiate an alert-builder to build your alert
        builder.setView(dialogView); //set xml to alert
        builder.setTitle(stringID); //alert title
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, null); //ok-button, listener attached when shown
        builder.setNegativeButton(android.R.string.cancel, null); //cancel-button attach to alert

        //Attach our builder to an AlertDialog, change customize features and then show
        if (stringID == StringIds.department_code || stringID == StringIds.project_code) {
            // The code dialog is created on the first call only; later calls just retitle it.
            if (authDialog == null) {
                authDialog = builder.create(); //create AlertDialog from builder with specifications
            } else {
                authDialog.setTitle(stringID);
            }

            authDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            // The show listener carries stringID, so the save and reset handlers pick the
            // department or the project preference key.
            authDialog.setOnShowListener(new PinDialogShowListener(this, stringID));
        } else if (stringID == StringIds.secure_pin) {
            // A new PIN dialog is created on each call for this kind; updateSecurePin calls this
            // only while secureDialog is still null.
            secureDialog = builder.create();
            secureDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            secureDialog.setMessage(activity.getResources().getString(StringIds.secure_pin_message));
            cstmListener = new DialogInterface.OnShowListener() {
                @Override
                public void onShow(android.content.DialogInterface di) {
                    Button okButton = secureDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button cancelButton = secureDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View newView) {
                            EditText et = (EditText) secureDialog.findViewById(ViewIds.dialog_edit_text);
                            String inputText = et.getText().toString();
                            // An empty PIN is refused with a required-field hint and the dialog
                            // stays open.
                            if (inputText.isEmpty()) {
                                et.setHint(StringIds.hint_required_field);
                            } else {
                                securePinValue.setText(inputText);
                                prefs.edit().putString(activity.getString(StringIds.key_secure_pin), inputText).apply();
                                secureDialog.dismiss();
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View newView) {
                            // Cancel shows the stored PIN again, or the same fixed default that
                            // updateSecurePin shows when none is stored.
                            String inputText = prefs.getString(activity.getString(StringIds.key_secure_pin), "1234");
                            securePinValue.setText(inputText);
                            EditText et = (EditText) secureDialog.findViewById(ViewIds.dialog_edit_text);
                            et.setText(inputText);
                            secureDialog.dismiss();
                        }
                    });
                }
            };
            secureDialog.setOnShowListener(cstmListener);
        } else if (stringID == StringIds.copies && copiesDialog == null) {
            copiesDialog = builder.create();
            copiesDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            copiesDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface di) {
                    Button okButton = copiesDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button cancelButton = copiesDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View newView) {
                            EditText et = (EditText) copiesDialog.findViewById(ViewIds.dialog_edit_text);
                            String inputText = et.getText().toString();
                            if (inputText.isEmpty()) {
                                et.setHint(StringIds.hint_required_field);
                            } else {
                                // The upper bound is the device's maximum, read from the "Copies"
                                // entry of the capability map as a string, so applySettings must
                                // have supplied it. Example: with a maximum of "999", 1000 shows
                                // an error and the dialog stays open.
                                if (Integer.parseInt(inputText) > Integer.parseInt((String) settings.get("Copies"))) {
                                    et.setError(activity.getString(StringIds.error_max_copies));
                                } else {
                                    // Zero is raised to one before saving; for example, "0"
                                    // becomes "1" in both the field and preferences.
                                    if (Integer.parseInt(inputText) <= 0) {
                                        inputText = Integer.toString(1);
                                        et.setText(inputText);
                                    }
                                    copiesValue.setText(inputText);
                                    prefs.edit().putInt("Copies", Integer.parseInt(inputText)).apply();
                                    clearError(et);
                                    copiesDialog.dismiss();
                                }
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View newView) {
                            String inputText = Integer.toString(prefs.getInt("Copies", 1));
                            copiesValue.setText(inputText);
                            EditText et = (EditText) copiesDialog.findViewById(ViewIds.dialog_edit_text);
                            et.setText(inputText);
                            clearError(et);
                            copiesDialog.dismiss();
                        }
                    });
                }
            });
            // Every close, including the one after OK, resets the row and the field to the stored
            // count, moves the cursor to the end and clears any error. An unsaved edit is
            // therefore gone the next time the dialog opens.
            copiesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    String inputText = Integer.toString(prefs.getInt("Copies", 1));
                    copiesValue.setText(inputText);
                    EditText et = (EditText) copiesDialog.findViewById(ViewIds.dialog_edit_text);
                    et.setText(inputText);
                    et.setSelection(inputText.length());
                    clearError(et);
                }
            });
        }
    }

    /**
     * User auth builds a new login dialog on each click. Secure PIN and the code row show the
     * dialogs made earlier by showInputDialog, through updateSecurePin or setAccountRow, so those
     * must exist first.
     */
    private void showDialog(int dialogId) {
        if (dialogId == StringIds.user_authentication) {
            AlertDialog authDialog = buildAuthDialog();
            if (authDialog != null) {
                authDialog.show();
            }
        } else {
            (dialogId == StringIds.secure_pin ? secureDialog : authDialog).show();
        }
    }

    /**
     * Opens a single-choice list over labels with the saved option preselected. It saves the
     * chosen option and then refreshes the row that depends on this setting.
     */
    private void showChoiceDialog(String title, final CharSequence[] labels, final ArrayList<FeatureOption> dict, final TextView val, final String settingKey) {
        String currentValue = prefs.getString(settingKey, "");
        Integer id = Constants.formatIdMap.get(currentValue);
        int index = 0;
        String feature = null;

        if (id != null) {
            // For paper type, the device's user paper type name for the saved PJL value takes
            // precedence over the resource string.
            if (settingKey.equals("Paper_Type")) {
                feature = device.getPrintCapabilities().getUserPaperTypeNameFromPJL(currentValue);
            }
            if (feature == null || feature.isEmpty()) {
                feature = activity.getString(id);
            }
        } else if (settingKey.equals("Paper_Size")) {
            feature = CustomPaperSize.find(currentValue, prefs).getLabel();
        }
        // The preselected row is found by comparing display strings with labels; no match, or no
        // display string, selects row 0.
        if (feature == null || feature.isEmpty()) {
            index = 0;
        } else {
            for (int i = 0; i < labels.length; i++) {
                if (labels[i].equals(feature)) {
                    index = i;
                    break;
                }
            }
        }

        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(activity);
        b.setTitle(title);
        b.setCancelable(true);
        // labels and dict must be parallel, because the tapped label is mapped back to an option
        // by its text in saveOptionValue.
        b.setSingleChoiceItems(labels, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String label = labels[which].toString();
                val.setText(label); //set Button to corresponding chosen <label>=choice

                saveOptionValue(label, dict, settingKey);

                // Colour mode decides whether twin colour shows, print mode decides the secure PIN
                // row, paper size decides page scaling, and toner mode refilters the paper types.
                if (settingKey.equalsIgnoreCase("Color_Mode")) {
                    updateTwinColor();
                } else if (settingKey.equalsIgnoreCase("Print_Mode")) {
                    updateSecurePin();
                } else if (settingKey.equalsIgnoreCase("Paper_Size")) {
                    updatePageScaling();
                } else if (settingKey.equalsIgnoreCase("Toner_Mode")) {
                    refreshPaperTypeLabels();
                }
                choiceDialog.dismiss();
            }
        });
        // Only the latest list dialog is kept, which lets the click handler and dismissDialogs
        // reach it.
        choiceDialog = b.create();
        choiceDialog.show();
    }

    /**
     * Stores the switch as "on" or "off" under its own preference key; isOn reads the same strings
     * back. An id other than the three switches writes nothing.
     */
    private void saveSwitchState(int astId, Switch axsSwitch) {
        axsSwitch.setChecked(axsSwitch.isChecked());
        String value = axsSwitch.isChecked() ? "on" : "off";

        SharedPreferences.Editor settingEditor = null;
        if (astId == ViewIds.toner_save_switch) {
            settingEditor = prefs.edit().putString("Toner_Save", value);
        } else if (astId == ViewIds.page_scaling_switch) {
            settingEditor = prefs.edit().putString("Page_Scaling", value);
        } else if (astId == ViewIds.omit_blank_switch) {
            settingEditor = prefs.edit().putString("Omit_Blank", value);
        }
        if (settingEditor != null) {
            settingEditor.apply();
        }
    }

    /**
     * convert paper types to FeatureOptions.
     *
     * @param paperTypes list of paper types show in app
     * @return the paper types as feature options
     */
    public static List<FeatureOption> toFeatureOptions(List<PaperTypeProbe.PaperTypeInfo> paperTypes) {
        List<FeatureOption> options = new ArrayList<>();
        for (PaperTypeProbe.PaperTypeInfo paperType : paperTypes) {
            // An empty name marks a built-in type, which is kept only if its key has a string
            // resource. A named type becomes a custom option, labelled by its name and valued by
            // its key.
            if (paperType.name.equals("")) {
                Integer id = Constants.formatIdMap.get(paperType.key);
                if (id != null) {
                    options.add(new FeatureOption("", paperType.key, id));
                }
            } else {
                options.add(new FeatureOption("Custom Paper Type", paperType.name, paperType.key));
            }
        }
        return options;
    }

    /**
     * Saves the value of the option displayed as {@code label} in {@code dict} to preferences under {@code settingKey}
     */
    private void saveOptionValue(String label, ArrayList<FeatureOption> dict, String settingKey) {

        // Every option is checked instead of stopping at the first match, so when several options
        // share a label the last one written wins.
        for (FeatureOption option : dict) {
            String value = null;
            if (option.getType().equals("Custom Paper Size")) {
                if (!option.getDisplayName().equals(label)) {
                    continue;
                }
                value = option.getValue();
            } else if (option.getType().equals("Custom Paper Type") && option.getDisplayName().equals(label)) {
                // A custom paper type saves the device's PJL value for its name, not the option's
                // own value.
                value = device.getPrintCapabilities().getUserPaperTypePJLFromName(label);
            } else {
                // A built-in option is saved only when its resource string equals the label,
                // ignoring case.
                value = option.getValue();
                if (activity.getString(Constants.formatIdMap.get(value)).equalsIgnoreCase(label)) {
                    prefs.edit().putString(settingKey, value).apply();
                    continue;
                } else {
                    continue;
                }
            }
            prefs.edit().putString(settingKey, value).apply();
        }
    }

    /**
     * Sets the MFP settings to display to the user.
     *
     * @param settings The settings to display.  If null, the original settings are kept.
     */
    private void setSettings(HashMap<String, Object> settings) {
        if (settings != null) {
            this.settings = settings;
        }
    }

    /**
     * With user authentication on, the user row shows, plus the project code row if project codes
     * are enabled. Without it, the department code row shows alone when the auth tab is off and
     * department codes are on; otherwise neither row shows. Nothing changes until a device is set.
     */
    private void updateAuthVisibility() {
        if (device != null) {
            if (device.isUserAuthenticationEnabled()) {
                setUserRow(View.VISIBLE);
                if (device.isProjectCodeEnabled()) {
                    setAccountRow(View.VISIBLE, StringIds.project_code);
                } else {
                    setAccountRow(View.GONE, 0);
                }
            } else if (!device.isUserAuthenticationTabEnabled() && device.isDepartmentCodeEnabled()) {
                setUserRow(View.GONE);
                setAccountRow(View.VISIBLE, StringIds.department_code);
            } else {
                setUserRow(View.GONE);
                setAccountRow(View.GONE, 0);
            }
        }
    }

    private void updateColorMode() {
        if (settings.get("ColorMode") != null && ((ArrayList) settings.get("ColorMode")).size() > 0) {
            colorModeContainer.setVisibility(View.VISIBLE);
            colorModeOptions = toOptions(settings, "ColorMode");
            // Twin colour options are split off before the labels are built. twinColorOptions is
            // therefore only current after this ran with colour modes present, and updateTwinColor
            // relies on it.
            twinColorOptions = extractTwinColorOptions(colorModeOptions);
            colorModeLabels = new CharSequence[colorModeOptions.size()];
            fillLabels(colorModeLabels, colorModeOptions);
            colorModeValue.setText(restoreSelection("Color_Mode", colorModeOptions));
            colorModeContainer.setOnClickListener(this);
            FileUtils.logWithCaller("Color mode settings:" + colorModeOptions.toString());
        } else {
            colorModeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * This updates the number of copies.
     */
    private void updateCopies() {
        // With nothing saved the count starts at 1.
        String inputText = Integer.toString(prefs.getInt("Copies", 1)); //get data(copies) from sharedPreferences
        copiesValue.setText(inputText);
        showInputDialog(StringIds.copies);
    }

    /**
     * This updates the duplex settings.
     */
    private void updateDuplex() {
        // Hidden in limited mode, for models matched by isDr2OrPh2 or isPhoenix3Model, or when the
        // device lists no duplex options.
        if (limitedMode || device.isDr2OrPh2() || MfpDeviceFinder.isPhoenix3Model(device.getModel()) ||
                settings.get("Duplex") == null || ((ArrayList) settings.get("Duplex")).size() <= 0) {
            duplexContainer.setVisibility(View.GONE);
        } else {
            duplexContainer.setVisibility(View.VISIBLE);
            duplexOptions = toOptions(settings, "Duplex");
            duplexLabels = new CharSequence[duplexOptions.size()];
            fillLabels(duplexLabels, duplexOptions);
            duplexValue.setText(restoreSelection("Duplex", duplexOptions)); //get currently saved settings from sharedPreferences and reset values
            duplexContainer.setOnClickListener(this);
            FileUtils.logWithCaller("Duplex settings:" + duplexOptions.toString());
        }
    }

    /**
     * This updates the page scaling setting.
     */
    private void updatePageScaling() {
        // The switch shows only outside limited mode and while the displayed paper size is not the
        // no-scaling entry. It reads the stored "on"/"off" value, and a missing value counts as
        // off.
        if (!limitedMode && !paperSizeValue.getText().toString().equalsIgnoreCase(activity.getString(StringIds.paper_size_no_scaling))) {
            pageScalingContainer.setVisibility(View.VISIBLE);
            boolean pageScalingEnabled = isOn(prefs.getString("Page_Scaling", null));
            pageScalingSwitch.setChecked(pageScalingEnabled);
        } else {
            pageScalingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * This updates the paper size settings.
     */
    private void updatePaperSize() {
        if (settings.get("PaperSize") == null || ((ArrayList) settings.get("PaperSize")).size() <= 0) {
            paperSizeContainer.setVisibility(View.GONE);
        } else {
            paperSizeContainer.setVisibility(View.VISIBLE);
            Set<CustomPaperSize> customSizes = CustomPaperSize.loadEnabled(prefs);
            paperSizeOptions = buildOptionsWithCustomSizes(settings, "PaperSize", customSizes);
            if (limitedMode) {
                for (int i = 0; i < paperSizeOptions.size(); i++) {
                    FeatureOption paperSize = paperSizeOptions.get(i);
                    // Only the first built-in no-scaling entry is removed; a custom size is never
                    // removed here.
                    if (!paperSize.getType().equals("Custom Paper Size") && paperSize.getResourceId() == StringIds.paper_size_no_scaling ) {
                        paperSizeOptions.remove(i);
                        break;
                    }
                }
            }
            paperSizeLabels = new CharSequence[paperSizeOptions.size()];
            fillLabels(paperSizeLabels, paperSizeOptions);
            paperSizeValue.setText(restoreSelection("Paper_Size", paperSizeOptions));
            paperSizeContainer.setOnClickListener(this);
            FileUtils.logWithCaller("Paper size settings:" + paperSizeOptions.toString());

            // Cloud devices, like devices with no size list, always hide page scaling; other
            // devices let updatePageScaling decide.
            if ( !device.isCloudDevice() ) {
                updatePageScaling();
                return;
            }
        }

        pageScalingContainer.setVisibility(View.GONE);
    }

    /**
     * This updates the paper type settings.
     */
    private void updatePaperType(boolean userPaperTypeSupportedByMfp, boolean userPaperTypeSupportedByMfpFamily, List<String> mfpReportedPaperTypes) {
        if (settings.get("PaperType") == null || ((ArrayList) settings.get("PaperType")).size() <= 0) {
            paperTypeContainer.setVisibility(View.GONE);
        } else {
            paperTypeContainer.setVisibility(View.VISIBLE);
            paperTypeOptions = toOptions(settings, "PaperType");
            // User paper types are added only for device families that support them. The base URL
            // must contain "//", and the part after it is used as the probe address.
            if (userPaperTypeSupportedByMfpFamily) {
                String ipAndPort = device.getBaseUrl().split("//")[1];
                List<PaperTypeProbe.PaperTypeInfo> userPaperTypes = resolveUserPaperTypes(userPaperTypeSupportedByMfp, mfpReportedPaperTypes, ipAndPort);
                // The resolved types are also handed to the print capabilities, so the name and
                // PJL lookups in showChoiceDialog and saveOptionValue can find them.
                device.getPrintCapabilities().setUserPaperTypes(userPaperTypes, activity);
                List<FeatureOption> customAndUserPaperTypes = toFeatureOptions(userPaperTypes);
                paperTypeOptions.addAll(customAndUserPaperTypes);
            }

            refreshPaperTypeLabels();

            paperTypeContainer.setOnClickListener(this);
            FileUtils.logWithCaller("Paper type settings:" + paperTypeFiltered.toString());
        }
    }

    /**
     * Rebuilds the paper type picker labels from {@link #paperTypeOptions}.
     * When the stationery toner mode is selected, the filtered view is restricted
     * to {@code stationery}, the recycled paper type and user-defined paper types.
     * Otherwise the filtered view is {@link #paperTypeOptions} by reference.
     */
    private void refreshPaperTypeLabels() {
        // Nothing to filter before updatePaperType has built the options, for example when a toner
        // mode is chosen on a device without paper types.
        if (paperTypeOptions == null) {
            return;
        }

        String stationeryToneMode =  activity.getString(StringIds.toner_mode_stationery);
        String selectedTonerMode = tonerModeValue.getText().toString();
        ArrayList<FeatureOption> filtered;
        // The filter applies only when toner modes exist and the toner row shows the stationery
        // label. The check reads the displayed text, so it follows whatever restoreSelection or
        // the picker last put there.
        if (tonerModeOptions != null && stationeryToneMode.equals(selectedTonerMode)) {
            filtered = new ArrayList<>();
            // The first entry is a synthetic stationery option, so the filtered list is never
            // empty.
            filtered.add(new FeatureOption("", "stationery"));
            for (FeatureOption option : paperTypeOptions) {
                if (option.getValue().equalsIgnoreCase("custom-media-type-ttec-recycle")
                        || option.getType().equals("Custom Paper Type")
                        || option.getValue().startsWith(PaperTypeSettingsActivity.PaperTypeSetting.USER_TYPE.getKey())) {
                    filtered.add(option);
                }
            }
        } else {
            filtered = paperTypeOptions;
        }
        paperTypeFiltered = filtered;
        paperTypeLabels = new CharSequence[paperTypeFiltered.size()];
        fillLabels(paperTypeLabels, paperTypeFiltered);
        // A saved paper type that the filter excludes is reset to the first entry of the filtered
        // list.
        paperTypeValue.setText(restoreSelection("Paper_Type", paperTypeFiltered));
    }

    /**
     * This updates the omit blank page settings.
     */
    private void updateOmitBlank() {
        // OmitBlankPage is a boolean capability; a missing value hides the row, and a missing
        // saved state shows the switch off.
        if (!limitedMode && settings.get("OmitBlankPage") != null && (boolean) settings.get("OmitBlankPage")) {
            omitBlankContainer.setVisibility(View.VISIBLE);
            boolean omitBlankEnabled = isOn(prefs.getString("Omit_Blank", null));
            omitBlankSwitch.setChecked(omitBlankEnabled);
        } else {
            omitBlankContainer.setVisibility(View.GONE);
        }
    }

    /**
     * This updates the page range settings.
     */
    private void updatePageRange() {
        // Hidden in limited mode or when the device does not report PrintRange as true. With
        // Page_All unset or true the row shows the all-pages text.
        if (limitedMode || settings.get("PrintRange") == null || !(boolean) settings.get("PrintRange")) {
            pageRangeContainer.setVisibility(View.GONE);
        } else {
            pageRangeContainer.setVisibility(View.VISIBLE);

            String pageRangeVal;

            boolean pageAll = prefs.getBoolean("Page_All", true);
            if (pageAll) {
                pageRangeVal = activity.getString(StringIds.page_range_all);
            } else {
                int pageEnd;

                // Example: Page_Start 2, no Page_End and Max_Doc_Pages 10 show "2 - 10"; with
                // nothing stored at all the row shows "1 - 1".
                if (prefs.contains("Page_End")) {
                    pageEnd = prefs.getInt("Page_End", 1);
                } else {
                    pageEnd = prefs.getInt("Max_Doc_Pages", 1);
                }

                int pageStart = prefs.getInt("Page_Start", 1);
                pageRangeVal = pageStart + " - " + pageEnd;
            }
            pageRangeValue.setText(pageRangeVal);
        }
    }

    /**
     * This updates the print mode settings.
     */
    private void updatePrintMode() {
        if (settings.get("PrintMode") == null || ((ArrayList) settings.get("PrintMode")).size() <= 0) {
            printModeContainer.setVisibility(View.GONE);
        } else {
            printModeContainer.setVisibility(View.VISIBLE);
            printModeOptions = toOptions(settings, "PrintMode");
            printModeLabels = new CharSequence[printModeOptions.size()];
            fillLabels(printModeLabels, printModeOptions);
            printModeValue.setText(restoreSelection("Print_Mode", printModeOptions));
            printModeContainer.setOnClickListener(this);
            FileUtils.logWithCaller("Print mode settings:" + printModeOptions.toString());
        }
    }

    /**
     * This updates the pin for secure printing.
     */
    private void updateSecurePin() {
        // The PIN row needs a hard drive and a displayed print mode equal to the secure label.
        // Because it reads the row text, this must run after updatePrintMode.
        if (!device.hasHardDrive() || !printModeValue.getText().toString().equalsIgnoreCase(activity.getString(StringIds.print_mode_secure))) {
            securePinContainer.setVisibility(View.GONE);
        } else {
            securePinContainer.setVisibility(View.VISIBLE);
            securePinValue.setText(prefs.getString(activity.getString(StringIds.key_secure_pin), "1234"));
            securePinContainer.setOnClickListener(this);

            // The PIN dialog is built only the first time the row becomes visible.
            if (secureDialog == null) showInputDialog(StringIds.secure_pin);
        }
    }

    /**
     * This updates the page stapling settings.
     */
    private void updateStapling() {
        if (limitedMode || settings.get("Staple") == null || ((ArrayList) settings.get("Staple")).size() <= 0) {
            staplingContainer.setVisibility(View.GONE);
        } else {
            staplingContainer.setVisibility(View.VISIBLE);
            staplingOptions = toOptions(settings, "Staple");
            staplingLabels = new CharSequence[staplingOptions.size()];
            fillLabels(staplingLabels, staplingOptions);
            staplingValue.setText(restoreSelection("Stapling", staplingOptions));
            staplingContainer.setOnClickListener(this);
            FileUtils.logWithCaller("Staple settings:" + staplingOptions.toString());
        }
    }

    /**
     * This updates the toner mode settings.
     */
    private void updateTonerMode() {
        // Must run before updatePaperType, because the paper type filter reads the displayed toner
        // mode.
        if (settings.get("TonerMode") == null || ((ArrayList) settings.get("TonerMode")).size() <= 0) {
            tonerModeContainer.setVisibility(View.GONE);
        } else {
            tonerModeContainer.setVisibility(View.VISIBLE);
            tonerModeOptions = toOptions(settings, "TonerMode");
            tonerModeLabels = new CharSequence[tonerModeOptions.size()];
            fillLabels(tonerModeLabels, tonerModeOptions);
            tonerModeValue.setText(restoreSelection("Toner_Mode", tonerModeOptions));
            tonerModeContainer.setOnClickListener(this);
            FileUtils.logWithCaller("Toner mode settings:" + tonerModeOptions.toString());
        }
    }

    /**
     * This updates the toner save settings.
     */
    private void updateTonerSave() {
        // TonerSave is a boolean capability; a missing saved state shows the switch off.
        if (settings.get("TonerSave") == null || !(boolean) settings.get("TonerSave")) {
            tonerSaveContainer.setVisibility(View.GONE);
        } else {
            tonerSaveContainer.setVisibility(View.VISIBLE);
            boolean tonerSaveEnabled = isOn(prefs.getString("Toner_Save", null));
            tonerSaveSwitch.setChecked(tonerSaveEnabled);
        }
    }

    /**
     * This updates the twin color settings.
     */
    private void updateTwinColor() {
        // With no colour modes the twin colour row is hidden. An unknown saved value resolves to
        // index 0.
        if (colorModeOptions == null || colorModeOptions.isEmpty()) {
            twinColorContainer.setVisibility(View.GONE);
            return;
        }
        // Twin colour shows only when the saved colour mode's option has the TWINCOLOR resource
        // id.
        int index = indexOfValue(prefs.getString("Color_Mode", null), colorModeOptions);
        if (colorModeOptions.get(index).getResourceId() == PrintSettingsKey.ColorMode.TWINCOLOR.getResourceId()) {
            twinColorContainer.setVisibility(View.VISIBLE);
            twinColorLabels = new CharSequence[twinColorOptions.size()];
            fillLabels(twinColorLabels, twinColorOptions);
            twinColorValue.setText(restoreSelection("Twin_Color", twinColorOptions));
            twinColorContainer.setOnClickListener(this);
            FileUtils.logWithCaller("Twin color settings:" + twinColorOptions.toString());
        } else {
            twinColorContainer.setVisibility(View.GONE);
        }
    }

    private void clearError(EditText editText) {
        if (editText.getError() != null) {
            editText.setError(null);
        }
    }

    /**
     * Case-insensitive, so "ON" counts as on; null counts as off.
     */
    private boolean isOn(String value) {
        return value != null && value.equalsIgnoreCase("on");
    }

    /**
     * Converts settings for a category in the settings map into a list of {@link FeatureOption} instances.
     *
     * @param settings The list of available settings.
     * @param key      The key for the settings category.
     * @return A list of settings options.
     */
    private ArrayList<FeatureOption> toOptions(HashMap<String, Object> settings, String key) {
        ArrayList<String> settingsVector = ((ArrayList) settings.get(key));
        ArrayList<FeatureOption> featureVector = new ArrayList<>();
        // Values with no resource id in formatIdMap are skipped, so the list can be shorter than
        // the device's.
        for (String s : settingsVector) {
            Integer id = Constants.formatIdMap.get(s);
            if (id != null) {
                FeatureOption feature = new FeatureOption("", s, id);
                featureVector.add(feature);
            }
        }
        return featureVector;
    }

    /**
     * Set maximum page number
     *
     * @param pageMax the last page of the range
     */
    void setMaxPage(String pageMax) {
        // Only the displayed range changes; nothing is written to preferences.
        String range = "1 - " + pageMax;
        pageRangeValue.setText(range);
    }

    /**
     * Must be called before applySettings and before any row click, since those steps query the
     * device.
     */
    public void setDevice(PrintDevice dev) {
        device = dev;
    }

    /**
     * With user authentication on, sets authPending and opens a login dialog whose listener
     * reports the result to the activity. The dialog choice follows the same rules as
     * buildAuthDialog, built through buildLoginDialogWithOptions. Otherwise it opens a department
     * code dialog whose OK always reports.
     */
    void showSecureAuthDialog() {
        boolean authenticationEnabled = device.isUserAuthenticationEnabled();
        if (authenticationEnabled) {
            authPending = true;
            AlertDialog authDialog;

            if (device.isOutputManagementEnabled() || device.isPasswordRequired()) {
                if (device.getAuthType() == MFPDevice.UserAuthenticationType.LOCAL) {
                    authDialog = AppUtils.buildLoginDialogWithOptions(activity, device.getPrimaryAuthServer(), null, localAuthListener, device.getAuthType(), true, true, true);
                } else {
                    authDialog = AppUtils.buildLoginDialogWithOptions(activity, device.getPrimaryAuthServer(), device.getAuthServers(), localAuthListener, device.getAuthType(), true, true, true);
                }
            } else {
                authDialog = AppUtils.buildLoginDialogWithOptions(activity, device.getPrimaryAuthServer(), device.getAuthServers(), serverAuthListener, device.getAuthType(), false, true, true);
            }

            authDialog.show();
            // The name field is prefilled with the name currently shown in the user row.
            AppUtils.getDialogEditText(authDialog).setText(authValue.getText().toString());
        } else {
            AppUtils.createTextInputDialog(activity, StringIds.department_code_dialog_title, StringIds.department_code_dialog_message, true, passwordSetupListener).show();
        }
    }

    /**
     * Order matters. Twin colour follows colour mode, whose split options it uses; secure PIN
     * follows print mode, whose text it reads; paper type follows toner mode, whose text filters
     * it. A null map keeps the previous settings but still refreshes every row.
     */
    void applySettings(HashMap<String, Object> settings) {
        if ( settings != null ) {
            setSettings(settings);
        }
        updateAuthVisibility();
        updateCopies();
        updateColorMode();
        updateTwinColor();
        updateTonerMode();
        updatePrintMode();
        updateSecurePin();
        updateDuplex();
        updateStapling();
        updatePaperSize();

        // Missing user-paper-type flags count as false. The reported type list stays null when
        // there is no map.
        Boolean userPaperTypeSupportedByMfp = null;
        Boolean userPaperTypeSupportedByMfpFamily = null;
        if (settings != null) {
            userPaperTypeSupportedByMfp = (Boolean) settings.get("UserPaperType");
            userPaperTypeSupportedByMfpFamily = (Boolean) settings.get("UserPaperType supported by MFP family");
        }
        List<String> mfpReportedPaperTypes = settings != null ? (List<String>) settings.get("UserPaperTypesReportedByMFP") : null;
        userPaperTypeSupportedByMfp = userPaperTypeSupportedByMfp == null ? false : userPaperTypeSupportedByMfp;
        userPaperTypeSupportedByMfpFamily = userPaperTypeSupportedByMfpFamily == null ? false : userPaperTypeSupportedByMfpFamily;
        updatePaperType(userPaperTypeSupportedByMfp, userPaperTypeSupportedByMfpFamily, mfpReportedPaperTypes);

        updatePageRange();
        updateTonerSave();
        updateOmitBlank();
    }

    /**
     * Single dispatcher for every row and switch registered in bindViews. Each list row passes its
     * labels, options, value view and preference key to showChoiceDialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ViewIds.user_auth_container) {
            showDialog(StringIds.user_authentication);
        } else if (id == ViewIds.account_code_container) {
            // The code row opens the project code dialog or the department code dialog, depending
            // on the device.
            showDialog(device.isProjectCodeEnabled() ? StringIds.project_code : StringIds.department_code);
        } else if (id == ViewIds.copies_container) {
            // copiesDialog is created by updateCopies during applySettings.
            copiesDialog.show();
        } else if (id == ViewIds.color_mode_container) {
            showChoiceDialog(activity.getString(StringIds.color_mode), colorModeLabels, colorModeOptions, colorModeValue, "Color_Mode");
        } else if (id == ViewIds.twin_color_container) {
            showChoiceDialog(activity.getString(StringIds.twin_color), twinColorLabels, twinColorOptions, twinColorValue, "Twin_Color");
        } else if (id == ViewIds.toner_mode_container) {
            showChoiceDialog(activity.getString(StringIds.toner_mode), tonerModeLabels, tonerModeOptions, tonerModeValue, "Toner_Mode");
        } else if (id == ViewIds.print_mode_container) {
            showChoiceDialog(activity.getString(StringIds.print_mode), printModeLabels, printModeOptions, printModeValue, "Print_Mode");
        } else if (id == ViewIds.secure_pin_container) {
            showDialog(StringIds.secure_pin);
        } else if (id == ViewIds.duplex_container) {
            showChoiceDialog(activity.getString(StringIds.duplex), duplexLabels, duplexOptions, duplexValue, "Duplex");
        } else if (id == ViewIds.stapling_container) {
            showChoiceDialog(activity.getString(StringIds.stapling), staplingLabels, staplingOptions, staplingValue, "Stapling");
        } else if (id == ViewIds.paper_size_container) {
            showChoiceDialog(activity.getString(StringIds.paper_size), paperSizeLabels, paperSizeOptions, paperSizeValue, "Paper_Size");
        } else if (id == ViewIds.paper_type_container) {
            // Paper type passes the filtered list, which matches paperTypeLabels.
            showChoiceDialog(activity.getString(StringIds.paper_type), paperTypeLabels, paperTypeFiltered, paperTypeValue, "Paper_Type");
        } else if (id == ViewIds.page_scaling_switch || id == ViewIds.toner_save_switch || id == ViewIds.omit_blank_switch) {
            // A switch has already changed state when the click arrives, so only the new state
            // needs saving.
            Switch prefSwitch = null;

            if (id == ViewIds.page_scaling_switch) {
                prefSwitch = pageScalingSwitch;
            } else if (id == ViewIds.toner_save_switch) {
                prefSwitch = tonerSaveSwitch;
            } else if (id == ViewIds.omit_blank_switch) {
                prefSwitch = omitBlankSwitch;
            }
            saveSwitchState(id, prefSwitch);
        } else if (id == ViewIds.page_range_container) {
            // The page range is edited in PageRangeActivity, which works on the Page_* preferences
            // that updatePageRange reads.
            Intent intent = new Intent(activity, PageRangeActivity.class);
            activity.startActivity(intent);
        } else {
            new StringBuilder().append("id: ").append(id);
        }
    }

    /**
     * Removes the saved print choices, so the next applySettings falls back to the first option of
     * each list and to the default count and range. The secure PIN, the codes, the user name and
     * Max_Doc_Pages are kept.
     */
    void clearSavedSettings() {
        prefs.edit().remove("Copies").apply();
        prefs.edit().remove("Color_Mode").apply();
        prefs.edit().remove("Twin_Color").apply();
        prefs.edit().remove("Print_Mode").apply();
        prefs.edit().remove("Toner_Mode").apply();
        prefs.edit().remove("Duplex").apply();
        prefs.edit().remove("Stapling").apply();
        prefs.edit().remove("Paper_Size").apply();
        prefs.edit().remove("Paper_Type").apply();
        prefs.edit().remove("Page_Scaling").apply();
        prefs.edit().remove("Page_End").apply();
        prefs.edit().remove("Page_Start").apply();
        prefs.edit().remove("Omit_Blank").apply();
        prefs.edit().remove("Toner_Save").apply();
        prefs.edit().remove("Page_All").apply();
    }

    /**
     * Whether a login dialog opened by {@link #showSecureAuthDialog()} is still waiting for a result.
     */
    private boolean authPending;

    /**
     * Closes any open list, copies, code or PIN dialog. Login and department code dialogs built
     * through AppUtils are not held here, so they are left as they are.
     */
    public void dismissDialogs() {
        if (choiceDialog != null && choiceDialog.isShowing()) {
            choiceDialog.dismiss();
        }
        if (copiesDialog != null && copiesDialog.isShowing()) {
            copiesDialog.dismiss();
        }
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
        if (secureDialog != null && secureDialog.isShowing()) {
            secureDialog.dismiss();
        }
    }
}
