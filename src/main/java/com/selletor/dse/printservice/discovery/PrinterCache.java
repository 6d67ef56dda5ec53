/*
 * Keeps known printers in memory, keyed by address, and mirrors them as a JSON array in private
 * shared preferences. A single instance is built lazily from the first context passed in. Its
 * constructor loads the saved array and keeps only entries whose contact path and model are set.
 * If the stored JSON cannot be parsed, it logs the raw text and deletes the key. Adding or
 * removing a printer updates the map and then rewrites the whole array.
 */
package com.selletor.dse.printservice.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import app.printer.ActivityHelper;
import print.service.PrinterInfo2;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrinterCache {
    /**
     * Set on the first getInstance call; every later context is ignored.
     */
    private static PrinterCache instance = null;
    /**
     * A printer stored under an existing address replaces the earlier one.
     */
    private Map<String, PrinterInfo2> printers;
    private SharedPreferences preferences;
    /**
     * Element type shared by the load in the constructor and every save.
     */
    private Type printerListType = new TypeToken<Collection<PrinterInfo2>>() {
    }.getType();
    private Gson gson = new Gson();

    private PrinterCache(Context context) {
        preferences = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        // The empty default means nothing was saved yet, so parsing is skipped.
        String printerCacheJson = preferences.getString("printer_cache", "");
        printers = new ConcurrentHashMap<String, PrinterInfo2>();

        if (printerCacheJson.length() > 0) {
            try {
                Collection<PrinterInfo2> printerCache = gson.fromJson(printerCacheJson, printerListType);
                for (PrinterInfo2 printerInfo2 : printerCache) {
                    // One failing entry, such as a null address rejected by ConcurrentHashMap, is
                    // logged and the rest still load.
                    try {
                        // Only entries with both values set are usable
                        if (printerInfo2.getContactPath() != null && printerInfo2.getModel() != null) {
                            printers.put(printerInfo2.getAddress(), printerInfo2);
                        }
                    } catch (Exception e) {
                        Log.e("PrinterCache", e.getMessage(), e);
                        ActivityHelper.logLongMessage("PrinterCache", printerCacheJson);
                    }
                }
            } catch (JsonSyntaxException e) {
                // Stored cache is unreadable, drop it
                Log.e("PrinterCache", e.getMessage(), e);
                ActivityHelper.logLongMessage("PrinterCache", printerCacheJson);
                // Without the bad key, the next start begins with an empty cache.
                preferences.edit().remove("printer_cache").apply();
            }
        }

    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static PrinterCache getInstance(Context context) {
        if (instance == null) instance = new PrinterCache(context);
        return instance;
    }

    public PrinterInfo2 getPrinter(String ip) {
        return printers.get(ip);
    }

    public void addPrinter(PrinterInfo2 printer) {
        printers.put(printer.getAddress(), printer);
        // commit writes synchronously before returning.
        preferences.edit().putString("printer_cache", gson.toJson(printers.values(), printerListType)).commit();
    }

    public void removePrinter(String ip) {
        printers.remove(ip);
        // apply queues the write, so this returns before it is stored.
        preferences.edit().putString("printer_cache", gson.toJson(printers.values(), printerListType)).apply();
    }

    @Override
    public String toString() {
        return gson.toJson(printers.values());
    }
}
