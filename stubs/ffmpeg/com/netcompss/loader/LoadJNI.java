/* Stand-in for the ffmpeg4android transcoding library, which no registry serves here: run hands
 * the ffmpeg command to the machine's ffmpeg (Debian's package) and writes the command, all that
 * ffmpeg prints and then its exit code to vk.log in the work folder. Like the library, it
 * transcodes only while the work folder holds the licence file. */
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class LoadJNI {

	public void run(String[] command, String workFolder, Context ctx)
			throws IOException, InterruptedException {
		File log = new File(workFolder, "vk.log");
		try (Writer out = new FileWriter(log)) {
			out.write(String.join(" ", command) + "\n");
		}
		int exitCode = 1;
		if (!new File(workFolder, GeneralUtils.LICENSE_FILE).isFile()) {
			append(log, "No licence file " + GeneralUtils.LICENSE_FILE + " in " + workFolder + "\n");
		} else {
			Process ffmpeg = new ProcessBuilder(command).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
			ffmpeg.getOutputStream().close();
			exitCode = ffmpeg.waitFor();
		}
		append(log, GeneralUtils.EXIT_CODE + exitCode + "\n");
	}

	private static void append(File log, String text) throws IOException {
		try (Writer out = new FileWriter(log, true)) {
			out.write(text);
		}
	}
}
