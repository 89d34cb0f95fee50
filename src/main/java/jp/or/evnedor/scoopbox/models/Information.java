/*
 * Builds a notice from JSON: title, contents, a display-ready publication day and an optional
 * start and end Date. The constructor reads the fields in order inside one try, so a failure
 * leaves every later field at its default and the dates null.
 */
package jp.or.evnedor.scoopbox.models;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Information {
    public String title;
    public String publicationDay;
    public String contents;
    public Date startDate;
    public Date endDate;

    public Information(JSONObject data) {

        title = "";
        publicationDay = "";
        contents = "";

        try {
            title = data.getString("title");
            publicationDay = data.getString("publicationDay");
            // titleConversion runs before the zero-stripping below, which removes one leading zero
            // or space after 年 and after 月 but not before 日.
            publicationDay = titleConversion(publicationDay);
            contents = data.getString("contents");

            // optString yields an empty string for a missing key, which fails to parse, so an
            // absent bound becomes null.
            startDate = dateConversion(data.optString("startDate"));
            endDate = dateConversion(data.optString("endDate"));

            publicationDay = publicationDay.replaceFirst("年0","年");
            publicationDay = publicationDay.replaceFirst("月0","月");
            publicationDay = publicationDay.replaceFirst("年 ","年");
            publicationDay = publicationDay.replaceFirst("月 ","月");

        } catch (Exception ex) {
            Log.e("Information a", ex.toString());
        }
    }

    /**
     * Splits the first eight characters into groups of four, two and two and appends 年, 月 and 日 to
     * them. Input shorter than eight characters throws, and the constructor catches it.
     */
    private String titleConversion(String srcStr) {
        String retStr = srcStr.substring(0, 4) + "年";
        String strMonth = srcStr.substring(4, 6) + "月";
        if (strMonth.substring(0, 1).equals("0")) {
            strMonth.replace("0", "");
        }
        String strDay = srcStr.substring(6, 8) + "日";
        if (strDay.substring(0, 1).equals("0")) {
            strDay.replace("0", "");
        }
        retStr = retStr + strMonth + strDay;

        return retStr;
    }

    /**
     * Parses a yyyyMMddHHmm string, logging and returning null when the text does not match.
     */
    private Date dateConversion(String srcStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        Date date = null;
        try {
            date = sdf.parse(srcStr);
        } catch (ParseException ex) {
            Log.e("Information b", ex.toString());
        }

        return date;
    }
}
