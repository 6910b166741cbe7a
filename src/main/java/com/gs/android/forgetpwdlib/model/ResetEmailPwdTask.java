/*
 * Resets a password with an email ticket in two chained requests to the login host. execute stores
 * the inputs and the caller's callback in fields and asks for an RSA public key and hash. When
 * that key arrives, doResetPwd encrypts both passwords with it and posts them with the ticket. The
 * reset response goes straight to the caller's callback.
 */
package com.gs.android.forgetpwdlib.model;

import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.Rsa;

import java.util.HashMap;
import java.util.Map;

public class ResetEmailPwdTask {

   private String pwd1, pwd2, email_ticket;
   private BasicHttpCallback basicHttpCallback;

   /**
    * The key request sends no parameters. Only its failure reaches the caller, and only if a
    * callback was given; success moves on to the reset instead.
    */
   private void getRsa() {
      NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa_public", null, new BasicHttpCallback() {
         @Override
         public void onStart() {
            super.onStart();
         }

         @Override
         public void onRequestSuccess(Map<String, Object> data) {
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
      final String encryptedPassword1 = Rsa.encryptPwd(hash, pwd1, rsaKey);
      final String encryptedPassword2 = Rsa.encryptPwd(hash, pwd2, rsaKey);
      final Map<String, String> params = new HashMap<>();
      params.put("pwd", encryptedPassword1);
      params.put("re_pwd", encryptedPassword2);
      params.put("email_ticket", email_ticket);
      NetworkUtil.execute(Host.loginHost, "/gapi/client/reset.email", params, basicHttpCallback);
   }


   /**
    * The fields are read only when the key arrives, so they must be set before getRsa starts the
    * chain.
    */
   public void execute(String pwd1, String pwd2, String email_ticket, BasicHttpCallback basicHttpCallback) {
      this.pwd1 = pwd1;
      this.pwd2 = pwd2;
      this.email_ticket = email_ticket;
      this.basicHttpCallback = basicHttpCallback;
      getRsa();
   }
}
