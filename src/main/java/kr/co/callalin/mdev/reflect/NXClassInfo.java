/*
 * Subclasses print as their fields, serialized to JSON by Gson.
 */
package kr.co.callalin.mdev.reflect;

public class NXClassInfo {

    @Override
    public String toString() {
        return new com.google.gson.Gson().toJson(this);
    }
}
