/*
 * Bundles one print submission. The constructor sets the MIME type from the jpeg flag, takes the
 * file name from the path and loads the file's bytes; the getters then supply the multipart upload
 * in EvlaTraTask.
 */
package com.selletor.dse.ebridge.acme.common.evlatra;

import java.io.File;

import app.evlatra.EvlaTraUtils;

public class EvlaTraRequest
{
   private boolean jpeg;
   private String fileName;
   private String mimeType;
   private String printerId;
   private byte[] content;
   private File file;
   
   public EvlaTraRequest(String filePath, boolean jpeg, String selectedPrinterId)
   {
      this.jpeg = jpeg;
      this.setMimeType(jpeg);
      this.printerId = selectedPrinterId;
      // file must be set before fileName and content, which both read it; a path such as
      // /sdcard/scan.pdf gives the fileName scan.pdf.
      this.file = new File(filePath);
      this.fileName = file.getName();
      this.content = EvlaTraUtils.readFileBytes(file, jpeg, fileName);
   }
   
   public byte[] getContent()
   {
      return content;
   }
   
   public String getFileName()
   {
      return fileName;
   }
   
   public String getMimeType()
   {
      return mimeType;
   }
   
   public String getPrinterId()
   {
      return printerId;
   }
   
   /**
    * true gives image/jpeg and false gives application/pdf; no other type can result.
    */
   public void setMimeType(boolean jpeg)
   {
      this.mimeType = jpeg ? "image/jpeg" : "application/pdf";
   }
}
