/*
 * Shows a preference dialog that edits one text value of a CustomDialogPreference. Callers fill a
 * Params, through its Builder or directly, and pass it to newInstance, which copies each setting
 * into static fields that onCreateDialog later reads. Because those fields are static, every
 * instance shares them, and the last newInstance call decides how any dialog is built afterwards.
 * Confirming goes through onConfirmClicked, which can demand non-empty input. onDialogClosed then
 * passes the new and old values to the optional validator before it stores the text.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import com.selletor.dse.ebridge.acme.common.customlayouts.CustomDialogPreference;

public class InputDialogFragment extends androidx.preference.PreferenceDialogFragmentCompat {

    /**
     * Return true to accept newValue. False leaves the preference unchanged.
     */
    public interface InputValidator {
        boolean validate(CustomDialogPreference preference, String newValue, String oldValue);
    }

    /**
     * The public no-argument constructor leaves inputFilters null, and newInstance reads its
     * length, so it must be assigned before such a Params is passed there.
     */
    public static class Params {
        public InputFilter[] inputFilters;
        public String title = "";
        public String message = "";
        public int inputType = InputType.TYPE_CLASS_TEXT;
        public InputValidator validator = null;
        public boolean requireInput = false;

        public static class Builder {
            private InputFilter[] inputFilters = new InputFilter[0];
            private String title = "";
            private String message = "";
            private int inputType = InputType.TYPE_CLASS_TEXT;
            private InputValidator validator = null;
            private boolean requireInput = false;

            /**
             * The filter array is copied, so later changes to the caller's array do not reach the
             * builder. A null argument throws NullPointerException on length.
             */
            public Builder setInputFilters(InputFilter[] inputFilter) {
                this.inputFilters = new InputFilter[inputFilter.length];
                System.arraycopy(inputFilter, 0, this.inputFilters, 0, inputFilter.length);
                return this;
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setMessage(String message) {
                this.message = message;
                return this;
            }

            public Builder setInputType(int inputType) {
                this.inputType = inputType;
                return this;
            }

            public Builder setValidator(InputValidator validator) {
                this.validator = validator;
                return this;
            }

            public Builder setRequireInput(boolean requireInput) {
                this.requireInput = requireInput;
                return this;
            }

            public Params build() {
                return new Params(this);
            }
        }

        /**
         * A second copy gives each Params its own array, separate from the builder's.
         */
        private Params(Builder builder) {
            // The builder starts with an empty filter array when setInputFilters is never called.
            this.inputFilters = new InputFilter[builder.inputFilters.length];
            System.arraycopy(builder.inputFilters, 0, this.inputFilters, 0, builder.inputFilters.length);
            this.title = builder.title;
            this.message = builder.message;
            this.inputType = builder.inputType;
            this.validator = builder.validator;
            this.requireInput = builder.requireInput;
        }

        public Params() {
        }
    }

    /**
     * Set for each dialog in onCreateDialog, and read by onConfirmClicked and onDialogClosed.
     */
    private EditText inputEdit;
    // Dialog parameters are held statically and set by newInstance
    private static String title = "";
    private static String message = "";
    private static int inputType = InputType.TYPE_CLASS_TEXT;
    private static InputValidator validator = null;
    private View contentView;
    private TextView messageView;
    private static boolean requireInput = false;
    /**
     * Until newInstance runs, the empty array means the edit field gets no filters.
     */
    private static InputFilter[] inputFilters = new InputFilter[0];

    @Override
    public CustomDialogPreference getPreference() {
        return (CustomDialogPreference)super.getPreference();
    }

    private void onConfirmClicked(androidx.appcompat.app.AlertDialog dialog, View button) {
        // With requireInput false, empty text passes straight through to onDialogClosed.
        if (requireInput && inputEdit.getText().toString().isEmpty()) {
            inputEdit.setHint(StringIds.requiredFieldHint);

        } else {
            dialog.dismiss();
            onDialogClosed(true);
        }
    }

    /**
     * The settings are stored statically rather than in the arguments Bundle. Creating a second
     * fragment before the first one builds its dialog changes the first one's title, filters and
     * validator too.
     */
    public static InputDialogFragment newInstance(String key, Params params) {
        setTitle(params.title);
        setMessage(params.message);
        setInputFilters(params.inputFilters);
        setInputType(params.inputType);
        setValidator(params.validator);
        setRequireInput(params.requireInput);
        final InputDialogFragment fragment = new InputDialogFragment();
        final Bundle args = new Bundle( 1 );
        args.putString( "key", key );
        fragment.setArguments( args );
        return fragment;
    }

    /**
     * The array is copied so later changes to the Params array do not affect the dialogs.
     */
    private static void setInputFilters(InputFilter[] inputFilter) {
        inputFilters = new InputFilter[inputFilter.length];
        System.arraycopy(inputFilter, 0, inputFilters, 0, inputFilter.length);
    }

    private static void setInputType(int inputType) {
        InputDialogFragment.inputType = inputType;
    }

    private static void setValidator(InputValidator validator) {
        InputDialogFragment.validator = validator;
    }

    private static void setMessage(String message) {
        InputDialogFragment.message = message;
    }

    private static void setRequireInput(boolean requireInput) {  InputDialogFragment.requireInput = requireInput;  }

    private static void setTitle(String title) {
        InputDialogFragment.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = getLayoutInflater().inflate(LayoutIds.inputDialogLayout, null);

        inputEdit = contentView.findViewById(ViewIds.textInput);
        // The field starts with the preference's current text, so confirming without edits saves
        // the same value again.
        inputEdit.setText(getPreference().getText());
        inputEdit.setFilters(inputFilters);
        inputEdit.setInputType(inputType);

        messageView = contentView.findViewById(ViewIds.messageText);
        messageView.setText(message);
        // An empty message hides the message view entirely rather than leaving a blank line.
        messageView.setVisibility(message.equals("") ? View.GONE : View.VISIBLE);
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(contentView.getContext())
                .setTitle(title)
                .setPositiveButton(StringIds.confirmLabel, null)
                .setNegativeButton(StringIds.cancelLabel, null)
                .setView(contentView)
                .create();
        // The dialog must be shown first so the positive button exists, and its handler is
        // replaced so an empty required field keeps the dialog open.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(button -> onConfirmClicked(dialog, button));
        return dialog;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String oldValue = getPreference().getText();
            // The old value is read before setText so the validator can compare the two.
            if (validator == null || validator.validate(getPreference(), inputEdit.getText().toString(), oldValue)) {
                // The dialog has already been dismissed, so a value the validator rejects is
                // dropped without reopening the dialog.
                getPreference().setText(inputEdit.getText().toString());
            }
        }
    }
}
