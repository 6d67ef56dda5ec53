package com.selletor.dse.ebridge.acme.common.nfc;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.selletor.dse.ebridge.acme.common.capture.ScanSettingsActivity;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.crashhandled.CrashHandledActivity;
import com.selletor.dse.ebridge.acme.common.print.BasePrintActivity;
import logging.Logger;
import res.RawIds;
import app.res.StringIds;
import app.evlatra.AppUtils;
import app.evlatra.CredentialStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity that adds NFC host card emulation and NDEF handover support.
 */
public class NfcActivity extends CrashHandledActivity {

    /**
     * Selects which HCE service onResume starts: 0 means user authentication, 1 means handover,
     * and any other value leaves the service untouched. Set it before onResume runs.
     */
    private int mNfcMode = 0;

    @Override
    protected void onPause() {
        super.onPause();
        // Only NdefReceiver activities stop the HCE service on pause, so a service started by any
        // other activity keeps running after it leaves the foreground.
        if (this instanceof NdefReceiver) {
            stopHCEService();
        }
        // This pairs with the registration at the end of onResume, so the receiver is registered
        // only while the activity is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHCESentReceiver);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so a changed preference or NFC state takes effect without
        // restarting the activity.
        startHCEServiceIfEnabled(mNfcMode);

        boolean isHandoverOn = AppUtils.getBooleanPreference(this, StringIds.pref_nfc_handover);
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if ((nfcAdapter != null) && nfcAdapter.isEnabled()) {
            // when NFC is enabled, check if this activity should receive NdefDiscovered action
            if (isHandoverOn && this instanceof NdefReceiver) {
                // Enable NFC foreground mode
                registerToReceiveNFCMessages();

                // An intent delivered by foreground dispatch or by the launcher filter carries one
                // of the three discovery actions checked below.
                String action = getIntent().getAction();
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                        || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                        || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                    // The action is cleared after handling, so a later resume with the same intent
                    // does not process the same tag again.
                    handleNDEFMessage(getIntent());
                    //clear action for further usage
                    getIntent().setAction("");
                }
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mHCESentReceiver, new IntentFilter(EbpcHceService.EXTRA_HCE_DATA));
    }

    /**
     * Set the NFC mode
     * @param mode NFC mode to set
     */
    protected void setNfcMode(int mode) {
        mNfcMode = mode;
    }

    /**
     * Cancels any running print or scan job before handing each NDEF message to the receiver, so
     * the new device from the tap takes over.
     */
    private void handleNDEFMessage(Intent intent) {
        Parcelable[] rawMessages =
                intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);


        // Cancel any ongoing printing or scanning.
        if (this instanceof BasePrintActivity) {
            ((BasePrintActivity) this).getPrintController().cancel();
        } else if (this instanceof ScanSettingsActivity) {
            ((ScanSettingsActivity) this).getScanController().cancel();
        }

        // Intents without NDEF data, such as TAG_DISCOVERED, skip delivery but still cancel jobs,
        // show the keyboard and log analytics.
        if (rawMessages != null) {
            NdefMessage[] msgs = new NdefMessage[rawMessages.length];
            for (int i = 0; i < rawMessages.length; i++) {
                msgs[i] = (NdefMessage) rawMessages[i];
            }

            for (NdefMessage msg : msgs) {
                // Each message gets its own try, so a receiver failure on one message is logged
                // and the remaining messages are still delivered.
                try {
                    ((NdefReceiver) this).onNdefMessage(msg.toByteArray());
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        // send analytics
        if (BaseActivity.analytics != null) {
            // The discover event is logged only when a collector exists and the stored flag
            // permits it.
            if(AppUtils.isStoredFlagSet(this)) {
                Bundle discover = new Bundle();
                discover.putString("device_count", "1");
                discover.putString("discovery_type", "nfc");
                BaseActivity.analytics.logEvent("discover", discover);
            }
        }
    }

    /**
     * Register to be the highest priority activity that receives NFC Ndef Discovered intents;
     * NFC must be enabled for this to take effect. The application is put into the foreground
     * mode and is active for all intents regardless of what application has priority.
     * To be effective, ensure that the AndroidManifest has the android.nfc.NDEF_DISCOVERED intent-filter.
     */
    private void registerToReceiveNFCMessages() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        //Need the pending intent so we can get onNewIntent called.
        //The PendingIntent is mutable so the NFC system can fill in the tag data.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new
                Intent(this, getClass()), PendingIntent.FLAG_MUTABLE);

        // Devices without NFC hardware return a null adapter, in which case foreground dispatch is
        // skipped.
        if (nfcAdapter != null) {
            // Passing null filters and tech lists makes this activity receive every tag while it
            // is in the foreground.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    /**
     * Starts or stops the HCE service so its state matches the given mode and the matching
     * preference. When NFC is missing or off, the service is always stopped.
     */
    private void startHCEServiceIfEnabled(int nfcMode) {
        // check required features and services
        if (!AppUtils.hasNfcService(this) || !AppUtils.isNfcEnabled(this)) {
            stopHCEService();
            return;
        }

        // finally, enable HCE service according to preference
        switch(nfcMode) {
            case 0:
                // start HCE service if authentication flag is enabled
                if (AppUtils.getBooleanPreference(this, StringIds.pref_nfc_auth)) {
                    startAuthService();
                } else {
                    stopHCEService();
                }
                break;
            case 1:
                // start HCE service if handover flag is enabled
                if (AppUtils.getBooleanPreference(this, StringIds.pref_nfc_handover)) {
                    startHandoverService();
                } else {
                    stopHCEService();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the HCE service with the user's credentials, RSA-encrypted and Base64-encoded per
     * block. It does nothing when the device lacks host card emulation.
     */
    private void startAuthService() {
        PackageManager packageManager = this.getPackageManager();
        //check user authentication by using nfc
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
            Intent hceService = new Intent(this, EbpcHceService.class);
            // setup auth intent
            hceService.putExtra(EbpcHceService.EXTRA_USERAUTH_FLAG, true);

            // encrypt credentials for submission
            String credentials = getCredentials();
            RsaCipher cipher = new RsaCipher(this);
            cipher.loadPublicKey(RawIds.public_key);
            // getBytes uses the platform default charset, so non-ASCII credentials depend on the
            // device encoding.
            byte[] encryptedCredentials = cipher.encryptAll(credentials.getBytes(), true);
            hceService.putExtra(EbpcHceService.EXTRA_USERAUTH, encryptedCredentials);
            this.startService(hceService);
        }
    }

    private void startHandoverService() {
        PackageManager packageManager = this.getPackageManager();
        //check handover by using nfc
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
            Intent hceService = new Intent(this, EbpcHceService.class);
            // setup print intent
            hceService.putExtra(EbpcHceService.EXTRA_PRINT_FLAG, true);
            this.startService(hceService);
        }
    }

    private void stopHCEService() {
        Intent hceService = new Intent(this, EbpcHceService.class);
        this.stopService(hceService);
    }

    /**
     * Builds a JSON object holding UserName, Password and AuthenticationServer. If JSON fails to
     * put a value, the fields added before the failure are still returned.
     */
    private String getCredentials() {
        JSONObject credentials = new JSONObject();
        try {
            String userName = getStringPref(StringIds.pref_user_name);
            String password = CredentialStore.getStoredPassword(this, userName);
            String domain = getStringPref(StringIds.pref_auth_server);
            credentials.put("UserName", userName);
            credentials.put("Password", password);
            credentials.put("AuthenticationServer", domain);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return credentials.toString();
    }

    final BroadcastReceiver mHCESentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
}
