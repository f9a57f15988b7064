package com.huawei.rcs.system;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.huawei.rcs.tls.DefaultTlsHelper;

/**
 * System services of the SDK.
 */
public class SysApi {
	private static DefaultTlsHelper mTlsHelper;

	/**
	 * Hands the stack the helper through which it sets up its TLS connections.
	 */
	public static void loadTls(DefaultTlsHelper tlsHelper) {
		mTlsHelper = tlsHelper;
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
			String user = uri.trim();
			int colon = user.indexOf(':');
			if (colon >= 0) {
				user = user.substring(colon + 1);
			}
			for (char end : new char[] {'@', ';', '?'}) {
				int at = user.indexOf(end);
				if (at >= 0) {
					user = user.substring(0, at);
				}
			}
			if (user.matches("\\+?[0-9]+") && user.length() > MAX_URI_LEN_FOR_CMP) {
				user = user.substring(user.length() - MAX_URI_LEN_FOR_CMP);
			}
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
			String digits = number.replaceAll("[\\s()-]", "");
			return digits.matches("\\+?[0-9]+") ? "tel:" + digits : "sip:" + number.trim();
		}

		/** True when both name the same user. */
		public static boolean compareUri(String uri1, String uri2) {
			String only1 = getOnlyUri(uri1);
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
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
			return inSampleSize;
		}
	}
}
