/*
 * Started service that, for each start request, opens the first front-facing camera, previews into
 * an offscreen SurfaceTexture and takes one JPEG. The picture callback saves it under a
 * millisecond timestamp name, releases the camera and stops that start ID; on any failure the
 * catch does the release and stop at once. getPictureDir and listPictures let the gallery and
 * cleaner find the same folder.
 */
package org.torvotro.intruderselfie.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Takes one picture with the front camera into the pictures folder, then stops. */
public class PictureTakerService extends Service {

	private static final String TAG = PictureTakerService.class.getSimpleName();

	public static File getPictureDir(Context context) {
		return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}

	/** The saved pictures; none when the folder can't be listed. */
	public static File[] listPictures(Context context) {
		File[] pictures = getPictureDir(context).listFiles();
		// listFiles gives null when the folder can't be read; the empty array lets callers loop
		// without checking.
		return pictures == null ? new File[0] : pictures;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		Camera camera = null;
		try {
			camera = Camera.open(findFrontCamera());
			// takePicture needs a running preview, and the preview needs a target, so an
			// unattached texture is used when no view is on screen.
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera c) {
					savePicture(data);
					c.release();
					// Stopping by start ID leaves the service running if a later start request
					// came in meanwhile.
					stopSelf(startId);
				}
			});
		} catch (RuntimeException | IOException e) {
			Log.e(TAG, "Can't take a picture with the front camera", e);
			if (camera != null) {
				camera.release();
			}
			stopSelf(startId);
		}
		// Not sticky: a killed process is not restarted to retry the picture.
		return START_NOT_STICKY;
	}

	private int findFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return i;
			}
		}
		// Caught in onStartCommand, which logs it and stops the service.
		throw new RuntimeException("No front camera");
	}

	private void savePicture(byte[] data) {
		// Locale.US keeps the digits ASCII on any device, and the milliseconds keep two pictures
		// in the same second apart.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
		File file = new File(getPictureDir(this), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			Log.i(TAG, "Saved " + file);
		} catch (IOException e) {
			Log.e(TAG, "Can't save " + file, e);
		}
	}
}
