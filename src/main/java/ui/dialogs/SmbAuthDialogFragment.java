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

/**
 * Collects credentials for a Windows share, prefilled from values stored under fixed keys in the
 * private preference file.
 */
public class SmbAuthDialogFragment extends androidx.preference.f_2 {

    private EditText usernameEdit;

    private EditText passwordEdit;

    private CheckBox rememberBox;

    private SmbAuthenticationPreference getSmbAuthenticationPreference() {
        return (SmbAuthenticationPreference) s2();
    }

    /**
     * Only the username is required; an empty password is accepted.
     */
    private void onConfirmClicked(androidx.appcompat.app.c_2 dialog, View button) {
        if (usernameEdit.getText().toString().isEmpty()) {
            usernameEdit.setHint(StringIds.requiredFieldHint);
        } else {
            dialog.dismiss();
            w2(true);
        }
    }

    public static SmbAuthDialogFragment newInstance(String key) {
        final SmbAuthDialogFragment fragment = new SmbAuthDialogFragment();
        final Bundle args = new Bundle( 1 );
        args.putString( "key", key );
        fragment.K1( args );
        return fragment;
    }

    @Override
    public Dialog k2(Bundle savedInstanceState) {
        // This file name must match the one passed to R0 in w2, or the saved values will not be
        // found next time.
        SharedPreferences preferences = C().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        String savedUsername = preferences.getString("Windows_Share_Username", "");
        String savedPassword = preferences.getString("Windows_Share_Password", "");
        View view = AppUtils.buildCredentialView(C(), savedUsername, savedPassword, false);
        androidx.appcompat.app.c_2 dialog = new androidx.appcompat.app.c_2.a_2(view.getContext())
                .r(view)
                .p(StringIds.smbAuthenticationTitle)
                .l(StringIds.confirmLabel, null)
                .i(StringIds.cancelLabel, null)
                .a();
        // Showing the dialog first makes the positive button available, so the click can be
        // overridden to validate without closing.
        dialog.show();
        dialog.e(DialogInterface.BUTTON_POSITIVE).setOnClickListener(button -> onConfirmClicked(dialog, button));
        usernameEdit = view.findViewById(ViewIds.smbUsernameInput);
        // Both fields are limited to 128 characters.
        usernameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) 128)});
        passwordEdit = view.findViewById(ViewIds.smbPasswordInput);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) 128)});
        // The checkbox is looked up here but never read in this class.
        rememberBox = view.findViewById(ViewIds.smbRememberCheckBox);
        return dialog;
    }

    @Override
    public void w2(boolean positiveResult) {
        if (positiveResult) {
            SmbAuthenticationPreference preference = getSmbAuthenticationPreference();
            // The preference gets the preferences file so it can decide what to store.
            preference.R0(C().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE), usernameEdit.getText().toString(), passwordEdit.getText().toString());
        }
    }
}
