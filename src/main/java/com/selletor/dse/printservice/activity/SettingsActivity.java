/*
 * Shows the app settings screen, backed by the same private preferences file that
 * AddPrintersActivity uses. onCreate stores the support fragment manager in a static field and
 * then installs SettingsFragment, so the manager is set before the fragment can use it. The
 * fragment looks up its preferences and sets a default PIN text in onCreate, refreshes the
 * summaries from stored values in onResume, and handles clicks on the paper-type and help entries.
 * For three input keys and an authentication key it shows its own dialog fragments through that
 * static manager, under one tag that also blocks a second dialog while one is open.
 */
package com.selletor.dse.printservice.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.evlatra.AppUtils;
import app.res.StringIds;

import printres.PrintOptionsIds;
import printres.PrintOptionsLayouts;
import printres.PrintOptionsPreferences;
import printres.PrintOptionsStrings;

import com.selletor.dse.ebridge.acme.common.customlayouts.AuthenticationPreference;
import com.selletor.dse.ebridge.acme.common.customlayouts.CustomDialogPreference;
import com.selletor.dse.ebridge.acme.common.main.AboutActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.settings.PaperTypeSettingsActivity;

import app.printer.ActivityHelper;

import ui.dialogs.AuthenticationDialogFragment;
import ui.dialogs.InputDialogFragment;

public class SettingsActivity extends AppCompatActivity {

  /**
   * Assigned in onCreate before the fragment transaction and read by SettingsFragment when it
   * shows dialogs.
   */
  private static FragmentManager fragmentManager;

  public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private CustomDialogPreference firstDialogPreference;
    private CustomDialogPreference secondDialogPreference;
    private CustomDialogPreference pinPreference;
    private CustomDialogPreference aboutPreference;
    private Preference helpPreference;
    private Preference paperTypePreference;
    private AuthenticationPreference authenticationPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      // The file name and mode are set before the preferences are inflated, so the preferences
      // read and write that file and not the default one.
      getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
      getPreferenceManager().setSharedPreferencesName("PreferenceFileName");
      setPreferencesFromResource(PrintOptionsPreferences.settings_preferences, rootKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      PreferenceManager manager = getPreferenceManager();
      // Runs after super.onCreate, which builds the preference screen through onCreatePreferences,
      // so the findPreference lookups below can find their entries.
      manager.setSharedPreferencesMode(Context.MODE_PRIVATE);
      manager.setSharedPreferencesName("PreferenceFileName");

      authenticationPreference = findPreference(getString(PrintOptionsStrings.pref_authentication_key));
      firstDialogPreference = findPreference(getString(PrintOptionsStrings.pref_first_dialog_key));
      secondDialogPreference = findPreference(getString(PrintOptionsStrings.pref_second_dialog_key));
      pinPreference = findPreference(getString(PrintOptionsStrings.pref_pin_key));
      // A null or empty PIN text is replaced with a fixed default, so the PIN entry always has a
      // value.
      if ((pinPreference.getText() == null) || (pinPreference.getText().isEmpty())) {
        pinPreference.setText("1234");
      }
      paperTypePreference = findPreference(getString(PrintOptionsStrings.pref_paper_type_key));
      paperTypePreference.setOnPreferenceClickListener(this);
      aboutPreference = findPreference(getString(PrintOptionsStrings.pref_about_key));
      helpPreference = findPreference(getString(PrintOptionsStrings.pref_help_key));
      helpPreference.setOnPreferenceClickListener(this);

    }

    @Override
    public void onResume() {
      super.onResume();
      SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PreferenceFileName",
              Context.MODE_PRIVATE);
      // Summaries are refreshed on every resume; keys that were never saved show an empty summary,
      // except the PIN, which falls back to the preference's own text.
      authenticationPreference.setSummary(sharedPreferences.getString(getString(PrintOptionsStrings.pref_authentication_key), ""));
      firstDialogPreference.setSummary(sharedPreferences.getString(getString(PrintOptionsStrings.pref_first_dialog_key), ""));
      secondDialogPreference.setSummary(sharedPreferences.getString(getString(PrintOptionsStrings.pref_second_dialog_key), ""));
      pinPreference.setSummary(sharedPreferences.getString(getString(PrintOptionsStrings.pref_pin_key), pinPreference.getText()));
      aboutPreference.setTitle(AboutActivity.getVersionText(getActivity()));
      aboutPreference.setSummary(StringIds.about_label);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

