/*
 * Verifies the RSA signature in an Alipay result string. checkSign extracts the text between
 * result={ and the last }, verifies the part before &sign_type= with SHA1withRSA against the
 * configured public key, and maps the outcome to one of three int codes. Any parse or crypto
 * failure counts as a failed check.
 */
package com.dorrevik.reference.ali;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 对支付宝返回的结果验签: the content of result={…&sign_type="RSA"&sign="…"} before
 * &sign_type is checked against the sign with PartnerConfig.RSA_ALIPAY_PUBLIC.
 */
public class ResultChecker {
    /** The result holds no signed content (e.g. a cancelled payment). */
    public static final int RESULT_INVALID_PARAM = 0;
    public static final int RESULT_CHECK_SIGN_FAILED = 1;
    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

    private String mContent;

    public ResultChecker(String content) {
        mContent = content;
    }

    /**
     * A result with nothing signed in it (an unpaid or cancelled payment answers result={}) has
     * nothing to check, unless it claims success (9000): a success must carry a valid sign.
     */
    public int checkSign() {
        // "result={" is 8 characters long, so start + 8 is the first character of the payload.
        int start = mContent.indexOf("result={");
        int end = mContent.lastIndexOf("}");
        // Gives an empty string when result={ is missing or the last } comes before the payload;
        // for example, result={} gives end == start + 8 and an empty substring.
        String result = start < 0 || end < start + 8 ? "" : mContent.substring(start + 8, end);
        // An empty result that claims 9000 goes on to verification, where indexOf returns -1,
        // substring throws and the catch reports RESULT_CHECK_SIGN_FAILED.
        if (result.isEmpty() && !mContent.contains("resultStatus={9000}")) {
            return RESULT_INVALID_PARAM;
        }
        int signType = result.indexOf("&sign_type=");
        int sign = result.indexOf("&sign=\"");
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1WithRSA");
            verifier.initVerify(key);
            // The signed text is everything before &sign_type=, encoded as UTF-8.
            verifier.update(result.substring(0, signType).getBytes("UTF-8"));
            // &sign=" is 7 characters long, so the Base64 signature runs from sign + 7 to the last
            // double quote.
            String signature = result.substring(sign + 7, result.lastIndexOf('"'));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? RESULT_CHECK_SIGN_SUCCEED
                    : RESULT_CHECK_SIGN_FAILED;
        } catch (Exception e) {
            return RESULT_CHECK_SIGN_FAILED;
        }
    }
}
