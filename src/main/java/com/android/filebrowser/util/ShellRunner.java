/*
 * Runs an external command in a given working directory and returns everything it printed, with
 * error output merged in.
 */
package com.android.filebrowser.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ShellRunner {
	 /**
	  * The method is synchronized on the class, so only one command runs through here at a time.
	  * It returns an empty string when command or currentDir is null, and whatever was read so far
	  * if an IOException occurs.
	  */
	 public static synchronized String runCommand(String currentDir,String... command) {
	  StringBuilder consoleOutput = new StringBuilder();
	  
	  if (command != null && currentDir != null) {
		  try {
				ProcessBuilder processBuilder = new ProcessBuilder(command);
				processBuilder.directory(new File(currentDir));
				processBuilder.redirectErrorStream(true);
				Process process = processBuilder.start();
				InputStream inputStream = process.getInputStream();
				BufferedInputStream bufferedInput = new BufferedInputStream(
						inputStream);
				byte[] buff = new byte[1024];
				int len;
				while ((len = bufferedInput.read(buff)) != -1) {
					consoleOutput.append(new String(buff, 0, len));
				}
				bufferedInput.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
	  }

	  return consoleOutput.toString();
	 }
}
