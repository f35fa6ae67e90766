/*
 * Carries a server error reply parsed from JSON, with the error code kept as a string. Two static
 * helpers take an untyped error object and convert its code with Long.parseLong: one returns the
 * code, the other tests it against ERROR_OVER_TIME. An object that is not an ErrorInfo, or a code
 * that does not parse, yields 0 or false.
 */
package com.quaviro.starapp.entity;

import com.quaviro.tools.utils.LogUtil;

import org.json.JSONObject;

public class ErrorInfo {

    /**
     * access token失效
     */
    public final static int ERROR_ACCESS_TOKEN = 20006;

    /**
     * 时间戳过期了
     */
    public final static int ERROR_OVER_TIME = 30112;

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDisplay_message() {
        return display_message;
    }

    public void setDisplay_message(String display_message) {
        this.display_message = display_message;
    }

    private String request;
    private String error_code;
    private String error;
    private String display_message;

    /**
     * A missing key becomes the empty string through optString, and a null object leaves all four
     * fields unchanged.
     */
    public ErrorInfo fromJson(JSONObject object) {

        if (object != null) {
            request = object.optString("request");
            error_code = object.optString("error_code");
            error = object.optString("error");
            display_message = object.optString("display_message");
        }
        return this;
    }

    public static long getErrorCode(Object error) {
        try {
            if (error != null && error instanceof ErrorInfo) {
                ErrorInfo info = (ErrorInfo)error;
                // A non-numeric or empty code makes parseLong throw NumberFormatException, which
                // is caught below, so the result is 0: "20006" gives 20006, while "abc" gives 0.
                return Long.parseLong(info.getError_code());
            }
        }
        catch (Exception e) {
            LogUtil.i(e.getMessage());
        }
        return 0;
    }

    /**
     * 是否时间戳过期
     */
    public static boolean checkIsOverTime(Object error) {
        try {
            if (error != null && error instanceof ErrorInfo) {
                ErrorInfo info = (ErrorInfo)error;
                long code = Long.parseLong(info.getError_code());
                if (code == ERROR_OVER_TIME) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            LogUtil.i(e.getMessage());
        }
        return false;
    }
}
