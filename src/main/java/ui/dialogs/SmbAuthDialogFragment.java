/*
 * Shows a preference dialog for SMB share credentials. It reads the saved username and password
 * from a private SharedPreferences file, fills them into a credential view, and limits both fields
 * to 128 characters. Confirming requires a username. The same preferences file and the entered
 * values are then passed to SmbAuthenticationPreference.saveCredentials. As in the other
 * preference dialogs here, onConfirmClicked dismisses the dialog and calls onDialogClosed(true)
 * itself.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.res.StringIds;
import app.res.ViewIds;
import app.evlatra.AppUtils;
import com.selletor.dse.ebridge.acme.common.customlayouts.SmbAuthenticationPreference;

public class SmbAuthDialogFragment extends androidx.preference.PreferenceDialogFragmentCompat {

    private EditText usernameEdit;

    private EditText passwordEdit;

    private CheckBox rememberBox;

    private SmbAuthenticationPreference getSmbAuthenticationPreference() {
        return (SmbAuthenticationPreference) getPreference();
    }

    /**
     * An empty username only shows the required-field hint and keeps the dialog open. The password
     * may be empty.
     */
    private void onConfirmClicked(androidx.appcompat.app.AlertDialog dialog, View button) {
        if (usernameEdit.getText().toString().isEmpty()) {
            usernameEdit.setHint(StringIds.requiredFieldHint);
        } else {
            dialog.dismiss();
            onDialogClosed(true);
        }
    }

    /**
     * PreferenceDialogFragmentCompat reads the "key" argument to find the
     * SmbAuthenticationPreference this dialog edits.
     */
    public static SmbAuthDialogFragment newInstance(String key) {
        final SmbAuthDialogFragment fragment = new SmbAuthDialogFragment();
        final Bundle args = new Bundle( 1 );
        args.putString( "key", key );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This file name must match the one passed to saveCredentials in onDialogClosed, or the saved values will not be
        // found next time.
        SharedPreferences preferences = getContext().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        // A key that has never been saved gives an empty string, so the dialog starts with blank
        // fields.
        String savedUsername = preferences.getString("Windows_Share_Username", "");
        String savedPassword = preferences.getString("Windows_Share_Password", "");
        View view = AppUtils.buildCredentialView(getContext(), savedUsername, savedPassword, false);
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(view.getContext())
                .setView(view)
                .setTitle(StringIds.smbAuthenticationTitle)
                .setPositiveButton(StringIds.confirmLabel, null)
                .setNegativeButton(StringIds.cancelLabel, null)
                .create();
        dialog.show();
        // The dialog must be shown before the positive button can be fetched. Replacing its
        // handler stops the automatic dismiss, so onConfirmClicked decides when to close.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(button -> onConfirmClicked(dialog, button));
        usernameEdit = view.findViewById(ViewIds.smbUsernameInput);
        // LengthFilter cuts typed or pasted text at 128 characters.
        usernameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) 128)});
        passwordEdit = view.findViewById(ViewIds.smbPasswordInput);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Typed characters are masked even though the input type is the visible-password
        // variation.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) 128)});
        rememberBox = view.findViewById(ViewIds.smbRememberCheckBox);
        return dialog;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            SmbAuthenticationPreference preference = getSmbAuthenticationPreference();
            // The SharedPreferences object itself is passed in, and both fields are read at the
            // moment the dialog closes.
            preference.saveCredentials(getContext().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE), usernameEdit.getText().toString(), passwordEdit.getText().toString());
        }
    }
}
