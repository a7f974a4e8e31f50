/*
 * Two public fields that a JSON reply is parsed into, with no logic.
 */
package com.dratenia.bean;

/**
 * The backend's reply: retCode "SUCCESS" on success; Gson makes retData a LinkedTreeMap.
 */
public class ResultVO {
    public String retCode;
    public Object retData;
}
