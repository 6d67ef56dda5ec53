/*
 * Shows one file as a scaled bitmap inside a print preview screen and ties it to the hosting
 * activity. newInstance packs the path, page total and display flags into arguments, and
 * onCreateView inflates one of two layouts and reads those flags back. onResume loads the image
 * through onFilesReady once permission is granted and no drawable is set yet. setBitmapImage
 * decodes the file at half the shorter screen side and reapplies the saved rotation; in a
 * BasePrintActivity it also makes a tap open a full page preview, whose result the activity
 * receives under request code 4320. The rotation angle survives recreation through the saved state
 * bundle.
 */
package com.selletor.dse.ebridge.acme.common.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletor.dse.ebridge.acme.common.capture.PhotoDocumentActivity;
import com.selletor.dse.ebridge.acme.common.main.PrintFileFragment;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.evlatra.ImageUtils;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.io.File;

/**
 * Fragment displays the Preview of a single Document for Print Preview purpose
 */
public class PrintPreviewFragment extends PrintFileFragment {

    /**
     * Called at the end of each onResume, so a host such as QRPrintPreviewActivity can push its
     * file path in and run its pending callbacks.
     */
    private ImagePreviewActivity.PreviewCallback previewListener;
    public ImageView previewImage;
    private TextView pageNumberText;
    private AlertDialog errorDialog;
    /**
     * The bitmap currently shown. Each decode and rotation replaces it, and onDestroyView drops
     * it.
     */
    private Bitmap previewBitmap;
    /**
     * Degrees last applied by rotateBitmap or stored by setRotationAngle. It is saved across
     * recreation and reapplied after each decode, because decoding starts again from the file.
     */
    private int rotationAngle = 0;
    private View previewContainer;
    private TextView instructionsText;
    private TextView fileNameText;
    /**
     * These defaults hold only until onCreateView. When arguments exist, both flags are
     * overwritten from them, and a missing key reads as false.
     */
    private boolean showFileName = true;
    private boolean showPageNumber = false;
    private TextView titleText;
    /**
     * When true, the decoded bitmap is stretched to an exact square. The flag comes from the
     * "isqrpreview" argument, which newInstance does not put.
     */
    private boolean isQrPreview;

    /**
     * Side length used for decoding: half of the shorter display dimension. A 1080 x 1920 screen
     * gives min(1920, 1080) * 0.5 = 540, which setBitmapImage uses as both width and height.
     */
    public static int getPreviewSize(WindowManager winMgr) {
        final Display display = winMgr.getDefaultDisplay();
        int newSize = (int) (Math.min(display.getHeight(), display.getWidth()) * 0.5);
        FileUtils.logWithCaller("setBitmapImage(): Size is " + display.getHeight() +
                " x " + display.getWidth());

        FileUtils.logWithCaller("display, newSize " + display + "\n" + newSize);
        return newSize;
    }

    /**
     * The bundle keys match what onCreateView reads. A false isPrintWorkflow selects the plain
     * preview layout instead of the print layout.
     */
    public static PrintPreviewFragment newInstance(String filepath, int totalFragments,
                                            boolean showFileName, boolean showPageNumber, boolean isPrintWorkflow) {

        FileUtils.logWithCaller("Entering... filepath, total " + filepath + "\n" + totalFragments);
        final Bundle args = new Bundle();
        args.putString("filepaths", filepath);
        args.putInt("totalfragments", totalFragments);
        args.putBoolean("should show filename", showFileName);
        args.putBoolean("should show pagenumber", showPageNumber);
        args.putBoolean("is print workflow", isPrintWorkflow);

        PrintPreviewFragment PrintPreviewFragment = new PrintPreviewFragment();
        PrintPreviewFragment.setArguments(args);

        FileUtils.logWithCaller("Returning fragment " + PrintPreviewFragment);
        return PrintPreviewFragment;
    }

