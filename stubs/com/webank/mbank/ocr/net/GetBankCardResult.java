/*
 * Stand-in for the WeBank OCR SDK's bank card recognition reply (not served by any registry).
 */
package com.webank.mbank.ocr.net;

public class GetBankCardResult {
    public static class GetBankCardResultResponse {
        public String code;
        public String msg;
        public Result result;
    }

    public static class Result {
        public String bankcardNo;
    }
}
