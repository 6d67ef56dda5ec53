/*
 * Abstract base activity on top of NfcActivity that runs the navigation drawer and turns each
 * drawer selection into a screen, a file picker or a dialog. On every start it finds the
 * NavigationView, registers itself as the listener, sets the header title from the restricted-mode
 * flag, and shows or hides entries according to installed cloud apps and share-folder preferences.
 * A selection stores its id in preferences and, for most entries, checks a permission code; it
 * then starts the target (logging an analytics event when enabled) or requests that permission,
 * and finally closes the drawer. Cloud picks come back through onActivityResult, which copies the
 * picked content locally and opens a JPG or PDF preview.
 */
package com.selletor.dse.ebridge.acme.common.main;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.selletor.dse.ebridge.acme.common.capture.PhotoDocumentActivity;
import com.selletor.dse.ebridge.acme.common.capture.ScanSettingsActivity;
import com.selletor.dse.ebridge.acme.common.cloud.CloudItem;
import com.selletor.dse.ebridge.acme.common.print.PrintImageExplorer;
import com.selletor.dse.ebridge.acme.common.fileviewers.SmbShareFileExplorerActivity;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;
import com.selletor.dse.ebridge.acme.common.print.QRPrintPreviewActivity;
import app.evlatra.AppUtils;
import app.evlatra.FileCopier;
import app.evlatra.FileUtils;
import app.res.StringIds;
import app.res.ViewIds;
import logging.Logger;

import java.io.File;

