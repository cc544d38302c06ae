/*
 * Detects a file's MIME type from its content, using mime-util's magic-number detector. The
 * detector is created on the first call with a non-null file and is kept in a static field for
 * later calls.
 */
package de.obvolio.android.util;

import eu.medsea.mimeutil.MimeUtil2;
import eu.medsea.mimeutil.detector.MimeDetector;

import java.io.File;
import java.util.Collection;

public class MimeUtil {

	private static MimeDetector mimeDetector;

	public static String getMimeType(File file) {
		if (file != null) {
			if (mimeDetector == null) {
				MimeUtil2 mimeUtil = new MimeUtil2();
				mimeDetector = mimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");
			}
			
			if (mimeDetector != null) {
				Collection mimeTypes = mimeDetector.getMimeTypes(file);
				
				// Returns only the first detected type; a null file or no match gives null.
				if ((mimeTypes != null) && (mimeTypes.size() > 0)) {
					return mimeTypes.toArray()[0].toString();
				}
			}
		}
		return null;
	}

}
