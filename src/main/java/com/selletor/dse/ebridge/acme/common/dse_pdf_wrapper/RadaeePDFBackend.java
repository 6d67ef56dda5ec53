/*
 * Implements the PDF backend on the Radaee engine. It holds one open Document plus fields that
 * track encryption. A document is either created empty in a temporary file or opened from a path,
 * and for an opened file a permission check decides whether it counts as encrypted. encrypt and
 * decrypt each write a new temporary file, reopen pdfDocument on it and attach a fresh cache file;
 * they also set or clear tempFile and password, which save and decrypt then use. Temporary, cache
 * and exported image files are all created in Constants.StoragePaths.docsDir.
 */
package com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.selletor.dse.ebridge.acme.common.main.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.evlatra.ImageUtils;

/**
 * Wrapper class for the Radaee PDF library (see: http://www.radaee.com)
 *
 */
class RadaeePDFBackend implements PDFBackend {
    /**
     * Path of the file the document was created at, opened from, or last saved to; save replaces
     * it with the output path only after a successful save.
     */
    private String filePath;
    /**
     * Set only by a successful encrypt, to the encrypted copy that is open, and cleared by
     * decrypt; while it is set, save copies this file instead of writing pdfDocument.
     */
    private File tempFile;
    private Document pdfDocument;
    /**
     * The user password given to the last successful encrypt, used to reopen the encrypted file
     * after save; decrypt clears it.
     */
    private String password;
    private boolean encrypted;
    /**
     * Chosen in both constructors from the default locale and used only for pages made by
     * insertImage.
     */
    private boolean letterSize;



    /**
     * Creates a new empty PDF document in a temporary file.
     *
     * @throws PDFException
     *             if the temporary files or the cache cannot be created.
     */
    public RadaeePDFBackend() throws PDFException {
        // The directory must exist before File.createTempFile can create the temp and cache files
        // in it below.
        if (!Constants.StoragePaths.docsDir.exists()) {
            Constants.StoragePaths.docsDir.mkdirs();
        }
        pdfDocument = new Document();
        File tempFile;
        File cache;

        try {
            tempFile = File.createTempFile("temp",
                    ".pdf",
                    Constants.StoragePaths.docsDir);
            cache = File.createTempFile("cache",
                    ".dat",
                    Constants.StoragePaths.docsDir);
        }
        catch (IOException e) {
            throw new PDFException(e);
        }
        // Letter size is chosen for the ISO 3166 alpha-3 codes of the United States and Canada;
        // any other default locale gets the portrait page from paperWidth and paperHeight.
        String countryCodeString = Locale.getDefault().getISO3Country();
        if (countryCodeString.equals("USA") || countryCodeString.equals("CAN"))
            letterSize = true;
        else
            letterSize = false;
        pdfDocument.Create(tempFile.getAbsolutePath());
        filePath = tempFile.getAbsolutePath();
        // Set cache
        if (!pdfDocument.SetCache(cache.getAbsolutePath()))
            throw new PDFException("Unable to initialize cache for document");

        // A newly created document has no password, so encrypt will proceed and save takes the
        // plain SaveAs path.
        encrypted = false;
    }