    /**
     * Replaces the current bitmap with the result of ImageUtils.rotate for the given angle,
     * displays it and records that angle as the current rotation.
     */
    private void rotateBitmap(int rotationAngle) {

        FileUtils.logWithCaller("Entering...");
        previewBitmap = ImageUtils.rotate(previewBitmap, rotationAngle);
        previewImage.setImageBitmap(previewBitmap);
        this.rotationAngle = rotationAngle;

        FileUtils.logWithCaller("Leaving... previewImage is " + previewImage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        FileUtils.logWithCaller("Entering...");
        super.onCreate(savedInstanceState);

        FileUtils.logWithCaller("Leaving...");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        FileUtils.logWithCaller("Entering... inflater, container, savedInstanceState " +
                                        inflater + "\n" +
                                        container + "\n" +
                                        savedInstanceState);

        Bundle args = getArguments();

        View view;
        // A missing key counts as print workflow, so only an explicit false selects the plain
        // preview layout. Without any arguments, the print layout is used.
        if (args != null && (args.getBoolean("is print workflow", true) == false)) {
            view = inflater.inflate(LayoutIds.previewFragment, container, false);
        } else {
            view = inflater.inflate(LayoutIds.printPreviewFragment, container, false);
        }
        AppUtils.setupHideKeyboard(view, getActivity());

        pageNumberText = (TextView)view.findViewById(ViewIds.pageNumberText);
        titleText = (TextView)view.findViewById(ViewIds.titleText);
        previewContainer = view.findViewById(ViewIds.previewContainer);
        instructionsText = (TextView) view.findViewById(ViewIds.instructionsText);
        fileNameText = (TextView) view.findViewById(ViewIds.fileNameText);
        previewImage = (ImageView) view.findViewById(ViewIds.previewImage);

        // Missing keys read as false here, which overrides the showFileName initialiser of true.
        if (null != args) {
            isQrPreview = args.getBoolean("isqrpreview");
            showFileName = args.getBoolean("should show filename");
            showPageNumber = args.getBoolean("should show pagenumber");
        }

        // The label starts at page 1 of the total, so totalfragments 3 shows "1/3". Without the
        // key it shows "1/1".
        if (null != args && args.containsKey("totalfragments")) {
            setPageNumberText(1, args.getInt("totalfragments"));
        } else {
            setPageNumberText(1, 1);
        }

        // This extra is read from the host activity's intent, not from the fragment arguments.
        if (getActivity().getIntent().getBooleanExtra("hide instructions", false)) {
            instructionsText.setVisibility(View.GONE);
        }

        FileUtils.logWithCaller("Returning view " + view);
        return view;
    }

    @Override
    public void onDestroyView() {

        FileUtils.logWithCaller("Entering...");
        super.onDestroyView();

        // Detaches the bitmap from the view and drops the reference, so it is not held once the
        // view is gone.
        previewImage.setImageBitmap(null);
        previewBitmap = null;

        FileUtils.logWithCaller("Leaving...");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed when the fragment pauses. setBitmapImage builds a new one if a
        // later load fails again.
        if (errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();
    }

    @Override
    public void onResume() {

        FileUtils.logWithCaller("Entering...");
        super.onResume();

        // The request code passed to AppUtils.hasPermission depends on whether the device runs API
        // level 29 or later.
        int requestCode;
		if (Build.VERSION.SDK_INT >= 29 /* Android Q (10) */)
			requestCode = 23;
		else
			requestCode = 24;

        if (AppUtils.hasPermission(getActivity(), requestCode)) {
        	// The image loads only while nothing is displayed, so resuming with an image already
        	// set does not decode the file again.
        	if (previewImage.getDrawable() == null)
        		onFilesReady();
        }
        
        FileUtils.logWithCaller("Leaving...");

        // The listener runs even when permission was missing or loading was skipped.
        if (previewListener != null) {
            previewListener.onPrepared();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedParamBundle) {
        super.onSaveInstanceState(savedParamBundle);
        // Only the angle is saved. The bitmap is rebuilt from the file when the view is recreated.
        savedParamBundle.putInt("rotation angle", rotationAngle);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restores the angle before onResume decodes, so the restored value is the one applied.
        if (savedInstanceState != null && savedInstanceState.containsKey("rotation angle")) {
            rotationAngle = savedInstanceState.getInt("rotation angle");
        }
    }

    @Override
    public int getCopyCount() {
        // The preview always prints a single copy.
        return 1;
    }

    @Override
    public void onFilesReady() {

        FileUtils.logWithCaller("Entering...");
        // With no path, only the page number is hidden, and the placeholder container, title and
        // instructions stay visible.
        if (filePath == null || filePath.equals("")) {
            pageNumberText.setVisibility(View.INVISIBLE);
        } else {
            // Swaps the placeholder views for the image view before decoding starts.
            previewContainer.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            instructionsText.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);

            File previewFile = new File(filePath);
            fileNameText.setText(previewFile.getName());

            setBitmapImage();
        }

        // These checks run after both branches, so the argument flags override the visibility set
        // above.
        if (showPageNumber == false) {
            pageNumberText.setVisibility(View.INVISIBLE);
        }
        if (showFileName == false) {
            fileNameText.setVisibility(View.INVISIBLE);
        }

        FileUtils.logWithCaller("Leaving...");
    }

    public void setBitmapImage() {
        FileUtils.logWithCaller("setBitmapImage():  Entering... m_Filepath is " + filePath);
        int size = getPreviewSize(getActivity().getWindowManager());

        if (filePath != null) {
            try {
                // The preview size is passed as both requested dimensions of the decode.
                previewBitmap = ImageUtils.decodeBitmap(filePath, size, size);
                if (isQrPreview) {
                	FileUtils.logWithCaller("Is QR activity, need to resize to screen");
                	// For a QR preview the result is stretched to exactly size x size, for example
                	// 540 x 540, whatever aspect the decode produced.
                	if (previewBitmap != null)
                		previewBitmap = Bitmap.createScaledBitmap(previewBitmap, size, size, true);
                }
                // A null bitmap or a width of zero counts as a load failure and goes to the error
                // branch.
                if (previewBitmap != null && previewBitmap.getWidth() > 0) {
                    previewImage.setImageBitmap(previewBitmap);
                    // Applies the stored angle to the fresh bitmap. For example, after recreation
                    // with 90 saved, the image is shown turned by 90.
                    rotateBitmap(rotationAngle);

                    FileUtils.logWithCaller("setBitmapImage(): image size is " +
                                        previewBitmap.getWidth() + " x " + previewBitmap.getHeight());
                    // Only BasePrintActivity hosts make a tap on the image open the full page
                    // preview.
                    if (getActivity() instanceof BasePrintActivity) {
                        previewImage.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                final Intent intent = new Intent(getActivity(), SingleDocumentPagePreview.class);
                                intent.putExtra("intentextra filename", filePath);
                                // The extra receives the host's isPrintButtonEnabled value.
                                // SingleDocumentPagePreview enables its print button when this
                                // extra is true.
                                intent.putExtra("ExtraPrintbuttonDisabled", ((BasePrintActivity) getActivity()).isPrintButtonEnabled());
                                intent.putExtra("Is Document Preview", false);
                                intent.putExtra("Is Print Workflow", true);
                                // The activity, not the fragment, starts the preview, so the
                                // result reaches the activity's onActivityResult with code 4320.
                                // There, QRPrintPreviewActivity starts printing on RESULT_OK.
                                getActivity().startActivityForResult(intent, 4320);
                            }
                        });
                    }
                } else {
                    final Activity hostActivity = getActivity();

                    // PhotoDocumentActivity hosts get no dialog when loading fails.
                    if (!(hostActivity instanceof PhotoDocumentActivity)) {
                        errorDialog =
                                AppUtils.createMessageDialog(
                                        getActivity(),
                                        getString(StringIds.errorTitle),
                                        FileUtils.getFileNameOnly(filePath) +
                                                " " +
                                                getString(StringIds.fileLoadFailedMessage),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Confirming the error finishes the host activity
                                                // that was captured when the dialog was built.
                                                if (hostActivity != null) {
                                                    hostActivity.finish();
                                                }

                                                dialog.dismiss();
                                            }
                                        });
                        errorDialog.show();
                    }
                }
            } catch (OutOfMemoryError error) {
                // When out of memory, a toast is shown and garbage collection is requested, and
                // nothing is displayed.
                Toast.makeText(
                        getActivity(),
                        StringIds.outOfMemoryMessage,
                        Toast.LENGTH_LONG).show();
                System.gc();
            }
        }

        FileUtils.logWithCaller("Leaving...");
    }

    public void setPreviewListener(ImagePreviewActivity.PreviewCallback listener) {
        this.previewListener = listener;
    }

    /**
     * Writes "page/total", for example "2/5". It needs onCreateView to have run, because
     * pageNumberText is looked up there.
     */
    public void setPageNumberText(int pageNumber, int totalPages) {

        FileUtils.logWithCaller("Entering...");

        pageNumberText.setText(pageNumber + "/" + totalPages);

        FileUtils.logWithCaller("Leaving... m_PageNumberText is " + pageNumberText);
    }

    /**
     * Only stores the angle. It takes effect at the next setBitmapImage.
     */
    public void setRotationAngle(int angle) {
        this.rotationAngle = angle;
    }
}
