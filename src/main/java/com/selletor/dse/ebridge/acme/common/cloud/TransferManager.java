package com.selletor.dse.ebridge.acme.common.cloud;

/**
 * A transfer between the device and a cloud store.
 */
public class TransferManager
{
/**
 * Direction of a transfer, either DOWNLOAD or UPLOAD.
 */
public enum OperationType
{
   DOWNLOAD, UPLOAD
}

/**
 * States a transfer can be in, running from NOT_READY through completion or cancellation.
 */
public enum TransferState
{
   /**
    * TRANSFER_COMPLETE and TRANSFER_CANCELLED are the two end states named here.
    */
   NOT_READY, NOT_TRANSFERRING, TRANSFERRING, TRANSFER_COMPLETE, TRANSFER_CANCELLED
}
}
