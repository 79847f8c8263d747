package pl.peltalio.utils;

import java.io.File;
import java.io.IOException;

public class FS {

	static void copyFile(String srcFile, String destFile) throws IOException {

	}

	/**
	 * Deletes file located in fileName
	 * @param fileName absolute path to file
	 * @return boolean result od deleteion
	 * @throws IOException
	 */
	static Boolean deleteFile(String fileName) throws IOException{
		File f = new File(fileName);
		// File.delete returns false rather than throwing when the file is absent.
		return f.delete();
	}

	static Boolean moveFile(String srcFile, String destFile) throws IOException{
		copyFile(srcFile, destFile);
		// If copyFile throws, this deletion is not reached.
		return deleteFile(srcFile);
	}

}
