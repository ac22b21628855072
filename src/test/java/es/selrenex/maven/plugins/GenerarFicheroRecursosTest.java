/*
 * Tests a Maven mojo that rewrites each common properties file in place, merging into it the
 * specific file at the same array index. Each test writes its input files into a JUnit temporary
 * folder through fichero, sets the mojo's two path arrays by reflection in ejecutar and poner,
 * runs execute, and reads the results back with leer. The checks cover the merged layout, what a
 * failure leaves behind, and the padding and loading helpers on their own.
 */
package es.selrenex.maven.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerarFicheroRecursosTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void mergesEachPairOverItsCommonFile() throws Exception {

		// The commented-out "#b" line disappears from the output, while "# Comun" and the blank "
		// " line stay. The value "x=y" keeps everything after the first equals sign.
		String comun1 = fichero("comun1.properties", "# Comun\n#b = viejo\n  \na = 1\nc = x=y\nd = 2\n");
		String especifico1 = fichero("especifico1.properties", "# Especifico\nd = 20\ne = 5\n");
		String comun2 = fichero("comun2.properties", "f = 1\n");
		String especifico2 = fichero("especifico2.properties", "f = 2\n");

		ejecutar(new String[] {comun1, comun2}, new String[] {especifico1, especifico2});

		// Keys are padded to 100 characters. d, present in both files, moves under MODIFICADAS
		// with the specific value 20, and e, found only in the specific file, goes under NUEVAS.
		// The specific file's own comment line is not copied.
		assertEquals("# Comun\n  \n"
				+ clave("a") + " = 1\n"
				+ clave("c") + " = x=y\n"
				+ "\n\n\n#EXCLUSIVAS:MODIFICADAS.\n\n"
				+ clave("d") + " = 20\n"
				+ "\n\n\n#EXCLUSIVAS:NUEVAS\n\n"
				+ clave("e") + " = 5\n", leer(comun1));
		// Both section headers are written even when one of them is empty.
		assertEquals("\n\n\n#EXCLUSIVAS:MODIFICADAS.\n\n"
				+ clave("f") + " = 2\n"
				+ "\n\n\n#EXCLUSIVAS:NUEVAS\n\n", leer(comun2));
		// Only the four input files remain, so no .tmp file is left after a successful run.
		assertEquals(4, carpeta.getRoot().list().length);
	}

	@Test
	public void failuresLeaveTheCommonFile() throws Exception {

		String comun = fichero("comun.properties", "a = 1\n");
		// Points at a file that is never created, so reading it fails.
		String especifico = new File(carpeta.getRoot(), "no-existe.properties").getPath();
		fallar(comun, especifico);
		assertEquals("a = 1\n", leer(comun));
		assertFalse(new File(comun + ".tmp").exists());

		// The common file is open when its .tmp file cannot be written
		String bloqueado = fichero("bloqueado.properties", "a = 1\n");
		// A directory at the .tmp path makes writing the temporary file fail.
		new File(bloqueado + ".tmp").mkdir();
		fallar(bloqueado, fichero("especifico.properties", "a = 2\n"));
		assertEquals("a = 1\n", leer(bloqueado));
	}

	private void fallar(String comun, String especifico) throws Exception {

		try {
			ejecutar(new String[] {comun}, new String[] {especifico});
			fail();
		} catch (MojoExecutionException e) {
			assertEquals("Error procesando ficheros de recursos.", e.getMessage());
		}
	}

	@Test
	public void keysPropertiesAndLinesWithoutEquals() throws Exception {

		// A key longer than KEY_LENGHT is trimmed but not cut, and a blank key becomes empty with
		// no padding.
		String larga = StringUtils.makeStringOfSameCharacters(GenerarFicheroRecursos.KEY_LENGHT + 5, 'k');
		assertEquals(larga, StringUtils.addCharsAtRight(" " + larga + " ", GenerarFicheroRecursos.KEY_LENGHT, ' '));
		assertEquals("", StringUtils.addCharsAtRight("  ", 5, '.'));

		assertNull(StringUtils.getKeyResource("sin igual"));
		assertNull(StringUtils.getValueResource("sin igual"));

		// The indented comment and the blank line are skipped, and the later "a = 3" replaces "a =
		// 1".
		HashMap propiedades = FileUtils.loadFileProperties(fichero("p.properties", "a = 1\n  # b = 2\n\na = 3\n"));
		assertEquals(1, propiedades.size());
		assertEquals("3", propiedades.get("a"));
	}

	private void ejecutar(String[] recursos, String[] especificos) throws Exception {

		GenerarFicheroRecursos mojo = new GenerarFicheroRecursos();
		poner(mojo, "pathFicherosRecursos", recursos);
		poner(mojo, "pathFicherosEspecificos", especificos);
		mojo.execute();
	}

	// Maven fills the parameters straight into the private fields
	private static void poner(Object mojo, String nombre, Object valor) throws Exception {

		// getDeclaredField only finds fields declared directly on the mojo's own class.
		Field campo = mojo.getClass().getDeclaredField(nombre);
		campo.setAccessible(true);
		campo.set(mojo, valor);
	}

	private String fichero(String nombre, String texto) throws Exception {

		String path = new File(carpeta.getRoot(), nombre).getPath();
		FileUtils.write(path, texto);
		return path;
	}

	private static String leer(String path) throws Exception {

		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	private static String clave(String key) {

		return String.format("%-100s", new Object[] {key});
	}
}
