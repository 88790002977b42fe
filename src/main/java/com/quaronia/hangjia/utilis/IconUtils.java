/*
 * Starts the system image picker and cropper, and turns picked URIs into file paths. One eagerly
 * created singleton serves all callers. Each start method has an Activity variant and a Fragment
 * variant (suffix 2), so the result reaches the right onActivityResult. The pick request code
 * depends on the platform level, which lets the result handler tell the two paths apart.
 */
package com.quaronia.hangjia.utilis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.quaronia.hangjia.MyContants;

/**
 * 选择图片和裁剪图片
 * 请求码: 0 相册 (4.4 以下, 直接裁剪), 1 相册 (4.4 及以上, 先用 getPath 取得文件路径), 2 裁剪,
 * 3 拍照 (由调用者自己启动)
 */
public class IconUtils {

	private static IconUtils instance = new IconUtils();

	private IconUtils() {
	}

	public static IconUtils getInstance() {
		return instance;
	}

	/**
	 * 从相册选择图片
	 */
	public void selectPicture(Activity activity) {
		activity.startActivityForResult(pickIntent(), pickCode());
	}

	/**
	 * 从相册选择图片, 结果返回给 fragment
	 */
	public void selectPicture2(Fragment fragment) {
		fragment.startActivityForResult(pickIntent(), pickCode());
	}

	/**
	 * 裁剪图片, 结果的 extra "data" 为裁剪后的 Bitmap
	 */
	public void cropPicture(Activity activity, Uri uri) {
		activity.startActivityForResult(cropIntent(uri), MyContants.INTENT_CROP);
	}

	/**
	 * 裁剪图片, 结果返回给 fragment
	 */
	public void cropPicture2(Fragment fragment, Uri uri) {
		fragment.startActivityForResult(cropIntent(uri), MyContants.INTENT_CROP);
	}

	private Intent pickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * The split is at KitKat (API 19), the level from which getPath also handles document URIs.
	 */
	private int pickCode() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? MyContants.KITKAT_LESS : MyContants.KITKAT_ABOVE;
	}

	private Intent cropIntent(Uri uri) {
		// Uses the camera app's crop action; the extras below ask for a square crop that is
		// returned inline.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 宽高比例 1:1, 输出 300x300
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 由图片的 Uri 得到文件路径 (文件 Uri, 媒体库 Uri 和 4.4 的文档 Uri)
	 */
	public String getPath(Context context, Uri uri) {
		// A file URI already carries the path.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			// A document id such as primary:DCIM/a.jpg splits at the colon, so split[1] is
			// DCIM/a.jpg and the result is the external storage directory plus /DCIM/a.jpg.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			// Every other document authority is treated as a media document, so an id like
			// image:42 is looked up as _id 42 in the external image table.
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// 存储卡上的文件 primary:路径
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else {
				// 媒体库文档 image:id
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
						new String[] { split[1] });
			}
		}
		// Content URIs that are not documents are queried directly for their _data column.
		return getDataColumn(context, uri, null, null);
	}

	/**
	 * 查询 _data 列, 即文件路径
	 */
	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				selection, selectionArgs, null);
		String path = null;
		// Returns null when the query yields no cursor or no rows; the cursor is closed whether or
		// not a row was found.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
