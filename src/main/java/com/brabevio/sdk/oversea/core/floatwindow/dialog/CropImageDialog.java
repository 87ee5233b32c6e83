/*
 * Shows an image file in a crop view. On confirm, it writes the cropped bitmap as a JPEG under the
 * external Pictures folder and hands the new path to the registered listener. onCreateView looks
 * up the views first, and setUiBeforeShow then decodes the image and sets the click handlers. Both
 * the cancel and crop buttons close the dialog.
 */
package com.brabevio.sdk.oversea.core.floatwindow.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.crop.view.CropImageView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropImageDialog extends BaseDialog<CropImageDialog> {
	private String imagePath;
	private CropImageView cropView;
	private TextView cancelView;
	private TextView cropButton;

	private OnCropListener listener;

	public CropImageDialog(Context context, String path) {
		super(context);
		this.imagePath = path;
	}

	/**
	 * Names the file from the current time with the pattern IMG_yyyyMMdd_HHmmss plus .jpg. Two
	 * crops within the same second therefore get the same name, and the second write replaces the
	 * first file.
	 */
	private String saveBitmap(Bitmap bitmap) throws IOException {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		String localTempImgDir = Environment.getExternalStorageDirectory()
				+ "/Pictures/";

		String path = localTempImgDir + sdf.format(date) + ".jpg";
		File f = new File(path);
		f.getParentFile().mkdirs();
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Quality 50 out of 100 trades detail for a smaller file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	public void setCropListener(OnCropListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == cancelView.getId()) {
			// cancel only closes the dialog
		} else if (v.getId() == cropButton.getId()) {
			Bitmap bitmap = cropView.getCroppedImage();
			try {
				String newPath = saveBitmap(bitmap);
				if (listener != null) {
					listener.onCropped(newPath);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Clicks from any other view leave the dialog open.
			return;
		}

		this.dismiss();
	}

	@Override
	public View onCreateView() {
		View view = LayoutInflater
				.from(mContext)
				.inflate(
						ResourcesUtils.getLayoutID("turing_sdk_dialog_crop", mContext),
						null);
		cropView = (CropImageView) view.findViewById(ResourcesUtils.getID(
				"tr_img", mContext));
		cancelView = (TextView) view.findViewById(ResourcesUtils.getID(
				"tr_cancel", mContext));
		cropButton = (TextView) view.findViewById(ResourcesUtils.getID(
				"tr_crop", mContext));
		return view;
	}

	@Override
	public void setUiBeforeShow() {
		// Decoding happens before each show and reads the file at the path given to the
		// constructor.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		cropView.setImageBitmap(bitmap);

		cancelView.setOnClickListener(this);
		cropButton.setOnClickListener(this);
	}

	public interface OnCropListener {
		public void onCropped(String path);
	}

}
