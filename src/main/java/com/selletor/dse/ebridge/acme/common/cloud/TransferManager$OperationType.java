package com.selletor.dse.ebridge.acme.common.cloud;

/**
 * Direction of a transfer, either DOWNLOAD or UPLOAD.
 */
public enum TransferManager$OperationType
{
   DOWNLOAD, UPLOAD
}
