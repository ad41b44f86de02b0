package com.evtavan.toutiao.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 操作工具
 *
 */
public class JsonUtils {
   private static String STATUS = "status";
   private static String SUCC = "succ";

   /**
    * 如果jsonData 服务端返回的jsonString 返回文本信息
    *
    * @param jsonData json 串 服务端返回的jsonString
    * @return 文本信息
    * @throws org.json.JSONException e 当不是json串或状态为非成功时 抛异常
    */
   public static String getStrInfo(String jsonData) throws JSONException {
      if (jsonIsSuccess(jsonData)) {
         return new JSONObject(jsonData).getString("info");
      } else {
         throw new JSONException("服务端响应信息状态为:fail");
      }
   }

   /**
    * 如果jsonData 服务端返回的jsonString 返回文本信息
    *
    * @param jsonObject json 串 服务端返回的jsonString
    * @return 文本信息
    * @throws org.json.JSONException e 当不是json串或状态为非成功时 抛异常
    */
   public static String getStrInfo(JSONObject jsonObject) throws JSONException {
      if (jsonIsSuccess(jsonObject)) {
         return jsonObject.getString("info");
      } else {
         throw new JSONException("服务端响应信息状态为:fail");
      }
   }

   /**
    * 如果jsonData 服务端返回的jsonString 返回info对象
    *
    * @param jsonData json 串 服务端返回的jsonString
    * @return JsonObject 存储信息
    * @throws JSONException e 当不是json串或状态为非成功时 抛异常
    */
   public static JSONObject getJsonObjectInfo(String jsonData) throws JSONException {
      if (jsonIsSuccess(jsonData)) {
         return new JSONObject(jsonData).getJSONObject("info");
      } else {
         throw new JSONException("服务端响应信息状态为:fail");
      }
   }

   /**
    * 如果jsonData 服务端返回的jsonString 返回info对象
    *
    * @param jsonObject json 串 服务端返回的jsonString
    * @return JsonObject 存储信息
    * @throws JSONException e 当不是json串或状态为非成功时 抛异常
    */
   public static JSONObject getJsonObjectInfo(JSONObject jsonObject) throws JSONException {
      if (jsonIsSuccess(jsonObject)) {
         return jsonObject.getJSONObject("info");
      } else {
         throw new JSONException("服务端响应信息状态为:fail");
      }
   }
   /***
    * 返回"status":"succ"
    * 是否成功
    * @param jsonObject
    * @return
    */
   public static boolean jsonIsSuccess(JSONObject jsonObject) throws JSONException {
      return SUCC.equals(jsonObject.getString(STATUS));
   }

   /***
    * 返回"status":"succ"
    * 是否成功
    *
    * @param jsonData json 字符串
    * @return 返回boolean值
    */
   public static boolean jsonIsSuccess(String jsonData) throws JSONException {
      JSONObject temp = new JSONObject(jsonData);
      return SUCC.equals(temp.getString(STATUS));
   }
}
