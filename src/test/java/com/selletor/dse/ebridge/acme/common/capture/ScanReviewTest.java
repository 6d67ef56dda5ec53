/*
 * Checks what a user can do with scanned pages once the preview is open: rotate and delete them,
 * leave the preview, save them through the document picker or to local storage, name the files,
 * and hand them to other apps. Most tests get a two-page image preview from scannedPreview and
 * then drive it by clicks, menu items or direct calls to its methods. They idle the main looper
 * whenever a dialog or result has to be processed before the next step. Dialogs are read back as
 * the latest one shown, so the steps must follow the order in which the app shows them.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.app;
import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.scannedPreview;
import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuBuilder;

import app.res.StringIds;
import app.res.ViewIds;

import app.evlatra.AppUtils;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.PlatformEnvironment;
import com.selletor.dse.ebridge.acme.paid.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mfpstandin.MfpStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Reviewing the scanned pages, saving them on the device and sharing them. */
@RunWith(RobolectricTestRunner.class)
public class ScanReviewTest {

    /**
     * Besides stopping the device and closing the preview, setInstance(null) removes the
     * restricted platform installed by the ReRite test, so it does not carry into later tests.
     */
    @After
    public void stopMfp() {
        MfpStandIn.stop();
        ScanJobs.closePreview();
        PlatformEnvironment.setInstance(null);
    }

