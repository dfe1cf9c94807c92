package org.torvotro.intruderselfie;

import android.content.Context;

import org.torvotro.intruderselfie.service.PictureTakerService;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Deletes the intruder pictures older than 30 days. */
public class PictureCleaner {

	public static void cleanup(Context context) {
		File[] pictures = PictureTakerService.getPictureDir(context).listFiles();
		if (pictures == null) {
			return;
		}
		long oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
		for (File picture : pictures) {
			if (picture.lastModified() < oldest) {
				picture.delete();
			}
		}
	}
}
