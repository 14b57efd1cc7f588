/*
 * Checks both read paths of FileHelper. A class path resource is read as UTF-8 with its umlauts
 * and backslashes intact. A missing resource throws FileNotFoundException. A temp file's raw lines
 * keep their spaces and blank lines, which ReadStringList then trims and drops.
 */
package de.zenlatro.core.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHelperTest {

	@Test
	void ReadsClasspathResourcesAndFilesAsUtf8(@TempDir Path dir) throws Exception {
		assertEquals(List.of("Lehrer\\in\\innen\\n", "Ärzt\\e\\in\\innen\\NW"),
				FileHelper.ReadStringList("classpath:de/zenlatro/spell/de_custom_stem.txt"));
		assertThrows(FileNotFoundException.class, () -> FileHelper.ReadLines("classpath:de/zenlatro/spell/missing.txt"));

		// The trailing "\n\n" yields two lines, and the second one is empty.
		Path file = Files.writeString(dir.resolve("words.txt"), " Straße \n\n");
		assertEquals(List.of(" Straße ", ""), FileHelper.ReadLines(file.toString()));
		assertEquals(List.of("Straße"), FileHelper.ReadStringList(file.toString()));
	}
}
