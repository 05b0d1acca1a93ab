/*
 * Loads a Wavefront OBJ mesh from a text file and draws it with legacy OpenGL immediate-mode
 * calls. The constructor calls load, which fills the vertex, texture-coordinate, normal and
 * triangle lists. It then rescales the vertices into the range -1 to 1 and, when the file had no
 * vn lines, derives one flat normal per triangle. Triangles hold zero-based vertex indices but
 * one-based texture and normal indices, so a 0 or -1 entry makes the draw code's list lookup fail
 * and that attribute is skipped. glDraw compiles the triangles into a display list on its first
 * call and replays that list afterwards.
 */
package obj3d;

import interfaces.OpenGLDrawable;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.media.opengl.GL2;
import javax.swing.JOptionPane;

public class ObjModel implements OpenGLDrawable, Serializable {
	private static final long serialVersionUID = -4385683998142701111L;
	/**
	 * OpenGL display-list name, where zero means not yet compiled. Because it is transient it
	 * comes back as zero after deserialization, so the list is rebuilt on the next draw.
	 */
	transient int displayList = 0;
	/**
	 * Set by any vn line; if it is still false after loading, flat normals are computed per
	 * triangle.
	 */
	boolean hasnormals = false;
	/**
	 * Only getFacesFromLine sets this; load never changes it.
	 */
	boolean hastexcoords = false;
	ArrayList<Point3D> verts = new ArrayList<>();
	/**
	 * Stored with v flipped to 1 - v and looked up by one-based face values.
	 */
	ArrayList<Point2D> texcoords = new ArrayList<>();
	/**
	 * Unit-length normals, either read from vn lines or generated per triangle; faces refer to
	 * them one-based.
	 */
	ArrayList<Point3D> normals = new ArrayList<>();
	/**
	 * Read by glDrawSmoothNormals as one entry per triangle corner, in drawing order.
	 */
	ArrayList<Point3D> smoothnormals = new ArrayList<>();
	ArrayList<Triangle> triangles = new ArrayList<>();

