package com.selletor.dse.ebridge.acme.common.cloud;

/**
 * Kinds of item in a cloud listing; FOLDER and BACK_BUTTON appear alongside file types.
 */
public enum CloudItem$FileType
{
   JPG, PDF, FOLDER, BACK_BUTTON
}