public abstract class NavigationDrawerActivity extends
		NfcActivity implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Built lazily the first time the license entry is chosen, then reused for later selections.
	 */
	private AlertDialog mAboutLicenseDialog;

	/**
	 * Built lazily like the license dialog and reused; its message view is made link-clickable
	 * each time it is shown.
	 */
	private AlertDialog mPrivacyPolicyDialog;

	/**
	 * Set in initialNavigationDrawer and stays null if the layout has no nav view, in which case
	 * onStart skips the visibility updates.
	 */
	private Menu mNavMenu;

	/**
	 * Keeps the last toast so a repeated Google Drive tap cancels the old message instead of
	 * queueing another.
	 */
	private Toast toast;

	private void createAboutDialog() {
		mAboutLicenseDialog = AppUtils.createEulaDialog(this, false);
	}

	private void createPrivacyPolicyDialog() {
		mPrivacyPolicyDialog = AppUtils.createPrivacyPolicyDialog(this, false);
	}

	/**
	 * Ties one menu entry's visibility to whether the given package is installed; called once per
	 * cloud provider on each start.
	 */
	private void hideOrShowMenu(Menu menu, String packageName, int id) {
		boolean installed = isCloudInstalled(packageName);
		menu.findItem(id).setVisible(installed);
	}

	public abstract boolean isPrintWorkflow();

	public abstract boolean isImageTypeWorkflow();

	public abstract boolean isOfficeTypeWorkflow();

	/**
	 * Runs on every onStart, so the listener and header title are set again each time the activity
	 * becomes visible.
	 */
	private void initialNavigationDrawer() {
		NavigationView view = (NavigationView) findViewById(ViewIds.navView);
		if (view != null) {
			view.setNavigationItemSelectedListener(this);

			// Header view 0 is the drawer's first header; its title view shows the restricted or
			// the default title string.
			TextView textVersion = view.getHeaderView(0).findViewById(ViewIds.navHeaderTitle);
			textVersion.setText(PlatformEnvironment.getInstance()
					.isRestricted() ? StringIds.headerTitleRestricted : StringIds.headerTitleDefault);

			mNavMenu = view.getMenu();
		}
	}

	/**
	 * Takes a package name; getPackageInfo throws NameNotFoundException for a package that is not
	 * installed, which is the only way this returns false.
	 */
	private boolean isCloudInstalled(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		// Logs once per call, so each onStart writes four such lines from updateCloudMenu.
		FileUtils.logWithCaller("returning installed " + app_installed);
		return app_installed;
	}

	/**
	 * Shows each cloud storage entry only if its app is installed.
	 */
	private void updateCloudMenu(Menu menu) {
		hideOrShowMenu(menu, "com.box.android", ViewIds.navBox);
		hideOrShowMenu(menu, "com.dropbox.android", ViewIds.navDropbox);
		hideOrShowMenu(menu, "com.google.android.apps.docs", ViewIds.navGoogleDrive);
		hideOrShowMenu(menu, "com.microsoft.skydrive", ViewIds.navOneDrive);
	}

	private void updateNavigationDrawerMenu(Menu menu) {
		updateShareFolder(menu);
		updateCloudMenu(menu);
	}

	/**
	 * If user has enable it and configured the setting, allow them to access
	 * the folders
	 */
	private void updateShareFolder(Menu menu) {
		// Both flags default to false when absent, so the share-folder entry stays hidden until
		// both are stored as true.
		boolean isEnable = m_AppPrefs.getBoolean(
				"Windows_Share_Enable", false);
		boolean isConfigured = m_AppPrefs.getBoolean(
				"Windows_Share_Configured", false);
		if (isEnable && isConfigured) {
			menu.findItem(ViewIds.navShareFolder).setVisible(true);
		} else {
			menu.findItem(ViewIds.navShareFolder).setVisible(false);
		}
	}


    /**
     * Method is called with the results of an activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 99 is what the Box, Dropbox, Google Drive and OneDrive entries launch with; results
        // with any other request code are ignored here.
        if (requestCode == 99) {

            if (resultCode == RESULT_OK) {

                Uri uri = data.getData();

                File file = null;
                CloudItem.FileType type = null;
                try {
                    // The content is copied to a local file before its type is checked, so an
                    // unsupported type still leaves the copy behind.
                    file = FileCopier.copyUri(this, uri);
                    ContentResolver contentResolver = getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    // The extension comes from the resolver's MIME type, e.g. "application/pdf"
                    // maps to "pdf", which matches FileType.PDF ignoring case; anything other than
                    // JPG or PDF returns without a preview.
                    String currentExt = mime
                            .getExtensionFromMimeType(contentResolver
                                    .getType(uri));
                    if (currentExt.equalsIgnoreCase(CloudItem.FileType.JPG
                            .toString())) {
                        type = CloudItem.FileType.JPG;
                    } else if (currentExt
                            .equalsIgnoreCase(CloudItem.FileType.PDF
                                    .toString())) {
                        type = CloudItem.FileType.PDF;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    // Failures are only logged; the preview below still runs if the copy had
                    // already produced a file.
                    Logger.error("Failed to download file");
                }
                if (file != null) {
                    // The preview path is rebuilt from the external storage directory and the
                    // copied file's name; every provider uses the Google Drive workflow icon.
                    String filePathName = Constants.StoragePaths.externalDirPath
                            + "/" + file.getName();
                    AppUtils.openPreview(this, filePathName, type,
                            Constants.ActionBarWorkflow.GOOGLE_DRIVE
                                    .getIconId());
                }
            }
        }
    }
	
	/**
	 * Method is called when created.<br>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int idSelected = item.getItemId();
		// Saved before the permission check, so the chosen id is stored even when the branch ends
		// up requesting permission; apply writes asynchronously.
		m_AppPrefs
                .edit()
				.putInt("CheckPermissionButtonId",
                        idSelected)
                .apply();
        Bundle bundle = new Bundle();
        // Code 23 is used on Android 10 (Q) and later, 24 on older versions; the same code goes to
        // both hasPermission and requestPermission.
        int permission = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permission = 23;
        } else {
            permission = 24;
        }
        // Each permission-gated branch either does its work or only requests the permission; the
        // user has to pick the entry again after granting it.
        if(idSelected == ViewIds.navImages){
            if(AppUtils.hasPermission(this, permission)){
                bundle.putString("Access","Image");
                // An event is logged only when the shared analytics instance exists and
                // AppUtils.isStoredFlagSet is true.
                if(BaseActivity.analytics != null && AppUtils.isStoredFlagSet(this)){
                    BaseActivity.analytics.logEvent("Access",bundle);
                }
                Intent intent = new Intent(this, PrintImageExplorer.class);
                // With CLEAR_TOP plus SINGLE_TOP, an instance already in the task has the
                // activities above it finished and receives onNewIntent instead of a new instance
                // being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }else{
                AppUtils.requestPermission(this,permission);
            }
        }else if (idSelected == ViewIds.navLocalDocuments) {
            if(AppUtils.hasPermission(this, permission)){
                bundle.putString("Access","Document");
                if(BaseActivity.analytics != null && AppUtils.isStoredFlagSet(this)){
                    BaseActivity.analytics.logEvent("Access",bundle);
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                        "image/jpeg",
                        "image/jpg",
                        "application/pdf" });
                startActivityForResult(intent,
                        111);
            }else{
                AppUtils.requestPermission(this,permission);
            }
        } else if (idSelected == ViewIds.navBox) {
            if(AppUtils.hasPermission(this, permission)){
                bundle.putString("Access","Box");
                if(BaseActivity.analytics != null && AppUtils.isStoredFlagSet(this)){
                    BaseActivity.analytics.logEvent("Access",bundle);
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // setPackage limits GET_CONTENT to the Box app, so the pick is served only by that
                // provider.
                intent.setPackage("com.box.android");
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                        "image/jpeg",
                        "image/jpg",
                        "application/pdf" });
                startActivityForResult(intent,
                        99);
            }else{
                AppUtils.requestPermission(this,permission);
            }
        } else if (idSelected == ViewIds.navDropbox) {
            if(AppUtils.hasPermission(this, permission)){
                bundle.putString("Access","Dropbox");
                if(BaseActivity.analytics != null && AppUtils.isStoredFlagSet(this)){
                    BaseActivity.analytics.logEvent("Access",bundle);
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setPackage("com.dropbox.android");
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                        "image/jpeg",
                        "image/jpg",
                        "application/pdf" });
                startActivityForResult(intent,
                        99);
            }else{
                AppUtils.requestPermission(this,permission);
            }
        } else if (idSelected == ViewIds.navGoogleDrive) {
            if(AppUtils.hasPermission(this, permission)){
                // Google Drive gets an extra check: an installed but disabled app shows a toast
                // and no picker is launched.
                ApplicationInfo info = null;
                try {
                    info = getApplicationContext().getPackageManager()
                            .getApplicationInfo(
                                    "com.google.android.apps.docs", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (!info.enabled) {
                    if(toast != null)
                        toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), getString(StringIds.googleDriveDisabled),
                            Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    bundle.putString("Access","GoogleDrive");
                    if(BaseActivity.analytics != null && AppUtils.isStoredFlagSet(this)){
                        BaseActivity.analytics.logEvent("Access",bundle);
                    }
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setPackage("com.google.android.apps.docs");
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                            "image/jpeg",
                            "image/jpg",
                            "application/pdf" });
                    startActivityForResult(intent,
                            99);
                }
            }else{
                AppUtils.requestPermission(this,permission);
            }
        } else if (idSelected == ViewIds.navOneDrive) {
            if(AppUtils.hasPermission(this, permission)){
                bundle.putString("Access","OneDrive");
                if(BaseActivity.analytics != null && AppUtils.isStoredFlagSet(this)){
                    BaseActivity.analytics.logEvent("Access",bundle);
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setPackage("com.microsoft.skydrive");
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                        "image/jpeg",
                        "image/jpg",
                        "application/pdf" });
                startActivityForResult(intent,
                        99);
            }else{
                AppUtils.requestPermission(this,permission);
            }

        } else if (idSelected == ViewIds.navShareFolder) {
            // Share folder and scan settings start their screens without logging an analytics
            // event.
            if(AppUtils.hasPermission(this, permission)){
                Intent intent = new Intent(this,
                        SmbShareFileExplorerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
            }else{
                AppUtils.requestPermission(this,permission);
            }

        }else if (idSelected == ViewIds.navMfpQr) {
            if(AppUtils.hasPermission(this, permission)){
                // The QR preview is opened with the "hide instructions" extra set to true.
                bundle.putString("Access","MFP QR");
                if(BaseActivity.analytics != null && AppUtils.isStoredFlagSet(this)){
                    BaseActivity.analytics.logEvent("Access",bundle);
                }
                Intent intent = new Intent(this,
                        QRPrintPreviewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("hide instructions", true);
                startActivity(intent);
            }else{
                AppUtils.requestPermission(this,permission);
            }

        }else if (idSelected == ViewIds.navScanSettings) {
            if(AppUtils.hasPermission(this, permission)){
                Intent intent = new Intent(this,
                        ScanSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
            }else{
                AppUtils.requestPermission(this,permission);
            }

        }else if (idSelected == ViewIds.navPhotoDocument) {
            if(AppUtils.hasPermission(this, permission)){
                // Logged under the same "Document" label as the local documents entry.
                bundle.putString("Access","Document");
                if(BaseActivity.analytics != null && AppUtils.isStoredFlagSet(this)){
                    BaseActivity.analytics.logEvent("Access",bundle);
                }
                Intent intent = new Intent(this,
                        PhotoDocumentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
            }else{
                AppUtils.requestPermission(this,permission);
            }

		} else if (idSelected == ViewIds.navHome) {
			// Home, About, License and Privacy Policy need no permission; the home class comes
			// from m_ActivityClassManager.
			Intent intent = new Intent(getApplicationContext(),
					m_ActivityClassManager.getActivityClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (idSelected == ViewIds.navAbout) {
			Intent intent = new Intent(this, AboutActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (idSelected == ViewIds.navLicense) {
			// The dialog is created on first use only, so later selections show the same instance.
			if (mAboutLicenseDialog == null) {
				createAboutDialog();
			}
			mAboutLicenseDialog.show();
		} else if (idSelected == ViewIds.navPrivacyPolicy) {
			if (mPrivacyPolicyDialog == null) {
				createPrivacyPolicyDialog();
			}
			// The movement method is set after show because the dialog's message view is only
			// built once the dialog is shown.
			mPrivacyPolicyDialog.show();
            // Make the textview in the AlertDialog clickable
			((TextView) mPrivacyPolicyDialog.findViewById(android.R.id.message))
					.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// Runs for every selection, including ones that only requested permission or matched no
		// branch; returning true marks the item as handled.
		mDrawer.closeDrawer(GravityCompat.START);

		return true;
	}

	@Override
	protected void onStart() {
		// Rebuilding on each start lets the menu reflect apps installed or removed and share
		// settings changed while the activity was away.
		super.onStart();
		initialNavigationDrawer();
		if (mNavMenu != null) {
			updateNavigationDrawerMenu(mNavMenu);
		}
	}
}
