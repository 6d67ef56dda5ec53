/*
 * Submits one print job in the background and reports progress to a Handler. execute takes an
 * access token as its first argument. onPreExecute posts state 0, and doInBackground builds a
 * multipart POST from the EvlaTraRequest and the print settings in shared preferences, then parses
 * the JSON reply and posts state 2. onPostExecute then opens the credentials dialog when no token
 * was given and a network is connected, or otherwise posts state 1. The dialog's OK button saves
 * the credentials and starts a fresh task, and Cancel posts state 3.
 */
package com.selletor.dse.ebridge.acme.common.evlatra;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.List;

import app.evlatra.AppUtils;
import app.evlatra.EvlaTraUtils;
import app.evlatra.FileUtils;
import app.res.StringIds;
import app.res.ViewIds;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class EvlaTraTask extends AsyncTask<String, Void, Void>
{
   /**
    * Set by notifyResult: false for state 0 and true for states 1, 2 and 3; read through
    * isJobDone.
    */
   private boolean jobDone;
   private String accessToken = "";
   private EvlaTraRequest printFile;
   private Context context;
   private Dialog dialog;
   private Handler handler;
   private SharedPreferences preferences;
   /**
    * The parsed server reply; it stays null when the upload is skipped or fails, and then state 1
    * shows no server message.
    */
   private GoogleEvlaTraJobResponse response;
   private GoogleEvlaTraTicket ticket;
   private final Gson gson = new Gson();
     
   public EvlaTraTask(Context context, Handler handler, EvlaTraRequest printFile)
   {
      AppUtils.showNoticeToast(context, false);
      this.context = context;
      this.handler = handler;
      this.printFile = printFile;
      this.jobDone = false;
      // dialogShowListener is already set here, because Java runs field initializers before the
      // constructor body.
      dialog = EvlaTraUtils.createPasswordDialog(context, dialogShowListener, false);
      // The keys Color_Mode, Copies and Paper_Size read from this file shape the print ticket.
      preferences = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
   }
   
   /**
    * The buttons are wired in onShow because AlertDialog.getButton returns them only after the
    * dialog is shown.
    */
   protected DialogInterface.OnShowListener dialogShowListener =
      new DialogInterface.OnShowListener()
      {
         @Override
         public void onShow(DialogInterface dialogInterface)
         {
            final AlertDialog alertDialog = (AlertDialog) dialogInterface;
            Button okBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            
            okBtn.setText(StringIds.positiveButtonText);
            okBtn.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(final View view)
               {
                  EditText username = alertDialog.findViewById(ViewIds.usernameInput);
                  EditText password = alertDialog.findViewById(ViewIds.passwordInput);
                  password.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                  password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                  
                  // The credentials are saved before the new task starts, and the dialog is
                  // dismissed explicitly because this listener replaces the default
                  // dismiss-on-click.
                  EvlaTraUtils.saveEvlaTraCredentials(context, username.getText().toString(), password.getText().toString());
                  new EvlaTraTask(context, handler, printFile).execute(username.getText().toString(), password.getText().toString());
                  dialog.dismiss();
               }
            });
            
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(final View view)
               {
                  notifyResult(3);
                  dialog.dismiss();
               }
            });
         }
      };
      
   /**
    * Turns a state code into a Handler message: 0 in progress, 1 finished, 2 reply parsed, 3
    * cancelled. A fresh Message is built for each call.
    */
   private void notifyResult(int state)
   {
      Message msg = new Message();

      switch (state)
      {
         case 2: //job response received
            msg.what = 2;
            jobDone = true;
            msg.obj = null;
            break;

         case 3: //credentials dialog cancelled
            msg.what = 3;
            AppUtils.showToast(context, context.getString(StringIds.cancelledMessage), Toast.LENGTH_SHORT);
            jobDone = true;
            break;

         case 1: //task finished or no network to ask for credentials
            msg.what = 1;
            jobDone = true;
            // A toast appears only when a parsed reply reports failure; a missing or successful
            // reply shows nothing here.
            if(response != null && !response.isSuccess())
            {
               AppUtils.showToast(context, response.getMessage(), Toast.LENGTH_SHORT);
            }
            break;

         case 0: //job is being handled
            msg.what = 0;
            jobDone = false;
            break;

         // An unknown code shows the generic error toast and still sends a message, whose what
         // keeps Message's default of 0.
         default:
            AppUtils.showToast(context, context.getString(StringIds.errorMessage), Toast.LENGTH_SHORT);
      }

      handler.sendMessage(msg);
   }

   @Override
   protected Void doInBackground(String... params)
   {
      // Only the first argument is used, as the access token; an empty value skips the upload.
      accessToken = params[0];

      if (!accessToken.isEmpty())
      {
         try
         {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://www.google.com/evlatra/submit?output=json");

            post.setHeader("X-EvlaTra-Proxy", "eBridgePrintAndCapture");
            post.setHeader("Authorization", "Bearer " + accessToken);
            // The bytes are wrapped in a stream part that carries its own MIME type and file name,
            // besides the separate contentType field.
            InputStreamBody streamBody = new InputStreamBody(new ByteArrayInputStream(printFile.getContent()),
                  printFile.getMimeType(), printFile.getFileName());
            StringBody ctype = new StringBody(printFile.getMimeType());
            StringBody title = new StringBody(printFile.getFileName());
            StringBody printerId = new StringBody(printFile.getPrinterId());
            
            // Defaults apply when a key is missing: STANDARD_COLOR, 1 copy and iso_a4_210x297mm,
            // which MediaSizeTable maps to 210000 by 297000.
            String colorMode = preferences.getString("Color_Mode", "STANDARD_COLOR");
            int copies = preferences.getInt("Copies", 1);
            String paperSize = preferences.getString("Paper_Size", "iso_a4_210x297mm");
              
            List<String> vendorTicketEntry = null;
            // The ticket turns the null vendor entry into an empty list; ticket.toString yields
            // the JSON that is sent as the ticket part.
            ticket = new GoogleEvlaTraTicket(vendorTicketEntry, colorMode, copies, paperSize);
            
            StringBody ticketBody = new StringBody(ticket.toString());

            MultipartEntity mEntity = new MultipartEntity();
            mEntity.addPart("content", streamBody);
            mEntity.addPart("contentType", ctype);
            mEntity.addPart("title", title);
            mEntity.addPart("printerid", printerId);
            mEntity.addPart("ticket", ticketBody);

            post.setEntity(mEntity);
            HttpResponse httpResponse = client.execute(post);
            // Gson maps the JSON body onto GoogleEvlaTraJobResponse; an empty body yields null, so
            // no state 2 is posted.
            response = gson.fromJson(new InputStreamReader(httpResponse.getEntity().getContent()),
                  GoogleEvlaTraJobResponse.class); 
            
            if(response != null)
            {
               notifyResult(2);
            }
         }
         catch (Exception e)
         {
            // Any failure, network or parsing, is only logged; onPostExecute still runs and posts
            // state 1 because the token was not empty.
            FileUtils.logWithCaller(e.toString());
         }
      }

      return null;
   }

   public boolean isJobDone()
   {
      return jobDone;
   }

   @Override
   protected void onPostExecute(Void result)
   {
      // Connectivity is checked on the UI thread before the credentials dialog is offered; without
      // a connection the task ends with state 1.
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

      if (accessToken.isEmpty() && networkInfo != null && networkInfo.isConnected())
      {
         //no access token, show the dialog to enter credentials
         dialog.show();
         ((TextView)dialog.findViewById(ViewIds.hintText)).setVisibility(View.VISIBLE);
      }
      else
      {
         notifyResult(1);
      }

      this.cancel(true);
      return;
   }

   /**
    * Runs on the UI thread before doInBackground, so the Handler sees state 0 first.
    */
   @Override
   protected void onPreExecute()
   {
      notifyResult(0);
   }
}
