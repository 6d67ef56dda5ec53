/*
 * Keeps recently used MFPDevice objects in an in-memory MRUCache keyed by endpoint, and mirrors
 * that cache to the private app file named fileName plus "_rudm.ser" using Java serialization.
 * putDevice, clear and updateIfPresent change the map while holding its lock, then call saveAsync,
 * which writes a full snapshot on a new thread. notifyRestored reloads the file on a background
 * thread and hands the first cached device to the BaseActivity that was passed in as the context.
 * The cache is reached from caller and background threads, so most access locks on the map object
 * itself.
 */
package app.discovery;

import android.content.Context;
import android.content.SharedPreferences;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.mfp.ScanDevice;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;
import com.selletor.dse.ebridge.acme.common.util.MRUCache;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

//This is the cache used to write/read data from a file in the app's internal storage
//Internal cache with automatic removal is an MRUCache object
public class PersistentDeviceCache {
    /**
     * Shared between the caller's thread and the restore and save threads; the methods that read
     * or change it lock on this object.
     */
    private MRUCache<String, MFPDevice> devices;
    private Context context;
    private String fileName;

    public PersistentDeviceCache(Context context, String fileName, int capacity) {
        this.context = context;
        this.devices = new MRUCache<String, MFPDevice>(capacity, false);
        this.fileName = fileName;
    }

    /**
     * Serializes the whole cache into memory while holding the map lock, so the slower file write
     * in saveAsync runs with the map unlocked; closing the object stream flushes its buffer into
     * the byte stream before that stream is returned.
     */
    private ByteArrayOutputStream toSerializedBytes() throws IOException {
        ByteArrayOutputStream eventByteStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(eventByteStream);
        synchronized (this.devices) {
            objectOutputStream.writeObject(this.devices);
        }
        objectOutputStream.close();
        eventByteStream.close();
        return eventByteStream;
    }

    /**
     * Replaces the in-memory contents with the saved snapshot, rebuilding each key from the
     * device's endpoint. Throws FileNotFoundException when nothing has been saved yet.
     */
    private void restoreFromFile() throws IOException, ClassNotFoundException {
        FileInputStream inputStream = this.context.openFileInput(this.fileName+"_rudm.ser");
        ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
        synchronized (this.devices) {
            this.devices.clear();
            MRUCache<String, MFPDevice> restoredCache = (MRUCache)objectInputStream.readObject();
            ArrayList<MFPDevice> deviceList = restoredCache.getArrayListOfValues();
            // Reinserts in the reverse of the order getArrayListOfValues returns, so the order of
            // the put calls is the reverse of that list.
            Collections.reverse(deviceList);
            for(MFPDevice device: deviceList){
                this.devices.put(device.getEndpoint(), device);
            }
        }
        objectInputStream.close();
        inputStream.close();
    }

    /**
     * Removing the entry first makes the put a fresh insertion even when the endpoint is already
     * cached, rather than a replacement under an existing key.
     */
    public void putDevice(MFPDevice device){
        synchronized (this.devices) {
            this.devices.remove(device.getEndpoint());
            this.devices.put(device.getEndpoint(), device);
        }
        saveAsync();
    }

    /**
     * Saving the now-empty cache also empties the file, and the stored scan settings are dropped
     * with it.
     */
    public void clear(){
        synchronized (this.devices) {
            this.devices.clear();
        }
        saveAsync();
        clearPreferences();
    }

    /**
     * Each key is removed with its own synchronous commit. Any failure is printed and not
     * rethrown, so clear still completes.
     */
    protected void clearPreferences() {
        try {
            SharedPreferences preferences = this.context.getSharedPreferences("PreferenceFileName",
                            Context.MODE_PRIVATE);

                    preferences.edit().remove("ScanFileFormat").commit();
                    preferences.edit().remove("ScanColorMode").commit();
                    preferences.edit().remove("ScanBlueOriginal").commit();
                    preferences.edit().remove("ScanResolution").commit();
                    preferences.edit().remove("ScanPaperSize").commit();
                    preferences.edit().remove("ScanDuplex").commit();
                    preferences.edit().remove("ScanOCRFirstLanguage").commit();
                    preferences.edit().remove("ScanOCRSecondLanguage").commit();
                    preferences.edit().remove("OCRFormatFile").commit();
        }
            catch (Exception ex) {
        ex.printStackTrace();
            }
    }

    /**
     * Returns the cached devices in the reverse of the order getArrayListOfValues yields.
     */
    public ArrayList<MFPDevice> getDeviceList(){
        synchronized (this.devices) {
            ArrayList<MFPDevice> list = this.devices.getArrayListOfValues();
            Collections.reverse(list);
            return list;
        }
    }

    /**
     * Runs on a new thread, so the activity setters below are called off the caller's thread. The
     * context must be a BaseActivity; otherwise the cast throws and ends the thread. The third
     * setter argument is true when the device model fully matches the DRAGON_3LNIC pattern.
     */
    public void notifyRestored(){

        Thread restoringThread = new Thread( new Runnable() {
            @Override
            public void run() {
                try {

                    restoreFromFile();
                    if(devices.size()>0){
                        // Takes the first element of the list before any reversal, which is the
                        // last device in getDeviceList order.
                        MFPDevice device = ((MFPDevice)devices.getArrayListOfValues().get(0));
                        if(device instanceof PrintDevice) {
                            boolean isDragon = false;
                            Pattern pattern = Pattern.compile(MFPDetail.MFPModel.DRAGON_3LNIC.getPattern());
                            isDragon = pattern.matcher(device.getModel()).matches();

                            ((BaseActivity)context).setPrintDevice(device, true, isDragon);
                        }
                        else if(device instanceof ScanDevice) {
                            boolean isDragon = false;
                            Pattern pattern = Pattern.compile(MFPDetail.MFPModel.DRAGON_3LNIC.getPattern());
                            isDragon = pattern.matcher(device.getModel()).matches();
                            ((BaseActivity)context).setScanDevice(device, true, isDragon);
                        }
                    }
                } catch (OptionalDataException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    // no data to read on file:
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }});
        restoringThread.start();
    }

    /**
     * Each call starts its own thread that overwrites the whole file, since MODE_PRIVATE truncates
     * the file on open. I/O errors are only printed.
     */
    public void saveAsync(){

        Thread savingThread = new Thread( new Runnable() {
            @Override
            public void run() {

                synchronized (this) {
                    try {
                        FileOutputStream fos = context.openFileOutput(fileName+"_rudm.ser", Context.MODE_PRIVATE);
                        ByteArrayOutputStream objectOutputStream = toSerializedBytes();

                        objectOutputStream.writeTo(fos);
                        fos.close();
                    }
                    catch(IOException ex){
                        ex.printStackTrace();
                    }
                }
            }});
        savingThread.start();
    }

    /**
     * Merges the new data into the cached object in place, so its key and position are unchanged.
     * If the endpoint is missing, neither the cache nor the file is touched.
     */
    public void updateIfPresent(String findEndpoint, MFPDevice newDevice){
        synchronized (this.devices) {
            if(this.devices.containsKey(findEndpoint)) {
                this.devices.get(findEndpoint).updateDevice(newDevice);
                saveAsync();
            }
        }
    }

}
