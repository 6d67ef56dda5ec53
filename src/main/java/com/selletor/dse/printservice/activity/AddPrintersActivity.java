/*
 * Lets the user keep a list of network printers: the list is read from the private preferences
 * file as JSON in onStart and written back in onPause. Choosing the add action opens a dialog. Its
 * OK button copies the name and address, clears the dialog and runs a PrinterDiscoveryTask on the
 * serial executor. The task probes the address over http, then https, then a fallback search,
 * passing itself as the discovery callback so that onDeviceReady decides whether a found device is
 * appended to the shared list. A failed or rejected search reopens the dialog with the typed
 * values and an error, and tapping a listed printer offers to delete it from the list and from
 * PrinterCache.
 */
package com.selletor.dse.printservice.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.evlatra.AppUtils;

import printres.PrintOptionsIds;
import printres.PrintOptionsLayouts;
import printres.PrintOptionsMenus;
import printres.PrintOptionsStrings;

import com.selletor.dse.ebridge.acme.common.discovery.BaseDiscoveryFragment;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;
import com.selletor.dse.ebridge.acme.common.ws.ResponseException;
import com.selletor.dse.printservice.discovery.PrinterCache;
import com.selletor.dse.printservice.discovery.PrinterDiscoverySession;

import printerlist.PrinterInfo;
import printerlist.PrinterListAdapter;

