/*
 * Builds three lookup tables that turn a constant of ZPVCameraSupportedParamsType,
 * ZPVCameraAttributeType or ZPVCameraLocCode into a small case number. Each table is an int array
 * indexed by the constant's ordinal and sized to the enum's constant count. The static initializer
 * fills all three once, when the class is first loaded. Listed constants get the numbers 1, 2, 3
 * in declaration order, which here always equals ordinal + 1. A constant that is not listed, such
 * as each UNKNOWN, keeps the default 0.
 */
package com.zalsario.zsystem.jni;

// Lookup tables from enum ordinals to switch case numbers
class ZPlatformCamPreviewCallback$1 {

    /**
     * Package-visible table for the supported-params kinds. For example, PVCamera_Supported_SIZES
     * has ordinal 1, so paramsTypeSwitchMap[1] is 2, while PVCamera_Supported_UNKNOWN at ordinal 6
     * stays 0.
     */
    static final int[] paramsTypeSwitchMap = new int[ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.values().length];
    /**
     * Allocated in the static block, after the params table is filled. PVCameraATTR_ZOOM at
     * ordinal 8 gets 9, and PVCameraATTR_UNKNOWN at ordinal 9 stays 0.
     */
    private static int[] attributeSwitchMap;
    private static int[] locSwitchMap;

    static {

        // Each assignment has its own try. A NoSuchFieldError, raised when the named constant is
        // absent from the enum loaded at run time, then leaves only that slot at 0 and the
        // remaining entries are still filled.
        try {
            paramsTypeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.PVCamera_Supported_IMFORMATS.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError e) {
            // Empty statement: the error is dropped without logging and initialization goes on.
            ;
        }

        try {
            paramsTypeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.PVCamera_Supported_SIZES.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            paramsTypeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.PVCamera_Supported_FPS_RANGES.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            paramsTypeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.PVCamera_Supported_WHITEBALANCES.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            paramsTypeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.PVCamera_Supported_FOCUS_MODES.ordinal()] = 5;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            paramsTypeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.PVCamera_Supported_FLASH_MODES.ordinal()] = 6;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        // Sized from values().length when the class initializes, so the array always covers every
        // ordinal; only the listed constants get nonzero numbers.
        attributeSwitchMap = new int[ZPlatformCamPreviewCallback$ZPVCameraAttributeType.values().length];

        try {
            attributeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraAttributeType.PVCameraATTR_IMFORMAT.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            attributeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraAttributeType.PVCameraATTR_WIDTH.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            attributeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraAttributeType.PVCameraATTR_HEIGHT.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            attributeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraAttributeType.PVCameraATTR_FPS_MIN.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            attributeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraAttributeType.PVCameraATTR_FPS_MAX.ordinal()] = 5;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            attributeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraAttributeType.PVCameraATTR_WHITEBALANCE.ordinal()] = 6;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            attributeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraAttributeType.PVCameraATTR_FOCUS_MODE.ordinal()] = 7;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            attributeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraAttributeType.PVCameraATTR_FLASH_MODE.ordinal()] = 8;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            attributeSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraAttributeType.PVCameraATTR_ZOOM.ordinal()] = 9;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }
        // Location table: PVCameraId_BACK (ordinal 0) gets 1, up to PVCameraId_FRONT_RIGHT
        // (ordinal 5), which gets 6; PVCameraId_UNKNOWN at ordinal 6 stays 0.
        locSwitchMap = new int[ZPlatformCamPreviewCallback$ZPVCameraLocCode.values().length];

        try {
            locSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraLocCode.PVCameraId_BACK.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            locSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraLocCode.PVCameraId_FRONT.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            locSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraLocCode.PVCameraId_BACK_LEFT.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            locSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraLocCode.PVCameraId_BACK_RIGHT.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            locSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraLocCode.PVCameraId_FRONT_LEFT.ordinal()] = 5;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }

        try {
            locSwitchMap[ZPlatformCamPreviewCallback$ZPVCameraLocCode.PVCameraId_FRONT_RIGHT.ordinal()] = 6;
        } catch (java.lang.NoSuchFieldError e) {
            ;
        }
    }
}
