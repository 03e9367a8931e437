/*
 * Connects one Android Camera to native code that consumes preview frames. When a preview surface
 * appears, the requested camera is opened and applyParameters pushes the stored settings and sizes
 * the DataBufferManager pool; then the preview starts. Each frame recycles a buffer and calls
 * AfterFrameAvailable, after which native code locks the newest buffer, reads it and unlocks it.
 * switchCamera and the two query methods may close the current camera and open another, and
 * queryAll reports settings back through the Reply native methods. The lock methods and
 * onPreviewFrame are synchronized on this object, so frame arrival and buffer locking do not
 * interleave.
 */
package com.zalsario.zsystem.jni;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.ListIterator;

public class ZPlatformCamPreviewCallback
implements Camera.PreviewCallback
{
    
    /**
     * Log tag, also used by the nested buffer manager and the code enums.
     */
    protected static String TAG = "Z-System CamPreviewCallback";

    private int cameraCount = 0;
    /**
     * Id of the camera that is actually open, or -1 before any open and after close; this is the
     * id the native callbacks receive.
     */
    private int openedCameraId = -1;
    
    private int cameraId = 0;  //camera index requested through switchCamera()
    /**
     * Package-visible because DataBufferManager.initBuffers calls
     * callback.camera.addCallbackBuffer.
     */
    Camera camera = null;
    
    private ZPlatformCamPreviewCallback$ZPVCameraState cameraState = ZPlatformCamPreviewCallback$ZPVCameraState.PVCameraStateIdle;

    private Activity activity = null;
    /**
     * Surface from surfaceCreated, or from a reopen in surfaceChanged. switchCamera needs it to
     * attach a new camera and returns -1 while it is null.
     */
    private SurfaceHolder surfaceHolder = null;
    
   //DataBufferManager
   private ZPlatformCamPreviewCallback$DataBufferManager bufferManager = null; //manage the data flow in the memory
    
    //preview parameters given through setParameters()
   private int previewWidth = -1;
   private int previewHeight = -1;
   /**
    * A native format code as in ZPVFormatCode, not an ImageFormat value. At -1, toAndroidFormat
    * gives 0 and the camera keeps its own format.
    */
   private int previewFormat = -1;
   /**
    * Passed unchanged to setPreviewFpsRange, whose units are frames per second times 1000, for
    * example 15000 to 30000.
    */
   private int fpsMin = 0;
   private int fpsMax = 0;
   /**
    * Codes from the white balance, focus and flash enums. At -1, toAndroidName gives null and
    * applyParameters leaves that setting alone.
    */
   private int whiteBalanceMode = -1;
   private int focusModeCode = -1;
   private int flashModeCode = -1;
    
    /* Constructor, initialization all props*/
    public ZPlatformCamPreviewCallback(Activity anActivity)
    {
 
          activity = anActivity;
          surfaceHolder = null;
          hasCameraPermission();
          
          bufferManager = new ZPlatformCamPreviewCallback$DataBufferManager(this);
          
          // Read once; switchCamera clamps requested ids against it.
          cameraCount = Camera.getNumberOfCameras();
    }

    /**
     * Asks the package manager whether CAMERA is granted (0 is PERMISSION_GRANTED). A missing
     * activity or a failed query gives false.
     */
    private boolean hasCameraPermission()
    {
    	if (activity == null)
    		return false;
    	
    	try {
    		if (activity.getPackageManager().checkPermission("android.permission.CAMERA", activity.getPackageName()) == 0)
    			return true;
    	} catch (Exception e) {
    		Log.e(TAG, "Failed to query camera permission");
    	}
    	return false;
    }

    /*NATIVE CALLBACK APIs
     * implemented in native code*/  
    public native void AfterStarted(int cameraId, int buffersNum);

    /**
     * Called just before stopPreview: always in stop, and in close only when the state is Started.
     */
    public native void BeforeStop(int cameraId);

    /**
     * Called from onPreviewFrame with openedCameraId once a new frame is in a buffer; native code
     * then reads it through getImageBuffer or getLatestBufferIndex.
     */
    public native void AfterFrameAvailable(int aCameraId);

    public native void ReplyQueryCurrent(int cameraId, int imformat,
    															 int width, int height, 
    															 int fps_min, int fps_max,
    															 int whitebalance,
    															 int focus_mode, int flash_mode
    															 );

    /**
     * paramsTypeIndex comes from ZPVCameraSupportedParamsType.indexOf. supportedArray is null when
     * the camera reports no list, and for sizes it holds width, height pairs.
     */
    public native void ReplyQuerySupportedIntParams(int cameraId, int paramsTypeIndex,
    											 int[] supportedArray
    											 );

    public native void ReplyQuerySupportedFpsRanges(int cameraId,
    											 float[] fpsArray
    											 );
	 
    /*public methods*/
    public static int[] getAvailableCameraLocs(){
    	// Returns one location code per camera id, in id order, or null when the device reports no
    	// cameras. Example: camera 0 facing back and camera 1 facing front give {0, 1}.
    	int count = Camera.getNumberOfCameras();
        if (count <= 0){
        	return null;
        }
        
        int[] locArray = new int[count];
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        for (int i = 0; i < count; i++)
        {
        	Camera.getCameraInfo(i, camInfo);
        	locArray[i] = ZPlatformCamPreviewCallback$ZPVCameraLocCode.locFromFacing(camInfo.facing);
        }
        return locArray;
    }
    
  	public int getBufferNumber(){
  		return bufferManager.getBufferNumber();
  	}
  	
  	/**
  	 * Bytes per buffer from the last applyParameters, or 0 before any call; reset does not clear
  	 * it.
  	 */
  	public int getBufferSize(){
  		return bufferManager.getBufferSize();
  	} 
       
  	/**
  	 * Locks the newest frame and unlocks whatever was locked before; returns null before the first
  	 * frame. The locked array is not handed back to the camera, so its contents stay fixed until
  	 * it is unlocked or another lock replaces it.
  	 */
  	public synchronized byte[] getImageBuffer(){
  		return bufferManager.lockImageBuffer();
  	}
  	 
  	/**
  	 * Returns the pooled array without locking it; pair it with getLatestBufferIndex, which does
  	 * lock.
  	 */
  	public synchronized byte[] getImageBufferByIndex(int index){  
  		return bufferManager.getBufferByIndex(index);
  	}
   
  	public synchronized int getLatestBufferIndex(){
  		return bufferManager.lockLatestBufferIndex();
  	} //GetImageBuffer
     
 
    //Camera callback for each new preview frame
    @Override
    public synchronized void onPreviewFrame(byte[] aCallbackBufTmp,
										    Camera aCamera
										    ) {
    	// The frame array passed in is ignored: acquireFrameBuffer works out from its own queue
    	// which pooled buffer was filled. Native code is told only when a buffer could be
    	// recycled.
    	if (bufferManager.acquireFrameBuffer(aCamera) < 0)
    		return;
    	
        AfterFrameAvailable(this.openedCameraId);
    } //PreviewCallback
    
    /**
     * Only stores the values. They reach the camera at the next applyParameters, called from
     * surfaceChanged or switchCamera, and surfaceChanged first replaces width and height with the
     * surface size.
     */
    public void setParameters(int aWidth, int aHeight, int aFormatCode, int aMinFPS, int aMaxFPS,
    								  int aWhiteBalanceMode, int aFocusModeCode, int aFlashModeCode)
    {
    	 Log.w(TAG, " ******** setParameters  width = " + aWidth + " height = " + aHeight + " format = " + aFormatCode);
        
        previewWidth = aWidth;
        previewHeight = aHeight;
        previewFormat = aFormatCode;
        fpsMin = aMinFPS;
        fpsMax = aMaxFPS;
        whiteBalanceMode = aWhiteBalanceMode;
        focusModeCode = aFocusModeCode;
        flashModeCode = aFlashModeCode;
    }
    
    /**
     * Does not apply parameters or allocate buffers; it relies on an earlier applyParameters. With
     * no camera open, startPreview throws on null, which is caught and gives false.
     */
    public boolean start()
    {    	
    	if (camera != null && cameraState == ZPlatformCamPreviewCallback$ZPVCameraState.PVCameraStateStarted)
    	{	
    		return true; 
    	}
    	
    	Log.w(TAG, " ******  to start camera preview now ****** ");
        try {
        	camera.startPreview();
        	cameraState = ZPlatformCamPreviewCallback$ZPVCameraState.PVCameraStateStarted;
        	
        	// buffersNum is the pool size, 4.
        	AfterStarted(openedCameraId, bufferManager.getBufferNumber());
        	return true;
        } catch (Exception e) {
        	Log.e(TAG, "Error while start camera preview");
        	return false; 
        }
    } //Start
    
    public boolean stop()
    { 
        if (camera == null){
        	Log.e(TAG, "Failed to stop camera preview");
        	return false;
        }
            
        try {        	        	
        	// Native code is told before the preview halts. The state returns to Opened, so a
        	// later close skips a second stopPreview.
        	BeforeStop(openedCameraId);
        	camera.stopPreview();
        	cameraState = ZPlatformCamPreviewCallback$ZPVCameraState.PVCameraStateOpened;
            return true;
        } catch (Exception e) {
        	Log.e(TAG, "Error while stop camera preview");
        	return false; 
        }
    } //Stop
    
  	/**
  	 * Returns the unlocked index, or -1 when nothing was locked. The buffer becomes NOT_IN_USE and
  	 * may be handed back to the camera on a later frame.
  	 */
  	public synchronized int unLockImageBuffer(){ 
  		return bufferManager.releaseLockedBuffer();
  	} //UnLockImageBuffer
       
    /* Opens the requested camera and attaches it to the given surface.*/
    public final void surfaceCreated(SurfaceHolder holder)
    {
         // Any open camera is closed first; then cameraId is opened on this surface and its frames
         // are routed to onPreviewFrame. The preview is not started here; surfaceChanged does
         // that. On failure only a log is written, and cameraState is not set to Opened.
         Log.w(TAG, " ******** Entering  surfaceCreated ****** ");
         try{
	        	if (camera != null){
		           close(); 
		        }
        			
        		   camera = Camera.open(cameraId); 
        		   surfaceHolder = holder;
                  
        		   /*!!!NOTE!!!  a preview display must be set before preview can be started
        		    */
        		   camera.setPreviewDisplay(surfaceHolder); 
        		   // With buffered callbacks, the camera delivers frames only into arrays given to
        		   // addCallbackBuffer, so no frame arrives until initBuffers runs.
        		   camera.setPreviewCallbackWithBuffer(this);
        		   
                   openedCameraId = cameraId;
                   cameraState = ZPlatformCamPreviewCallback$ZPVCameraState.PVCameraStateOpened;
          } catch (Exception e) {
        	  Log.e(TAG, " Failed to open camera " + cameraId);
          }
    }
    
    public final void surfaceDestroyed()
    {
    	Log.w(TAG, " ******** Entering  surfaceDestroyed ****** ");
    	close(); 
    }
    
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    	Log.w(TAG, " ******** Entering  surfaceChanged format = " + format + " width = " + width + " height = " + height);
    	
    	try
    	{
        	// Reopens unless an opened camera is already on this holder. Right after
        	// surfaceCreated the state is Opened with the same holder, so nothing is reopened. A
        	// second surfaceChanged while the preview is Started fails the test, so close stops
        	// the preview and a fresh camera is opened.
        	if (cameraState != ZPlatformCamPreviewCallback$ZPVCameraState.PVCameraStateOpened || holder != surfaceHolder)
        	{
        		if (camera != null){
        			close(); 
        		}
        			
        		camera = Camera.open(cameraId); 
        		surfaceHolder = holder;
                  
        		camera.setPreviewDisplay(surfaceHolder); 
        		camera.setPreviewCallbackWithBuffer(this);
        		   
        		openedCameraId = cameraId;
        		cameraState = ZPlatformCamPreviewCallback$ZPVCameraState.PVCameraStateOpened;
        	}
        	
        	//the surface size becomes the preview size
        	previewWidth = width;
        	previewHeight = height;
        	
        	//Set parameters to camera setting; without them there are no frame buffers, so the
        	//preview is not started
        	if (!applyParameters())
        		return;
        	
            // Example: a 1280 x 720 surface asks the camera for a 1280 x 720 preview. If the
            // camera rejects that size, applyParameters returns false and this line is never
            // reached.
            camera.startPreview();
            cameraState = ZPlatformCamPreviewCallback$ZPVCameraState.PVCameraStateStarted;
            
            AfterStarted(openedCameraId, bufferManager.getBufferNumber());
            return;
    	}catch(Exception e)
    	{
    		Log.e(TAG, " Failed to open camera " + cameraId);
    	}
    	
    }
    
    /**
     * Clamps the id: with two cameras, 5 becomes 1 and -3 becomes 0. The clamped id is stored in
     * cameraId even when the method then returns -1, so the query methods can open it themselves.
     * Returns openedCameraId if that camera is already open, -1 when no camera is open or no
     * surface is known, and otherwise the id that was open before the switch.
     */
    public int switchCamera(int aCameraId) 
    {    	    	 
          //Clamp the camera id to the range 0~numOfCameras-1
          cameraId = (aCameraId < 0)? 0: (aCameraId >= cameraCount)? (cameraCount - 1): aCameraId;
          if (cameraId == openedCameraId) 
        	  	 return openedCameraId;
          
          // Saved because close() sets openedCameraId to -1.
          int m_cameraId_used = openedCameraId;  
         
          Log.w(TAG, " *** switchCamera *** m_cameraId_used = " + m_cameraId_used + " holder = " + surfaceHolder);
          
          if (m_cameraId_used < 0
        		|| surfaceHolder == null)
                return -1;
          
          
          if (cameraId != openedCameraId)
          {
        	  // The new camera gets the preview surface, callback, settings and buffers, and waits
        	  // in state Opened for start().
        	  close(); 
        			
        	  try{
        		  camera = Camera.open(cameraId); 
        		  camera.setPreviewDisplay(surfaceHolder);  
        		  camera.setPreviewCallbackWithBuffer(this);
        		  openedCameraId = cameraId; 
        		  cameraState = ZPlatformCamPreviewCallback$ZPVCameraState.PVCameraStateOpened;
        		  // Reuses the stored size and codes, so the new camera gets the same settings and
        		  // a pool sized for its accepted format.
        		  applyParameters();
        	  } catch (Exception e) {
        		  Log.e(TAG, "Error while openning camera");
              }
          }
          
          return m_cameraId_used;
    }
    
    /**
     * Returns false, leaving the buffers untouched, when no camera is open, when its parameters
     * cannot be read, or when camera.setParameters rejects the combination, which the Android API
     * signals by throwing.
     */
    private boolean applyParameters()
    {
    	Log.w(TAG, " ******** Entering  applyParameters ****** ");
    	if (camera == null)
    		return false;
    		 
    	Camera.Parameters params = null;
    	try {
			params = camera.getParameters();
		} catch (Exception e) {
			return false;
		} 
    	
    	Log.w(TAG, " ******** applyParameters  Width = " + previewWidth + " Height = " + previewHeight + " Format = " + previewFormat); 
    	
        // set the buffer size 
        params.setPreviewSize(previewWidth, previewHeight); 

        // set preview format 
        int androidPreviewFormat = ZPlatformCamPreviewCallback$ZPVFormatCode.toAndroidFormat(previewFormat);
        // 0 means the native code has no Android equivalent, so the camera keeps its current
        // format.
        if (androidPreviewFormat != 0)
        params.setPreviewFormat(androidPreviewFormat);
       
        // set the camera to target fps  
        params.setPreviewFpsRange(fpsMin, fpsMax);
        
        String whiteBalanceAndroidName = ZPlatformCamPreviewCallback$ZPVCameraWhiteBalanceCode.toAndroidName(whiteBalanceMode);
        if (whiteBalanceAndroidName != null)
        params.setWhiteBalance(whiteBalanceAndroidName);
        
        String focusModeAndroidName = ZPlatformCamPreviewCallback$ZPVCameraFocusModeCode.toAndroidName(focusModeCode);
        if (focusModeAndroidName != null)
        params.setFocusMode(focusModeAndroidName);
        
        String flashModeAndroidName = ZPlatformCamPreviewCallback$ZPVCameraFlashModeCode.toAndroidName(flashModeCode);  
        if (flashModeAndroidName != null)
        params.setFlashMode(flashModeAndroidName);
        
        try{
        	 camera.setParameters(params);
        }catch(Exception e)
        {
        	Log.e(TAG, " ******** applyParameters  Error while setParameters ******"); 
        	return false;
        }	
        
        //data buffer allocation
        PixelFormat pixelInfo = new PixelFormat();
        // The size follows the format the camera now uses, which is its own one when the native
        // code has no Android format.
        pixelInfo.bitsPerPixel = ImageFormat.getBitsPerPixel(params.getPreviewFormat()); 
            	
        // Multiplying before dividing keeps 12-bit formats exact: NV21 at 640 x 480 gives 12 *
        // 307200 / 8 = 460800 bytes, whereas dividing first would round 12 / 8 down to 1.
        int targetSize =  pixelInfo.bitsPerPixel*(previewWidth*previewHeight)/8; 
                  	
        Log.w(TAG, " ******** applyParameters  m_previewFormat = " + previewFormat 
        		+ " bitsPerPixel = " + pixelInfo.bitsPerPixel); 
        
        // Runs only after the camera has accepted the settings, so the pool matches the size and
        // format the camera will write.
        bufferManager.initBuffers(targetSize);
        
        System.gc();
        Log.w(TAG, " ******** End of  applyParameters ****** ");
        return true;
	}
    
    
	/**
	 * A negative aCameraId reads anAttrType from the open camera without switching. Otherwise
	 * switchCamera stores the clamped id and the camera is opened if needed. anAttrType is a
	 * ZPVCameraAttributeType ordinal; for example, 1 returns the preview width. -1 covers both
	 * failures and unknown types.
	 */
	public int queryCurrentCameraAttrubute(int aCameraId, int anAttrType){
		int retValue = -1;
    	
    	
    	if (aCameraId < 0){
    		if (camera != null){
    			if (openedCameraId < 0)
    				openedCameraId = cameraId;
    			retValue = ZPlatformCamPreviewCallback$ZPVCameraAttributeType.getAttribute(camera, anAttrType);
    		}else{
    			retValue = -1;
    		}
    	}
    	else {			
    		if (switchCamera(aCameraId) < -1)  // -1 is normal for early return
    			retValue = -1;
    		else { 
    			try{
    				if (cameraId != openedCameraId){
    					close();
    					// Opened without a preview display or callback, and cameraState keeps the
    					// Closed value that close() set.
    					camera = Camera.open(cameraId);  
    				} 
    				
    				if (camera == null){
    					retValue = -1;
    				}else{
    					openedCameraId = cameraId;
    					retValue = ZPlatformCamPreviewCallback$ZPVCameraAttributeType.getAttribute(camera, anAttrType);
    				}
    			}
    			catch(Exception e)
    			{
    				Log.e(TAG, "Error while openning camera to queryCurrentCameraAttrubute " + cameraId + " attrinute " + anAttrType);
    				retValue = -1;
    			} 
    		}
   		
    	}
    	
    	return retValue;
	}
	
    /**
     * Returns false only when no camera is open. Otherwise it returns true even if release threw;
     * in that case the fields after the failing call keep their old values.
     */
    public boolean close()
    {
        if (camera == null)
            return false;
    	
        try{
        	if (cameraState == ZPlatformCamPreviewCallback$ZPVCameraState.PVCameraStateStarted){
        		BeforeStop(openedCameraId);
        		camera.stopPreview();
        		cameraState = ZPlatformCamPreviewCallback$ZPVCameraState.PVCameraStateOpened;
        	}
        	
        	camera.setPreviewCallbackWithBuffer(null);
        	camera.release();
            
            /*clean up resource*/
            camera = null;
            openedCameraId = -1;
            bufferManager.reset();
            cameraState = ZPlatformCamPreviewCallback$ZPVCameraState.PVCameraStateClosed; 
              
        } catch (Exception e) {
        	Log.e(TAG, "Error while releasing camera");
        }
        
        System.gc();
        return true;
    }
      
    /**
     * Selects the camera as queryCurrentCameraAttrubute does, then sends ReplyQueryCurrent. Five
     * ReplyQuerySupportedIntParams calls follow (sizes, formats, white balances, focus modes,
     * flash modes), and ReplyQuerySupportedFpsRanges comes last. The replies and the return value
     * carry aCameraId as given, not the clamped id. A return of -1 means the camera could not be
     * opened or read.
     */
    public int queryAll(int aCameraId)
    {
    	if (switchCamera(aCameraId) < -1)
    		return -1;
    	    	
    	// Opened bare, without a display, callback or state change, only to read its parameters.
    	if (cameraId != openedCameraId){ 
    		try{
    				close();
    				camera = Camera.open(cameraId);   
    			
    				if (camera == null)
            			return -1;
    			    openedCameraId = cameraId;
    		
    		}
    		catch(Exception e)
    		{
    			Log.e(TAG, "Error while openning camera " + cameraId);
    			return -1;
    		}
    	}
    	
    	    
        Camera.Parameters params = null;
		try {
			params = camera.getParameters();
		} catch (Exception e) {
			Log.e(TAG, "Error while getParameters for camera " + cameraId);
			return -1;
		} 
       
        // A ZPVFormatCode number, such as 0 for NV21, not an ordinal.
        int imFormat = ZPlatformCamPreviewCallback$ZPVFormatCode.indexFromAndroid(params.getPreviewFormat());        
        int width = params.getPreviewSize().width; 
        int height = params.getPreviewSize().height;
        //Max and Min value of current preview fps range
        int fpsRange[] = {0, 0}; 
        params.getPreviewFpsRange(fpsRange);
        int fps_min = fpsRange[0];  
        int fps_max = fpsRange[fpsRange.length - 1];
        
        // Each of these is -1 when the camera returns null, for example the flash mode on a camera
        // without flash.
        int whitebalance = ZPlatformCamPreviewCallback$ZPVCameraWhiteBalanceCode.indexFromAndroid(params.getWhiteBalance());
        int focus_mode = ZPlatformCamPreviewCallback$ZPVCameraFocusModeCode.indexFromAndroid(params.getFocusMode());
        int flash_mode = ZPlatformCamPreviewCallback$ZPVCameraFlashModeCode.indexFromAndroid(params.getFlashMode());
       
        
        
        ReplyQueryCurrent(aCameraId, imFormat, width, height,  
				          fps_min, fps_max, 
				          whitebalance, focus_mode, flash_mode);

        /* Supported preview sizes, sent as a list of width and height pairs
         */      
        int paramsTypeIndex = ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.indexOf(ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.PVCamera_Supported_SIZES);
        // Sizes are sent as flat width, height pairs: 1280 x 720 and 640 x 480 become {1280, 720,
        // 640, 480}, with paramsTypeIndex 1.
        List<Camera.Size> imSizes = params.getSupportedPreviewSizes();
        
    	if (imSizes != null && !imSizes.isEmpty()){
    		int[] supportedArray = new int[ imSizes.size() * 2 ];
            int j = 0;
    		ListIterator<Camera.Size> itor = imSizes.listIterator();
    		while (itor.hasNext()){
    			Camera.Size aSize = itor.next();
    			supportedArray[j*2] = aSize.width;
    			supportedArray[j*2 + 1] = aSize.height;
    		
                j++;
            } 
    		
            ReplyQuerySupportedIntParams(aCameraId, paramsTypeIndex,
    									 supportedArray
    									 );
        }
        else
        	ReplyQuerySupportedIntParams(aCameraId, paramsTypeIndex,
				 						 null);
              
        /* Supported preview formats, mapped from android.graphics.ImageFormat
         */
        paramsTypeIndex = ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.indexOf(ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.PVCamera_Supported_IMFORMATS);
        List<Integer> imFormats = params.getSupportedPreviewFormats();
        if (imFormats != null && !imFormats.isEmpty()){
    		int[] supportedArray = new int[ imFormats.size() ];
            int j = 0;
            ListIterator<Integer> itor = imFormats.listIterator();
    		while (itor.hasNext()){
    			int anFormat = itor.next();
    			supportedArray[j] = ZPlatformCamPreviewCallback$ZPVFormatCode.indexFromAndroid(anFormat); 
    		
                j++;
            } 
    		
            ReplyQuerySupportedIntParams(aCameraId, paramsTypeIndex,
    									 supportedArray
    									 );
        }
        else
        	ReplyQuerySupportedIntParams(aCameraId, paramsTypeIndex,
				 						 null
				                         );
        
        /*
    	 //White balance modes
    	 */ 
    	paramsTypeIndex = ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.indexOf(ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.PVCamera_Supported_WHITEBALANCES);
        // Unrecognised names are logged and sent as 8, the UNKNOWN ordinal, so the array keeps one
        // entry per reported mode.
        List<String> whiteBalances = params.getSupportedWhiteBalance();  
        if (whiteBalances != null && !whiteBalances.isEmpty()){
    		int[] supportedArray = new int[ whiteBalances.size() ];
            int j = 0;
            ListIterator<String> itor = whiteBalances.listIterator();
    		while (itor.hasNext()){
    			String aWhiteBalanceName = itor.next();
    			supportedArray[j] = ZPlatformCamPreviewCallback$ZPVCameraWhiteBalanceCode.indexFromAndroid(aWhiteBalanceName); 
    		
                j++;
            } 
    		
            ReplyQuerySupportedIntParams(aCameraId, paramsTypeIndex,
    									 supportedArray
    									 );
        }
        else
        	ReplyQuerySupportedIntParams(aCameraId, paramsTypeIndex,
				 						 null
				                         );
    	
        /*
	      Focus modes
         */
    	paramsTypeIndex = ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.indexOf(ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.PVCamera_Supported_FOCUS_MODES);
        List<String> focusModes = params.getSupportedFocusModes();  
        if (focusModes != null && !focusModes.isEmpty()){
    		int[] supportedArray = new int[ focusModes.size() ];
            int j = 0;
            ListIterator<String> itor = focusModes.listIterator();
    		while (itor.hasNext()){
    			String aFocusModeName = itor.next();
    			supportedArray[j] = ZPlatformCamPreviewCallback$ZPVCameraFocusModeCode.indexFromAndroid(aFocusModeName); 
    		
                j++;
            } 
    		
            ReplyQuerySupportedIntParams(aCameraId, paramsTypeIndex,
    									 supportedArray
    									 );
        }
        else
        	ReplyQuerySupportedIntParams(aCameraId, paramsTypeIndex,
				 						 null
				                         );
    	
        /*
 	      Flash modes
         */
    	paramsTypeIndex = ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.indexOf(ZPlatformCamPreviewCallback$ZPVCameraSupportedParamsType.PVCamera_Supported_FLASH_MODES);
        List<String> flashModes = params.getSupportedFlashModes();  
        if (flashModes != null && !flashModes.isEmpty()){
    		int[] supportedArray = new int[ flashModes.size() ];
            int j = 0;
            ListIterator<String> itor = flashModes.listIterator();
    		while (itor.hasNext()){
    			String aFlashModeName = itor.next();
    			supportedArray[j] = ZPlatformCamPreviewCallback$ZPVCameraFlashModeCode.indexFromAndroid(aFlashModeName); 
    		
                j++;
            } 
    		
            ReplyQuerySupportedIntParams(aCameraId, paramsTypeIndex,
    									 supportedArray
    									 );
        }
        else
        	ReplyQuerySupportedIntParams(aCameraId, paramsTypeIndex,
				 						 null
				                         );
    	
        /* Supported preview fps ranges, each an int[] of min and max frames per second x1000,
         * sent as float pairs in frames per second
         */    
        List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
        
    	// Each range is divided as a float, so {7500, 30000} becomes 7.5 and 30.0 rather than 7
    	// and 30.
    	if (fpsRanges != null && !fpsRanges.isEmpty()){
    		float[] supportedArray = new float[ fpsRanges.size() * 2 ];
            int j = 0;
    		ListIterator<int[]> itor = fpsRanges.listIterator();
    		while (itor.hasNext()){
    			int[] aFpsRange =  itor.next();
    			supportedArray[j*2] = (float)(aFpsRange[0])/1000;
    			supportedArray[j*2 + 1] = (float)(aFpsRange[1])/1000;
    		
                j++;
            } 
    		
            ReplyQuerySupportedFpsRanges(aCameraId,
						 supportedArray
						 );
        }
        else
        	ReplyQuerySupportedFpsRanges(aCameraId,
				 						 null
				                         );
         
        return aCameraId;
        
    }

    
}
