package app.evlatra;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import java.io.File;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputUtils {

    /**
     * Cuts the text back to maxLength code points when it is longer.
     */
    public static void limitTextLength(EditText inputBox, CharSequence stuff, int maxLength) {
        // The length is counted in code points, but cutting uses char indices. Removing N code
        // points from the end cuts only N chars, so a trailing surrogate pair can be split or too
        // little text removed.
        int inputLength = stuff.toString().codePointCount(0,stuff.toString().length());
        if (inputLength > maxLength) {
            int offset = inputLength - maxLength;
            // setText fires the text watchers again. The caret is moved to the end because setText
            // resets it.
            inputBox.setText(stuff.toString().subSequence(0, stuff.length() - offset));
            inputBox.setSelection(inputBox.length());
        }
    }

    /**
     * Tests whether a given input string contains any characters that are not 7-bit ASCII.
     * Useful when the target device does not support UTF-8.
     *
     * @param value Value String to test
     * @return true if the input string contains any characters outside of 7-bit ASCII
     */
    public static boolean isNonAscii(String value) {
        // A new encoder is created on every call because CharsetEncoder is not thread safe. A null
        // value throws.
        return !Charset.forName("US-ASCII").newEncoder().canEncode(value);
    }

    /**
     * Checks whether a file should be blocked. No location is blocked, so this always
     * returns false.
     *
     * @param context Context of the current application
     * @param path Path to the file of interest
     * @return false
     */
    public static boolean isBlockedFile(Context context, File path) {
        // The arguments are ignored.
        return false;
    }

    public static String join(String[] tokens, String delimiter) {
        int index = 0;
        StringBuffer result = new StringBuffer();
        while (index < tokens.length) {
            // The delimiter goes only between tokens: {"a","b"} with "," gives "a,b", and an empty
            // array gives "". A null token is written as "null".
            result.append(((index + 1) < tokens.length) ? (tokens[index] + delimiter) : (tokens[index]));
            index ++;
        }
        return result.toString();
    }

    /**
     * Reverts an edit when the text grows past the byte limit
     *
     * @param editText EditText
     */
    public static void addByteLimitWatcher(final EditText editText) {
        TextWatcher textWatcher = new TextWatcher() {
            String oldString;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The whole text is saved before each edit so the edit can be undone in a single
                // step.
                oldString = editText.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // getBytes uses the platform default charset, so the limit counts encoded bytes,
                // not characters. Non-ASCII text reaches the limit sooner.
                if (editText.getText().toString().getBytes().length >
                        Constants.DefaultLimits.maxInputBytes) {
                    // setText starts this watcher again, but the saved text is within the limit,
                    // so it does not loop.
                    editText.setText(oldString);
                }
            }
        };

        editText.addTextChangedListener(textWatcher);
    }

    public static Boolean isValidEmail(String email) {
        String expression = "[a-zA-Z0-9\\!\\#\\$\\%\\&\\'\\*\\+\\-/\\=\\?\\^\\_\\`\\{\\|\\}\\~\\.]{1,256}"
                + "\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
                + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            return true;
        }

        return false;
    }
}
