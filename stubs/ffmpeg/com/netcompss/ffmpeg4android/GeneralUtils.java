/* Stand-in for the ffmpeg4android transcoding library, which no registry serves here: the file
 * helpers the app calls, and the status read back from the vk.log that LoadJNI.run writes. */
package com.netcompss.ffmpeg4android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class GeneralUtils {

	public static final String LICENSE_FILE = "ffmpeg4android.lic";
	public static final String EXIT_CODE = "exit code: ";

	public static void copyLicenseFromAssetsToSDIfNeeded(Context ctx, String workFolder) {
		File licence = new File(workFolder, LICENSE_FILE);
		if (licence.exists()) {
			return;
		}
		try (InputStream in = ctx.getAssets().open(LICENSE_FILE)) {
			Files.copy(in, licence.toPath());
		} catch (IOException e) {
			Log.w("ffmpeg4android", "No licence file in the assets", e);
		}
	}

	public static boolean checkIfFileExistAndNotEmpty(String path) {
		return path != null && new File(path).length() > 0;
	}

	public static void copyFileToFolder(String filePath, String folderPath) throws IOException {
		File file = new File(filePath);
		Files.copy(file.toPath(), new File(folderPath, file.getName()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	public static String getReturnCodeFromLog(String logPath) {
		try {
			List<String> lines = Files.readAllLines(new File(logPath).toPath(),
					StandardCharsets.ISO_8859_1);
			if (!lines.isEmpty() && lines.get(lines.size() - 1).equals(EXIT_CODE + 0)) {
				return "Transcoding Status: Finished OK";
			}
		} catch (IOException e) {
			Log.w("ffmpeg4android", "No log at " + logPath, e);
		}
		return "Transcoding Status: Failed";
	}
}