import app.printer.ActivityHelper;
import app.printer.RecyclerTouchListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddPrintersActivity extends AppCompatActivity {

  private static final String TAG = "AddPrintersActivity";

  private RecyclerView recyclerView;
  /**
   * The same list instance backs the adapter and is changed in place, so each change is followed
   * by notifyDataSetChanged; the discovery task also reads it from its background thread for the
   * duplicate check.
   */
  private List<PrinterInfo> printers;
  private PrinterListAdapter adapter;
  private SharedPreferences preferences;
  private Gson gson;
  private AlertDialog dialog;
  private EditText addressField, nameField;
  /**
   * Each OK click replaces this with a new task, so it only refers to the most recent search.
   */
  private PrinterDiscoveryTask pendingTask;
  /**
   * Set by onDeviceReady to the last printer it accepted.
   */
  private PrinterInfo selectedPrinter;
  /**
   * Every printer added from this screen is stored with this discovery protocol.
   */
  private static final PrinterDiscoverySession.DiscoveryProtocol protocol = PrinterDiscoverySession.DiscoveryProtocol.IPP;

  /**
   * Gives the two unused TextWatcher callbacks empty bodies, so the subclasses only implement
   * afterTextChanged.
   */
  private static abstract class EmptyTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
      // This space intentionally left blank
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
      // This space intentionally left blank
    }
  }

  /**
   * Together with PrinterAddressWatcher, keeps OK enabled only while both fields hold text: each
   * watcher tests its own edited text and reads the other field directly, so typing a name while
   * the address is empty leaves OK disabled.
   */
  private class PrinterNameWatcher extends EmptyTextWatcher {
    @Override
    public void afterTextChanged(Editable editable) {
      setOkEnabled(!editable.toString().isEmpty() && !addressField.getText().toString().isEmpty());
    }
  }

  private class PrinterAddressWatcher extends EmptyTextWatcher {
    @Override
    public void afterTextChanged(Editable editable) {
      setOkEnabled(!editable.toString().isEmpty() && !nameField.getText().toString().isEmpty());
    }
  }

  /**
   * Runs one add attempt: the ProgressDialog is shown before the background probes, and afterwards
   * the result code is combined with searchSucceeded in onPostExecute.
   */
  private class PrinterDiscoveryTask extends AsyncTask<Void, Void, Integer> implements BaseDiscoveryFragment.DiscoveryCallback {

    ProgressDialog progressDialog;
    String address, printerName, endpoint, originalAddress;

    PrinterDiscoveryTask(String address, String printerName) {
      this.printerName = printerName;
      this.address = address;
      // Kept so a rejected device can restore the text the user typed, because doInBackground and
      // onDeviceReady rewrite address.
      originalAddress = address;
      progressDialog = new ProgressDialog(AddPrintersActivity.this);
      progressDialog.setIndeterminate(true);
      progressDialog.setMessage(getString(PrintOptionsStrings.searching_printer));
      // Starts as true and only onDeviceReady clears it, so a probe that finds nothing keeps its
      // own result code.
      searchSucceeded = true;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog.show();
    }

    /**
     * resetDialog emptied the fields before the task started, so they are refilled here from the
     * task's copies; codes -1 and -2 also put an error on the address field, and any other code
     * only reopens the dialog.
     */
    private void showFailure(int resultCode) {
      dialog.show();
      nameField.setText(printerName);
      addressField.setText(address);
      switch (resultCode) {
        case -1:
          addressField.setError(getString(PrintOptionsStrings.printer_already_added));
          break;
        case -2:
          addressField.setError(getString(PrintOptionsStrings.printer_not_found));
          break;
        default:
          break;
      }
    }

    // Returns 1 when the printer was found, -1 when it is already listed, -2 otherwise
    @Override
    protected Integer doInBackground(Void... params) {
      DPWSRequester requester;
      boolean addressRequired = true;
      // Entries may be saved with or without a scheme, so the normalized input is compared bare
      // and with each of the two scheme prefixes; a match returns -1 before any network access.
      String ipAddress = AppUtils.normalizeAddress(this.address);
      for (PrinterInfo info : printers) {
        if (info.getAddress().equals(ipAddress) || info.getAddress().equals("http://" + ipAddress) || info.getAddress().equals("https://" + ipAddress)) {
          return -1;
        }
      }

      // The literal "Error", in any letter case, is treated as not found.
      if (address.equalsIgnoreCase("Error")) {
        return -2;
      }

      // An address that fails the IP check returns -2 without contacting the network.
      if (!ActivityHelper.isValidIpAddress(ipAddress)) {
        return -2;
      }
    	try {
    		// From here on address holds the normalized form; onDeviceReady later adds the scheme
    		// to it.
    		address = ipAddress;
    		// Check the device over http
    		requester = BaseDiscoveryFragment.createRequester("http://" + address, true);
    		// Each probe returns 1 as soon as it succeeds, so https is only tried after http fails
    		// and the fallback search only after both fail.
    		if (BaseDiscoveryFragment.acceptSupportedDevice(BaseDiscoveryFragment.findDevice("http://" + address, requester, addressRequired), false, this)) {
    			return 1;
    		}
    		
    		// Check the device over https
    		requester = BaseDiscoveryFragment.createRequester("https://" + address, true);
    		if (BaseDiscoveryFragment.acceptSupportedDevice(BaseDiscoveryFragment.findDevice("https://" + address, requester, addressRequired), true, this)) {
    			return 1;
    		}
    		
    		// Fall back to a search over http
    		requester = BaseDiscoveryFragment.createRequester("http://" + address, true);
    		if (BaseDiscoveryFragment.discoverPrinter("http://" + address, requester, Boolean.TRUE, true, this, AddPrintersActivity.this.getApplicationContext())) {
    			return 1;
    		}

    	} catch (IOException | RequestException | ResponseException e) {
    		Log.e(TAG, e.getMessage(), e);
    	}


      return -2;
    }
    
    private boolean searchSucceeded;
    @Override
    public void onCertificateHtml(String description) {
    }
    
    @Override
    public void onDeviceReady(MFPDevice device) {
      if (ActivityHelper.hasNoScheme(this.address)) {
        String baseUrl = device.getBaseUrl();
        if (baseUrl.contains("https://")) {
          this.address = "https://" + this.address;
        }
        else {
          this.address = "http://" + this.address;
        }
      }

      PrintDevice pd = (PrintDevice)device;
      // Two kinds of device are rejected: one where isDr2OrPh2 or isDr3Ph3 holds but
      // getIsPSOptionEnabled is false, and one where isLxkOEM holds but isPdfCapable is false.
      // Clearing searchSucceeded makes onPostExecute report not found even when doInBackground
      // returned 1.
      if ((device.isDr2OrPh2() || device.isDr3Ph3()) && !device.getIsPSOptionEnabled()){
        this.searchSucceeded = false;
      }
      else if (device.isLxkOEM() && !pd.isPdfCapable()){
        this.searchSucceeded = false;
      }
      else {
        endpoint = device.getEndpoint();
        // The stored address carries the scheme chosen above.
        selectedPrinter = new PrinterInfo(printerName, this.address, endpoint, protocol);
        // Runs on the background thread, so the list change and the adapter refresh are posted to
        // the UI thread.
        final PrinterInfo added = selectedPrinter;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            printers.add(added);
            adapter.notifyDataSetChanged();
          }
        });
      }
    }

    @Override
    protected void onPostExecute(Integer result) {
      // A rejected device overrides the result with -2 and restores the text the user typed.
      progressDialog.dismiss();
      if (!searchSucceeded){
        result = -2;
        address=originalAddress;
      }
      // A failure is shown when the dialog is closed, or when it is open and its address field
      // still holds this task's address; if the user has since reopened the dialog and typed a
      // different address, the older failure is not shown over it.
      if ((result.intValue() < 0) && ((!dialog.isShowing()) || ((dialog.isShowing()) && (addressField.getText().toString().equals(address))))) {
        showFailure(result);
      }
    }
  }


  /**
   * Clears the fields and the error before closing, so the next opening starts empty; this is why
   * showFailure has to refill them.
   */
  private void resetDialog() {
    nameField.setText("");
    addressField.setText("");
    addressField.setError(null);
    dialog.dismiss();
  }

  /**
   * Callers reach this only after the dialog has been shown, once its buttons exist.
   */
  private void setOkEnabled(boolean enabled) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
  }
  private void createDialog() {
    View dialogLayout = LayoutInflater.from(this).inflate(PrintOptionsLayouts.dialog_add_printer, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(AddPrintersActivity.this);
    builder.setView(dialogLayout);
    // With cancelling off, back and outside touches do not close the dialog, so only the two
    // buttons do.
    builder.setCancelable(false);

    // No listeners are given here; onShow attaches click handlers to the buttons directly, so the
    // dialog closes only through resetDialog.
    builder.setPositiveButton(android.R.string.ok, null);

    builder.setNegativeButton(android.R.string.cancel, null);

    dialog = builder.create();

    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

      @Override
      public void onShow(DialogInterface dialog) {

        Button positiveButton = AddPrintersActivity.this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = AddPrintersActivity.this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            String printerName = nameField.getText().toString();
            String printeraddress = addressField.getText().toString();
            resetDialog();
            // The task is built on the UI thread because its constructor creates the
            // ProgressDialog.
            pendingTask = new PrinterDiscoveryTask(printeraddress, printerName);
            // The serial executor runs successive add attempts one at a time, in the order they
            // were submitted.
            pendingTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
          }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            resetDialog();
          }
        });
      }
    });
  }

  private void setupDialogViews() {
    String title = getString(PrintOptionsStrings.printer_name);
    TextView textName = dialog.findViewById(PrintOptionsIds.printer_name_label);
    textName.setText(title);
    nameField = dialog.findViewById(PrintOptionsIds.printer_name_input);
    // Names are cut off at 127 characters.
    nameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(127) } );
    String text = getString(PrintOptionsStrings.printer_address);
    TextView textAddress = dialog.findViewById(PrintOptionsIds.printer_address_label);
    textAddress.setText(text);
    addressField = dialog.findViewById(PrintOptionsIds.printer_address_input);
    addressField.setHint("192.168.0.2");
    // Sets OK's starting state; after resetDialog both fields are empty, so OK starts disabled.
    setOkEnabled(!(nameField.getText().toString().isEmpty() || addressField.getText().toString().isEmpty()));
    nameField.addTextChangedListener(new PrinterNameWatcher());
    addressField.addTextChangedListener(new PrinterAddressWatcher());
    if (!nameField.isFocused()){
      nameField.requestFocus();
    }
  }

  /**
   * Creates the printer list and its adapter once; later loads refill the same list.
   */
  private void setupRecyclerView() {
    printers = new ArrayList<>();
    recyclerView = findViewById(PrintOptionsIds.printer_list);
    adapter = new PrinterListAdapter(printers);
    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ItemClickListener() {

      @Override
      public void onItemLongClick(View view, final int position) {
        // do nothing
      }

      @Override
      public void onItemClick(View view, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddPrintersActivity.this).setMessage(getString(PrintOptionsStrings.confirm_delete_printer)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            // The printer is looked up by its position when the user confirms, removed from
            // PrinterCache by address, and then removed from the list.
            PrinterInfo printer = printers.get(position);
            PrinterCache.getInstance(getApplicationContext()).removePrinter(printer.getAddress());
            printers.remove(position);
            adapter.notifyDataSetChanged();
          }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) { }
        });
        builder.setCancelable(false).show();
      }

    }));


    recyclerView.setAdapter(adapter);
  }

  /**
   * Clears the list first because onStart runs on every return to the activity, and reloading into
   * a full list would duplicate entries.
   */
  private void loadSavedPrinters() {
    if (adapter.getItemCount() > 0) {
      printers.clear();
      adapter.notifyDataSetChanged();
    }

    final Type listType = new TypeToken<ArrayList<PrinterInfo>>(){}.getType();
    // When the key is missing the string is null, Gson returns null, and the list stays empty.
    String dataString = preferences.getString("add_printer_data", null);
    List<PrinterInfo> value = gson.fromJson(dataString, listType);
    if (value != null) {
      if (value.size() > 0) {
        for (PrinterInfo info : value) {
          // Saved entries without an address are dropped.
          if (info.getAddress() != null) {
            printers.add(info);
          }
        }
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(PrintOptionsLayouts.activity_add_printers);
    ActivityHelper.configureStatusBar(this);
    // The same private preferences file is used by SettingsActivity.
    preferences = getSharedPreferences("PreferenceFileName", MODE_PRIVATE);
    gson = new GsonBuilder().create();
    setupRecyclerView();
    createDialog();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(PrintOptionsMenus.menu_add_printers, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    } else if (item.getItemId() == PrintOptionsIds.action_add_printer) {
      // The dialog is shown first because its views are looked up in setupDialogViews, which runs
      // after each show.
      dialog.show();
      setupDialogViews();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Saves the current list on every pause, which is what loadSavedPrinters reads back in
    // onStart.
    preferences.edit().putString("add_printer_data", gson.toJson(printers)).apply();
  }

  @Override
  protected void onStart() {
    super.onStart();
    loadSavedPrinters();
  }

}
