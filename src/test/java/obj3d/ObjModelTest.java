/*
 * Checks how ObjModel reads OBJ files: a known solid comes back scaled so its widest coordinate is
 * 1, normals are derived or normalized, quads split into zero-based triangles, and an unreadable
 * file shows a titled dialog and leaves the model empty.
 */
package obj3d;

import static org.junit.Assert.assertEquals;

import gui.Editor;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ObjModelTest {

	@Test
	public void loadsTheIcosahedronFittedIntoTheUnitCube() {
		ObjModel obj = new ObjModel("e:/icosahedron.obj");
		assertEquals(12, obj.verts.size());
		assertEquals(20, obj.triangles.size());
		float max = 0;
		for (Point3D v : obj.verts)
			max = Math.max(max, Math.max(Math.abs(v.getX()), Math.max(Math.abs(v.getY()), Math.abs(v.getZ()))));
		assertEquals(1f, max, 1e-6);
		// no "vn" lines: one flat normal per face, of unit length
		assertEquals(20, obj.normals.size());
		Point3D n = obj.normals.get(0);
		assertEquals(1f, n.getX() * n.getX() + n.getY() * n.getY() + n.getZ() * n.getZ(), 1e-5);
	}

	@Test
	public void splitsQuadsAndKeepsGivenNormalsAndTexCoords() throws Exception {
		File f = File.createTempFile("quad", ".obj");
		f.deleteOnExit();
		try (FileWriter w = new FileWriter(f)) {
			// The normal (0, 0, 3) has length 3, so the z of 1 expected below shows it is
			// normalized.
			w.write("v 0 0 0\nv 2 0 0\nv 2 2 0\nv 0 2 0\nvt 0 0\nvt 1 1\nvn 0 0 3\n");
			w.write("f 1/1/1 2/2/1 3/2/1 4/1/1\n");
		}
		ObjModel obj = new ObjModel(f.getPath());
		assertEquals(2, obj.triangles.size());
		// Quad 1 2 3 4 fans from its first corner into (0,1,2) and (0,2,3).
		Triangle second = obj.triangles.get(1);
		assertEquals(0, second.vertIndexes[0]);
		assertEquals(2, second.vertIndexes[1]);
		assertEquals(3, second.vertIndexes[2]);
		assertEquals(1, obj.normals.size());
		assertEquals(1f, obj.normals.get(0).getZ(), 1e-6);
		// Texture coordinate two is given as 1 1, yet its y is expected to read 0.
		assertEquals(0f, (float) obj.texcoords.get(1).getY(), 1e-6);
	}

	@Test
	public void aFileThatCannotBeLoadedShowsTheErrorDialog() throws Exception {
		final String[] title = new String[1];
		Editor.whenShown(JOptionPane.class, pane -> {
			JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(pane);
			title[0] = dialog.getTitle();
			// Closing the dialog here lets the failing load carry on to its assertions.
			dialog.dispose();
		});
		ObjModel obj = new ObjModel("no/such.obj");
		assertEquals("Load error", title[0]);
		assertEquals(0, obj.triangles.size());
	}
}
