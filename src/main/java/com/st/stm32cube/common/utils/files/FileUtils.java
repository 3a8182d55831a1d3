package com.st.stm32cube.common.utils.files;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * File helpers shared by the plug-ins.
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * @param file the file, may be null
	 * @return true if the file or directory exists
	 */
	public static boolean exists(File file) {
		return file != null && file.exists();
	}

	/**
	 * Finds the files of the given name under a directory, at any depth.
	 *
	 * @param directory the directory to search
	 * @param fileName the name of the files
	 * @return the files found
	 * @throws IOException if the directory cannot be walked
	 */
	public static Iterable<File> getFiles(File directory, String fileName) throws IOException {
		try (Stream<Path> paths = Files.walk(directory.toPath())) {
			return paths.filter(path -> path.getFileName().toString().equals(fileName)).map(Path::toFile)
					.collect(Collectors.toList());
		}
	}

	/**
	 * Copies a file, replacing the destination; creates the destination's directory.
	 *
	 * @param source the file to copy
	 * @param destination the copy
	 * @throws IOException if the copy fails
	 */
	public static void copyFileTo(File source, File destination) throws IOException {
		Files.createDirectories(destination.getAbsoluteFile().getParentFile().toPath());
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Deletes a file or a directory with all its content.
	 *
	 * @param path the file or directory
	 * @throws IOException if a file cannot be deleted
	 */
	public static void delete(Path path) throws IOException {
		if (Files.exists(path)) {
			try (Stream<Path> paths = Files.walk(path)) {
				List<Path> toDelete = paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
				for (Path _path : toDelete) {
					Files.delete(_path);
				}
			}
		}
	}

	/**
	 * @param path the path of a file
	 * @return the MD5 checksum of the file in hexadecimal, or null if it cannot be read
	 */
	public static String getFileMd5(String path) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(path).toPath())); //$NON-NLS-1$
			return String.format("%032x", new BigInteger(1, digest)); //$NON-NLS-1$
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * @param fileName a file name
	 * @return the file name without its extension
	 */
	public static String stripExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}
}
