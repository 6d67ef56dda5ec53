package com.selletor.dse.ebridge.acme.common.ws;

import app.res.StringIds;

/**
 * A request to a device that could not be delivered or that the device refused.
 */
public class RequestException extends Exception {
    private static final long serialVersionUID = 1L;

    public enum RequestError {
        GENERAL_ERROR(StringIds.errorMessage),
        MFP_REFUSED_REQUEST(StringIds.scan_error);

        /**
         * Id of the string resource for this error's text.
         */
        private final int textResourceId;

        RequestError(int textResourceId) {
            this.textResourceId = textResourceId;
        }

        public int getTextResourceId() {
            return textResourceId;
        }
    }

    private final RequestError requestError;

    public RequestException(String message) {
        // Failures given no more specific error count as GENERAL_ERROR.
        this(message, RequestError.GENERAL_ERROR);
    }

    public RequestException(String message, RequestError requestError) {
        super(message);
        this.requestError = requestError;
    }

    public RequestException(String message, RequestError requestError, Throwable cause) {
        super(message, cause);
        this.requestError = requestError;
    }

    /** Passes on another request failure with its message and error. */
    public RequestException(RequestException cause) {
        // Keeps the wrapped failure's message and error, so getRequestError gives the same value,
        // and keeps the original failure as the cause.
        this(cause.getMessage(), cause.getRequestError(), cause);
    }

    public RequestError getRequestError() {
        return requestError;
    }
}