    /**
     * Opens an existing PDF document.
     *
     * @throws PDFException
     *             if an error occurs opening PDF document.
     *
     * @param path
     *            File path to an existing PDF document.
     */
    public RadaeePDFBackend(String path) throws PDFException {
        int res = 0;



        if (!Constants.StoragePaths.docsDir.exists()) {
            Constants.StoragePaths.docsDir.mkdirs();
        }

        // Initialize and parse the document.
        pdfDocument = new Document();
        // Opens with no password, so a protected file comes back as -1 here instead of failing.
        res = pdfDocument.Open(path, null);

        switch (res) {
            case -10:
                throw new PDFException("Access denied or invalid file path");
            case -3:
                throw new PDFException("Damaged or invalid format");
            case -2:
                throw new PDFException("Unknown encryption");
            case -1:
                // Falls through into case 0 on purpose, so a document that needs a password is
                // still kept open and only marked as encrypted.
                encrypted = true;
            case 0:
                break;
            default:
                throw new PDFException("Unknown error");
        }
        // filePath must be set before getPermissions below, because that method opens its own
        // Document from filePath.
        filePath = path;
        if (res == 0) {
            HashMap<String, Boolean> permissions = getPermissions("");

            // Unboxing is safe because getPermissions puts every key it reads here.
            final boolean print = permissions.get("e_ptprint");
            final boolean owner  = permissions.get("e_ptowner");
            final boolean docOpen = permissions.get("e_ptdoc_open");

            // A document with full permission, or one that opens with an empty password and allows
            // printing, is treated as unencrypted and gets a cache file; otherwise it stays marked
            // encrypted even though Open returned 0.
            if (owner || (docOpen && print)) {
                encrypted = false;
                File cache;
                try {
                    cache = File.createTempFile("cache",
                            ".dat",
                            Constants.StoragePaths.docsDir);
                    if (!pdfDocument.SetCache(cache.getAbsolutePath()))
                        throw new PDFException("Unable to initialize cache for document");
                }
                catch (IOException e) {
                    throw new PDFException(e);
                }
            }
            else {
                encrypted = true;
            }
        }
        filePath = path;
        letterSize = AppUtils.isNorthAmericaLocale();
    }

    private float[] getMediaBox(int pageIndex) {
        return pdfDocument.GetPage(pageIndex).GetMediaBox();
    }

    /**
     * Rounds to the nearest multiple of 90 within one turn, with a remainder of 45 rounding up.
     * For example, 100 gives 90, 135 gives 180, and 350 rounds to 360 and wraps to 0. Negative
     * input keeps Java's signed remainder, so -100 gives -90 and -50 gives 0.
     */
    private int normalizeRotation(int rotation) {
        int out = rotation % 360;
        int remainder = out % 90;
        out += remainder >= 45 ? 90 : 0;
        out -= remainder;
        out %= 360;
        return out;
    }

    /**
     * The master password is a fresh random UUID that stays in this local variable and is dropped
     * after the call, so only the user password can reopen the result.
     */
    private void encryptFile(String oldPass, String newPass) throws PDFException {
        // Generate random 256-bit (32-byte) key
        byte[] key = randomKey();

        // Random UUID as master password
        String masterPassword = UUID.randomUUID().toString();

        if (!pdfDocument.EncryptAs(oldPass, newPass, masterPassword, -4, 4, key)) {
            throw new PDFException("Unable to encrypt document.");
        }
    }

    @SuppressLint("TrulyRandom")
    private byte[] randomKey() {
        SecureRandom random = new SecureRandom();
        final int keySize = 256 / 8;
        byte[] key = new byte[keySize];
        random.nextBytes(key);
        return key;
    }

    /**
     * Letter pages are 792 points tall. The other size scales the 595.2756-point width by 297/210,
     * about 841.89 points, which keeps the 210 by 297 proportion.
     */
    private float paperHeight(boolean letter) {
        if (letter)
            return (float) (792);
        else
            return (float) (595.2756/ 210.0 * 297.0);
    }

    private float paperWidth(boolean letter) {
        if (letter)
            return (float) 612;
        else
            return (float) 595.2756;
    }

    @Override
    public float getPageHeight(int pageIndex) {
        // Height is the top of the media box minus its bottom; the page is fetched twice, once for
        // each coordinate.
        return getMediaBox(pageIndex)[3] - getMediaBox(pageIndex)[1];
    }

    @Override
    public boolean isEncrypted() { return encrypted; }

    @Override
    public void deletePage(int pageIndex) {
        pdfDocument.RemovePage(pageIndex);
        return;
    }

    @Override
    public void close() {
        pdfDocument.Close();
        return;
    }

    @Override
    public String getFilePath() throws PDFException {
        if ((filePath == null) || (filePath.isEmpty()))
            throw new PDFException("File not initialized");
        return filePath;
    }

