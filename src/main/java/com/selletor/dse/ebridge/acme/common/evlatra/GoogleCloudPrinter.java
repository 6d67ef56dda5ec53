/*
 * Presents a cloud printer, given by name, id and status, as a PrintDevice by filling the
 * superclass constructor with fixed values. Among them are no department code, no password, no
 * user authentication, no hard drive, normal print mode and an empty firmware string. The three
 * constructor arguments are also kept in fields of their own and returned by the getCloudDevice
 * accessors.
 */
package com.selletor.dse.ebridge.acme.common.evlatra;

import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintCapabilities;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;

import java.util.ArrayList;
import java.util.Arrays;

public class GoogleCloudPrinter extends PrintDevice
{
      /**
       * Private and static and never assigned in this class, so, like printCapabilities, it
       * reaches the superclass constructor as null.
       */
      private static ArrayList<String> authServers;
      
      private String mCloudDeviceName;
      private String mCloudDeviceID;
      private String mCloudDeviceStatus;
      
      private static final String GCP_MANUFACTURER = "GoogleCloud";
      private static final String FIRMWARE = "";
      private static final String BASE_URL = "Google Cloud Printer";
      private static final boolean DEPARTMENT_CODEENABLED = false;
      private static final String PRIMARY_AUTHSERVER = "Google";
      private static final boolean ISPASSWORD_REQUIRED = false;
      private static final boolean HASHARDDRIVE = false;
      private static final String GCP_MODEL = "GCP";
      private static PrintCapabilities printCapabilities;

      private static final long serialVersionUID = 5213585415242408000L;
      
      public GoogleCloudPrinter(String cloudDeviceName, String cloudDeviceID,
    		  String cloudDeviceStatus)
      {
         // The status text goes into a DeviceStatus together with two one-item lists, each holding
         // the Offline state string.
         super(cloudDeviceName, cloudDeviceID, BASE_URL,
               GCP_MANUFACTURER,
               GCP_MODEL,
               DEPARTMENT_CODEENABLED,
               ISPASSWORD_REQUIRED,
               MFPDevice.UserAuthenticationType.NONE,
               PRIMARY_AUTHSERVER,
               HASHARDDRIVE,
               new DeviceStatus(true, cloudDeviceStatus, "",
                     new ArrayList<String>(Arrays
                           .asList(new String[] { Constants.DPWSState.Offline.toString() })),
                     new ArrayList<String>(Arrays
                           .asList(new String[] { Constants.DPWSState.Offline.toString() }))),
               printCapabilities, FIRMWARE, authServers,
               Constants.PrintModeSetting.NORMAL,
               false,
               "",
               true,
               false,
               false,
               true
          );
         this.mCloudDeviceID = cloudDeviceID;
         this.mCloudDeviceName = cloudDeviceName;
         this.mCloudDeviceStatus = cloudDeviceStatus;
      }
      
      public String getCloudDeviceID()
      {
         return mCloudDeviceID;
      }
      
      public String getCloudDeviceName()
      {
         return mCloudDeviceName;
      }
      
      public String getCloudDeviceStatus()
      {
         return mCloudDeviceStatus;
      }
      
      /**
       * Returns the same empty FIRMWARE constant that was passed to the superclass constructor.
       */
      @Override
      public String getFirmware()
      {
         return FIRMWARE;
      }
}
