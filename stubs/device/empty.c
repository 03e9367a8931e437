/* The device's stand-in for the engine's shared objects (libzplatform.so,
 * libzcryptoplugin_android.so): an empty library, so that System.load finds a
 * file at the device's paths. The engine's calls are answered by the shadows in
 * stubs/host. */
