// Stand-in for the old a_vcard library's copy of TextUtils (no registry here serves that jar).
package a_vcard.android.text;

public class TextUtils {

    /** True for null or a string of length 0. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
