/*
 * Drives the camera preview and QR decoding for the capture screen. The camera opens only once a
 * preview surface exists. onResume opens it directly when hasSurface is set; otherwise it
 * registers for surfaceCreated, which opens the camera once. onPause quits the decode handler and
 * closes the camera, so each resume builds a new DecodeHandler. Subclasses receive decodes through
 * onQrResult and can set finishRequested to keep onResume from restarting the camera.
 */
package com.seldezo.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.seldezo.client.core.Log;
import com.seldezo.platform.AppServices;
import com.seldezo.ui.qrcode.DecodeHandler;
import com.seldezo.ui.qrcode.QrResultListener;
import com.seldezo.ui.qrcode.ViewfinderView;
import com.seldezo.ui.qrcode.camera.CameraManager;

import com.google.zxing.Result;

import net.beltator.R;

public class QRCodeCaptureActivityBase extends SeldezoActivityBase implements QrResultListener, SurfaceHolder.Callback {
	private DecodeHandler decodeHandler;
	private ViewfinderView viewfinder;
	private CameraManager cameraManager;
	private boolean hasSurface;

	protected boolean finishRequested;

	@Override
	public Handler getHandler() {
		// Null while paused and before the camera has been opened.
		return decodeHandler;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Any failure while opening or sizing the camera is logged and closes the activity.
		try {
			cameraManager.open(this, surfaceHolder, true, false);
			if (decodeHandler == null) {
				decodeHandler = new DecodeHandler(this, cameraManager);
			}
			// The same camera resolution sizes the preview view and is given to the viewfinder
			// together with the framing rectangle.
			Point rect = cameraManager.getConfigManager().getCameraResolution();
			((CameraSurfaceView)findViewById(R.id.preview_view)).setPreviewSize(rect);
			viewfinder.setFrameMetrics(cameraManager.getFramingRect(), cameraManager.getConfigManager().getCameraResolution(), rect);
		} catch (Throwable t) {
			Log.error("(QR) Failed to init camera", t);
			finish();
		}
	}

	void showViewfinder() {
		viewfinder.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLightTheme((Boolean) AppServices.config.lightTheme().getValue());
		// Keeps the screen on while scanning; the theme choice and this window flag are set before
		// super.onCreate.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		decodeHandler = null;
		hasSurface = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_FOCUS:
		// Focus and camera keys are reported as handled, so they go no further while scanning.
		case KeyEvent.KEYCODE_CAMERA: {
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (decodeHandler != null) {
			decodeHandler.quit();
			decodeHandler = null;
		}
		cameraManager.close();
		// The callback is removed only when no surface is alive.
		if (!hasSurface) {
			((CameraSurfaceView)findViewById(R.id.preview_view)).getSurfaceView().getHolder().removeCallback(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A subclass that asked to finish gets no camera restart.
		if (finishRequested) {
			return;
		}
		if (cameraManager == null) {
			cameraManager = new CameraManager(getApplication());
		}
		if (viewfinder == null) {
			viewfinder = ((ViewfinderView) findViewById(R.id.viewfinder_view));
		}
		showViewfinder();

		SurfaceView surfaceView = ((CameraSurfaceView)findViewById(R.id.preview_view)).getSurfaceView();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The surface still exists, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public void onQrResult(Result rawResult, Bitmap barcode) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.warn("(QR) Null serface was created");
		}
		// The flag makes sure the camera is opened once per surface; a null holder is only logged
		// and is still passed on.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for a new surface instead of opening the camera on a
		// destroyed one.
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinder() {
		return viewfinder;
	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}
}
