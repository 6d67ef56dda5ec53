/*
 * Lets the user choose between printing all pages or a start-to-end page range, and keeps that
 * choice in the shared preferences file "PreferenceFileName". onCreate reads the page count and
 * wires up the radio buttons and text fields. onStart then restores the saved values, and onPause
 * checks the range and stores it. Both text fields are clamped as the user types, and setAllPages
 * keeps the radio buttons mutually exclusive and saves the "Page_All" flag each time it runs.
 */
package com.selletor.dse.ebridge.acme.common.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

public class PageRangeActivity extends NfcActivity
{
	private RadioButton allPagesButton, rangeButton;
	private EditText startPageEdit, endPageEdit;

	private SharedPreferences prefs;
	/**
	 * Highest page number as text, read once in onCreate from "Max_Doc_Pages" (default 1); it is
	 * both the clamp limit and the fallback end page.
	 */
	private String maxPages;

	/**
	 * Checks the text input to see if it is out of range defined by maxPages or equal to zero
	 *
	 * @return true if out of range or is equal to zero, false otherwise
	 */
	private boolean isOutOfRange(String value)
	{
		// With maxPages "12", both "0" and "15" count as out of range, while "12" and "7" do not.
		return value.equalsIgnoreCase("0") || (Integer.parseInt(value) > Integer.parseInt(
			maxPages));
	}

	/**
	 * If {@code toCheck} is not empty and out of range, fills the input with {@code valueToSet};
	 * otherwise strips a leading zero when the input is longer than one character.
	 */
	private void clampInput(Editable toCheck, EditText inputField, String valueToSet)
	{
		if (toCheck != null)
		{
			// An empty field is left alone so the user can clear it and type again; validateRange
			// fills blanks later.
			if(!(toCheck.toString().isEmpty()) && isOutOfRange(toCheck.toString())){
				// This setText fires afterTextChanged again, but the new value is in range and has
				// no leading zero, so the second pass changes nothing.
				inputField.setText(valueToSet);
			}
			else if (toCheck.toString().length()>1 && toCheck.toString().charAt(0) == '0' ) {
				String clippedInput = toCheck.toString().substring(1);
				inputField.setText(clippedInput);
			}
		}
	}

	private void setupListeners()
	{
		allPagesButton = (RadioButton) findViewById(ViewIds.allPagesRadio);
		// Both radio listeners call setAllPages; its setChecked calls only notify listeners when a
		// button's state actually changes, so the calls settle after one round.
		allPagesButton.setOnCheckedChangeListener
		(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{ setAllPages(isChecked); }
		});

		rangeButton = (RadioButton) findViewById(ViewIds.rangeRadio);
		rangeButton.setOnCheckedChangeListener
		(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{ setAllPages(!isChecked); }
		});

		startPageEdit = (EditText) findViewById(ViewIds.startPageEdit);
		startPageEdit.addTextChangedListener
		(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) {clampInput(s, startPageEdit, "1");}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
		});
		endPageEdit = (EditText) findViewById(ViewIds.endPageEdit);
		endPageEdit.addTextChangedListener
		(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) {clampInput(s, endPageEdit, maxPages);}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
		});
	}

	/**
	 * Replaces a blank or non-positive start page with 1 and a blank or non-positive end page with
	 * the maximum page number.
	 */
	private void validateRange(){
		if (startPageEdit.getText().toString().isEmpty() ||
			Integer.parseInt(startPageEdit.getText().toString()) < 1){
			startPageEdit.setText("1");
		}

		if (endPageEdit.getText().toString().isEmpty() ||
			Integer.parseInt(endPageEdit.getText().toString()) < 1){
			endPageEdit.setText(maxPages);
		}
	}

	private void setAllPages(boolean value){
		allPagesButton.setChecked(value);
		rangeButton.setChecked(!value);
		startPageEdit.setEnabled(!value);
		endPageEdit.setEnabled(!value);

		// While all pages is selected, the fields are dimmed and blanks are filled, so the hidden
		// range is still valid if the user switches back.
		if (allPagesButton.isChecked()){
			startPageEdit.setAlpha(.3f);
			endPageEdit.setAlpha(.3f);
			validateRange();
		}else{
			startPageEdit.setAlpha(1.0f);
			endPageEdit.setAlpha(1.0f);
		}
		prefs.edit().putBoolean("Page_All", value).apply();
	}

	private void restoreRange(){
		startPageEdit.setText(String.valueOf(prefs.getInt("Page_Start", 1)));
		String endPage = maxPages;
		if (prefs.contains("Page_End")){
			endPage = String.valueOf(prefs.getInt("Page_End", Integer.parseInt(maxPages)));
		}
		endPageEdit.setText(endPage);
		// Runs after both fields are filled, so validateRange sees the restored values when all
		// pages is selected.
		setAllPages(prefs.getBoolean("Page_All", true));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.pageRange);
		initialToolBar(Constants.ActionBarWorkflow.PAGE_RANGE);

		prefs = getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
		// Must be set before setupListeners and onStart, because the text watchers and
		// restoreRange read it.
		maxPages = String.valueOf(prefs.getInt("Max_Doc_Pages", 1));

		setupListeners();
	}

	/**
	 * Store the input values for each page range
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Fills blank fields first, so the parseInt calls below get numbers.
		validateRange();

		// A range is stored only while the range option is selected; under all pages the
		// previously stored range is kept.
		if (rangeButton.isChecked()){
			if (Integer.parseInt(endPageEdit.getText().toString()) >=
				Integer.parseInt(startPageEdit.getText().toString())){
				prefs.edit().putInt("Page_Start", Integer.parseInt(startPageEdit.getText().toString())).apply();
				prefs.edit().putInt("Page_End", Integer.parseInt(endPageEdit.getText().toString())).apply();
			}
			else{
				// Example: start 5 with end 3 is a reversed range, so 1 to maxPages is stored
				// instead.
				prefs.edit().putInt("Page_Start", Integer.parseInt("1")).apply();
				prefs.edit().putInt("Page_End", Integer.parseInt(maxPages)).apply();
			}
		}
	}

	/**
	 * Restore input values of each page range
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		restoreRange();
	}
}
