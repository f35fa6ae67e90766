/*
 * Classifies an Alipay result string as invalid, sign-failed or sign-succeeded from the text
 * inside its result={...} part.
 */
package com.quaviro.tools.alixpay;

/**
 * 检查支付宝返回结果的签名部分。结果形如
 * resultStatus={9000};memo={...};result={订单信息&success="true"&sign_type="RSA"&sign="..."}。
 * result 为空（未支付）时无可检查的内容；有内容时须带 success="true"、sign_type 和 sign，否则视为签名失败。
 */
public class ResultChecker
{
    public static final int RESULT_INVALID_PARAM = 0;
    public static final int RESULT_CHECK_SIGN_FAILED = 1;
    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

    private String mContent;

    public ResultChecker(String content)
    {
        mContent = content;
    }

    public int checkSign()
    {
        // Null content, no result={ marker, or content not ending in } are all invalid.
        int start = mContent == null ? -1 : mContent.indexOf("result={");
        if (start < 0 || !mContent.endsWith("}"))
        {
            return RESULT_INVALID_PARAM;
        }
        // Takes everything between result={ and the final }, so "result={}" gives "", which is
        // invalid.
        String result = mContent.substring(start + "result={".length(), mContent.length() - 1);
        if (result.length() == 0)
        {
            return RESULT_INVALID_PARAM;
        }
        int signType = result.indexOf("&sign_type=");
        int sign = result.indexOf("&sign=\"");
        // Fails unless sign_type and sign are present, success="true" appears before sign_type,
        // and at least two characters follow &sign=", such as one sign character and its closing
        // quote.
        if (signType < 0 || sign < 0 || !result.substring(0, signType).contains("success=\"true\"")
                || result.length() <= sign + "&sign=\"".length() + 1)
        {
            return RESULT_CHECK_SIGN_FAILED;
        }
        return RESULT_CHECK_SIGN_SUCCEED;
    }
}
