/*
 * Stand-in for the WeBank OCR SDK's ID card result (not served by any registry).
 */
package com.webank.mbank.ocr.net;

/**
 * The real result carries further fields, such as sex, nation and validDate, that this stub lacks.
 */
public class EXIDCardResult {
    public String name;
    public String cardNum;
    public String address;
    public String frontFullImageSrc;
    public String backFullImageSrc;
}