      // If a dialog with this tag is already attached, the request is ignored, so repeated taps do
      // not stack dialogs.
      if (SettingsActivity.fragmentManager.findFragmentByTag("FRAGMENT_TAG") != null) {
        return;
      }

      PreferenceDialogFragmentCompat customPref = null;

      // Matches the key against four known keys. The first two inputs allow alphanumeric text of
      // up to 63 characters, the third allows up to 63 characters that pass the ASCII-printable
      // filter and adds a message, and unmatched keys use the default dialog.
      if (preference.getKey().equals(getString(StringIds.pref_authentication_dialog_key))) {
        customPref = AuthenticationDialogFragment.newInstance(preference.getKey());
      } else if (preference.getKey().equals(getString(StringIds.pref_first_input_key))) {
        InputDialogFragment.Params params = new InputDialogFragment.Params();
        params.title = getString(StringIds.first_input_title);
        params.message = "";
        InputFilter inputFilters[] = new InputFilter[2];
        inputFilters[0] = Constants.InputFilters.alphanumericFilter;
        inputFilters[1] = new InputFilter.LengthFilter(63);
        params.inputFilters = inputFilters;
        // The visible-password variation keeps the entered characters on screen.
        params.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        customPref = InputDialogFragment.newInstance(preference.getKey(), params);
      } else if (preference.getKey().equals(getString(StringIds.pref_second_input_key))) {
        InputDialogFragment.Params params = new InputDialogFragment.Params();
        params.title = getString(StringIds.second_input_title);
        params.message = "";
        InputFilter inputFilters[] = new InputFilter[2];
        inputFilters[0] = Constants.InputFilters.alphanumericFilter;
        inputFilters[1] = new InputFilter.LengthFilter(63);
        params.inputFilters = inputFilters;
        params.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        customPref = InputDialogFragment.newInstance(preference.getKey(),params);
      } else if (preference.getKey().equals(getString(StringIds.pref_third_input_key))) {
        InputDialogFragment.Params params = new InputDialogFragment.Params();
        params.title = getString(StringIds.third_input_title);
        params.message = getString(StringIds.third_input_message);
        InputFilter inputFilters[] = new InputFilter[2];
        inputFilters[0] = new InputFilter.LengthFilter(63);
        inputFilters[1] = Constants.InputFilters.asciiPrintableFilter;
        params.inputFilters = inputFilters;
        params.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        customPref = InputDialogFragment.newInstance(preference.getKey(), params);
      }

      if (customPref != null) {
        // The dialog fragment reaches its preference through this target fragment.
        customPref.setTargetFragment(this, 0);
        customPref.show(SettingsActivity.fragmentManager, "FRAGMENT_TAG");
      } else {
        super.onDisplayPreferenceDialog(preference);
      }

    }


    /**
     * Shows the new value as the summary and returns true so the change is kept; the cast means it
     * only suits string values.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      preference.setSummary((String) newValue);
      return true;
    }

    /**
     * Only the paper-type and help keys are handled; returning false for any other key leaves the
     * click to the default handling.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
      final String key = preference.getKey();

      if (key.equals(getString(PrintOptionsStrings.pref_paper_type_key))) {
        startActivity(new Intent(getActivity(), PaperTypeSettingsActivity.class));
        return true;
      } else if (key.equals(getString(PrintOptionsStrings.pref_help_key))) {
        // The dialog is shown before its message view is looked up, and LinkMovementMethod makes
        // the links in the message respond to taps.
        AlertDialog dialog = AppUtils.createPrivacyPolicyDialog(getActivity(), false);
        dialog.show();
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return true;
      }

      return false;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(PrintOptionsLayouts.activity_settings);
    ActivityHelper.configureStatusBar(this);
    fragmentManager = getSupportFragmentManager();
    // Replacing the container means the fragment manager restores at most one SettingsFragment
    // there.
    fragmentManager.beginTransaction().replace(PrintOptionsIds.settings_container, new SettingsFragment()).commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home button simply closes the activity.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

}
