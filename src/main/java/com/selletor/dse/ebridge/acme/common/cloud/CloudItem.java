package com.selletor.dse.ebridge.acme.common.cloud;

/**
 * An item of a cloud listing.
 */
public class CloudItem
{
/**
 * Kinds of item in a cloud listing; FOLDER and BACK_BUTTON appear alongside file types.
 */
public enum FileType
{
   /**
    * SmbShareFileExplorerActivity opens its previews with only PDF or JPG.
    */
   JPG, PDF, FOLDER, BACK_BUTTON
}
}
