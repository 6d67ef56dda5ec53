/*
 * Runs one authentication check off the UI thread and reports SUCCESS or FAILED to an
 * AuthenticationCallback. The public constructor used fixes the mode: the credentials constructor
 * sets type 0 and sends a DPWS AuthRequest with user and password, while the community constructor
 * sets type 1 and either performs SNMP set calls or sends an AuthRequest carrying the community.
 * onPreExecute announces the start, doInBackground computes the result, and onPostExecute routes
 * it to onAuthResult or onSnmpResult according to type.
 */
package com.selletor.dse.printservice.authentication;

import android.os.AsyncTask;
import android.util.Log;

import com.selletor.dse.ebridge.acme.common.network.SNMPHelper;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;

import java.io.IOException;

import dpws.AuthRequest;
import dpws.AuthResponse;

public class VerifyAuthentication extends AsyncTask<Void, Void, VerifyAuthentication.Result> {

    private static final String TAG = VerifyAuthentication.class.getSimpleName();
    private AuthenticationCallback callback;
    private DPWSRequester dpwsRequester;
    private int type;
    private boolean checkSnmpFirst;
    private boolean checkSnmpSecond;
    private String user;
    private String password;
    private String community;
    private String address;

    /**
     * Shared setup for both public constructors; type stays -1 only until one of them overwrites
     * it.
     */
    private VerifyAuthentication(AuthenticationCallback callback, final String endpoint) {
        checkSnmpFirst = false;
        checkSnmpSecond = false;
        type = -1;
        this.callback = callback;
        new StringBuilder().append("Output management endpoint: ").append(endpoint);
        dpwsRequester = new DPWSRequester(endpoint);
    }

    public VerifyAuthentication(AuthenticationCallback callback, final String user, final String password, final String printerAddress, final String endpoint) {
        this(callback, endpoint);
        this.user = user;
        this.password = password;
        address = printerAddress;
        type = 0;
        community = "";
    }

    public VerifyAuthentication(AuthenticationCallback callback, final String community, final String printerAddress, final boolean checkSnmpFirst, final boolean checkSnmpSecond) {
        // In this mode the printer address is also passed as the DPWS endpoint.
        this(callback, printerAddress);
        this.community = community;
        address = printerAddress;
        type = 1;
        user = "";
        password = "";
        this.checkSnmpFirst = checkSnmpFirst;
        this.checkSnmpSecond = checkSnmpSecond;
    }

    @Override
    protected Result doInBackground(final Void... params) {
        // Stays FAILED unless a response reports success; the early returns for an empty address
        // or passed SNMP sets bypass it, and caught exceptions fall through to it.
        Result verification = Result.FAILED;
        try {
            AuthRequest authRequest = null;
            switch (type) {
                case 0: {
                    authRequest = new AuthRequest(user, password, address, community, true);
                    break;
                }
                case 1: {
                    // A null or empty address counts as success without contacting any device.
                    if (address == null || address.isEmpty()) {
                        return Result.SUCCESS;
                    }
                    if (checkSnmpFirst || checkSnmpSecond) {
                        final String host = address.split("//")[1];
                        // Each requested flag triggers an SNMP set with the community; any
                        // requested set that fails breaks out with authRequest still null, so the
                        // result stays FAILED.
                        if ((checkSnmpFirst && !SNMPHelper.set(host, "1.3.6.1.4.1.1129.2.3.50.1.3.21.4.1.3.1.1", community)) || (checkSnmpSecond && !SNMPHelper.set(host, "1.3.6.1.4.1.1129.2.3.50.1.3.21.4.1.3.1.1", community))) {
                            break;
                        }
                        return Result.SUCCESS;
                    } else {
                        // With neither SNMP flag set, the community goes to the endpoint in a
                        // request whose final argument is false, unlike the true used for
                        // credentials.
                        authRequest = new AuthRequest(user, password, address, community, false);
                        break;
                    }
                }
                default: {
                    Log.w(TAG, "Unrecognized Type: " + type);
                    break;
                }
            }
            if (authRequest != null) {
                // The reply is cast to AuthResponse, and only its success flag turns the result
                // into SUCCESS.
                AuthResponse authResponse = (AuthResponse) dpwsRequester.sendRequest(authRequest);
                if (authResponse.isSuccess()) {
                    verification = Result.SUCCESS;
                }
            }
        } catch (IOException e) {
            // I/O failures are logged as errors and request failures as warnings; both return
            // FAILED.
            Log.e(TAG, e.getMessage(), e);
        } catch (RequestException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return verification;
    }

    @Override
    protected void onPostExecute(final Result verificationResult) {
        // type still holds the constructor's mode, so the callback method matches the check that
        // ran.
        switch (type) {
            case 0: {
                callback.onAuthResult(verificationResult, user, password);
                break;
            }
            case 1: {
                callback.onSnmpResult(verificationResult, community);
                break;
            }
            default: {
                Log.w(TAG, "Will not update UI");
                break;
            }
        }
    }

    /**
     * Runs on the UI thread before doInBackground, so onVerifyStarted always precedes the result
     * callback.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onVerifyStarted();
    }

    public interface AuthenticationCallback {
        void onAuthResult(Result result, String user, String password);
        void onSnmpResult(Result result, String community);
        void onVerifyStarted();
    }

    public enum Result {
        SUCCESS,
        FAILED
    }
}
