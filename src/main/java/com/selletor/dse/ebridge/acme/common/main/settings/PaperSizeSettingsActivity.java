/*
 * Shows a RecyclerView of paper-size rows built by PaperSizeListBuilder and keeps the row list,
 * the adapter and the stored custom sizes in step. Adding goes through a dialog; its fields are
 * parsed, checked by CustomPaperSize, stored and then appended as a row. Swiping a custom row
 * removes it from the adapter and from storage. The static helpers report which sizes are on:
 * getPaperSizes reads the boolean under each PaperSizeSetting key, and getCustomPaperSizes passes
 * the question to CustomPaperSize.
 */
package com.selletor.dse.ebridge.acme.common.main.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evlatra.AppUtils;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

import java.util.ArrayList;
import java.util.Set;

import com.selletor.dse.ebridge.acme.common.main.settings.custompapersize.CustomPaperSize;

/**
 * The paper sizes the user offers for printing: each is switched on by the boolean preference under its key.
 * The screen lists the sizes the settings know and the user's own (PaperSizeListBuilder); its menu
 * adds a custom size and a swipe removes one.
 */
public class PaperSizeSettingsActivity extends NfcActivity {

    private final PaperSizeListBuilder builder = new PaperSizeListBuilder();
    /**
     * Passed to the adapter when it is created; the swipe position and the insert index are
     * positions in this list.
     */
    private ArrayList<PaperSizeListBuilder.PaperSizeItem> items;
    private PaperSizeListBuilder.PaperSizeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.paperSizeSettings);
        initialToolBar(Constants.ActionBarWorkflow.SETTINGS);

        items = builder.buildItems(this);
        adapter = builder.createAdapter(this, items);
        RecyclerView list = findViewById(ViewIds.paperSizeList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Only custom rows reach the listener: a swiped one is deleted with its stored size.
        new ItemTouchHelper(builder.createTouchCallback((holder, direction, position) -> {
            // The item is fetched before the rows are removed, because removing shifts the later
            // positions.
            PaperSizeListBuilder.PaperSizeItem item = items.get(position);
            adapter.removeAt(position, false);
            adapter.removeItem(item);
            // The cast to CustomPaperSizeItem depends on only custom rows being swipeable; its
            // customSize is what gets deleted from the preferences.
            CustomPaperSize.remove(((PaperSizeListBuilder.CustomPaperSizeItem) item).customSize, m_AppPrefs);
        })).attachToRecyclerView(list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 1 is the only menu id this activity handles itself; onOptionsItemSelected passes
        // every other id to the superclass.
        menu.add(0, 1, 0, StringIds.addCustomPaperSize);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 1) {
            return super.onOptionsItemSelected(item);
        }
        // The layout is inflated with no parent, because the dialog provides the container.
        View view = getLayoutInflater().inflate(LayoutIds.customPaperSizeDialog, null);
        Spinner unit = view.findViewById(ViewIds.customPaperUnit);
        // The positions are CustomPaperSize.UNIT_INCH and UNIT_MM.
        unit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"in", "mm"}));
        // The fields are read only when OK is pressed, so the lambda holds the view, not the
        // values; Cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(StringIds.addCustomPaperSize)
                .setView(view)
                .setPositiveButton(StringIds.ok, (dialog, which) -> addCustomPaperSize(
                        ((EditText) view.findViewById(ViewIds.customPaperName)).getText().toString(),
                        ((EditText) view.findViewById(ViewIds.customPaperWidth)).getText().toString(),
                        ((EditText) view.findViewById(ViewIds.customPaperHeight)).getText().toString(),
                        unit.getSelectedItemPosition()))
                .setNegativeButton(StringIds.cancel, null)
                .show();
        return true;
    }

    /**
     * Stores the size and shows it at the end of the list, or tells that the input is not valid.
     */
    boolean addCustomPaperSize(String name, String width, String height, int unit) {
        // If either number fails to parse, both become zero before validation; for example, width
        // "8.5" and height "abc" give w = h = 0.
        double w, h;
        try {
            w = Double.parseDouble(width);
            h = Double.parseDouble(height);
        } catch (NumberFormatException e) {
            w = h = 0;
        }
        // Validation sees the raw name; the name is trimmed only when it is stored.
        if (!CustomPaperSize.isValid(name, w, h, m_AppPrefs)) {
            AppUtils.createOkDialog(this, getString(StringIds.errorTitle), getString(StringIds.invalidInput)).show();
            return false;
        }
        // The unit is the spinner position: 0 for "in" and 1 for "mm", in the order of the spinner
        // labels.
        CustomPaperSize size = new CustomPaperSize(name.trim(), w, h, unit);
        CustomPaperSize.add(size, m_AppPrefs);
        // Inserting at items.size() puts the new row after every existing row.
        adapter.insertItem(builder.createCustomItem(size), items.size());
        return true;
    }

    /**
     * Each key follows the PWG self-describing media name form: a class prefix, a size name, then
     * width x height with its unit, as in iso_a4_210x297mm. title is the string resource id of the
     * row label.
     */
    public enum PaperSizeSetting implements BasePreferenceActivity.KeyProvider {
        ARCH_B12X18("na_arch-b_12x18in", StringIds.paperArchB12x18),
        CUSTOM_SRA3320X450("custom_sra3_320x450mm", StringIds.paperCustomSra3320x450),
        CUSTOM_SRA3320X460("custom_sra3_320x460mm", StringIds.paperCustomSra3320x460),
        ISO_A3("iso_a3_297x420mm", StringIds.paperIsoA3),
        ISO_A4("iso_a4_210x297mm", StringIds.paperIsoA4),
        ISO_A5("iso_a5_148x210mm", StringIds.paperIsoA5),
        ISO_A6("iso_a6_105x148mm", StringIds.paperIsoA6),
        JIS_B4("jis_b4_257x364mm", StringIds.paperJisB4),
        JIS_B5("jis_b5_182x257mm", StringIds.paperJisB5),
        OM_FOLIO("om_folio_210x330mm", StringIds.paperOmFolio),
        ROC8K("roc_8k_10.75x15.5in", StringIds.paperRoc8k),
        ROC16K("roc_16k_7.75x10.75in", StringIds.paperRoc16k),
        SUPER_B13X19("na_super-b_13x19in", StringIds.paperSuperB13x19),
        LEDGER("na_ledger_11x17in", StringIds.paperLedger),
        LEGAL("na_legal_8.5x14in", StringIds.paperLegal),
        CUSTOM13_5_LEGAL("custom_13.5inchlegal_8.5x13.5in", StringIds.paperCustom13_5Legal),
        FOOLSCAP("na_foolscap_8.5x13in", StringIds.paperFoolscap),
        LETTER("na_letter_8.5x11in", StringIds.paperLetter),
        INVOICE("na_invoice_5.5x8.5in", StringIds.paperInvoice),
        EXECUTIVE("na_executive_7.25x10.5in", StringIds.paperExecutive),
        COMPUTER("custom_computer_10.125x14in", StringIds.paperComputer),
        CUSTOM_SQ("custom_8.5sq_8.5x8.5in", StringIds.paperCustomSq),
        INDEX3X5("na_index-3x5_3x5in", StringIds.paperIndex3x5),
        NUMBER10("na_number-10_4.125x9.5in", StringIds.paperNumber10),
        NUMBER9("na_number-9_3.875x8.875in", StringIds.paperNumber9),
        ISO_DL("iso_dl_110x220mm", StringIds.paperIsoDl),
        ISO_C5("iso_c5_162x229mm", StringIds.paperIsoC5),
        JPN_HAGAKI("jpn_hagaki_100x148mm", StringIds.paperJpnHagaki),
        JPN_OUFUKU("jpn_oufuku_148x200mm", StringIds.paperJpnOufuku),
        MONARCH("na_monarch_3.875x7.5in", StringIds.paperMonarch),
        JPN_YOU4("jpn_you4_105x235mm", StringIds.paperJpnYou4),
        JPN_CHOU3("jpn_chou3_120x235mm", StringIds.paperJpnChou3),
        JPN_CHOU4("jpn_chou4_90x205mm", StringIds.paperJpnChou4);

        /**
         * The preference key under which this size's on/off boolean is stored.
         */
        private final String key;
        private final int title;

        PaperSizeSetting(String key, int title) {
            this.key = key;
            this.title = title;
        }

        public String getKey() {
            return key;
        }

        public int getTitle() {
            return title;
        }
    }

    /** The standard paper sizes switched on, in this order. */
    public static ArrayList<PaperSizeSetting> getPaperSizes(Context context) {
        // Reads the private preferences file named PreferenceFileName, so a caller needs only a
        // Context, not this activity.
        SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        ArrayList<PaperSizeSetting> enabled = new ArrayList<>();
        for (PaperSizeSetting setting : PaperSizeSetting.values()) {
            // A size with no stored value counts as off, so a size is enabled only once its switch
            // has been set.
            if (prefs.getBoolean(setting.getKey(), false)) {
                enabled.add(setting);
            }
        }
        // The order follows the enum declaration, so ISO_A4 comes before LETTER when both are on;
        // the list is empty when none are on.
        return enabled;
    }

    /** The user-defined paper sizes switched on. */
    public static Set<CustomPaperSize> getCustomPaperSizes(SharedPreferences prefs) {
        // Which custom sizes count as on is decided by CustomPaperSize.loadEnabled.
        return CustomPaperSize.loadEnabled(prefs);
    }
}
