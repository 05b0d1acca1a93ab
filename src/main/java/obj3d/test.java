/*
 * Builds an ObjModel from one OBJ file at a fixed path.
 */
package obj3d;

public class test {

	public static void main(String[] args) {

		ObjModel obj = new ObjModel("e:/icosahedron.obj");

	}

}
