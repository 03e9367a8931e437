/*
 * Rotates a fixed pool of four preview-frame byte arrays between the Android camera and a native
 * reader. initBuffers allocates the pool and hands buffers 0 and 1 to the camera. On each frame,
 * acquireFrameBuffer takes the oldest queued index as the newest frame and gives one other buffer
 * back to the camera. The reader pins the newest frame with a lock method, which keeps it out of
 * the camera's rotation until it is released or relocked.
 */
package com.zalsario.zsystem.jni;

import android.hardware.Camera;
import android.util.Log;

import java.util.Vector;

class ZPlatformCamPreviewCallback$DataBufferManager {

    /**
     * bufferCount is zeroed and then fixed at 4. Until initBuffers runs, acquireFrameBuffer
     * returns -1 and the lock methods return null or -1.
     */
    public ZPlatformCamPreviewCallback$DataBufferManager(ZPlatformCamPreviewCallback aCallback) {
        callback = aCallback;
        bufferCount = 0;
        bufferSize = 0;
        buffers = null;
        lockedIndex = -1;
        latestIndex = -1;
        previousIndex = -1;
        bufferStates = null;
        bufferCount = 4;
        freeQueue = new Vector<Integer>();
    }

    public final int acquireFrameBuffer(Camera camera) {
        int peekIndex;
        previousIndex = latestIndex;
		try{
        	// freeQueue lists indices in the order they went to addCallbackBuffer, so its head is
        	// taken as the buffer just filled. An empty queue makes firstElement throw, which
        	// gives -1.
        	latestIndex = freeQueue.firstElement();
        	freeQueue.removeElementAt(0);
		} catch(Exception e){
			latestIndex = -1;
			return -1;
		}   
	    try{ 
	    	bufferStates[latestIndex] = ZPlatformCamPreviewCallback$DataBufferState.UPDATED_BY_CAMERA;
		    // Example: after initBuffers the queue is [0,1]. Frame 1 takes 0 and queues 2. Frame 2
		    // takes 1; the previous index 0 is not locked, so 0 goes back to the camera, leaving
		    // [2,0].
		    if(previousIndex != -1 && bufferStates[previousIndex] != ZPlatformCamPreviewCallback$DataBufferState.LOCKED_TO_READ)
		    {
		        peekIndex = previousIndex;
		    } else
		    {
		        // On the first frame, or while the previous frame is locked to read, the first
		        // NOT_IN_USE buffer is queued, which on the first frame after initBuffers is index 2.
		        for(peekIndex = 0; peekIndex < bufferCount && bufferStates[peekIndex] != ZPlatformCamPreviewCallback$DataBufferState.NOT_IN_USE;)
		            peekIndex++;
		
		    }
		    // If peekIndex reached bufferCount, no NOT_IN_USE buffer was found. Nothing is
		    // requeued on this frame and -1 is returned, although latestIndex already points at
		    // the new frame.
		    if(peekIndex < bufferCount)
		    {
		        bufferStates[peekIndex] = ZPlatformCamPreviewCallback$DataBufferState.QUEUING_FOR_CAMERA;
		        camera.addCallbackBuffer(buffers[peekIndex]);
		        freeQueue.add(peekIndex);
		    } else
		    {
		        return -1;
		    }		
			
		}catch(Exception e){ 
			return -1;
	    } 
	    return peekIndex;
	}
    
    /*Release all buffers when the camera is closed*/
    public final void reset() {
        buffers = null;
        bufferStates = null;
        freeQueue.clear();
        System.gc();
        lockedIndex = -1;
        latestIndex = -1;
        previousIndex = -1;
    }

    /**
     * size is the byte size of each buffer. It needs an open camera in callback.camera and replaces
     * any earlier buffers.
     */
    public final void initBuffers(int size) {     	
        Log.w(ZPlatformCamPreviewCallback.TAG, " ******** initBuffers  bufferSize = " + size);
        reset();
        bufferSize = size;
        buffers = new byte[bufferCount][];
        bufferStates = new ZPlatformCamPreviewCallback$DataBufferState[bufferCount];
        int j = 0;
        do {
            if(j >= bufferCount)
            {
                // Only two of the four go to the camera. The other two stay NOT_IN_USE, so one can
                // be locked while another is still free to queue.
                callback.camera.addCallbackBuffer(buffers[0]);
                callback.camera.addCallbackBuffer(buffers[1]);
                freeQueue.add(0);
                freeQueue.add(1);
                bufferStates[0] = ZPlatformCamPreviewCallback$DataBufferState.QUEUING_FOR_CAMERA;
                bufferStates[1] = ZPlatformCamPreviewCallback$DataBufferState.QUEUING_FOR_CAMERA;
                Log.w(ZPlatformCamPreviewCallback.TAG, " ******** End of initBuffers  ");
                break;
            }
            buffers[j] = new byte[bufferSize];
            bufferStates[j] = ZPlatformCamPreviewCallback$DataBufferState.NOT_IN_USE;
            j++;
        } while(true);
    }

    /*Camera query operations code*/
    public final int getBufferSize() {
        return bufferSize;
    }

    public final byte[] getBufferByIndex(int i) {
        if(buffers == null || i < 0 || i >= bufferCount)
        {
            return null;
        } else
        {
            return buffers[i];
        }
    }

    public final int getBufferNumber() {
        return bufferCount;
    }

    /*lock operations code*/
    public final byte[] lockImageBuffer() {
    	
        // Returns null until a frame has arrived after the last reset. Relocking the frame that is
        // already locked keeps it locked; otherwise the earlier locked buffer becomes NOT_IN_USE.
        if(latestIndex == -1) 
            return null;
        if(lockedIndex != -1)
        {
            bufferStates[lockedIndex] = ZPlatformCamPreviewCallback$DataBufferState.NOT_IN_USE;
        }
        bufferStates[latestIndex] = ZPlatformCamPreviewCallback$DataBufferState.LOCKED_TO_READ;
        lockedIndex = latestIndex;
        return buffers[lockedIndex];
    }

    public final int releaseLockedBuffer() {
        int i = lockedIndex;
        if(lockedIndex != -1)
        {
            bufferStates[lockedIndex] = ZPlatformCamPreviewCallback$DataBufferState.NOT_IN_USE;
            lockedIndex = -1;
        }
        
        return i;
    }

    public final int lockLatestBufferIndex() {
        if(latestIndex == -1) 
            return -1;
        if(lockedIndex != -1)
        {
            bufferStates[lockedIndex] = ZPlatformCamPreviewCallback$DataBufferState.NOT_IN_USE;
        }
        bufferStates[latestIndex] = ZPlatformCamPreviewCallback$DataBufferState.LOCKED_TO_READ;
        lockedIndex = latestIndex;
        return lockedIndex;
    }

    private ZPlatformCamPreviewCallback callback;
    private int bufferCount;
    private int bufferSize;
    private byte buffers[][];
    private int lockedIndex;   //the index currently locked to read
    private int latestIndex;   //the index of the latest data coming from camera
    private int previousIndex; //the index of the previously updated data
    /**
     * Indices currently held by the camera, oldest first. Acquire removes from the head and
     * appends the buffer it requeues.
     */
    private Vector<Integer> freeQueue;
    private ZPlatformCamPreviewCallback$DataBufferState bufferStates[];
}
