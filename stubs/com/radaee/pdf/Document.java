package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the Radaee PDF SDK's com.radaee.pdf.Document (a commercial library no registry
 * serves), with only the members the app calls, working through Apache PDFBox. Page numbers are
 * zero based, sizes in points. Open returns 0, or -1 (password needed or wrong), -3 (damaged),
 * -10 (no access). A document encrypted by another tool can only be saved with its security
 * removed (SaveAs with rem_sec), since PDFBox cannot keep a foreign encryption.
 */
public class Document {
    /** An image added to the document, to be placed on a page with Page.AddResImage. */
    public static class DocImage {
        final PDImageXObject image;

        DocImage(PDImageXObject image) {
            this.image = image;
        }
    }

    PDDocument doc;
    private String cache;

    public int Open(String path, String password) {
        Close();
        File file = new File(path);
        if (!file.canRead()) return -10;
        try {
            doc = PDDocument.load(file, password == null ? "" : password);
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return -3;
        }
    }

    public int Create(String path) {
        Close();
        doc = new PDDocument();
        return 0;
    }

    /** The cache file is scratch space of this document; it is deleted by Close. */
    public boolean SetCache(String path) {
        cache = path;
        return doc != null;
    }

    public void Close() {
        if (doc != null) {
            try {
                doc.close();
            } catch (IOException ignored) {
            }
            doc = null;
        }
        if (cache != null) new File(cache).delete();
        cache = null;
    }

    public boolean IsOpened() {
        return doc != null;
    }

    public boolean CanSave() {
        return doc != null;
    }

    /** The permission bits of the encryption dictionary; -1 (all bits) with owner rights. */
    public int GetPermission() {
        if (doc == null) return 0;
        AccessPermission ap = doc.getCurrentAccessPermission();
        return ap.isOwnerPermission() ? -1 : ap.getPermissionBytes();
    }

    public int GetPageCount() {
        if (doc == null) return 0;
        return doc.getNumberOfPages();
    }

    public Page GetPage(int pageno) {
        return new Page(this, doc.getPage(pageno));
    }

    /** Width as displayed, that is after the page rotation. */
    public float GetPageWidth(int pageno) {
        return GetPage(pageno).displaySize()[0];
    }

    public float GetPageHeight(int pageno) {
        return GetPage(pageno).displaySize()[1];
    }

    /** Inserts an empty page before page pageno, or appends it when pageno is the page count. */
    public Page NewPage(int pageno, float w, float h) {
        PDPage page = new PDPage(new PDRectangle(w, h));
        PDPageTree pages = doc.getPages();
        if (pageno < pages.getCount()) pages.insertBefore(page, pages.get(pageno));
        else pages.add(page);
        return new Page(this, page);
    }

    public boolean RemovePage(int pageno) {
        doc.removePage(pageno);
        return true;
    }

    public boolean SetPageRotate(int pageno, int degree) {
        doc.getPage(pageno).setRotation(degree);
        return true;
    }

    /** Opaque images are stored as JPEG, images with alpha losslessly. */
    public DocImage NewImage(Bitmap bitmap, boolean hasAlpha) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h,
                hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        try {
            return new DocImage(hasAlpha ? LosslessFactory.createFromImage(doc, image)
                    : JPEGFactory.createFromImage(doc, image));
        } catch (IOException e) {
            return null;
        }
    }

    /** rem_sec writes the copy without encryption. */
    public boolean SaveAs(String dst, boolean remSec) {
        if (doc.isEncrypted() && !remSec) return false;
        doc.setAllSecurityToBeRemoved(remSec);
        try {
            doc.save(dst);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes an encrypted copy to dst; method 4 is AES-256, any other AES-128. id is the 32-byte
     * file identifier.
     */
    public boolean EncryptAs(String dst, String upswd, String opswd, int perm, int method, byte[] id) {
        StandardProtectionPolicy policy = new StandardProtectionPolicy(opswd, upswd, new AccessPermission(perm));
        policy.setEncryptionKeyLength(method == 4 ? 256 : 128);
        COSArray fileId = new COSArray();
        fileId.add(new COSString(Arrays.copyOfRange(id, 0, 16)));
        fileId.add(new COSString(Arrays.copyOfRange(id, 16, 32)));
        doc.getDocument().setDocumentID(fileId);
        try {
            doc.protect(policy);
            doc.save(dst);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
