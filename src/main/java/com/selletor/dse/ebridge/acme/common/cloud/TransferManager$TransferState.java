package com.selletor.dse.ebridge.acme.common.cloud;

/**
 * States a transfer can be in, running from NOT_READY through completion or cancellation.
 */
public enum TransferManager$TransferState
{
   NOT_READY, NOT_TRANSFERRING, TRANSFERRING, TRANSFER_COMPLETE, TRANSFER_CANCELLED
}
