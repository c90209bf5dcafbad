/*
 * Holds a member's seven profile strings and turns them into a JSONObject whose keys match the
 * field names. Each value passes through ValueSanitizer.toJsonValue, so an unset field still
 * appears as a key holding JSON null.
 */
package app.ads.collector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's details sent under USERINFO with the device info.
 */
public class UserInfo {
    /**
     * All fields are public and mutable, and toJson reads them at call time, so assignments made
     * after construction change what is serialized.
     */
    public String memCode;
    public String name;
    public String address;
    public String tel;
    public String email;
    public String birthDay;
    public String gender;

    public UserInfo(String memCode, String name, String address, String tel, String email,
                    String birthDay, String gender) {
        this.memCode = memCode;
        this.name = name;
        this.address = address;
        this.tel = tel;
        this.email = email;
        this.birthDay = birthDay;
        this.gender = gender;
    }

    /**
     * Every field is sent; a null one as JSON null.
     */
    public JSONObject toJson() throws JSONException {
        // A new object is built on every call, so the result can be nested into a request without
        // affecting later calls.
        JSONObject obj = new JSONObject();
        obj.put("memCode", ValueSanitizer.toJsonValue(memCode));
        obj.put("name", ValueSanitizer.toJsonValue(name));
        obj.put("address", ValueSanitizer.toJsonValue(address));
        obj.put("tel", ValueSanitizer.toJsonValue(tel));
        obj.put("email", ValueSanitizer.toJsonValue(email));
        obj.put("birthDay", ValueSanitizer.toJsonValue(birthDay));
        obj.put("gender", ValueSanitizer.toJsonValue(gender));
        return obj;
    }
}
