/*
 * Shows captured images or documents one page at a time in a pager and saves them to local or SMB
 * storage. A subclass must call initImagePager or initOfficePager before the activity resumes,
 * because setupPager is the only place pagerAdapter and viewPager are assigned, and onResume reads
 * the adapter straight away. Page-level actions (rotate, encrypt, decrypt, save changes, file
 * readiness) look up the fragment at the pager's current position and act only when that fragment
 * is already added or visible. Saving collects either singleFile or every adapter path and passes
 * them to the inherited storage dialogs.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.Tracker;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.selletor.dse.ebridge.acme.common.customlayouts.PreviewViewPager;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.PrintFileFragment;
import com.selletor.dse.ebridge.acme.common.print.PrintPreviewFragment;

import app.settings.BasePrintActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.evlatra.AppUtils;
import app.evlatra.PdfUnlockTask;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Base activity for previewing captured images and documents in a view pager
 * before they are saved.
 */
public abstract class CaptureActivity extends StorageSendActivity implements View.OnClickListener
{
    // View pager used for swiping through multiple captured images
    protected PreviewViewPager viewPager;

    // View adapter used with the view pager object to manipulate image/document views
    protected DocumentPagerAdapter pagerAdapter;

    // Left, right and rotate button
    protected ImageView pageLeftButton;
    protected ImageView pageRightButton;
    protected ImageView rotateButton;

    // HashMap to store individual page rotations for image pages
    protected HashMap<Integer, Integer> rotations;

    // Reference to global state
    protected Tracker appPreferences;

    // Single file to save instead of all pager files, if set
    protected File singleFile;

