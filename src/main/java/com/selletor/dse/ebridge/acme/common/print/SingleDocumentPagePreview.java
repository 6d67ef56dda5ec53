/*
 * Full screen view of one file, shown either as a page of a PDF document or as a zoomable image,
 * with a print button that returns RESULT_OK to the caller. Intent extras choose the mode, the
 * file, the starting page and whether the print button is enabled. onNdefMessage also returns
 * RESULT_OK, with the payload attached to this activity's intent. onCreate first sets
 * RESULT_CANCELED as the default result.
 */
package com.selletor.dse.ebridge.acme.common.print;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;
import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFDocument;
import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFException;
import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.RadaeeView;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.NavigationDrawerActivity;
import com.selletor.dse.ebridge.acme.common.nfc.NdefReceiver;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import app.evlatra.ImageUtils;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import logging.Logger;

import java.io.Serializable;

/**
 * SingleDocPagePreview displays the preview of a single document page or image
 */

public class SingleDocumentPagePreview extends NavigationDrawerActivity implements
        RadaeeView.PageListener, NdefReceiver {

    /**
     * True for PDF page mode. A missing extra reads as true, so the image path from
     * PrintPreviewFragment passes false explicitly.
     */
    private boolean isDocumentPreview;
    private boolean isPrintWorkflow;

    @Override
    public boolean isImageTypeWorkflow() {
        // Image mode is reported to the base activity as an image workflow.
        return !isDocumentPreview;
    }

    @Override
    public boolean isOfficeTypeWorkflow() {
        return false;
    }

    @Override
    public boolean isPrintWorkflow() {
        return isPrintWorkflow;
    }

    @Override
    public void OnPageChanged(int pageno) {

    }

    /**
     * Puts the raw payload into this activity's own intent under intent_isNfcTapWorkFlow and
     * returns that intent, so the caller sees RESULT_OK with the extra.
     */
    @Override
    public void onNdefMessage(byte[] payload) {

        final Intent intent = getIntent();
        intent.putExtra("intent_isNfcTapWorkFlow", (Serializable) payload);

        setResult(RESULT_OK, intent);
        finish();
    }

    public void onNfcMode(int runningMode) {
    }

    @Override
    protected void onCreate(
            Bundle savedParamBundle) {
        super.onCreate(savedParamBundle);
        // Default result, so closing without the print button or an NFC payload reports
        // cancellation.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        isDocumentPreview = intent.getBooleanExtra("Is Document Preview", true);
        isPrintWorkflow = intent.getBooleanExtra("Is Print Workflow", true);

        String filename = intent.getStringExtra("intentextra filename");

        if (isDocumentPreview) {
            setContentView(LayoutIds.singlePdfPagePreview);

            RadaeeView radaeeView =
                    (RadaeeView) findViewById(ViewIds.pdfPageView);
            try {
                PDFDocument pdfDocument = new PDFDocument(filename);
                radaeeView.openDocument(pdfDocument.getDocument(), false, this, true, true);

                // The page comes from the extra and defaults to 0 when it is missing.
                int pageToDisplay = intent.getIntExtra("intentextra pagenumber", 0);
                radaeeView.goToPage(pageToDisplay);
            } catch (PDFException e) {
                // If the document cannot be opened, the activity closes before the toolbar and
                // print button are set up.
                Log.e("SingleDocPagePreview", e.getMessage(), e);
                // The load failure is reported as cancelled, so callers do not treat it as a
                // confirmed print.
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setContentView(LayoutIds.singleImagePagePreview);
            ImageViewTouch imageView = (ImageViewTouch) findViewById(ViewIds.imagePageView);
            final Display display = getWindowManager().getDefaultDisplay();
            // Uses the same sizing as PrintPreviewFragment.getPreviewSize: half the shorter
            // display side, for example 540 on a 1080 x 1920 screen.
            int size = (int) (Math.min(display.getHeight(), display.getWidth()) * 0.5);
            final Bitmap b = ImageUtils.decodeBitmap(filename, size, size);
            imageView.setImageBitmap(b);
        }

        initialToolBar(Constants.ActionBarWorkflow.PREVIEW);

        FloatingActionButton printFAB = (FloatingActionButton) findViewById(ViewIds.printFab);
        // A true extra enables the button with the enabled colour; otherwise it stays disabled and
        // grey. PrintPreviewFragment fills this extra from its host's isPrintButtonEnabled.
        Boolean isPreviewOptionDisable = intent.getBooleanExtra("ExtraPrintbuttonDisabled", false);
        int fabBackgroundColor = Color.GRAY;
        if (isPreviewOptionDisable) {
            printFAB.setEnabled(true);
            fabBackgroundColor = ContextCompat.getColor(this, ColorIds.printButtonEnabled);
        } else {
            printFAB.setEnabled(false);
        }
        printFAB.setBackgroundTintList(ColorStateList.valueOf(fabBackgroundColor));
        printFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QRPrintPreviewActivity takes this RESULT_OK for request 4320 as the signal to
                // start printing.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(
            Intent intent) {
        Logger.d("onNewIntent");
        super.onNewIntent(intent);
        // Keeps the newest intent, so onNdefMessage attaches its payload to that intent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // Stops foreground NFC dispatch while paused. onResume sets NFC mode 1 again before
            // the base class resumes.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onAnnotationClicked(PDFVPage vpage, Page.Annotation annotation) {
    }

    @Override
    protected void onResume() {
        // Enable NFC tap and pass tap data
        setNfcMode(1);

        super.onResume();
    }

    public void onNfcText(String text) {

    }
}
