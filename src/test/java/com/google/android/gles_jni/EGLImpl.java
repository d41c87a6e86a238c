/*
 * Implements EGL10 without touching a driver. Calls that return a boolean return true, calls that
 * return a context, display, surface or string return null, and eglGetError reports EGL_SUCCESS.
 * The only output written is the config count in eglChooseConfig. No state is kept between calls,
 * and all arguments are ignored apart from that count array.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Test stand-in for the GPU driver's EGL, ahead of android-all on the test class path: every call
 * succeeds, so AndroidGraphics' GL20 check lets the activity start under Robolectric.
 */
public class EGLImpl implements EGL10 {

    /**
     * Only the count is set to 1; the config array a2 is left exactly as the caller passed it, so
     * its first entry stays whatever it held before.
     */
    @Override
    public boolean eglChooseConfig(EGLDisplay a0, int[] a1, EGLConfig[] a2, int a3, int[] a4) {
        // One config, so that the GL20 check passes.
        if (a4 != null) a4[0] = 1;
        // Returning true tells the caller that the choice succeeded.
        return true;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay a0, EGLSurface a1, java.lang.Object a2) {
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay a0, EGLConfig a1, EGLContext a2, int[] a3) {
        // No context object is made; callers get null and go on, since later calls ignore their
        // arguments.
        return null;
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay a0, EGLConfig a1, int[] a2) {
        return null;
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay a0, EGLConfig a1, java.lang.Object a2, int[] a3) {
        return null;
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay a0, EGLConfig a1, java.lang.Object a2, int[] a3) {
        // A null surface is accepted by eglMakeCurrent and eglSwapBuffers here, because both
        // return true whatever they receive.
        return null;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay a0, EGLContext a1) {
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay a0, EGLSurface a1) {
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay a0, EGLConfig a1, int a2, int[] a3) {
        // The output array a3 is not written, so any attribute the caller reads keeps its prior
        // value.
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay a0, EGLConfig[] a1, int a2, int[] a3) {
        return true;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return null;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return null;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int a0) {
        return null;
    }

    @Override
    public EGLDisplay eglGetDisplay(java.lang.Object a0) {
        // The null display is passed to every later call, none of which checks it.
        return null;
    }

    @Override
    public int eglGetError() {
        // Callers that check the error after each call always see success.
        return EGL_SUCCESS;
    }

    @Override
    public boolean eglInitialize(EGLDisplay a0, int[] a1) {
        return true;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay a0, EGLSurface a1, EGLSurface a2, EGLContext a3) {
        return true;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay a0, EGLContext a1, int a2, int[] a3) {
        return true;
    }

    @Override
    public java.lang.String eglQueryString(EGLDisplay a0, int a1) {
        // Returns null for every name, so no vendor, version or extension string is available.
        return null;
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay a0, EGLSurface a1, int a2, int[] a3) {
        return true;
    }

    @Override
    public boolean eglReleaseThread() {
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay a0, EGLSurface a1) {
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay a0) {
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int a0, java.lang.Object a1) {
        return true;
    }
}
