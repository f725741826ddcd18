/*
 * Builds GET request URLs for login, order checking, order updating and order listing by appending
 * query parameters to BASE_URL. String values are URL-encoded as UTF-8, while integer values are
 * appended as they are.
 */
package com.valdaro.commercial.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLS {

   public static String BASE_URL = "http://203.0.113.10/";
   public static String BASE_IMG = "http://203.0.113.10/upload/";

   public static String Login(String name,String password){
       // Because of encoding, a name such as "a b" is sent as name=a+b, and characters like & or =
       // cannot split the query.
       return BASE_URL+"admin_appLogin.action?name="+encode(name)+"&password="+encode(password)+"&type=app";
   }

   public static String CheckOrder(String serial_number,int id,int state){
       return BASE_URL+"vip_appCheckOrder.action?serial_number="+encode(serial_number)+"&type=app"+"&adminId="+id+"&state="+state;
   }
   public static String UpdateOrder(String serial_number,int orderID,int id,int state){
       return BASE_URL+"vip_appUpdateOrder.action?serial_number="+encode(serial_number)+"&orderID="+orderID+"&type=app"+"&adminId="+id+"&state="+state;
   }
   public static String queryAppOrder(int adminId){
       return BASE_URL+"vip_queryAppOrder.action?adminId="+adminId+"&type=app";
   }

   // Typed or scanned text goes into the query as one value, whatever characters it holds.
   private static String encode(String value){
       try {
           return URLEncoder.encode(value,"UTF-8");
       } catch (UnsupportedEncodingException e) {
           // Every Java platform must support UTF-8, so this branch does not run in practice.
           throw new AssertionError(e);
       }
   }

}
