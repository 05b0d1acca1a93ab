/*
 * Timeline entity that ends the JVM when drawn, but only while the project's tool field is 0.
 */
package timeline;

import javax.media.opengl.GL2;

import model.Project;

public class TimeEntityEndDemo extends TimeEntity {

	@Override
	public void glDraw(GL2 gl) {
		if(Project.getInstance().tool == 0){
			System.exit(0);
		}
	}

	@Override
	public void glDraw(GL2 gl, float poz) {
		if(Project.getInstance().tool == 0){
			System.exit(0);
		}
	}

}
