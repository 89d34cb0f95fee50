/*
 * Mutable holder for the post form values in use, starting with empty text fields, GPS off and
 * both save flags on; it has the same fields as PostSettings plus pref.
 */
package jp.or.evnedor.scoopbox.models;

public class CurrentPostSettings {

    public String title;
    public String name;
    public String mailAddress;
    public String phoneNumber;
    public String pref;
    public String explain;
    public boolean isUseGps;
    public boolean isSavePostInfo;
    public boolean isSavePostHistory;

    public CurrentPostSettings() {
        title = "";
        name = "";
        mailAddress = "";
        phoneNumber = "";
        pref = "";
        explain = "";
        isUseGps = false;
        isSavePostInfo = true;
        isSavePostHistory = true;
    }
}
