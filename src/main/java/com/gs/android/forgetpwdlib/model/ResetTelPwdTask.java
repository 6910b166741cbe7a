/*
 * Resets a password with an SMS code and ticket in two chained requests to the login host. execute
 * stores the inputs and the caller's callback in fields and asks for an RSA public key and hash.
 * When that key arrives, doResetPwd encrypts both passwords with it and posts them with the code
 * and ticket. The reset response goes straight to the caller's callback.
 */
package com.gs.android.forgetpwdlib.model;

import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.Rsa;

import java.util.HashMap;
import java.util.Map;

public class ResetTelPwdTask {

   private String pwd1;
   private String pwd2;
   private String sms_code;
   private String sms_ticket;

   private BasicHttpCallback basicHttpCallback;

   private void getRsa() {
      NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa_public", null, new BasicHttpCallback() {
         @Override
         public void onStart() {
            super.onStart();
         }

         @Override
         public void onRequestSuccess(Map<String, Object> data) {
            // Both values must be strings in the response map; any other type throws
            // ClassCastException at these casts.
            final String rsaKey = (String) data.get("rsa_key");
            final String hash = (String) data.get("hash");
            doResetPwd(rsaKey, hash);
         }

         @Override
         public void onRequestFailed(int code, String message) {
            if (basicHttpCallback != null)
               basicHttpCallback.onRequestFailed(code, message);
         }
      });
   }

   private void doResetPwd(String rsaKey, String hash) {
      // The same key and hash encrypt both passwords, sent as pwd and re_pwd.
      final String encryptedPassword1 = Rsa.encryptPwd(hash, pwd1, rsaKey);
      final String encryptedPassword2 = Rsa.encryptPwd(hash, pwd2, rsaKey);
      final Map<String, String> params = new HashMap<>();
      params.put("pwd", encryptedPassword1);
      params.put("re_pwd", encryptedPassword2);
      params.put("sms_ticket", sms_ticket);
      params.put("sms_code", sms_code);
      NetworkUtil.execute(Host.loginHost, "/gapi/client/reset.tel", params, basicHttpCallback);
   }


   /**
    * The fields are read only when the key arrives, so they must be set before getRsa starts the
    * chain.
    */
   public void execute(String pwd1, String pwd2, String sms_code, String sms_ticket, BasicHttpCallback basicHttpCallback) {
      this.pwd1 = pwd1;
      this.pwd2 = pwd2;
      this.sms_code = sms_code;
      this.sms_ticket = sms_ticket;
      this.basicHttpCallback = basicHttpCallback;
      getRsa();
   }
}
