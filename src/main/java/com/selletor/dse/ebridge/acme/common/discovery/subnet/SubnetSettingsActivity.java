/*
 * Lets the user turn subnet discovery on and enter an IPv4 range as a full start address plus an
 * end octet, saved to shared preferences when Done is tapped. The static fields are shared by the
 * switch listener, both text watchers and onResume. The start watcher derives prefix, which is the
 * start address up to its last dot, and octets. The end watcher compares the end octet against
 * octets[3]. Done is enabled only when prefix plus the end octet is a valid address whose last
 * octet is not below the start's.
 */
package com.selletor.dse.ebridge.acme.common.discovery.subnet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.evlatra.SecurityUtils;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class SubnetSettingsActivity extends NfcActivity 
{
    /**
     * Item id of the Done menu item. Because it is a final int with a constant initializer, it can
     * serve as the case label in onOptionsItemSelected.
     */
    private final int initialValue = 1;
	private MenuItem doneItem;
	private LinearLayout subnetLayout;
	private TextView prefixView;
	private EditText endField;
	private EditText startField;
	private Switch toggleSwitch;
	/**
	 * These fields are static, so the entered range outlives the activity instance. After a load
	 * from preferences, endOctet briefly holds the stored full end address until applyAddress
	 * reduces it to its last group.
	 */
	private static String startAddress = "";
	private static String endOctet = "";
	private static String prefix = "";
	private static String[] octets;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.subnetSettings);
        initialToolBar(Constants.ActionBarWorkflow.DISCOVERY);

        // restrict the address fields to partial IPv4 addresses
        InputFilter[] filters = new InputFilter[]{new InputFilter()
        {
            // Under the InputFilter contract, returning null accepts the edit and returning ""
            // discards it.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int ddend)
            {
                // Deletions (end == start) skip the checks, so removing characters is always
                // allowed.
                if (end > start)
                {
                    String destTxt = dest.toString();
                    // Builds the text the field would hold after the edit, so the whole result is
                    // validated and not just the inserted characters.
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(ddend);
                    // Accepts one to four dot-separated groups of one to three digits, with a
                    // trailing dot allowed. For example, "10.1." passes, while "10..1" and
                    // "1.2.3.4.5" are rejected.
                    if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?"))
                    {
                        return "";
                    }
                    else
                    {
                        String[] splits = resultingTxt.split("\\.");
                        for (int i = 0; i < splits.length; i++)
                        {
                            // Rejects any group above 255, a first group of exactly "0", and any
                            // group with a leading zero. For example, "10.256", "0.5" and "10.01"
                            // are all refused.
                            if (Integer.valueOf(splits[i]) > 255 || splits[0].matches("0") || splits[i].matches("^0[0-9]+"))
                            {
                                return "";
                            }
                        }
                    }
                }
                return null;
            }
        }};

        TextView hyphen = (TextView) findViewById(ViewIds.subnetRangeSeparator);
        hyphen.setText("-");

		prefixView = (TextView) findViewById(ViewIds.subnetPrefix);
		prefixView.setText("10.1.1.");

		subnetLayout = (LinearLayout) findViewById(ViewIds.subnetLayout);

		startField = (EditText) findViewById(ViewIds.subnetStartAddress);
		startField.setHint("10.1.1.0");
		startField.setFilters(filters);
		// Each call requests focus, so the end field, handled last, ends up focused.
		moveCursorToEnd(startField);

		endField = (EditText) findViewById(ViewIds.subnetEndOctet);
		endField.setHint("255");
		endField.setFilters(filters);
		moveCursorToEnd(endField);

		toggleSwitch = (Switch) findViewById(ViewIds.subnetSwitch);
		toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					subnetLayout.setVisibility(View.VISIBLE);

					if (doneItem != null)
					{
						doneItem.setVisible(true);
						// Done is shown but stays disabled until the watchers confirm a complete
						// range.
						doneItem.setEnabled(false);
					}

					// The stored end value is a full address, and applyAddress splits it into
					// prefix and endOctet.
					if (hasSubnetRange(SubnetSettingsActivity.this))
					{
						startAddress = m_AppPrefs.getString(getString(StringIds.subnetStartAddressKey), "");
						endOctet = m_AppPrefs.getString(getString(StringIds.subnetEndAddressKey), "");
						applyAddress(endOctet, true);
					}
					else
					{
						// Only the flag is set here. isSubnetDiscoveryEnabled still reports false
						// until Done stores a start address.
						m_AppPrefs.edit().putBoolean(getString(StringIds.subnetDiscoveryEnabledKey), true).apply();
					}

					EditText fieldToFocus;

					if (endOctet.isEmpty())
					{
						if (SecurityUtils.isValidIpAddress(startAddress))
						{
							fieldToFocus = endField;
						}
						else
						{
							fieldToFocus = startField;
						}
					}
					else
					{
						refreshEnabledState();
						// Setting the text fires the start watcher, which recomputes prefix and
						// octets. If the start is empty, the watcher also clears the end field.
						startField.setText(startAddress);
						if (startAddress.isEmpty())
						{
							prefixView.setText("10.1.1.");
							endOctet = "";
						}
						// This fires the end watcher, which re-evaluates whether Done is enabled.
						endField.setText(endOctet);

						if (SecurityUtils.isValidIpAddress(startAddress))
						{
							if (SecurityUtils.isValidIpAddress(startAddress) && !SecurityUtils.isValidIpAddress(prefix + endOctet) ||
									Integer.valueOf(endOctet) < Integer.valueOf(octets[3]))
							{
								fieldToFocus = endField;
							}
							else
							{
								// The range is already complete, so the cursor is placed and the
								// keyboard is not shown.
								moveCursorToEnd(endField);
                                return;
                            }
                        }
						else
						{
							fieldToFocus = startField;
						}
					}

					AppUtils.showKeyboard(fieldToFocus, SubnetSettingsActivity.this);
				}
				else
				{
					AppUtils.hideKeyboardForActivity(SubnetSettingsActivity.this);
					subnetLayout.setVisibility(View.GONE);

					if (doneItem != null)
					{
						doneItem.setVisible(false);
					}

					// Only the flag is cleared; the stored addresses remain. Switching back on
					// reloads them through hasSubnetRange.
					m_AppPrefs.edit().putBoolean(getString(StringIds.subnetDiscoveryEnabledKey), false).apply();
				}
			}
		});

		// Enforce IP address validation
		startField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// not applicable
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// not applicable
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				startAddress = s.toString();
				// The raw text is shown first and is replaced below whenever a prefix can be
				// derived.
				prefixView.setText(startAddress);

				if (SecurityUtils.isValidIpAddress(startAddress) && endOctet.isEmpty())
				{
					// Passing false keeps endOctet empty while prefix and octets follow the new
					// start address.
					applyAddress(startAddress, false);
					endField.setEnabled(true);
				}
				else
				{
					if (SecurityUtils.isValidIpAddress(startAddress) && !endOctet.isEmpty())
					{
						applyAddress(startAddress, false);
						endField.setEnabled(true);

						int last = Integer.valueOf(octets[3]);
						if (SecurityUtils.isValidIpAddress(prefix + endOctet) && Integer.valueOf(endOctet) >= last)
						{
							setDoneEnabled(true);
							return;
						}
					}
					else
					{
						if (!startAddress.isEmpty())
						{
							// The text did not validate, but if it already has four groups the
							// prefix is still cut at the last group so the label keeps up with
							// typing.
							octets = startAddress.split("\\.");
							if (octets.length > 3)
							{
								int last = octets[3].length();
								int length = startAddress.length();
								prefix = startAddress.substring(0, length - last);
								prefixView.setText(prefix);
							}
						}
						else
						{
							prefix = "10.1.1.";
							prefixView.setText(prefix);
							endOctet = "";
							// This re-enters the end watcher, which sees an empty start and
							// disables the end field and Done.
							endField.setText(endOctet);
						}

						// The end field stays locked until the start address is valid.
						endField.setEnabled(false);
					}

					setDoneEnabled(false);
				}
			}
		});

		// Enforce IP address validation
		endField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// not applicable
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// not applicable
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				endOctet = s.toString();

				if (!startAddress.isEmpty() && SecurityUtils.isValidIpAddress(startAddress))
				{
					if (!endOctet.isEmpty() && SecurityUtils.isValidIpAddress(prefix + endOctet))
					{
                        int end = Integer.valueOf(endOctet);
						int last = Integer.valueOf(octets[3]);
						if (end >= last)
						{
							setDoneEnabled(true);
						}
						else
						{
							setDoneEnabled(false);
						}
					}
					else
					{
						setDoneEnabled(false);
					}
				}
				else
				{
					endField.setEnabled(false);
					setDoneEnabled(false);
				}
			}
		});

		// update toggle switch state
		restoreSwitchState(savedInstanceState);
	}

	@Override
	public void finish()
	{
		super.finish();
        // Writes the enabled flag from the stored range state, not from the current switch position,
        // and also resets the switch to that state.
        m_AppPrefs.edit().putBoolean(getString(StringIds.subnetDiscoveryEnabledKey), restoreSwitchState(null)).apply();

		AppUtils.hideKeyboardForActivity(SubnetSettingsActivity.this);
		// Re-applies the end field and Done state from the stored preferences.
		refreshEnabledState();
	}

	@Override
	public void onBackPressed()
	{
		boolean enabled = isSubnetDiscoveryEnabled(this);
		FileUtils.logWithCaller((!enabled ? "Back pressed; indicate subnet discovery is set to disabled" : "Back pressed; return result OK"));
		// The result depends on whether subnet discovery is enabled, not on any unsaved field values.
		setResult((!enabled ? RESULT_CANCELED : RESULT_OK));
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
        // The null checks on doneItem elsewhere cover switch and watcher callbacks that run before
        // the menu is created.
        doneItem = menu.add(0, initialValue, 0, StringIds.done);
        doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		boolean success = false;
		switch (item.getItemId())
		{
            case initialValue:
                Bundle bundle = new Bundle();
                // The analytics event always reports a device count of "0" with discovery type
                // "subnet".
                bundle.putString("device_count", "0");
                bundle.putString("discovery_type", "subnet");

                // log the discovery event
                if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(this))
                {
                    BaseActivity.analytics.logEvent("discover", bundle);
                }

                m_AppPrefs.edit().putBoolean(getString(StringIds.subnetDiscoveryEnabledKey), true).apply();
                m_AppPrefs.edit().putString(getString(StringIds.subnetStartAddressKey), startAddress).apply();
                m_AppPrefs.edit().putString(getString(StringIds.subnetEndAddressKey), prefix + endOctet).apply();

                FileUtils.logWithCaller("Subnet 'Done' button clicked; returning result OK");
                setResult(RESULT_OK);
                finish();
                success = true;
                break;

            default:
                break;
        }

		// Returns true only when the Done item was handled; every other id returns false.
		return success;
	}
 
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		
		// Done visibility follows the stored state, not the current switch position.
		if (isSubnetDiscoveryEnabled(this))
		{
			doneItem.setVisible(true);
		}
		else
		{
			doneItem.setVisible(false);
		}
		
		return true;
	}

	/**
	 * A stored start address means a range was saved with Done.
	 */
	private static boolean hasSubnetRange(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
		return prefs.getString(context.getString(StringIds.subnetStartAddressKey), "").length() > 0;
	}

	/**
	 * Subnet discovery is on when it is enabled and a range is stored; WifiDiscoveryFragment then
	 * probes each address of the range.
	 */
	public static boolean isSubnetDiscoveryEnabled(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
		return prefs.getBoolean(context.getString(StringIds.subnetDiscoveryEnabledKey), false) && hasSubnetRange(context);
	}

	private void moveCursorToEnd(EditText field)
	{
		if (!field.hasFocus())
		{
			field.requestFocus();
		}

		// A selection whose start and end are both the text length puts the caret after the last
		// character.
		int pos = field.length();
		Selection.setSelection(field.getText(), pos);
	}

	private void setDoneEnabled(boolean enabled)
	{
		if (doneItem != null)
		{
			doneItem.setEnabled(enabled);
		}
	}

	/**
	 * A saved instance value takes precedence; otherwise the stored range state decides. Checking the
	 * switch also fires its listener.
	 */
	private boolean restoreSwitchState(Bundle instanceState)
	{
		boolean checked;
		if (instanceState != null && instanceState.containsKey(getString(StringIds.subnetDiscoveryEnabledKey)))
		{
			checked = instanceState.getBoolean(getString(StringIds.subnetDiscoveryEnabledKey));
		}
		else
		{
			checked = isSubnetDiscoveryEnabled(this);
		}

		toggleSwitch.setChecked(checked);

        return checked;
    }

	private void applyAddress(String ipAddress, boolean applyEndOctet)
	{
		octets = ipAddress.split("\\.");
		int last = octets[3].length();
		int length = ipAddress.length();
		prefix = ipAddress.substring(0, length - last);
		prefixView.setText(prefix);

		if (applyEndOctet)
		{
			endOctet = octets[3];
		}
	}

	private void refreshEnabledState()
	{
		// Both the end field and Done depend on the stored flag and range, not on the current
		// field text.
		if (isSubnetDiscoveryEnabled(this))
		{
			endField.setEnabled(true);
			setDoneEnabled(true);
		}
		else
		{
			endField.setEnabled(false);
			setDoneEnabled(false);
			AppUtils.hideKeyboardForActivity(SubnetSettingsActivity.this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (isSubnetDiscoveryEnabled(this))
		{
			toggleSwitch.setChecked(true);
			// The range is reloaded from preferences on every resume while discovery is enabled.
			startAddress = m_AppPrefs.getString(getString(StringIds.subnetStartAddressKey), "");
			endOctet = m_AppPrefs.getString(getString(StringIds.subnetEndAddressKey), "");
			applyAddress(endOctet, true);
			// The start text is set before the end text so that the start watcher has prefix and
			// octets ready when the end watcher validates.
			startField.setText(startAddress);

			endField.setText(endOctet);
			moveCursorToEnd(endField);
		}

		refreshEnabledState();
	}
}
