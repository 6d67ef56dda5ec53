/*
 * Exchanges an authorization code for a token. requestToken posts the code, client id and secret,
 * redirect URI and grant type as a form-encoded body to the given server. It then reads the whole
 * reply and parses it as a JSON object, and any failure along the way is logged and gives null.
 */
package com.selletor.dse.ebridge.acme.common.evlatra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.evlatra.FileUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest
{
   /**
    * These fields are static, so the last parsed response is shared by all instances. After a
    * failed call, requestToken returns null.
    */
   static InputStream responseStream = null;
   static JSONObject response = null;
   static String responseText = "";
   /**
    * params is cleared at the start of each call, so each request carries one set of five pairs.
    */
   List<NameValuePair> params = new ArrayList<NameValuePair>();
   DefaultHttpClient httpClient;
   HttpPost httpPost;
   
   public JSONObject requestToken(String authServer, String code, String clientId,
         String clientSecret, String redirectUri, String grantType)
   {
      response = null;
      // UnsupportedEncodingException and ClientProtocolException are subclasses of IOException, so
      // they must be caught before it for the code to compile; every branch only logs.
      try
      {
         // A new client is created for each call, so no connection or cookie state carries over
         // between requests.
         httpClient = new DefaultHttpClient();
         params.clear();
         httpPost = new HttpPost(authServer);
         
         params.add(new BasicNameValuePair("code", code));
         params.add(new BasicNameValuePair("client_id", clientId));
         params.add(new BasicNameValuePair("client_secret", clientSecret));
         params.add(new BasicNameValuePair("redirect_uri", redirectUri));
         params.add(new BasicNameValuePair("grant_type", grantType));
         
         httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
         // UrlEncodedFormEntity percent-encodes each pair, and its constructor is where
         // UnsupportedEncodingException can come from.
         httpPost.setEntity(new UrlEncodedFormEntity(params));

         HttpResponse httpResponse = httpClient.execute(httpPost);           
         HttpEntity httpEntity   = httpResponse.getEntity();                      
         responseStream  = httpEntity.getContent();

         // The body is decoded as ISO-8859-1 through an 8-character buffer; readLine strips line
         // endings, so each line is joined back with a newline, which JSON parsing ignores.
         BufferedReader reader = new BufferedReader(
               new InputStreamReader(responseStream, "iso-8859-1"), 8);
         StringBuilder sb = new StringBuilder();
         String line = null;
         while ((line = reader.readLine()) != null)
         {
            sb.append(line + "\n");
         }
         responseStream.close();
         responseText = sb.toString();

         // A body that is not a JSON object, such as an HTML error page, throws JSONException and
         // leaves response null.
         response = new JSONObject(responseText);
      }
      catch (UnsupportedEncodingException e)
      {
         FileUtils.logWithCaller(e.toString());
      }
      catch (ClientProtocolException e)
      {
         FileUtils.logWithCaller(e.toString());
      }
      catch (IOException e)
      {
         FileUtils.logWithCaller(e.toString());
      }
      catch (JSONException e)
      {
         FileUtils.logWithCaller(e.toString());
      }
      catch (Exception e)
      {
         FileUtils.logWithCaller(e.toString());
      }

      return response;
   }
}
