/*
 * Stand-in for the WeBank face SDK's verification modes (not served by any registry).
 */
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    public enum Mode {
        MIDDLE, REFLECTION
    }
}
