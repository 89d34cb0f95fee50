/*
 * Saved post form defaults: empty contact and text fields, GPS off, and saving of post info and
 * history on. Unlike CurrentPostSettings it has no pref field.
 */
package jp.or.evnedor.scoopbox.models;

public class PostSettings {

    public String title;
    public String name;
    public String mailAddress;
    public String phoneNumber;
    public String explain;
    public boolean isUseGps;
    public boolean isSavePostInfo;
    public boolean isSavePostHistory;

    public PostSettings() {

        title = "";
        name = "";
        mailAddress = "";
        phoneNumber = "";
        explain = "";
        isUseGps = false;
        isSavePostInfo = true;
        isSavePostHistory = true;
    }
}
