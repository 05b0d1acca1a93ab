/*
 * Holds per-corner vertex, texture and normal indices for one face.
 */
package obj3d;

import java.io.Serializable;

public class Triangle implements Serializable{

	public int[] vertIndexes = new int[4];
	public int[] texIndexes = new int[4];
	public int[] norIndexes = new int[4];

}
