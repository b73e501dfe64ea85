/*
 * Wraps Gson for the SDK's JSON work. A shared instance writes null fields and leaves HTML
 * characters unescaped; it serves the plain object/string conversions and the typed list and map
 * readers. The parser* methods and toJsonString use a fresh default Gson and throw
 * RuntimeException on empty or wrongly shaped input. getNoteJsonString extracts one member's raw
 * JSON so the note overloads can parse only that member. getAssetJson reads a JSON file from the
 * app's assets into one string.
 */
package com.taltator.airisdk.core.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.taltator.airisdk.core.model.LoginQuickItem;
import com.taltator.airisdk.core.model.PushNotificationBeen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 这是一个简单封装Gson的工具类
 */
public class GsonUtils {

    /**
     * 获取Gson对象
     */
    private static Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private GsonUtils() {
    }

    public static String gsonToString(Object object) {
        if (gson != null) {
            //把对象转成json字符串
            return gson.toJson(object);
        }
        return "";
    }

    public static <T> T gsonToBean(String gsonString, Class<T> cls) {
        T t = null;
        if (gson != null) {
            //把json字符串转成对象
            t = gson.fromJson(gsonString, cls);
        }
        return t;
    }

    /**
     * json字符串转成list
     */
    public static <T> List<T> gsonToList(String json, Class<T> cls) {
        List<T> list = null;
        if (gson != null) {
            // getParameterized builds the concrete List<cls> type, so each element is deserialized
            // as cls rather than as a generic map.
            list = gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        }
        return list;
    }

    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        // Each element is mapped on its own with a default Gson; getAsJsonArray throws
        // IllegalStateException when the text is not an array.
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (final JsonElement elem : array) {
            list.add(gson.fromJson(elem, cls));
        }
        return list;
    }

    /**
     * 此方法是用于可转换的gson字符串
     */
    public static <G> List<Map<String, G>> gsonToListMaps(String json) {
        List<Map<String, G>> list = null;
        if (gson != null) {
            list = gson.fromJson(json, new TypeToken<List<Map<String, G>>>() {
            }.getType());
        }
        return list;
    }

    /**
     * json字符串转成map的
     */
    public static <G> Map<String, G> gsonToMaps(String gsonString) {
        Map<String, G> map = null;
        if (gson != null) {
            //把json字符串转成map
            map = gson.fromJson(gsonString, new TypeToken<Map<String, G>>() {
            }.getType());
        }
        return map;
    }

    /**
     * 把json解析成LinkedHashMap
     */
    public static LinkedHashMap<String, LoginQuickItem> gsonToLinkedHashMaps(String gsonString) {
        LinkedHashMap<String, LoginQuickItem> map = null;
        if (gson != null) {
            map = gson.fromJson(gsonString, new TypeToken<LinkedHashMap<String, LoginQuickItem>>() {
            }.getType());
        }
        // A null input or a JSON null leaves map null, so an empty map is returned instead. The
        // LinkedHashMap keeps the entries in the order they appear in the JSON.
        if (map == null) {
            map = new LinkedHashMap<>();
        }
        return map;
    }

    /**
     * 把json解析成HashMap
     */
    public static HashMap<Integer, PushNotificationBeen> gsonToHashMaps(String gsonString) {
        HashMap<Integer, PushNotificationBeen> map = null;
        if (gson != null) {
            // Gson converts the object's string keys to Integer, so {"7":{...}} yields key 7; a
            // non-numeric key makes Gson throw JsonSyntaxException. As above, null input gives an
            // empty map.
            map = gson.fromJson(gsonString, new TypeToken<HashMap<Integer, PushNotificationBeen>>() {
            }.getType());
        }
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    //===================================================解析自定义json

    /**
     * @param json json字符串
     */
    public static String getNoteJsonString(String json, String note) {
        if (TextUtils.isEmpty(json)) {
            throw new RuntimeException("json字符串");
        }
        if (TextUtils.isEmpty(note)) {
            throw new RuntimeException("note标签不能为空");
        }
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(json);
        if (jsonElement.isJsonNull()) {
            throw new RuntimeException("得到的jsonElement对象为空");
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonElement entryJsonElement = jsonObject.get(note);
        // Returns the member's raw JSON: {"data":[1,2]} with note "data" gives "[1,2]", and a
        // string member keeps its quotes. The top level must be an object and the member must
        // exist, because get returns null for a missing key and toString then throws
        // NullPointerException.
        return entryJsonElement.toString();
    }

    public static <T> List<T> parserJsonToArrayBeans(String json, String note, Class<T> entryClass) {
        // The extracted member text is parsed again on its own, so note must name an array member.
        String data = getNoteJsonString(json, note);
        return parserJsonToArrayBeans(data, entryClass);
    }

    public static <T> List<T> parserJsonToArrayBeans(String json, Class<T> entryClass) {
        if (TextUtils.isEmpty(json)) {
            throw new RuntimeException("json字符串为空");
        }

        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(json);
        if (jsonElement.isJsonNull()) {
            throw new RuntimeException("得到的jsonElement对象为空");
        }
        if (!jsonElement.isJsonArray()) {
            throw new RuntimeException("json字符不是一个数组对象集合");
        }
        JsonArray array = jsonElement.getAsJsonArray();

        List<T> entryBeans = new ArrayList<>();
        for (JsonElement itemJsonEle : array) {
            // Each element gets a new default Gson, so the shared instance's settings do not apply
            // here.
            T entryItemData = new Gson().fromJson(itemJsonEle, entryClass);
            entryBeans.add(entryItemData);
        }
        return entryBeans;
    }

    public static <T> T parserJsonToArrayBean(String json, Class<T> entryClass) {

        if (TextUtils.isEmpty(json)) {
            throw new RuntimeException("json字符串为空");
        }

        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(json);
        if (jsonElement.isJsonNull()) {
            throw new RuntimeException("json字符串为空");
        }
        if (!jsonElement.isJsonObject()) {
            throw new RuntimeException("json不是一个对象");
        }

        // Only a top-level JSON object reaches Gson; arrays and primitives are rejected above.
        return new Gson().fromJson(jsonElement, entryClass);

    }

    public static <T> T parserJsonToArrayBean(String json, String note, Class<T> entryClass) {
        String data = getNoteJsonString(json, note);
        return parserJsonToArrayBean(data, entryClass);
    }


    /**
     * 把对象转json
     */
    public static String toJsonString(Object object) {
        if (object == null) {
            throw new RuntimeException("对象不能为空");
        }
        // Unlike gsonToString, this rejects null and omits null fields.
        return new Gson().toJson(object);
    }


    /**
     * 获取本地Assets中的Json数据.
     */
    public static String getAssetJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = context.getAssets();
            // InputStreamReader without a charset uses the default, which is UTF-8 on Android.
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // readLine strips line endings and they are not added back, so the lines are joined
            // directly. This keeps JSON intact, since line breaks never occur inside JSON tokens.
            // A missing asset or a read error is printed, and whatever was read so far is
            // returned, possibly "".
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }


}
