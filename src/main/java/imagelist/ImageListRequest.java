package imagelist;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.PrinterSource;

/**
 * The device's list request on its output-management endpoint: the names (authentication
 * servers) a user can sign in against.
 */
public class ImageListRequest extends SoapRequest {

    public ImageListRequest() {
        // Addressed to the output-management URN rather than to a device address, as Login and
        // Logout are.
        super("urn:selletor:mfp:outputmanagement", VENDOR_ACTION + "GetImageList");
    }

    @Override
    protected String getBody() {
        return "<om:GetImageList/>";
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        return new ImageListResponse(xml);
    }
}
