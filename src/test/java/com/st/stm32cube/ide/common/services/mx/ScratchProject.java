package com.st.stm32cube.ide.common.services.mx;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A project folder as STM32CubeMX leaves it before it starts the services: the tree of
 * {@code src/test/resources/jobs/<name>} copied into a temporary folder, with {@code @DIR@} replaced by that folder in
 * the scratch files ({@code *.cube}).
 */
public final class ScratchProject {

	private ScratchProject() {
	}

	/**
	 * @param name the folder under {@code jobs/}
	 * @param dir the temporary folder
	 * @return the temporary folder
	 */
	public static Path copy(String name, Path dir) throws IOException, URISyntaxException {
		// Converting to a path works only while the test resources are folders on disk.
		Path source = Paths.get(ScratchProject.class.getResource("/jobs/" + name).toURI());
		List<Path> paths;
		try (Stream<Path> walk = Files.walk(source)) {
			// Collected first so the walk is closed before anything is written; parents come
			// before their children, so each folder exists before its files are copied.
			paths = walk.collect(Collectors.toList());
		}
		for (Path path : paths) {
			// Relativised as a string so the target is resolved in the file system of dir.
			Path target = dir.resolve(source.relativize(path).toString());
			if (Files.isDirectory(path)) {
				Files.createDirectories(target);
			} else if (path.toString().endsWith(".cube")) {
				Files.writeString(target, Files.readString(path).replace("@DIR@", dir.toString()), StandardCharsets.UTF_8);
			} else {
				// Fails if the target already exists, so dir must not already hold these files.
				Files.copy(path, target);
			}
		}
		return dir;
	}
}
