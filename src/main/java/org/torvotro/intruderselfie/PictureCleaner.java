/*
 * Deletes every file in the picture folder last modified more than 30 days ago; a file whose
 * delete fails stays and is tried again on the next call.
 */
package org.torvotro.intruderselfie;

import android.content.Context;

import org.torvotro.intruderselfie.service.PictureTakerService;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Deletes the intruder pictures older than 30 days. */
public class PictureCleaner {

	public static void cleanup(Context context) {
		long oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
		for (File picture : PictureTakerService.listPictures(context)) {
			if (picture.lastModified() < oldest) {
				picture.delete();
			}
		}
	}
}