    /**
     * Runs every task queued on the main looper; used after any step whose effect is posted rather
     * than immediate.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types a name into the latest dialog's name field and presses the given button. It returns
     * the dialog that is latest after the click, so a caller can inspect a follow-up such as the
     * retry prompt.
     */
    private static AlertDialog answer(String name, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(ViewIds.nameInput)).setText(name);
        dialog.getButton(button).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pagesAreShownRotatedDeletedAndLeavingAsksFirst() throws Exception {
        ScanPreviewActivity preview = scannedPreview();
        // scannedPreview scans two pages, so the pager starts with two.
        assertEquals(2, preview.pagerAdapter.getCount());
        ImageView page = preview.findViewById(ViewIds.previewImage);
        // A positive height together with a drawable shows that the first page was laid out and
        // loaded, not only added to the adapter.
        assertTrue(page.getHeight() > 0 && page.getDrawable() != null);

        preview.findViewById(R.id.rotate_button).performClick();
        // rotations is keyed by page index, so one tap on the first page stores 90 under index 0.
        assertEquals(Integer.valueOf(90), preview.rotations.get(0));
        shadowOf(preview).clickMenuItem(ViewIds.delete);
        assertEquals(1, preview.pagerAdapter.getCount());

        // Back with pages still in the preview asks first: the negative button keeps the preview
        // open, and a second back followed by the positive button finishes it.
        preview.onBackPressed();
        AlertDialog loseWork = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(StringIds.loseWorkTitle), shadowOf(loseWork).getTitle().toString());
        loseWork.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(preview.isFinishing());
        preview.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(preview.isFinishing());
    }

    /** After the first of three pages is deleted, the second place shows the third page, not the second again. */
    @Test
    public void theDeletedPagesFollowersMoveUpAPlace() throws Exception {
        // Three sheets mean this test runs its own scan instead of scannedPreview, which yields
        // two pages.
        ScanJobs.selectScanner("adfSheets", "3");
        ScanSettingsActivity scan = ScanJobs.openScanScreen();
        ScanJobs.pick(scan, ViewIds.fileTypeRow, app().getString(StringIds.imageFormatId));
        ActivityController<ScanPreviewActivity> shown = Robolectric.buildActivity(ScanPreviewActivity.class,
                ScanJobs.scanAndWaitForPreview(scan)).setup();
        ScanPreviewActivity preview = shown.get();
        // The paths are copied before the delete so the original third page can still be named
        // afterwards.
        List<String> pages = new ArrayList<>(preview.pagerAdapter.getFilePaths());

        shadowOf(preview).clickMenuItem(ViewIds.delete);
        // Jumping to place 1 without animation makes the pager build that place's item, whose
        // filePath must be the old third page.
        preview.viewPager.setCurrentItem(1, false);
        idle();
        assertEquals(pages.get(2), ReflectionHelpers.getField(preview.pagerAdapter.instantiateItem(preview.viewPager, 1), "filePath"));
        // This preview is not the one closePreview tracks, so it is torn down here.
        shown.pause().stop().destroy();
    }

    @Test
    public void theSaveButtonWritesEachPageWhereThePickerSays() throws Exception {
        ScanPreviewActivity preview = scannedPreview();
        List<String> pages = preview.pagerAdapter.getFilePaths();

        // The save button asks for one target per page. Each picker is answered before the next
        // one appears, so the loop handles the pages in order.
        preview.findViewById(R.id.save_fab).performClick();
        for (int page = 1; page <= 2; page++) {
            ShadowActivity.IntentForResult picker = shadowOf(preview).getNextStartedActivityForResult();
            // The same request code is handed to onActivityResult in the rebuilt-preview test
            // below.
            assertEquals(112, picker.requestCode);
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
            // The suggested title ends with the page number, for example _1.jpg for the first
            // page.
            assertTrue(picker.intent.getStringExtra(Intent.EXTRA_TITLE).endsWith("_" + page + ".jpg"));
            Uri chosen = Uri.parse("content://com.example.documents/page" + page);
            ByteArrayOutputStream written = new ByteArrayOutputStream();
            // Registering an output stream for the chosen URI makes the content resolver write
            // into memory, so the saved bytes can be compared with the page file.
            shadowOf(preview.getContentResolver()).registerOutputStream(chosen, written);
            // receiveResult pairs the answer with the picker intent, so it arrives as that
            // request's result.
            shadowOf(preview).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
            idle();
            assertArrayEquals(Files.readAllBytes(new File(pages.get(page - 1)).toPath()), written.toByteArray());
        }
        // After both pages the toast gives their count, 2, before the saved-locally text.
        assertEquals("2 " + app().getString(StringIds.filesSavedLocally), ShadowToast.getTextOfLatestToast());
    }

    /** The preview is rebuilt (as under memory pressure) while the picker is open: the page still goes where it says. */
    @Test
    public void theSaveGoesOnInAPreviewRebuiltWhileThePickerIsOpen() throws Exception {
        // A second preview is built from the scanned preview's intent, so the test holds a
        // controller it can recreate.
        ActivityController<ScanPreviewActivity> shown = Robolectric.buildActivity(ScanPreviewActivity.class,
                scannedPreview().getIntent()).setup();
        List<String> pages = shown.get().pagerAdapter.getFilePaths();
        shown.get().findViewById(R.id.save_fab).performClick();

        // recreate destroys the activity and builds a new one, as the system can do while the
        // picker is in front. The pending save must still be known to the new instance.
        ScanPreviewActivity rebuilt = shown.recreate().get();
        Uri chosen = Uri.parse("content://com.example.documents/page1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(rebuilt.getContentResolver()).registerOutputStream(chosen, written);
        // The result goes straight to the rebuilt activity with the picker's request code, as the
        // system would deliver it after recreation.
        rebuilt.onActivityResult(112, Activity.RESULT_OK, new Intent().setData(chosen));
        idle();
        assertArrayEquals(Files.readAllBytes(new File(pages.get(0)).toPath()), written.toByteArray());
        shown.pause().stop().destroy();
    }

    @Test
    public void theLocalSaveKeepsScansInTheScanFolderAndScansThemForTheGallery() throws Exception {
        ScanPreviewActivity preview = scannedPreview();
        List<File> files = preview.getFiles();

        // Calling sendToStorageLocations directly skips the picker flow that the save button uses.
        preview.sendToStorageLocations(Constants.StorageSource.LOCAL, files, false, Constants.StoragePaths.ebpcScanDir);
        File saved = new File(Constants.StoragePaths.scanDir, files.get(0).getName());
        // Waiting until the media scanner has been given the saved path gives the background save
        // time to finish before the file is checked.
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertTrue(saved.isFile());
    }

    /** A name with \ / : * ? " < > | is dropped and asked again; a name that exists is offered for overwrite. */
    @Test
    public void theFileNameRuleAndTheOverwritePrompt() throws Exception {
        ScanPreviewActivity preview = scannedPreview();
        List<File> files = new ArrayList<>(preview.getFiles());
        preview.renameFileAlert(Constants.StorageSource.LOCAL, files);

        // A slash is one of the refused characters, so the answer brings back a dialog saying the
        // field is required.
        AlertDialog retry = answer("a/b", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(StringIds.fieldRequired), shadowOf(retry).getMessage().toString());
        answer("Invoice", AlertDialog.BUTTON_POSITIVE);
        // The accepted name gets the page number added, which gives Invoice_1.jpg for the first
        // page's picker.
        assertEquals("Invoice_1.jpg", shadowOf(preview).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TITLE));

        // The same single page is saved twice. The first save writes it; the second finds the file
        // already there and asks about overwriting.
        List<File> first = Arrays.asList(files.get(0));
        preview.sendToStorageLocations(Constants.StorageSource.LOCAL, first, false, Constants.StoragePaths.ebpcScanDir);
        // Waiting for the success toast makes the second save start only after the file exists.
        waitFor(() -> ("1 " + app().getString(StringIds.filesSavedLocally)).equals(ShadowToast.getTextOfLatestToast()));
        preview.sendToStorageLocations(Constants.StorageSource.LOCAL, first, false, Constants.StoragePaths.ebpcScanDir);
        waitFor(() -> app().getString(StringIds.fileExists).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(StringIds.overwrite), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Answering the prompt's positive button with the same name turns overwriting on, which is
        // recorded in m_FileOverwrite.
        answer("Invoice", AlertDialog.BUTTON_POSITIVE);
        assertTrue(preview.m_FileOverwrite);
    }

    /** A restricted platform with auto sign-in offers a ReRite item per format; it sends the pages and their configs. */
    @Test
    public void aReRiteRequestSendsThePagesAndTheirConfigsToTheTarget() throws Exception {
        // isRestricted is forced true through an anonymous subclass of the default environment;
        // the @After method resets it.
        PlatformEnvironment.setInstance(new PlatformEnvironment.DefaultPlatformEnvironment() {
            @Override
            public boolean isRestricted() {
                return true;
            }
        });
        // The sign-in, output and share-package preferences are stored before the scan, so they
        // are in place when the menu is built and the request is sent.
        app().getSharedPreferences("PreferenceFileName", 0).edit().putBoolean(app().getString(StringIds.autoSignInKey), true)
                .putString(app().getString(StringIds.savedUsernameKey), "alice")
                .putString(app().getString(StringIds.savedPasswordKey), "secret")
                .putString(app().getString(StringIds.prefReriteOutput), "me@example.com")
                .putString(app().getString(StringIds.prefReriteShareTarget), "com.example.rerite").commit();
        ScanPreviewActivity preview = scannedPreview();

        // The menu item for a format is identified by that format's preference key, so the first
        // enabled format is used to find it.
        ReRiteHelper.ReRiteFormat format = AppUtils.getEnabledFileFormats(preview).get(0);
        // A fresh MenuBuilder is filled by onCreateOptionsMenu so the ReRite item can be looked up
        // and selected directly.
        Menu menu = new MenuBuilder(preview);
        preview.onCreateOptionsMenu(menu);
        preview.onOptionsItemSelected(menu.findItem(format.getPreferenceKey()));
        // Selecting the item first asks for confirmation; the positive button starts the send.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] sent = new Intent[1];
        waitFor(() -> (sent[0] = shadowOf(preview).getNextStartedActivity()) != null);

        assertEquals("com.example.rerite", sent[0].getPackage());
        ArrayList<Uri> streams = sent[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two pages plus their configs give four streams, and the last one ending in .xml shows
        // that a config is among them.
        assertEquals(4, streams.size());
        assertTrue(streams.get(3).getPath().endsWith(".xml"));
    }

    @Test
    public void theShareMenuOffersThePagesThroughTheFileProvider() throws Exception {
        ScanPreviewActivity preview = scannedPreview();
        // Fetching the options menu makes the activity create it, and idling lets the share item
        // set up its intent.
        shadowOf(preview).getOptionsMenu();
        idle();

        // The share intent is kept by androidx's ActivityChooserModel, so its get and getIntent
        // methods are reached by reflection with access checks turned off.
        Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        // share_history.xml is the share provider's default history name, so get returns the model
        // the menu item filled.
        Intent share = (Intent) getIntent.invoke(get.invoke(null, preview, "share_history.xml"));

        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/jpeg", share.getType());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // The URIs carry the app's provider authority, the package name plus .provider, so
        // receivers get content URIs rather than file paths.
        assertEquals(app().getPackageName() + ".provider", streams.get(0).getAuthority());
    }
}
