/*
 * Fills the About screen's version line. getVersionText formats the versionFormat string with "v",
 * the value of AppUtils.getDeviceName and one of four suffix strings. The suffix is chosen by the
 * isRestricted and canBrowseFiles flags from PlatformEnvironment. The method is static and needs
 * only a Context to read the strings.
 */
package com.selletor.dse.ebridge.acme.common.main;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import app.evlatra.AppUtils;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

public class AboutActivity extends NfcActivity {

    /**
     * @param act - Context
     * @return Version text
     */
    public static String getVersionText(Context act) {
        String versionText;
        // Restricted with browsing uses versionSuffixRestrictedBrowse, and restricted without
        // browsing uses versionSuffixRestricted. Unrestricted with browsing uses
        // versionSuffixBrowse, and otherwise versionSuffixDefault.
        if (PlatformEnvironment.getInstance().isRestricted()) {
            if (PlatformEnvironment.getInstance().canBrowseFiles()) {
                versionText = String.format(act.getString(StringIds.versionFormat), "v" + AppUtils.getDeviceName() + act.getString(StringIds.versionSuffixRestrictedBrowse));
            } else {
                versionText = String.format(act.getString(StringIds.versionFormat), "v" + AppUtils.getDeviceName() + act.getString(StringIds.versionSuffixRestricted));
            }
        } else {
            if (PlatformEnvironment.getInstance().canBrowseFiles()) {
                versionText = String.format(act.getString(StringIds.versionFormat), "v" + AppUtils.getDeviceName() + act.getString(StringIds.versionSuffixBrowse));
            } else {
                versionText = String.format(act.getString(StringIds.versionFormat), "v" + AppUtils.getDeviceName() + act.getString(StringIds.versionSuffixDefault));
            }
        }
        return versionText;
    }

    private void updateVersionText() {
        TextView textView = (TextView) this.findViewById(ViewIds.versionText);
        textView.setText(getVersionText(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before updateVersionText, which looks up the versionText view in
        // it.
        setContentView(LayoutIds.activityAbout);
        initialToolBar(Constants.ActionBarWorkflow.ABOUT);

        updateVersionText();
    }
}
