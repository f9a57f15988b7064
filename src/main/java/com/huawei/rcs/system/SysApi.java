/*
 * Small static helpers the SDK uses around the stack: phone number and URI matching built on
 * MessageUtil.getUriUserPart, image preview decoding, file naming and storage checks, network
 * state and UTC time stamps. The nested classes share no state. The only static state is the TLS
 * helper set by loadTls and the storage root, which is fixed when SysApi loads.
 */
package com.huawei.rcs.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.huawei.rcs.tls.DefaultTlsHelper;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.sci.SciCfg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * System services of the SDK.
 */
public class SysApi {
	private static DefaultTlsHelper mTlsHelper;

	/** Root folder of the files the SDK sends and receives (no trailing slash). */
	public static final String DEFAULT_FILE_STORED_LOCATION =
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/RCS";

	/**
	 * Hands the stack the helper through which it sets up its TLS connections.
	 */
	public static void loadTls(DefaultTlsHelper tlsHelper) {
		mTlsHelper = tlsHelper;
	}

	/**
	 * The device management value at dmPath, null or empty when unset.
	 */
	public static String getDMConfig(String dmPath) {
		// Passes the path straight to SciCfg.getDmParam; no default is applied here.
		return SciCfg.getDmParam(dmPath);
	}

	/**
	 * Phone numbers and the URIs that carry them.
	 */
	public static class PhoneUtils {
		/** How many trailing digits of a number name its user; a longer number has a prefix. */
		private static final int MAX_URI_LEN_FOR_CMP = 11;

		public static int getMaxUriLenForCmp() {
			return MAX_URI_LEN_FOR_CMP;
		}

		/**
		 * The bare address of a URI or number, for keys and comparisons: the user part, without
		 * scheme, domain or parameters; a number keeps its last getMaxUriLenForCmp() digits, so
		 * that "sip:+8613800138000@ims.net", "tel:+8613800138000" and "13800138000" agree.
		 */
		public static String getOnlyUri(String uri) {
			if (TextUtils.isEmpty(uri)) {
				return uri;
			}
			String user = MessageUtil.getUriUserPart(uri);
			// For example, "tel:+4412345678901" gives the user "+4412345678901" of 14 characters,
			// which is cut to its last 11, "12345678901"; "tel:+1234" is short enough to keep its
			// length.
			if (user.matches("\\+?[0-9]+") && user.length() > MAX_URI_LEN_FOR_CMP) {
				user = user.substring(user.length() - MAX_URI_LEN_FOR_CMP);
			}
			// Only a value that was not cut above can still start with a plus; "+1234" becomes
			// "1234", and a name such as "+abc" loses its plus too.
			return user.startsWith("+") ? user.substring(1) : user;
		}

		/**
		 * The URI of a number or user name, as the EAB asks the server for a card: a URI (it has a
		 * scheme) stays as it is, a phone number (separators dropped) becomes a tel URI and any other
		 * name a sip URI; compareUri finds it the same user as the number.
		 */
		public static String adjustNumberToUri(String number) {
			if (TextUtils.isEmpty(number) || number.indexOf(':') >= 0) {
				return number;
			}
			// "+1 (234) 567-89" becomes "+123456789" and so "tel:+123456789". "alice" fails the
			// digit test and becomes "sip:alice", built from the trimmed original rather than the
			// stripped text.
			String digits = number.replaceAll("[\\s()-]", "");
			return digits.matches("\\+?[0-9]+") ? "tel:" + digits : "sip:" + number.trim();
		}

		/** True when both name the same user. */
		public static boolean compareUri(String uri1, String uri2) {
			String only1 = getOnlyUri(uri1);
			// False whenever the first value is null or empty, even if the second is too, so two
			// empty values never match.
			return !TextUtils.isEmpty(only1) && only1.equals(getOnlyUri(uri2));
		}
	}

