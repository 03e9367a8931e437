package com.zalsario.zsystem.jni;

//DataBuffer related data(several buffers for usage)
public enum ZPlatformCamPreviewCallback$DataBufferState {
    /**
     * Cycle: queued for the camera, filled by it, optionally locked by a reader, then freed or
     * queued again.
     */
    NOT_IN_USE,
    QUEUING_FOR_CAMERA,
    UPDATED_BY_CAMERA,
    LOCKED_TO_READ
}
