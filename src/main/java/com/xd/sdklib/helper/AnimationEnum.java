package com.xd.sdklib.helper;

/**
 * How a screen comes in: PUSH slides it in from the right, POP from the left.
 */
public enum AnimationEnum {
    PUSH, POP
}
