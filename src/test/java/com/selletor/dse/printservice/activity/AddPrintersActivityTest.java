package com.selletor.dse.printservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.print.PrinterInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selletor.dse.printservice.PrintSpoolerExample;
import com.selletor.dse.printservice.StandInMfp;
import com.selletor.dse.printservice.discovery.PrinterCache;

import mfpstandin.MfpStandIn;
import printres.PrintOptionsIds;
import printres.PrintOptionsStrings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class AddPrintersActivityTest {

    /**
     * Set by open on every test and used to pause the activity before a discovery session starts.
     */
    private ActivityController<AddPrintersActivity> controller;

    @After
    public void stopMfp() {
        MfpStandIn.stop();
    }

    /** A typed address that answers as an MFP is kept in the list, which the next session shows. */
    @Test
    public void addedPrinterIsListedAndFoundByTheNextSession() throws Exception {
        StandInMfp.start();
        AddPrintersActivity activity = open();

        add(activity, "Desk", "127.0.0.1");

        RecyclerView list = activity.findViewById(PrintOptionsIds.printer_list);
        assertEquals(1, list.getAdapter().getItemCount());
        controller.pause();
        // a printer the cache kept from an earlier session would give its own name
        PrinterCache.getInstance(activity).removePrinter("http://127.0.0.1");
        PrintSpoolerExample host = new PrintSpoolerExample();
        host.startDiscovery();
        PrinterInfo printer = host.awaitPrinter("http://127.0.0.1");
        // The reported name is the one typed into the dialog, so the session took this printer
        // from the added list.
        assertEquals("Desk", printer.getName());
    }

    /** An invalid, unknown or already listed address is refused with its message; no name, no OK. */
    @Test
    public void badAddressesAreRefused() throws Exception {
        StandInMfp.start();
        AddPrintersActivity activity = open();
        // Checked straight after the dialog opens, before anything has been typed into either
        // field.
        assertFalse(openDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        assertEquals(activity.getString(PrintOptionsStrings.printer_not_found), add(activity, "Bad", "300.1.2.3"));
        assertEquals(activity.getString(PrintOptionsStrings.printer_not_found), add(activity, "None", "127.0.0.2"));
        // null means the dialog closed without an error, so the printer was added; the duplicate
        // check on the next line relies on it.
        assertNull(add(activity, "Desk", "127.0.0.1"));
        assertEquals(activity.getString(PrintOptionsStrings.printer_already_added), add(activity, "Again", "127.0.0.1"));
    }

    /** Models the code rejects: Phoenix/Dragon 2 and 3 without the PS option. */
    @Test
    public void modelsWithoutThePsOptionAreRefused() throws Exception {
        // Each pair is a configuration key followed by its new value: one sets the model and the
        // other an SNMP entry.
        StandInMfp.start("model", "e-STUDIO2802AM", "snmp.1.3.6.1.2.1.43.15.1.1.12.1.5", "4");
        AddPrintersActivity activity = open();

        assertEquals(activity.getString(PrintOptionsStrings.printer_not_found), add(activity, "Old", "127.0.0.1"));
        RecyclerView list = activity.findViewById(PrintOptionsIds.printer_list);
        // A refusal leaves the list empty as well as showing the message.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * setup takes the activity through create, start and resume, so its views and menu are ready.
     */
    private AddPrintersActivity open() {
        controller = Robolectric.buildActivity(AddPrintersActivity.class).setup();
        return controller.get();
    }

    private static AlertDialog openDialog(AddPrintersActivity activity) {
        // Selecting the add-printer menu item opens the dialog; idling the main looper lets it
        // show, so getLatestDialog returns it.
        activity.onOptionsItemSelected(new RoboMenuItem(PrintOptionsIds.action_add_printer));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types a printer into the add dialog and returns the error shown on the address, if any. */
    private static CharSequence add(AddPrintersActivity activity, String name, String address) {
        // Every call opens a new dialog and dismisses it at the end, so no field contents carry
        // over between calls.
        AlertDialog dialog = openDialog(activity);
        EditText addressField = dialog.findViewById(PrintOptionsIds.printer_address_input);
        ((EditText) dialog.findViewById(PrintOptionsIds.printer_name_input)).setText(name);
        addressField.setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog shown after OK is the progress of the address check; await runs the looper
        // until it closes, for up to 60 seconds.
        Dialog progress = ShadowDialog.getLatestDialog();
        PrintSpoolerExample.await(() -> !progress.isShowing());
        // A successful add closes the dialog, so a dialog still showing means the address was
        // refused and its error is returned; otherwise the result is null.
        CharSequence error = dialog.isShowing() ? addressField.getError() : null;
        dialog.dismiss();
        return error;
    }
}
