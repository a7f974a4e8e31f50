/*
 * Stand-in for the WeBank OCR SDK's ID card recognition reply (not served by any registry).
 */
package com.webank.mbank.ocr.net;

public class GetIDCardResultFirst {
    public static class GetIDCardResultFirstResponse {
        public String code;
        public String msg;
        public Result result;
    }

    public static class Result {
        public String name;
        public String idcard;
        public String address;
    }
}
