/*
 * Shows a preference dialog that collects a username and password and hands them to
 * AuthenticationPreference.saveCredentials. onCreateDialog builds the login view and shows the
 * dialog, then replaces the confirm button's click handler so the dialog stays open while the
 * username is empty. When the username is filled in, onConfirmClicked dismisses the dialog and
 * calls onDialogClosed(true) itself. The two fields are set in onCreateDialog and read when the
 * dialog closes.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import app.res.StringIds;
import app.res.ViewIds;
import app.evlatra.AppUtils;
import com.selletor.dse.ebridge.acme.common.customlayouts.AuthenticationPreference;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;

public class AuthenticationDialogFragment extends androidx.preference.PreferenceDialogFragmentCompat {

    private EditText usernameEdit;

    private EditText passwordEdit;

    private com.selletor.dse.ebridge.acme.common.customlayouts.AuthenticationPreference getAuthenticationPreference() {
        return (com.selletor.dse.ebridge.acme.common.customlayouts.AuthenticationPreference)getPreference();
    }

    /**
     * An empty username only shows the required-field hint and leaves the dialog open. The
     * password may be empty.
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
     * PreferenceDialogFragmentCompat reads the "key" argument to find the preference this dialog
     * edits.
     */
    public static AuthenticationDialogFragment newInstance(String key) {
        final AuthenticationDialogFragment fragment = new AuthenticationDialogFragment();
        final Bundle args = new Bundle( 1 );
        args.putString( "key", key );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = AppUtils.buildLoginView(getContext(), "", null, MFPDevice.UserAuthenticationType.LOCAL, true, false, false);
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(view.getContext())
                .setView(view)
                .setTitle(StringIds.authenticationTitle)
                .setPositiveButton(StringIds.confirmLabel, null)
                .setNegativeButton(StringIds.cancelLabel, null)
                .create();
        // The dialog must be shown before getButton returns the positive button. The button was
        // created with a null listener, and its handler is replaced here, so a click no longer
        // closes the dialog until onConfirmClicked allows it.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(button -> onConfirmClicked(dialog, button));
        usernameEdit = view.findViewById(ViewIds.textInput);
        passwordEdit = view.findViewById(ViewIds.passwordInput);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // The transformation method masks the typed characters even though the input type is the
        // visible-password variation.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        return dialog;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Both fields are read only when the dialog closes with a positive result, so nothing is
        // saved on cancel.
        if (positiveResult) {
           getAuthenticationPreference().saveCredentials(usernameEdit.getText().toString(), passwordEdit.getText().toString());
        }
    }
}