	/**
	 * Decoding of images.
	 */
	public static class BitmapUtils {
		/**
		 * The power of two by which an image of outWidth x outHeight (a bounds-only decode) is
		 * scaled down so that it still covers reqWidth x reqHeight.
		 */
		public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
			int inSampleSize = 1;
			// For a 4000 x 3000 image and 320 x 320, the factor doubles to 2, 4 and 8 (500 x 375)
			// and stops there, because 16 would give 250 x 187, below 320; each side therefore
			// stays at least the requested size.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
			return inSampleSize;
		}

		/** Longest side of a preview written by createBitMapCompressFile. */
		private static final int PREVIEW_SIZE = 320;

		/**
		 * Writes a JPEG preview of the image file beside it ("<file>_preview.jpg") and returns its
		 * path; null when the file is not an image.
		 */
		public static String createBitMapCompressFile(Context context, String filePath) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This first decode only fills outWidth and outHeight, without allocating pixels; the
			// second decode then reads the image at the chosen factor.
			BitmapFactory.decodeFile(filePath, options);
			options.inSampleSize = calculateInSampleSize(options, PREVIEW_SIZE, PREVIEW_SIZE);
			options.inJustDecodeBounds = false;
			return createBitMapCompressFile(context, BitmapFactory.decodeFile(filePath, options), filePath);
		}

		/**
		 * Writes the bitmap as the JPEG preview of filePath ("<file>_preview.jpg") and returns its
		 * path; null when there is no bitmap or it cannot be written.
		 */
		public static String createBitMapCompressFile(Context context, Bitmap bitmap, String filePath) {
			if (bitmap == null || filePath == null) {
				return null;
			}
			String preview = filePath + "_preview.jpg";
			try (FileOutputStream out = new FileOutputStream(preview)) {
				// Fixed JPEG quality; an existing preview at that path is overwritten, since
				// FileOutputStream truncates it.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				return preview;
			} catch (IOException e) {
				return null;
			}
		}

		/** The image in the file, null when it cannot be decoded. */
		public static Bitmap createBitMap(Context context, String filePath) {
			return BitmapFactory.decodeFile(filePath);
		}
	}

	/**
	 * Files of the shared storage.
	 */
	public static class FileUtils {
		public static void deleteFile(String path) {
			if (!TextUtils.isEmpty(path)) {
				// A missing file is no error here.
				new File(path).delete();
			}
		}

		public static boolean isFileExist(String path) {
			return !TextUtils.isEmpty(path) && new File(path).exists();
		}

		/**
		 * path when no file is there, otherwise the first free "name(n).ext" beside it.
		 */
		public static String existThenRenameFile(String path) {
			File file = new File(path);
			String name = file.getName();
			// Only a dot after the first character marks an extension, so ".profile" becomes
			// ".profile(1)" and "a.tar.gz" becomes "a.tar(1).gz".
			int dot = name.lastIndexOf('.');
			String base = dot > 0 ? name.substring(0, dot) : name;
			String ext = dot > 0 ? name.substring(dot) : "";
			// Each try is built from base, so photo.jpg is tried as photo(1).jpg, then
			// photo(2).jpg, until one does not exist; a bare name has a null parent, which File
			// takes as a relative path.
			for (int n = 1; file.exists(); n++) {
				file = new File(file.getParentFile(), base + "(" + n + ")" + ext);
			}
			return file.getPath();
		}

		/** Free bytes of the shared storage, 0 when there is none. */
		public static long getAvailableSizeOfSDCard() {
			File root = Environment.getExternalStorageDirectory();
			// Storage that is unmounted or missing counts as no space rather than as an error.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !root.exists()) {
				return 0;
			}
			return new StatFs(root.getPath()).getAvailableBytes();
		}
	}

	/**
	 * The device's network.
	 */
	public static class NetUtils {
		public static boolean isNetworkAvailable(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			// A missing service and no active network both give false.
			return info != null && info.isConnected();
		}
	}

	/**
	 * Times as the messages carry them.
	 */
	public static class TimeUtils {
		/** The time in ISO 8601 form in UTC, e.g. "2024-01-31T08:00:00.000Z". */
		public static String getGreenWichTime(long millis) {
			// A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US
			// keeps the digits ASCII. For example, 0 gives 1970-01-01T00:00:00.000Z.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.format(new Date(millis));
		}
	}
}
