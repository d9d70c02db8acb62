package kr.co.callalin.mdev.util;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import kr.co.callalin.mdev.log.NXLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json관련 Utility
 *
 */
public class NXJsonUtil {
    /**
     * Built once by sharedGson and shared by every call in this class.
     */
    private static Gson gson;

    /**
     * json으로 이루어진 문자열을 받아서 JSONObject객체로 만들어 반환 한다.
     *
     * @param jsonMsg JSONObject 객체로 변환할 json메시지
     * @return JSONObject객체를 리턴 한다. 변환에 실패한경우 객체를 생성해서 값이 없는 JSONObject를 리턴 한다.
     */
    public static JSONObject fromJsonString(String jsonMsg) {
        // Never returns null. Any failure while parsing is logged and replaced by an empty
        // JSONObject.
        JSONObject jObj = null;
        try {

            jObj = new JSONObject(jsonMsg);
        } catch (Exception e) {
            e.printStackTrace();
            jObj = new JSONObject();
        }
        return jObj;
    }

    /**
     * json string을 받아서 객체로 반환 한다.
     * 객체에 json string의 멤버 변수와 객체의 멤버 변수 이름은 같아야 한다.
     * <p>
     * Ex)
     * String jsonMsg = "{\"number\":1}";
     * TestTemp temp = NXJsonUtil.fromObject(jsonMsg, TestTemp.class);
     * <p>
     * public class TestTemp
     * {
     * public int number;
     * }
     *
     * @param jsonMsg : json string
     * @param classOfT 결과로 변환할 객체의 클래스
     * @return 변환된 객체
     */
    public static <T> T fromObject(String jsonMsg, Class<T> classOfT) {
        return sharedGson().fromJson(jsonMsg, classOfT);
    }

    /**
     * json string을 받아서 객체로 반환하지만 List 같은 object type을 파람 객체 형태로 받을 떄 사용 한다.
     * <p>
     * Ex)
     * [{"name": "test", "age":10},{"name":"test2", "age":23}]
     * <p>
     * Type infoType = new TypeToken<List<TestInfo>>() {}.getType();
     * List<TestInfo> infoList = NXJsonUtil.fromObject(jsonMsg, infoType);
     */
    public static <T> T fromObject(String jsonMsg, Type typeOfT) {
        // Use this overload for generic targets. A Class cannot carry the element type of
        // List<TestInfo>, but a TypeToken's Type can.
        return sharedGson().fromJson(jsonMsg, typeOfT);
    }

    /**
     * 객체의 정보를 json 형태로 serialization 한다.
     */
    public static String toJsonString(Object source) {
        return sharedGson().toJson(source);
    }

    /**
     * 객체의 정보를 json 형태로 serialization 한다.
     * List 같은 object type을 파람 객체 형태로 받을 떄 사용 한다.
     */
    public static String toJsonString(Object source, Type typeOfSrc) {
        return sharedGson().toJson(source, typeOfSrc);
    }

    private static Gson sharedGson() {
        // Double-checked creation. The second check inside the lock stops two threads from each
        // building their own instance.
        if (gson == null) {
            synchronized (NXJsonUtil.class) {
                if (gson == null) {
                    GsonBuilder builder = new GsonBuilder();
                    // One adapter is registered for each direction, so JSONObject is written and
                    // read as its own key/value content.
                    builder.registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer());
                    builder.registerTypeAdapter(JSONObject.class, new JSONObjectSerializer());
                    gson = builder.create();
                }
            }
        }
        return gson;
    }

    /**
     * Writes a JSONObject through its JSON text, turned into an ArrayMap of JSON elements, so the
     * output holds the object's own keys and numbers as written. Any failure writes {} instead of
     * throwing.
     */
    public static class JSONObjectSerializer implements JsonSerializer<JSONObject> {
        @Override
        public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
            JsonElement element = null;
            try {
                String jsonStr = src.toString();

                NXLog.debug("jsonStr:" + jsonStr);

                Type type = new TypeToken<ArrayMap<String, JsonElement>>() {
                }.getType();
                ArrayMap<String, JsonElement> map = new Gson().fromJson(jsonStr, type);
                element = context.serialize(map);
            } catch (Exception e) {
                NXLog.error(e.toString());
                element = context.serialize(new ArrayMap<String, Object>());
            }

            return element;
        }

    }

    /**
     * Rebuilds a JSONObject from the element's JSON text. An element that is not a JSON object
     * gives an empty JSONObject, not an exception.
     */
    public static class JSONObjectDeserializer implements JsonDeserializer<JSONObject> {

        @Override
        public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JSONObject jObject = null;
            try {
                String jsonElement = json.toString();
                NXLog.debug("jsonElement.toString():" + jsonElement);
                jObject = new JSONObject(jsonElement);
            } catch (JSONException e) {
                NXLog.error(e.toString());
                jObject = new JSONObject();
            }
            return jObject;
        }
    }
}