	/**
	 * Any exception from load, including a missing file or a malformed number, is reported in a
	 * modal error dialog. The lists keep whatever was read before the failure.
	 */
	public ObjModel(String fileName) {

		try {
			load(fileName);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Error occured. Note: models should contain normals.", "Load error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Scales the given vector to unit length in place and returns the same object, e.g. (3, 0, 4)
	 * has length 5 and becomes (0.6, 0, 0.8).
	 */
	public static Point3D normalizeVector(Point3D vec) {
		float dist = (float) Math.sqrt(vec.getX() * vec.getX() + vec.getY() * vec.getY() + vec.getZ() * vec.getZ());
		vec.setX(vec.getX() / dist);
		vec.setY(vec.getY() / dist);
		vec.setZ(vec.getZ() / dist);
		return vec;
	}

	private void calcflatnormals() {
		System.out.println("calculating flat normals");
		for (Triangle tri : triangles) {
			// A failure for one triangle, such as a vertex index out of range, skips only that
			// triangle and leaves its normal indices unchanged.
			try {
				Point3D n = new Point3D(0f, 0f, 0f);
				float a1[] = new float[3];
				float a2[] = new float[3];
				Point3D v1 = verts.get(tri.vertIndexes[0]);
				Point3D v2 = verts.get(tri.vertIndexes[1]);
				Point3D v3 = verts.get(tri.vertIndexes[2]);
				// Edge vectors v1 - v2 and v2 - v3; their cross product is perpendicular to the
				// face, and its direction follows the corner order.
				a1[0] = (v1.getX() - v2.getX());
				a1[1] = (v1.getY() - v2.getY());
				a1[2] = (v1.getZ() - v2.getZ());
				a2[0] = (v2.getX() - v3.getX());
				a2[1] = (v2.getY() - v3.getY());
				a2[2] = (v2.getZ() - v3.getZ());
				// Cross product, e.g. v1 (0,0,0), v2 (1,0,0), v3 (0,1,0) give a1 (-1,0,0), a2
				// (1,-1,0) and n (0,0,1).
				float x = a1[1] * a2[2] - a1[2] * a2[1];
				float y = a1[2] * a2[0] - a1[0] * a2[2];
				float z = a1[0] * a2[1] - a1[1] * a2[0];
				n.setX(x);
				n.setY(y);
				n.setZ(z);
				// size() + 1, taken before the add, is the one-based index the new normal will
				// get, matching the minus one in glDraw; with 5 normals present all three corners
				// get 6 and the normal lands at position 5.
				tri.norIndexes[0] = normals.size() + 1;
				tri.norIndexes[1] = normals.size() + 1;
				tri.norIndexes[2] = normals.size() + 1;

				normals.add(ObjModel.normalizeVector(n));
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Divides every coordinate by the largest absolute coordinate of any vertex, keeping
	 * proportions; a largest magnitude of 4 turns (2, -4, 1) into (0.5, -1, 0.25). With no
	 * vertices the second loop does nothing.
	 */
	private void normalize() {
		float max = -999f;
		for (Point3D v : verts) {

			float x = Math.abs(v.getX());
			float y = Math.abs(v.getY());
			float z = Math.abs(v.getZ());
			if (x > max)
				max = x;
			if (y > max)
				max = y;
			if (z > max)
				max = z;
		}
		for (Point3D v : verts) {
			v.setX(v.getX() / max);
			v.setY(v.getY() / max);
			v.setZ(v.getZ() / max);
		}

	}

	@Override
	public void glDraw(GL2 gl) {

		// GL_COMPILE only records commands, so the first call builds the list without drawing, and
		// each later call replays it.
		if (displayList == 0) {
			System.out.println("aaaaaaaaaaaaaaaaaaaa");
			gl.getContext().makeCurrent();

			displayList = gl.glGenLists(1);
			System.out.println("bbbbbbbbbbbbbbbbbbbb");
			gl.glNewList(displayList, GL2.GL_COMPILE);
			gl.glBegin(GL2.GL_TRIANGLES);
			for (Triangle tri : triangles) {
				for (int i = 0; i < 3; i++) {

					// a is already zero-based, while n and t are one-based file values. A 0 (field
					// absent) or -1 (empty field, as in 7//5) makes the get below throw, and that
					// attribute is skipped.
					int a = tri.vertIndexes[i];
					int n = tri.norIndexes[i];
					int t = tri.texIndexes[i];

					// Texture coordinate and normal must be set before glVertex3f, which uses the
					// current values; a skipped attribute keeps the previous corner's value.
					try {
						Point2D texc = texcoords.get(t - 1);
						gl.glTexCoord2d(texc.getX(), texc.getY());
					} catch (Exception e) {
					}

					try {
						Point3D nor = normals.get(n - 1);
						gl.glNormal3f(nor.getX(), nor.getY(), nor.getZ());
					} catch (Exception e) {
					}
					try {
						Point3D ap = verts.get(a);
						gl.glVertex3f(ap.getX(), ap.getY(), ap.getZ());
					} catch (Exception e) {
					}
				}
			}
			gl.glEnd();
			gl.glEndList();
		} else {
			gl.glCallList(displayList);
		}

	}

	/**
	 * Draws without a display list, pairing the j-th corner in triangle order with
	 * smoothnormals.get(j). A missing entry skips the normal, and a bad vertex index prints a
	 * stack trace and skips the vertex.
	 */
	public void glDrawSmoothNormals(GL2 gl) {
		gl.glBegin(GL2.GL_TRIANGLES);
		int j = 0;
		for (Triangle tri : triangles) {

			for (int i = 0; i < 3; i++) {

				int a = tri.vertIndexes[i];

				try {
					Point3D nor = smoothnormals.get(j);
					gl.glNormal3f(nor.getX(), nor.getY(), nor.getZ());
				} catch (Exception e) {

				}
				try {
					Point3D ap = verts.get(a);
					gl.glVertex3f(ap.getX(), ap.getY(), ap.getZ());
				} catch (Exception e) {
					e.printStackTrace();
				}
				j++;
			}
		}
		gl.glEnd();
	}

	/**
	 * StringTokenizer drops empty fields, so 7/3/5 gives {7, 3, 5}, 7//5 gives {7, 5} and 7 gives
	 * {7, 0}.
	 */
	private int[] getPoint(String str) {
		int a = 0;
		int b = 0;
		Integer c = null;
		StringTokenizer st = new StringTokenizer(str);
		str = st.nextToken("/");
		a = Integer.parseInt(str);
		try {
			str = st.nextToken("/");
			b = Integer.parseInt(str);
		} catch (Exception e) {
		}
		try {
			str = st.nextToken("/");
			c = Integer.parseInt(str);
		} catch (Exception e) {
		}
		if (c == null) {
			int res[] = new int[2];
			res[0] = a;
			res[1] = b;
			return res;
		} else {
			int res[] = new int[3];
			res[0] = a;
			res[1] = b;
			res[2] = c;
			return res;
		}
	}

    /**
     * An empty field maps to -1, so a missing slot can be told apart from a given index.
     */
    protected static int parseInt(String val) {
    	if (val.length() == 0) return -1;
    	return Integer.parseInt(val);
    }
    /**
     * The count of slashes sets the result length: 7 gives {7}, 7/3 gives {7, 3}, 7/3/5 gives {7,
     * 3, 5} and 7//5 gives {7, -1, 5}. Only the three-field form maps empty fields to -1; in the
     * other forms an empty field throws NumberFormatException.
     */
    protected static int[] parseIntTriple(String face) {
    	int ix = face.indexOf("/");
    	if (ix == -1) return new int[] { Integer.parseInt(face) };
    	int ix2 = face.indexOf("/", ix + 1);
    	if (ix2 == -1) return new int[] { Integer.parseInt(face.substring(0, ix)), Integer.parseInt(face.substring(ix+1)) };
    	return new int[] { parseInt(face.substring(0, ix)), parseInt(face.substring(ix+1, ix2)), parseInt(face.substring(ix2+1)) };
    }
    
    /**
     * Appends to the lists without clearing them. After the last line it rescales the vertices
     * and, if no vn line was seen, computes flat normals from the finished triangle list.
     */
    public void load(String filename) throws NumberFormatException,
			IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filename));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		String line = "";
		int mode = 0;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// Lines of two characters or fewer after trimming are skipped, which also keeps
			// charAt(1) in range.
			if (line.length() > 2) {
				char c = line.charAt(0);
				if (c == '#') {
					continue;
				}
				if (c == 'v' && line.charAt(1) == ' ') {
					StringTokenizer st = new StringTokenizer(line);
					line = st.nextToken();
					line = st.nextToken();
					float x = Float.parseFloat(line);
					line = st.nextToken();
					float y = Float.parseFloat(line);
					line = st.nextToken();
					float z = Float.parseFloat(line);

					Point3D point = new Point3D(x, y, z);
					verts.add(point);
				}
				if (line.length() > 2 && c == 'v' && line.charAt(1) == 't') {
					StringTokenizer st = new StringTokenizer(line);
					line = st.nextToken();
					line = st.nextToken();
					float u = Float.parseFloat(line);
					line = st.nextToken();
					float v = Float.parseFloat(line);
					// The v value is flipped, e.g. (0.25, 0.8) is stored as (0.25, 0.2).
					Point2D point = new Point2D.Float(u, (1f - v));
					texcoords.add(point);
				}
				if (line.length() > 2 && c == 'v' && line.charAt(1) == 'n') {
					hasnormals = true;
					StringTokenizer st = new StringTokenizer(line);
					line = st.nextToken();
					line = st.nextToken();
					float x = Float.parseFloat(line);
					line = st.nextToken();
					float y = Float.parseFloat(line);
					line = st.nextToken();
					float z = Float.parseFloat(line);

					Point3D point = new Point3D(x, y, z);
					normals.add(normalizeVector(point));
				}
				if(c == 'f'){
					StringTokenizer tok = new StringTokenizer(line);
					tok.nextToken();
					
					Triangle tri = new Triangle();
					int[] fpoints = parseIntTriple(tok.nextToken());
					// The vertex index becomes zero-based here. Texture and normal indices stay
					// one-based as written, and any that are absent stay 0, matching the minus one
					// glDraw applies.
					if (fpoints.length > 0 && fpoints[0] > -2) tri.vertIndexes[0] = fpoints[0] - 1;
	                if (fpoints.length > 2 && fpoints[2] > -2) tri.norIndexes[0] = fpoints[2];
	                if (fpoints.length > 1) tri.texIndexes[0] = fpoints[1];
	                
	                fpoints = parseIntTriple(tok.nextToken());
	                if (fpoints.length > 0 && fpoints[0] > -2) tri.vertIndexes[1] = fpoints[0] - 1;
	                if (fpoints.length > 2 && fpoints[2] > -2) tri.norIndexes[1] = fpoints[2];
	                if (fpoints.length > 1) tri.texIndexes[1] = fpoints[1];
	                
	                if (tok.hasMoreTokens()) {
		                fpoints = parseIntTriple(tok.nextToken());
		                if (fpoints.length > 0 && fpoints[0] > -2) tri.vertIndexes[2] = fpoints[0] - 1;
		                if (fpoints.length > 2 && fpoints[2] > -2) tri.norIndexes[2] = fpoints[2];
		                if (fpoints.length > 1) tri.texIndexes[2] = fpoints[1];	                	
	                }
	                triangles.add(tri);
	                // A fourth corner yields a second triangle from corners 0, 2 and 3, so face 1
	                // 2 3 4 becomes 1-2-3 and 1-3-4. Corners beyond the fourth are not read.
	                if(tok.hasMoreTokens()){

	                	Triangle tri2 = new Triangle();
		                fpoints = parseIntTriple(tok.nextToken());
	                    if (fpoints.length > 0 && fpoints[0] > -2) tri2.vertIndexes[2] = fpoints[0] - 1;
	                    if (fpoints.length > 2 && fpoints[2] > -2) tri2.norIndexes[2] = fpoints[2];
	                    if (fpoints.length > 1) tri2.texIndexes[2] = fpoints[1];	                	
	                    
	                    tri2.vertIndexes[0] = tri.vertIndexes[0];
	                    tri2.norIndexes[0] = tri.norIndexes[0];
	                    tri2.texIndexes[0] = tri.texIndexes[0];
					    
	                    tri2.vertIndexes[1] = tri.vertIndexes[2];
	                    tri2.norIndexes[1] = tri.norIndexes[2];
	                    tri2.texIndexes[1] = tri.texIndexes[2];
	                    triangles.add(tri2);
	                }
				}

			}
		}
		reader.close();
		// Runs after all vertices are read, since the divisor is the largest coordinate over the
		// whole file.
		normalize();
		if (!hasnormals) {
			calcflatnormals();
		}
	}

	/**
	 * Face parser that keeps every index as written and records up to four corners. When there are
	 * four, it adds a second triangle from corners 0, 2 and 3. In the plain-number branch, tokens
	 * containing the letter f, such as the leading f, are skipped.
	 */
	private void getFacesFromLine(String line) {

		StringTokenizer st = new StringTokenizer(line);
		int numpoints = 0;
		boolean cont = false;
		Triangle tri = new Triangle();
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			cont = true;
			if (s.contains("// ")) {
				StringTokenizer st2 = new StringTokenizer(s);
				int v = Integer.parseInt(st2.nextToken("//"));
				int t = Integer.parseInt(st2.nextToken("//"));
				int n = Integer.parseInt(st2.nextToken("//"));
				tri.vertIndexes[numpoints] = v;
				tri.texIndexes[numpoints] = t;
				tri.norIndexes[numpoints] = n;
				numpoints++;
				if (!hasnormals) {
					hasnormals = true;
				}
				cont = false;
			} else {
				if (s.contains("//")) {
					StringTokenizer st2 = new StringTokenizer(s);
					int v = Integer.parseInt(st.nextToken("//").trim());
					int n = Integer.parseInt(st.nextToken("//").trim());
					tri.vertIndexes[numpoints] = v;
					tri.norIndexes[numpoints] = n;
					numpoints++;
					if (!hasnormals) {
						hasnormals = true;
					}
				} else {
					if (s.contains("/")) {
						StringTokenizer st2 = new StringTokenizer(s);
						int v = Integer.parseInt(st2.nextToken("/"));
						int t = Integer.parseInt(st2.nextToken("/"));
						int n = 0;
						try {
							n = Integer.parseInt(st2.nextToken("/"));
						} catch (NoSuchElementException e) {
							hasnormals = false;
							
						}
						tri.vertIndexes[numpoints] = v;
						tri.texIndexes[numpoints] = t;
						tri.norIndexes[numpoints] = n;
						if (!hasnormals) {
							hasnormals = true;
						}
						if (!hastexcoords) {
							hastexcoords = true;
						}
						numpoints++;
					} else {
						if (numpoints < 4) {
							if (!s.contains("f")) {
								tri.vertIndexes[numpoints] = Integer
										.parseInt(s.trim());
								numpoints++;
							}
						}
					}
				}
			}
		}
		triangles.add(tri);
		// The second triangle gets normal and texture indices only when the flags are set;
		// otherwise they stay 0.
		if (numpoints == 4) {
			Triangle tri2 = new Triangle();
			tri2.vertIndexes[0] = tri.vertIndexes[0];
			tri2.vertIndexes[1] = tri.vertIndexes[2];
			tri2.vertIndexes[2] = tri.vertIndexes[3];
			if (hasnormals) {
				tri2.norIndexes[0] = tri.norIndexes[0];
				tri2.norIndexes[1] = tri.norIndexes[2];
				tri2.norIndexes[2] = tri.norIndexes[3];
			}
			if (hastexcoords) {
				tri2.texIndexes[0] = tri.texIndexes[0];
				tri2.texIndexes[1] = tri.texIndexes[2];
				tri2.texIndexes[2] = tri.texIndexes[3];
			}
			triangles.add(tri2);
		}
	}
	/**
	 * Ignores poz and draws exactly as glDraw(gl) does.
	 */
	@Override
	public void glDraw(GL2 gl, float poz) {
		glDraw(gl);
		
	}
}
