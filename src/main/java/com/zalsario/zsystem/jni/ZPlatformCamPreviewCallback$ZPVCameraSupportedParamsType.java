/*
 * Names the supported-value lists that queryAll reports; indexOf supplies their paramsTypeIndex.
 */
package com.zalsario.zsystem.jni;

public enum ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType {
 PVCamera_Supported_IMFORMATS,//0
    	PVCamera_Supported_SIZES,//
    	PVCamera_Supported_FPS_RANGES,//
    	PVCamera_Supported_WHITEBALANCES,//
    	PVCamera_Supported_FOCUS_MODES,//
    	PVCamera_Supported_FLASH_MODES,//5
    	PVCamera_Supported_UNKNOWN;

/**
 * Returns the constant's ordinal, from 0 for formats up to 5 for flash modes, and 6 (the UNKNOWN
 * ordinal) otherwise. A null argument throws NullPointerException at the switch.
 */
public static int indexOf(ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType aTypeCode) {
    int i = 6;
    switch(aTypeCode)
    {
        case PVCamera_Supported_IMFORMATS:
            i = 0;
            break;

        case PVCamera_Supported_SIZES:
            i = 1;
            break;

        case PVCamera_Supported_FPS_RANGES:
            i = 2;
            break;

        case PVCamera_Supported_WHITEBALANCES:
            i = 3;
            break;

        case PVCamera_Supported_FOCUS_MODES:
            i = 4;
            break;

        case PVCamera_Supported_FLASH_MODES:
            i = 5;
            break;

        default:
            i = 6;
            break;
    }
    return i;
}

}
