/*
 * Stand-in for the WeBank OCR SDK's bank card result (not served by any registry).
 */
package com.webank.mbank.ocr.net;

public class EXBankCardResult {
    public String bankcardNo;
    public String bankcardFullPhoto;
}
