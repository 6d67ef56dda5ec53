/*
 * Runs VerifyAuthentication against one MFP started for the whole class and reads each outcome
 * through a callback. execute starts a check, and Callback.await runs the main looper until one of
 * the result methods has stored a result, so each check needs a new Callback. The user check is
 * sent to the output-management address; the department code check either sets the code over SNMP
 * or asks the output-management address, depending on the constructor's flags.
 */
package com.selletor.dse.printservice.authentication;

import static org.junit.Assert.assertEquals;

import com.selletor.dse.printservice.PrintSpoolerExample;
import com.selletor.dse.printservice.StandInMfp;
import com.selletor.dse.printservice.authentication.VerifyAuthentication.Result;

import mfpstandin.MfpStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifyAuthenticationTest {

    /**
     * The address for the user check and the non-SNMP code check; the SNMP check is given the host
     * without a port.
     */
    private static final String OUTPUT_MANAGEMENT = "http://127.0.0.1:50090";
    private static final String DEPARTMENT_CODE_OID = "1.3.6.1.4.1.1129.2.3.50.1.3.21.4.1.3.1.1";
    private static MfpStandIn mfp;

    @BeforeClass
    public static void startMfp() throws Exception {
        // Started once in @BeforeClass, so both tests share this MFP and any SNMP value one of
        // them sets.
        mfp = StandInMfp.start();
    }

    @AfterClass
    public static void stopMfp() {
        MfpStandIn.stop();
    }

    @Test
    public void userIsCheckedAtTheOutputManagementService() {
        // The same user with the right and a wrong password, so the result depends only on the
        // password.
        assertEquals(Result.SUCCESS, verify(new Callback(), "alice", "secret"));
        assertEquals(Result.FAILED, verify(new Callback(), "alice", "wrong"));
    }

    /**
     * The SNMP check sets the department code on the printer; the output-management check then
     * accepts that code and refuses another. Without an address there is nothing to check.
     */
    @Test
    public void departmentCodeIsSetOverSnmpOrCheckedAtTheOutputManagementService() {
        Callback callback = new Callback();
        // This differs from verifyCode only in the first boolean, which selects the SNMP path
        // asserted below.
        new VerifyAuthentication(callback, "7788", "http://127.0.0.1", true, false).execute();
        assertEquals(Result.SUCCESS, callback.await());
        assertEquals("7788", mfp.getSnmpValue(DEPARTMENT_CODE_OID));
        // The community the callback receives is the code that was just set.
        assertEquals("7788", callback.community);

        assertEquals(Result.SUCCESS, verifyCode("7788", OUTPUT_MANAGEMENT));
        assertEquals(Result.FAILED, verifyCode("1111", OUTPUT_MANAGEMENT));
        // An empty address passes any code, here one the server refused a line earlier.
        assertEquals(Result.SUCCESS, verifyCode("1111", ""));
    }

    private static Result verify(Callback callback, String user, String password) {
        new VerifyAuthentication(callback, user, password, "", OUTPUT_MANAGEMENT).execute();
        return callback.await();
    }

    private static Result verifyCode(String code, String address) {
        Callback callback = new Callback();
        new VerifyAuthentication(callback, code, address, false, false).execute();
        return callback.await();
    }

    /**
     * Both result methods write the same field, so a test can read the outcome of whichever path
     * the check took.
     */
    private static class Callback implements VerifyAuthentication.AuthenticationCallback {
        Result result;
        String community;

        @Override
        public void onAuthResult(Result result, String user, String password) {
            this.result = result;
        }

        @Override
        public void onSnmpResult(Result result, String community) {
            this.result = result;
            this.community = community;
        }

        @Override
        public void onVerifyStarted() {
        }

        /**
         * Waits up to 60 seconds and throws AssertionError if no result has arrived.
         */
        Result await() {
            PrintSpoolerExample.await(() -> result != null);
            return result;
        }
    }
}
