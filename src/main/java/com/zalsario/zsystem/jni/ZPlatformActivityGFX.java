/*
 * Sets up and tears down an OpenGL ES 2 rendering context on an Android window through the EGL10
 * binding, logging each step. eglInitialize gets and initializes the default display, filters the
 * configs eglChooseConfig returns by color, depth, stencil and multisample requests, then creates
 * a window surface and context and makes them current; the chosen config's attributes are copied
 * out for the caller. The handles stay in fields, so eglSwapBuffers and eglTerminate act on
 * whatever eglInitialize stored, and eglTerminate releases them and resets the fields to the EGL
 * "no" sentinels.
 */
package com.zalsario.zsystem.jni;

import android.opengl.EGL14;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ZPlatformActivityGFX {

	/**
	 * Handles start null, are filled in by eglInitialize, and the display, surface and context are
	 * set back to the EGL_NO_* values by eglTerminate.
	 */
	private EGLDisplay m_Display;
	private EGLSurface m_Surface;
	private EGLContext m_Context;
	private EGLConfig m_Config;
	private EGL10 m_egl;

	private static String logTag = "Z-System gfx";

	// Constructor
	public ZPlatformActivityGFX() {
		m_Display = null;
		m_Surface = null;
		m_Context = null;
		m_Config = null;
		m_egl = (EGL10)EGLContext.getEGL();
	}

	/**
	 * Copies twenty attributes of config into outAttribs in a fixed order: 0 to 4 red, green,
	 * blue, alpha and depth sizes, 5 alpha format, 6 alpha mask size, 7 stencil, 8 samples, 9
	 * sample buffers, 10 buffer size, 11 level, 12 surface type, 13 luminance, 14 color buffer
	 * type, 15 caveat, 16 config id, 17 to 19 maximum pbuffer width, height and pixels. outAttribs
	 * needs at least 20 elements, and m_Display must already be set.
	 */
	private void getConfigAttributes(int outAttribs[], EGLConfig config) {
		int attrib[] = new int[1];
		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_RED_SIZE, attrib);
		outAttribs[0] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_GREEN_SIZE, attrib);
		outAttribs[1] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_BLUE_SIZE, attrib);
		outAttribs[2] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_ALPHA_SIZE, attrib);
		outAttribs[3] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_DEPTH_SIZE, attrib);
		outAttribs[4] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_ALPHA_FORMAT, attrib);
		outAttribs[5] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_ALPHA_MASK_SIZE, attrib);
		outAttribs[6] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_STENCIL_SIZE, attrib);
		outAttribs[7] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_SAMPLES, attrib);
		outAttribs[8] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_SAMPLE_BUFFERS, attrib);
		outAttribs[9] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_BUFFER_SIZE, attrib);
		outAttribs[10] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_LEVEL, attrib);
		outAttribs[11] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_SURFACE_TYPE, attrib);
		outAttribs[12] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_LUMINANCE_SIZE, attrib);
		outAttribs[13] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_COLOR_BUFFER_TYPE, attrib);
		outAttribs[14] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_CONFIG_CAVEAT, attrib);
		outAttribs[15] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_CONFIG_ID, attrib);
		outAttribs[16] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, attrib);
		outAttribs[17] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_MAX_PBUFFER_HEIGHT, attrib);
		outAttribs[18] = attrib[0];

		m_egl.eglGetConfigAttrib(m_Display, config, EGL10.EGL_MAX_PBUFFER_PIXELS, attrib);
		outAttribs[19] = attrib[0];
	}

	/**
	 * Returns true only if every step succeeds; each failure logs the EGL error code and returns
	 * false, leaving any handles already created in the fields, where eglTerminate releases them.
	 * attribs goes straight to eglChooseConfig, and the format, sample and buffer arguments then
	 * filter its results.
	 */
	public boolean eglInitialize(Object window, int[] attribs, int colorFormat, int depthFormat, int stencilFormat, int samples, int sampleBuffer, int[] outAttribs){
		Log.i(logTag, "eglInitialize() - Getting display");
		m_Display = m_egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		Log.i(logTag, "eglInitialize() - disp =" + m_Display);

		if(m_Display == EGL10.EGL_NO_DISPLAY) {
			int	errorNumber = m_egl.eglGetError();
			Log.e(logTag, "eglInitialize() - Couldn't retrieve display! err=" + errorNumber);
			return false;
		}

		int[] version = new int[2];
		Log.i(logTag, "eglInitialize() - Initializing EGL");
		// Initialize EGL first
		if(!m_egl.eglInitialize(m_Display, version)) {
			int	errorNumber = m_egl.eglGetError();
			Log.e(logTag, "eglInitialize() - Failed to initialize OpenGL ES2! err=" + errorNumber);
			return false;
		}
		Log.i(logTag, "eglInitialize() - Major=" + version[0] + " Minor=" + version[1]);

		// eglChooseConfig fills at most this many entries, so only the first 60 matches are ever
		// examined.
		EGLConfig configs[] = new EGLConfig[60];

		int matchingConfigs[] = new int[1];

		int attrib[] = new int[1];

		Log.i(logTag, "eglInitialize() - Getting config");

		// A null array only asks for the total config count, which eglChooseConfig overwrites
		// below, so the call's only effect here is the failure check.
		if(!m_egl.eglGetConfigs(m_Display, null, 0, matchingConfigs)) {
			int	errorNumber = m_egl.eglGetError();
			Log.e(logTag, "eglInitialize() - Failed to initialize OpenGL ES2 (eglGetConfig)! err=" + errorNumber);
			return false;
		}

		Log.i(logTag, "eglInitialize() - Choosing config");
		if(!m_egl.eglChooseConfig(m_Display, attribs, configs, configs.length, matchingConfigs)) {
			int	errorNumber = m_egl.eglGetError();
			Log.e(logTag, "eglInitialize() - Failed to initialize OpenGL ES2 (eglChooseConfig)! err=" + errorNumber);
			return false;
		}

		// Takes the first config, in EGL's order, that passes every filter below.
		if(matchingConfigs[0] > 0) {
			int config = -1;
			for (int i=0;i<matchingConfigs[0];i++) {
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_RED_SIZE, attrib);
				int red = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_GREEN_SIZE, attrib);
				int green = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_BLUE_SIZE, attrib);
				int blue = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_ALPHA_SIZE, attrib);
				int alpha = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_DEPTH_SIZE, attrib);
				int depth = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_ALPHA_FORMAT, attrib);
				int af = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_ALPHA_MASK_SIZE, attrib);
				int ams = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_STENCIL_SIZE, attrib);
				int stencil = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_SAMPLES, attrib);
				int samps = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_SAMPLE_BUFFERS, attrib);
				int sampBuffers = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_BUFFER_SIZE, attrib);
				int buffer_size = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_LEVEL, attrib);
				int level = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_SURFACE_TYPE, attrib);
				int surfaceType = attrib[0];
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_LUMINANCE_SIZE, attrib);
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_COLOR_BUFFER_TYPE, attrib);
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_CONFIG_CAVEAT, attrib);
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_CONFIG_ID, attrib);
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, attrib);
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_MAX_PBUFFER_HEIGHT, attrib);
				m_egl.eglGetConfigAttrib(m_Display, configs[i], EGL10.EGL_MAX_PBUFFER_PIXELS, attrib);


				
				Log.i(logTag, "eglInitialize() - config[" + i + "] = " + red + "" + green + "" + blue + "" + alpha + " D:" + depth + " AF:" + af + " AMS:" + ams + " SS:" + stencil + " MSAA:" + samps + ":" + sampBuffers + " BS:" + buffer_size + " L:" + level + " ST:"+surfaceType);

				
				// Multisampling filter: if samples or sampleBuffer is 0 any config passes;
				// otherwise both must match, e.g. 4 and 1 need a config reporting 4 samples and 1
				// sample buffer.
				if (((samples == 0) || (sampleBuffer == 0)) || (samps == samples && sampBuffers == sampleBuffer)) {
					// Stencil filter: 0, 8 and 16 require exactly that size; -1 or any other value
					// accepts every config.
					if ((stencilFormat == -1) || ((stencilFormat != 0 || stencil == 0) && (stencilFormat != 8 || stencil == 8) && (stencilFormat != 16 || stencil == 16))) {
						// Depth filter, same pattern: 0, 16, 24 or 32 require that exact size,
						// while -1 or an unlisted value accepts anything.
						if ((depthFormat == -1) || ((depthFormat != 0 || depth == 0) && (depthFormat != 16 || depth == 16) && (depthFormat != 24 || depth == 24) && (depthFormat != 32 || depth == 32))) {
							// Color filter: 1 needs RGBA 8/8/8/8; 2, 3 and -1 need RGB 8/8/8 with
							// any alpha; any other value needs RGB 5/6/5 with zero alpha. With 1,
							// a config that is not 8888 matches no branch and the loop moves on.
							if(colorFormat == 1  && red == 8 && green == 8 && blue == 8 && alpha == 8) {
								config = i;
								getConfigAttributes(outAttribs, configs[i]);
								break;
							}
							else if(colorFormat == 3 || colorFormat == 2 || colorFormat == -1) {
								if(red == 8 && green == 8 && blue == 8) {
									config = i;
									getConfigAttributes(outAttribs, configs[i]);
									break;
								}
							} else if(colorFormat != 1) {
								if(red == 5 && green == 6 && blue == 5 && alpha == 0) {
									config = i;
									getConfigAttributes(outAttribs, configs[i]);
									break;
								}
							}
						}
					}
				}
			}
			
			if( config == -1 ) {
				Log.i(logTag, "eglInitialize() - No matching config!");
				return false;
			}

			Log.i(logTag, "eglInitialize() - MatchingConfigs=" + matchingConfigs[0]);

			m_Config = configs[config];
		} else {
			int	errorNumber = m_egl.eglGetError();
			Log.e(logTag, "eglInitialize() - Failed to initialize OpenGL ES2!, No matching configurations err=" + errorNumber);
			return false;

		}
		// window.toString() is called here, so window must be non-null; it is then passed as the
		// native window with no surface attributes.
		Log.i(logTag, "eglInitialize() - Creating display surface. NativeWindow=" + window.toString());
		m_Surface = m_egl.eglCreateWindowSurface(m_Display, m_Config, window, null);
		if(m_Surface == EGL10.EGL_NO_SURFACE) {
			int	errorNumber = m_egl.eglGetError();
			Log.e(logTag, "eglInitialize() - Failed to create surface in OpenGL ES2! err=" + errorNumber);
			return false;
		}

		Log.i(logTag, "eglInitialize() - Creating context");

		// EGL_CONTEXT_CLIENT_VERSION = 2, terminated by EGL_NONE
		int[] contextCreationAttributes = new int[] {
			EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
			EGL10.EGL_NONE
		};

		// EGL_NO_CONTEXT as share context means no GL objects are shared with another context.
		m_Context = m_egl.eglCreateContext(m_Display, m_Config, EGL11.EGL_NO_CONTEXT, contextCreationAttributes);
		if(m_Context == EGL10.EGL_NO_CONTEXT) {
			int	errorNumber = m_egl.eglGetError();
			Log.e(logTag, "eglInitialize() - Failed to create context current in OpenGL ES2! err=" + errorNumber);
			return false;
		}

		Log.i(logTag, "eglInitialize() - Making context the current one");
		// The one surface is bound for both drawing and reading, and GL calls on this thread then
		// go to the new context.
		if(!m_egl.eglMakeCurrent(m_Display, m_Surface, m_Surface, m_Context)) {
			int	errorNumber = m_egl.eglGetError();
			Log.e(logTag, "eglInitialize() - Failed to make context current in OpenGL ES2! err=" + errorNumber);
			return false;
		}

		return true;
	}

	/**
	 * Presents the frame on m_Surface; it needs a prior successful eglInitialize and logs no EGL
	 * error code on failure.
	 */
	public boolean eglSwapBuffers() {

		if(!m_egl.eglSwapBuffers(m_Display, m_Surface)) {
			Log.e(logTag, "eglSwapBuffers() - Failed");
			return false;
		}

		return true;
	}

	/**
	 * Releases the context, then the surface, then the display, skipping handles that are null or
	 * already sentinels; does nothing without a display and always returns true.
	 */
	public boolean eglTerminate() {
		if( m_Display != EGL10.EGL_NO_DISPLAY && m_Display != null ) {

			if(m_Context != EGL10.EGL_NO_CONTEXT && m_Context != null) {
				m_egl.eglDestroyContext(m_Display, m_Context);
			}

			if(m_Surface != EGL10.EGL_NO_SURFACE && m_Surface != null) {
				m_egl.eglDestroySurface(m_Display, m_Surface);
			}

			m_egl.eglTerminate(m_Display);

			// With the sentinels set a second call does nothing; m_Config keeps its value.
			m_Display		= EGL10.EGL_NO_DISPLAY;
			m_Surface		= EGL10.EGL_NO_SURFACE;
			m_Context		= EGL10.EGL_NO_CONTEXT;
		}

		return true;
	}
} // End of class ZPlatformActivityGFX