    /**
     * Both init methods go through here, so the adapter, the pager lookup and the page-selected
     * listener are set up in the same way for image and document pagers.
     */
    private void setupPager(DocumentPagerAdapter adapter) {
        pagerAdapter = adapter;

        // Initialize the view pager
        viewPager = findViewById(R.id.preview_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageSelectedListener(new PreviewViewPager.PageSelectedListener() {
            @Override
            public void onPageSelected(final int position) {
                notifyPageSelected(position);
                // instantiateItem returns the adapter's cached fragment for this position; if none
                // is cached, it creates one and queues it on a pending transaction, so that
                // fragment is not added yet and the checks below skip it.
                final PrintFileFragment pf = (PrintFileFragment) (pagerAdapter.instantiateItem(viewPager, position));
                if (pf.isAdded() || pf.isVisible()) {
                    if (pf instanceof PrintPreviewFragment) {
                        // Only pages the user has rotated have an entry in rotations, so only
                        // those have their bitmap redrawn when they are selected again.
                        if (rotations.containsKey(position)) {
                            final PrintPreviewFragment ppf = (PrintPreviewFragment) pf;
                            ppf.setBitmapImage();
                        }
                    }
                }
            }
        });
    }

    /**
     * Local saves skip the rename step; when singleFile is set, it replaces the full list of pager
     * files.
     */
    private void saveWithoutRename() {
        List<File> files = new ArrayList<>();
        if (singleFile != null) {
            files.add(singleFile);
        } else {
            files = getFiles();
        }
        // m_StorageSource has already been set by the click handler that called this method, so
        // the alert receives the tapped destination.
        skipRenameFileAlert(m_StorageSource, files);
    }

    /**
     * Chooses files the same way as saveWithoutRename, but sends them through renameFileAlert,
     * which the SMB button uses.
     */
    private void saveWithRename() {
        List<File> files = new ArrayList<>();
        if (singleFile != null) {
            files.add(singleFile);
        } else {
            files = getFiles();
        }
        // Show the rename dialog only once at a time
        if (!m_RenameDialogActivated) {
            m_RenameDialogActivated = Boolean.TRUE;
            renameFileAlert(m_StorageSource, files);
        }
    }

    /**
     * Each button writes m_StorageSource before saving, so the inherited alert methods get the
     * destination of the button that was tapped: local saves without renaming, SMB saves with
     * renaming.
     */
    private void setupSendButtons() {
        final FloatingActionButton local_button = findViewById(R.id.fab_save_local);
        final FloatingActionButton smb_button = findViewById(R.id.fab_save_smb);

        local_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                m_StorageSource = Constants.StorageSource.LOCAL;
                saveWithoutRename();
            }
        });

        smb_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                m_StorageSource = Constants.StorageSource.SMB;
                saveWithRename();
            }
        });

        Drawable drawable_local = ContextCompat.getDrawable(this, R.drawable.ic_local);
        local_button.setIconDrawable(drawable_local);

        Drawable drawable_smb = ContextCompat.getDrawable(this, R.drawable.smb);
        smb_button.setIconDrawable(drawable_smb);
    }

    /**
     * Initialize the document view pager and document view adapter.
     */
    protected void initOfficePager() {
        // The third argument is only forwarded to the two-argument constructor, which ignores its
        // flag; the second argument chooses office pages (PrintFragment) over PDF pages
        // (PdfPreviewFragment).
        final DocumentPagerAdapter adapter = new DocumentPagerAdapter(getSupportFragmentManager(), isOfficeTypeWorkflow(), false);
        setupPager(adapter);
        // Disable swiping for office pages
        viewPager.setPagingEnabled(false);
        // Disable unnecessary buttons
        if (isOfficeTypeWorkflow()) {
            // Office pages get no rotate button at all; PDF pages keep it and rotate through
            // onClick.
            rotateButton.setVisibility(View.GONE);
        } else {
            rotateButton.setOnClickListener(this);
        }
    }

    /**
     * Enables or greys out the save button, its menu and the rotate button together; when
     * disabled, the save button is tinted grey and the rotate button is dimmed to 0.3 alpha.
     */
    protected void updateSaveState(boolean bEnabled) {
        if (bEnabled) {
            mSaveFAB.setEnabled(true);
            mSaveFAB.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.accent)));
            mSaveFABMenu.setEnabled(true);
            rotateButton.setEnabled(true);
            rotateButton.setAlpha(1.0f);
        } else {
            mSaveFAB.setEnabled(false);
            mSaveFAB.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
            mSaveFABMenu.setEnabled(false);
            rotateButton.setEnabled(false);
            rotateButton.setAlpha(0.3f);
        }
    }

    /**
     * Initialize the image view pager and image view adapter.
     */
    @SuppressLint("UseSparseArrays")
    protected void initImagePager() {
        // The two-argument constructor always selects the image workflow, so each page is a
        // PrintPreviewFragment for one image path.
        setupPager(new DocumentPagerAdapter(getSupportFragmentManager(), false));
        // Initialize the rotation button
        rotateButton.setOnClickListener(this);
        // A new empty map means every page starts unrotated; keys are pager positions and values
        // are cumulative angles.
        rotations = new HashMap<>();
    }

    /**
     * Notify the current page fragment when the view pager page is selected.
     * The current page fragment is responsible for UI changes.
     *
     * @param position Position of the page that is selected
     */
    protected void notifyPageSelected(final int position) {
        // Page numbers are shown 1-based: selecting position 0 of a 3-page adapter passes 1 and 3.
        final Object v = pagerAdapter.instantiateItem(viewPager, position);
        if (v instanceof PrintPreviewFragment) {
            final PrintPreviewFragment pf = (PrintPreviewFragment)v;
            if (pf.isAdded() || pf.isVisible()) {
                pf.setPageNumberText(position + 1, pagerAdapter.getCount());
            }
        }
    }

    @Override
    protected void decryptPDF(String password, PdfUnlockTask.PdfCallback callback) {
        // Open the decrypted PDF file
        final int position = viewPager.getCurrentItem();
        // Only the page currently shown is decrypted; if its fragment is not added, or is not a
        // BasePrintActivity, nothing happens and the callback is never passed on.
        final PrintFileFragment pf = (PrintFileFragment) (pagerAdapter.instantiateItem(viewPager, position));
        if (pf.isAdded() || pf.isVisible()) {
            if (pf instanceof BasePrintActivity) {
                final BasePrintActivity rf = (BasePrintActivity) pf;
                rf.decryptDocumentAsync(password, callback);
            }
        }
    }

    @Override
    protected void encryptPDF(String password, PdfUnlockTask.PdfCallback callback) {
        final int position = viewPager.getCurrentItem();
        // As in decryptPDF, the callback reaches only the current page's fragment and is dropped
        // in every other case.
        final PrintFileFragment pf = (PrintFileFragment) (pagerAdapter.instantiateItem(viewPager, position));
        if (pf.isAdded() || pf.isVisible()) {
            if (pf instanceof BasePrintActivity) {
                final BasePrintActivity rf = (BasePrintActivity) pf;
                rf.encryptDocumentAsync(password, callback);
            }
        }
    }

    @Override
    protected List<File> getFiles() {
        // Builds one File per adapter path in pager order, reading the adapter's paths at the
        // moment of the call.
        final List<File> pageFiles = new ArrayList<>();
        for (final String path : pagerAdapter.getFilePaths()) {
            final File f = new File(path);
            pageFiles.add(f);
        }

        return pageFiles;
    }

    @Override
    public void handleMessage(Message msg) {
        // The superclass handles the message first; this class only adds its own reaction for the
        // page on screen.
        super.handleMessage(msg);

        switch (msg.what) {
            case 12:
                final int position = viewPager.getCurrentItem();
                final PrintFileFragment pf = (PrintFileFragment) (pagerAdapter.instantiateItem(viewPager, position));
                if (pf.isAdded() || pf.isVisible()) {
                    if (pf instanceof BasePrintActivity) {
                        // The fragment on screen is told its files are ready; if the page is not
                        // added yet, the message is ignored.
                        pf.onFilesReady();
                    }
                }
                break;
            default:
        }
    }

    @Override
    protected boolean isPDFEncrypted() {
        final int position = viewPager.getCurrentItem();
        final PrintFileFragment pf = (PrintFileFragment) (pagerAdapter.instantiateItem(viewPager, position));
        // Returns false whenever the current page cannot be asked, so callers treat such a page as
        // unencrypted.
        if (pf.isAdded() || pf.isVisible()) {
            if (pf instanceof BasePrintActivity) {
                final BasePrintActivity rf = (BasePrintActivity) pf;
                return rf.isDocumentEncrypted();
            }
        }
        return false;
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.rotate_button) {
            final int position = viewPager.getCurrentItem();
            final PrintFileFragment pf = (PrintFileFragment) (pagerAdapter.instantiateItem(viewPager, position));
            if (pf.isAdded() || pf.isVisible()) {
                if (pf instanceof PrintPreviewFragment) {
                    // Update image rotation
                    if (rotations.containsKey(position)) {
                        // Each tap adds 90 degrees to the page's stored angle without reducing it
                        // modulo 360, so successive taps store 90, 180, 270, then 360.
                        rotations.put(position, rotations.get(position) + 90);
                    } else {
                        rotations.put(position, 90);
                    }
                    final PrintPreviewFragment pp = (PrintPreviewFragment) pf;
                    // The fragment gets the cumulative angle first, then redraws its bitmap with
                    // it.
                    pp.setRotationAngle(rotations.get(position));
                    pp.setBitmapImage();
                } else {
                    // Rotate the PDF
                    if (pf instanceof BasePrintActivity) {
                        // The busy indicator is shown before the fragment rotates its current
                        // page, and the fragment is given uiMessageHandler for its messages.
                        toggleBusyProgress(true);
                        final BasePrintActivity rf = (BasePrintActivity) pf;
                        rf.rotateCurrentPage(uiMessageHandler);
                    }
                }
            }
        } else if (view.getId() == R.id.page_left_button) {
            // Moves one page relative to the current item; the raw index goes to the pager,
            // including -1 on the first page and getCount() on the last.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else if (view.getId() == R.id.page_right_button) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = AppUtils.getGlobalState(this);
        // setContentView must run before the findViewById calls below, which all look up views in
        // this layout.
        setContentView(R.layout.activity_capture_layout);
        mSaveFAB = findViewById(R.id.save_fab);
        mSaveFABMenu = findViewById(R.id.save_fab_menu);
        mSmbFolderText = findViewById(R.id.smb_folder_text);
        pageLeftButton = findViewById(R.id.page_left_button);
        pageRightButton = findViewById(R.id.page_right_button);
        rotateButton = findViewById(R.id.rotate_button);

        pageLeftButton.setOnClickListener(this);
        pageRightButton.setOnClickListener(this);

        // The send buttons are wired before the main save button, which also saves locally without
        // renaming.
        setupSendButtons();

        mSaveFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                m_StorageSource = Constants.StorageSource.LOCAL;
                saveWithoutRename();
            }
        });

        // Saving starts disabled; onResume enables it once the adapter holds a non-blank first
        // path.
        mSaveFAB.setEnabled(false);
        mSaveFAB.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
        mSaveFABMenu.setEnabled(false);
        updateSaveState(false);
        updateSendActionButton(m_StorageSource);
    }

    @Override
    protected void onDestroy() {
        // Both references are cleared after the superclass has torn down, so the activity no
        // longer holds the adapter or the pager.
        super.onDestroy();
        // Destroy pager adapter and view pager
        pagerAdapter = null;
        viewPager = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // hasFilePaths is false for an empty list and for a blank first path, which is what
        // resetFilePaths leaves, so a reset pager keeps saving disabled.
        boolean bHasPaths = pagerAdapter.hasFilePaths();
        updateSaveState(bHasPaths);

        // m_HideMenuItems can keep the save button and its menu disabled even when paths exist,
        // while the rotate button keeps the state set by updateSaveState.
        if (bHasPaths && !m_HideMenuItems) {
            mSaveFAB.setEnabled(true);
            mSaveFAB.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.accent)));
            mSaveFABMenu.setEnabled(true);
        } else {
            mSaveFAB.setEnabled(false);
            mSaveFAB.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
            mSaveFABMenu.setEnabled(false);
        }
    }

    @Override
    protected void savePDFChanges() {
        // Saves edits only in the current page's document; fragments of other pages are not
        // touched.
        final int position = viewPager.getCurrentItem();
        final PrintFileFragment pf = (PrintFileFragment) (pagerAdapter.instantiateItem(viewPager, position));
        if (pf.isAdded() || pf.isVisible()) {
            if (pf instanceof BasePrintActivity) {
                final BasePrintActivity rf = (BasePrintActivity) pf;
                rf.saveDocument();
            }
        }
    }
}