    /**
     * Opens a separate Document on filePath with the given password, so the result reflects that
     * password and not the state of pdfDocument. Each flag tests one bit of the returned mask.
     * e_ptowner is true only when all 32 bits are set, and e_ptdoc_open records whether that
     * second open succeeded. The extra document is closed before returning.
     */
    @Override
    public HashMap<String, Boolean> getPermissions(String oPassword) {
        HashMap<String, Boolean> permissions = new HashMap<String, Boolean>();
        Document d = new Document();
        d.Open(filePath, oPassword);
        int permission = d.GetPermission();
        permissions.put("e_ptaccess_support", (permission & 0x200) > 0);
        permissions.put("e_ptassemble_doc", (permission & 0x400) > 0);
        permissions.put("e_ptdoc_modify", (permission & 0x8) > 0);
        permissions.put("e_ptextract_content", (permission & 0x10) > 0);
        permissions.put("e_ptfill_forms", (permission & 0x100) > 0);
        permissions.put("e_ptmod_annot", (permission & 0x20) > 0);
        permissions.put("e_ptprint", (permission & 0x4) > 0);
        permissions.put("e_ptprint_high", (permission & 0x800) > 0);
        permissions.put("e_ptdoc_open", d.IsOpened());
        permissions.put("e_ptowner", permission == 0xFFFFFFFF);
        d.Close();
        return permissions;
    }

    @Override
    public void insertImage(File f, int pageIndex) throws PDFException {
        if (!f.exists()) {
            throw new PDFException("Image file does not exist!");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds, only outWidth and outHeight are filled in and no pixels are
        // loaded.
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);

        int rotation = ImageUtils.getImageRotation(f.getAbsolutePath());
        // For any rotation other than 0 or 180, the stored width and height are swapped so the fit
        // below uses the upright size.
        boolean horizontal = (rotation == 0) || (rotation == 180);
        float width  = horizontal ? options.outWidth : options.outHeight;
        float tmp_height = horizontal ? options.outHeight : options.outWidth;
        float pdfPageWidth = paperWidth(letterSize);
        float pdfPageHeight = paperHeight(letterSize);
        float margin = 20;
        Page page = pdfDocument.NewPage(pageIndex, pdfPageWidth, pdfPageHeight);
        float drawWidth = pdfPageWidth - 2*margin;
        float height = pdfPageHeight - 2*margin;
        // Fits the image into the page minus a 20-point margin on each side, first by width and
        // then by height, keeping its aspect ratio. For example, on the 595.28 by 841.89 page a
        // 3000 by 2000 image shrinks to 555.28 by 370.19 and is placed at offset 20, about 235.85.
        if (width > drawWidth) {
            tmp_height *= drawWidth / width;
            width = drawWidth;
        }
        if (tmp_height > height) {
            width *=  height / tmp_height;
            tmp_height = height;
        }
        // Centres the fitted box inside the margins on both axes.
        float offsetX = drawWidth / 2 - width/2 + margin;
        float offsetY = height / 2 - tmp_height/2 + margin;
        PageContent content = new PageContent();
        content.Create();
        content.GSSave();
        // The matrix is built from the fitted size and offsets, so the image is drawn into that
        // box on the page.
        Matrix matrix = new Matrix(width, tmp_height, offsetX, offsetY);
        content.GSSetMatrix(matrix);
        matrix.Destroy();
        // Pixels are decoded with the drawable area as the bound, instead of at the full source
        // size.
        Bitmap bitmap = ImageUtils.decodeScaledBitmap(f.getAbsolutePath(), (int)drawWidth, (int)height);

        // The bitmap is added as a document image and as a page resource before it is drawn, and
        // the graphics state is restored afterwards so the matrix does not reach later content.
        content.DrawImage(page.AddResImage(pdfDocument.NewImage(bitmap, false)));
        content.GSRestore();
        page.AddContent(content, false);
        content.Destroy();

        page.Close();

        return;
    }

