package jp.co.calrotec.framework.stringutil;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * 引数の文字列がメールアドレスとして有効ならtrueを、無効ならfalseを返す
     * @param email チェックするメールアドレス
     * @return メールアドレスとして有効ならtrue
     */
    public static boolean isValidEmailAddress(String email){
        // The whole string must match the platform email pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 引数の文字列が電話番号として有効ならtrueを、無効ならfalseを返す
     * @param phoneNumber チェックする電話番号
     * @return 有効ならtrue
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        // Accepts a leading 0 followed by 9 or 10 digits, so 10 or 11 digits in total with no
        // hyphens or spaces; for example "0312345678" passes.
        Pattern  p = Pattern.compile("^0\\d{9,10}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * 入力文字列の最初から最後までの連続するwhite space のtrim
     * @param str
     * @return trim後の文字列
     */
    public static String strip(String str) {
        return stripTrailing(stripLeading(str));
    }

    /**
     * 入力文字列の最初から連続するwhite space のtrim
     * @param str
     * @return trim後の文字列
     */
    public static String stripLeading(String str) {
        // Null and empty input are returned unchanged. \s covers ASCII whitespace only, so a
        // full-width space is kept.
        return (str==null||str.isEmpty()) ? str : str.replaceFirst("^[\\s]+", "");
    }

    /**
     * 入力文字列の最後から連続するwhite space のtrim
     * @param str
     * @return trim後の文字列
     */
    public static String stripTrailing(String str) {
        return (str==null||str.isEmpty()) ? str : str.replaceFirst("[\\s]+$", "");
    }

    /* ファイルのパスからファイル名のみ取得 */
    public static String getFilenameFromPath(String path) {

        String filename = null;

        // Only "/" is treated as a separator. With no slash the whole path is returned, and a
        // trailing slash gives "".
        int indexLastSlash = path.lastIndexOf("/");
        if(0 <= indexLastSlash) {
            filename = path.substring(indexLastSlash + 1);
        } else {
            filename = path;
        }
        return filename;
    }
}
