/*
 * Shows the saved pictures in a grid, newest first, and a tapped one in a full-size ImageView over
 * the grid. The file list is read once in onCreateView, so pictures taken later appear only when
 * the view is built again. Each cell is a third of the screen width tall and decoded at a sample
 * size matched to that width. exitFullscreen hides the full image and tells MainActivity to leave
 * full-screen mode, so the host's Back can close the picture first.
 */
package org.torvotro.intruderselfie.ui;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import org.torvotro.intruderselfie.R;
import org.torvotro.intruderselfie.service.PictureTakerService;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/** The intruder pictures, newest first; a tapped one shows full-screen. */
public class GalleryFragment extends Fragment {

	private ImageView fullImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gallery, container, false);
		fullImage = v.findViewById(R.id.gallery_full);
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		final File[] pictures = loadPictures();

		GridView grid = v.findViewById(R.id.gallery_grid);
		grid.setEmptyView(v.findViewById(R.id.gallery_empty));
		grid.setAdapter(new ArrayAdapter<File>(getActivity(), 0, pictures) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled cell when the grid offers one; resource id 0 is never inflated
				// because getView is overridden.
				ImageView thumb = convertView != null ? (ImageView) convertView : new ImageView(getActivity());
				thumb.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, screenWidth / 3));
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				showPicture(thumb, getItem(position), screenWidth / 3);
				return thumb;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The array index matches the grid position because the adapter wraps this same
				// sorted array.
				showPicture(fullImage, pictures[position], screenWidth);
				fullImage.setVisibility(View.VISIBLE);
				((MainActivity) getActivity()).setFullScreen(true);
			}
		});
		return v;
	}

	/** Goes back to the grid when a picture is full-screen; returns whether it did. */
	public boolean exitFullscreen() {
		// False before onCreateView has run or while the grid is showing, so the caller can handle
		// Back itself.
		if (fullImage == null || fullImage.getVisibility() != View.VISIBLE) {
			return false;
		}
		fullImage.setVisibility(View.GONE);
		((MainActivity) getActivity()).setFullScreen(false);
		return true;
	}

	private File[] loadPictures() {
		File[] pictures = PictureTakerService.listPictures(getActivity());
		Arrays.sort(pictures, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing b before a sorts by descending modification time: times 200 and 100
				// come out as 200, 100.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		return pictures;
	}

	/** Shows the picture scaled down to about that width, or a placeholder when it can't be decoded. */
	private static void showPicture(ImageView view, File file, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds this call returns no bitmap; it only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(file.getPath(), options);
		// Integer division picks the sample: a 3000-pixel picture for a 375-pixel cell gives 8, a
		// picture narrower than the target gives 0 and is raised to 1, and an undecodable file
		// leaves outWidth at -1, which also ends at 1.
		options.inSampleSize = Math.max(1, options.outWidth / width);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			// A color resource id set as the image gives a ColorDrawable, which the gallery test
			// checks.
			view.setImageResource(R.color.picture_placeholder);
		}
	}
}