    @Override
    public PDFDocument.PDFState encrypt(String uPassword) {
        // An already encrypted document is reported as encrypted without being re-encrypted.
        if (encrypted) {
            return PDFDocument.PDFState.PdfStateEncrypted;
        }
        if (!pdfDocument.CanSave())
            return PDFDocument.PDFState.PdfStateUnknownError;
        try {
            File encTemp = File.createTempFile("temp",
                    ".pdf",
                    Constants.StoragePaths.docsDir);
            encryptFile(encTemp.getAbsolutePath(), uPassword);

            // The open document is replaced by the encrypted copy, opened with the new user
            // password; this confirms the password works before any state changes.
            pdfDocument.Close();
            pdfDocument = new Document();
            String p = encTemp.getAbsolutePath();
            int res = pdfDocument.Open(p, uPassword);

            switch (res) {
                case -10:
                case -3:
                case -2:
                    return PDFDocument.PDFState.PdfStateUnknownError;
                case -1:
                    return PDFDocument.PDFState.PdfStateWrongPassword;
                case 0:
                    break;
                default:
                    return PDFDocument.PDFState.PdfStateUnknownError;

            }
            File cache;

            cache = File.createTempFile("cache", ".dat", Constants.StoragePaths.docsDir);
            pdfDocument.SetCache(cache.getAbsolutePath());
            // These fields change only after the reopen succeeded, so every early return leaves
            // the previous state untouched.
            encrypted = true;
            tempFile = encTemp;
            password = uPassword;
            return PDFDocument.PDFState.PdfStateEncrypted;
        } catch (IOException | PDFException e) {
            FileUtils.logWithCaller(e.getMessage());
            return PDFDocument.PDFState.PdfStateUnknownError;
        }
    }

    @Override
    public int getPageCount() {
        return pdfDocument.GetPageCount();
    }

    @Override
    public Document getDocument() { return pdfDocument; }

    @Override
    public void save(String outputPath) throws PDFException {
        boolean res = false;
        if ((outputPath == null) || (outputPath.isEmpty())) throw new PDFException("File does not exist; please enter a path.");
        // Saving is refused only when the engine cannot save and the document is not encrypted;
        // encrypted documents use the file-copy branches.
        if (!pdfDocument.CanSave() && !encrypted) {
            throw new PDFException("For some reason, cannot save!");
        }
        try {
            // For a document encrypted here, the encrypted temp file is copied to the output and
            // reopened with the stored password, because that file already holds the encrypted
            // bytes.
            if (tempFile != null) { // password encrypted
                pdfDocument.Close();
                FileUtils.copyFile(tempFile, new File(outputPath), true);
                res = pdfDocument.Open(outputPath, password) == 0;
            }
            else if (!encrypted || (password != null) || tempFile != null) {
                // Saving over the currently open file goes through a temp file first, then the
                // document is closed, the temp file is copied over the original, and the original
                // is reopened.
                if (outputPath.equals(filePath)) {
                    File temp = File.createTempFile("temp",
                            ".pdf",
                            Constants.StoragePaths.docsDir);
                    res = pdfDocument.SaveAs(temp.getAbsolutePath(), false);
                    if (res) {
                        pdfDocument.Close();
                        FileUtils.copyFile(temp, new File(filePath), true);
                        pdfDocument.Open(filePath, password);
                    }
                }
                else {
                    res = pdfDocument.SaveAs(outputPath, false);

                }
            }
            else {
                // An opened encrypted document with no known password is saved by copying its
                // source file byte for byte.
                FileUtils.copyFile(new File(filePath), new File(outputPath), true);
                res = true;
            }
        }
        catch(IOException e) {
            throw new PDFException(e.getMessage());
        }

        if (!res) {
            throw new PDFException("Unable to save");
        }
        // Reached only on success, so later saves and getPermissions work on the new location.
        filePath = outputPath;

    }

    @Override
    public List<File> exportImages(String sourceFileName) throws PDFException {
        List<File> outFileList = new ArrayList<>();
        for (int i = 0; i < pdfDocument.GetPageCount(); i++) {
            Page page = pdfDocument.GetPage(i);
            int width = (int)pdfDocument.GetPageWidth(i);
            int height = (int)pdfDocument.GetPageHeight(i);
            // Renders at one pixel per point, flipped so the page top is at the bitmap top.
            Matrix mtx = new Matrix(1, -1, 0, height);
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (!page.RenderToBmp(bmp, mtx)) throw new PDFException("cant create imgae");
            FileOutputStream out = null;

            try {
                // The last four characters of the name are dropped as the file prefix, for example
                // "scan.pdf" gives prefix "scan". File.createTempFile needs a prefix of at least
                // three characters, so a shorter result throws IllegalArgumentException, which is
                // not wrapped.
                File outLogFile = File.createTempFile(sourceFileName.subSequence(0, sourceFileName.length() - 4).toString(), ".jpg", Constants.StoragePaths.docsDir);
                Bitmap mTempBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                        Bitmap.Config.ARGB_8888);
                // The page is drawn onto an opaque white bitmap before JPEG encoding, so
                // transparent areas come out white.
                mTempBitmap.eraseColor(Color.WHITE);
                new Canvas(mTempBitmap).drawBitmap(bmp, 0f, 0f, null);
                bmp.recycle();

                out = new FileOutputStream(outLogFile);
                mTempBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // Files are added in page order, one JPEG at quality 90 for each page.
                outFileList.add(outLogFile);
            } catch (IOException e) {
                throw new PDFException(e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outFileList;
    }

    @Override
    public float getPageWidth(int pageIndex) {
        // Width is the right edge of the media box minus its left edge.
        return getMediaBox(pageIndex)[2] - getMediaBox(pageIndex)[0];
    }

    @Override
    public PDFDocument.PDFState decrypt(String oPassword) {
        if (!encrypted) {
            return PDFDocument.PDFState.PdfStateDecrypted;
        }
        Document doc = new Document();
        // Opens the encrypted copy if encrypt made one, otherwise the original path; only the -1
        // result is treated as a wrong password.
        if (doc.Open(tempFile != null ? tempFile.getAbsolutePath() : filePath, oPassword) == -1){
            doc.Close();
            return PDFDocument.PDFState.PdfStateWrongPassword;
        }

        try {
            File temp = File.createTempFile("temp",
                    ".pdf",
                    Constants.StoragePaths.docsDir);
            // A second Document writes the decrypted copy to a temp file, and pdfDocument is then
            // reopened on that copy with no password.
            doc.SaveAs(temp.getAbsolutePath(), true);
            doc.Close();
            pdfDocument.Close();

            String p = temp.getAbsolutePath();
            int res = pdfDocument.Open(p, null);

            switch (res) {
                case -10:
                case -3:
                case -2:
                    return PDFDocument.PDFState.PdfStateUnknownError;
                case -1:
                    return PDFDocument.PDFState.PdfStateUnknownError;
                case 0:
                    break;
                default:
                    return PDFDocument.PDFState.PdfStateUnknownError;

            }

            File cache = File.createTempFile("cache", ".dat", Constants.StoragePaths.docsDir);
            pdfDocument.SetCache(cache.getAbsolutePath());
            // Clearing tempFile and password makes save write the document normally again.
            encrypted = false;
            tempFile = null;
            password = null;
            return PDFDocument.PDFState.PdfStateDecrypted;
        }
        catch(IOException e) {
            FileUtils.logWithCaller(e.getMessage());
            return PDFDocument.PDFState.PdfStateUnknownError;
        }
    }

    @Override
    public void rotatePage(int pageIndex, int rotation) throws PDFException {
        // The rotation is normalized before it is applied, and a false result from the engine
        // becomes a PDFException.
        if (!pdfDocument.SetPageRotate(pageIndex, normalizeRotation(rotation))) {
            throw new PDFException("Unable to rotate page!");
        }
        return;
    }
}
