/*
 * Variable that names a shader program by ID and lazily resolves it against the shader list of the
 * Renderer singleton. Resolution happens when the ID is set and again on each getShaderprogram
 * call. It also holds one Uniform per uniform of a program, each with its own MyLine, rebuilt by
 * generateUniforms. The scaled value exposed to callers is just the ID.
 */
package variables;

import java.io.Serializable;
import java.util.ArrayList;

import model.MyShaderProgram;

import opengl.Renderer;

/**
 * shader variable
 */
public class MyShaderVariable implements Variable, Serializable {

    private int ID = 0;
    private MyShaderProgram shaderprogram = null;
    private ArrayList<Uniform> uniforms = new ArrayList<Uniform>();

    public void generateUniforms(MyShaderProgram shaderprogram) {

        // Because the list is emptied first, each call gives every uniform a fresh MyLine,
        // dropping any curves edited earlier.
        uniforms.clear();

        int i = 0;
        if (shaderprogram != null && shaderprogram.getUniforms() != null) {
            for (Uniform u : shaderprogram.getUniforms()) {

                if (i < uniforms.size()) {
                    Uniform current = uniforms.get(i);
                    current.name = u.name;
                    current.type = u.type;
                } else {
                    Uniform current = new Uniform();
                    current.name = u.name;
                    current.type = u.type;
                    current.line = new MyLine();

                    uniforms.add(current);
                }

                i++;
            }
        }

        if (shaderprogram != null) {
            // Trims the list so it never holds more entries than the program declares.
            while (uniforms.size() > shaderprogram.getUniforms().size()) {
                uniforms.remove(uniforms.size() - 1);
            }
        }


    }

    public ArrayList<Uniform> getUniforms() {
        return uniforms;
    }

    public void setUniforms(ArrayList<Uniform> uniforms) {
        this.uniforms = uniforms;
    }

    /**
     * Resolves by ID before returning, so the result follows the current ID; it is null when no
     * shader has ever matched.
     */
    public MyShaderProgram getShaderprogram() {

        getShaderProgramBYID();

        return shaderprogram;
    }

    /**
     * The first branch fills an unresolved program and the second replaces a cached one whose id
     * no longer equals ID. If no shader matches, the previously cached program is kept.
     */
    private void getShaderProgramBYID() {
        if (shaderprogram == null) {
            for (MyShaderProgram sp : Renderer.getInstance().getShaders()) {
                if (ID == sp.getId()) {
                    shaderprogram = sp;
                    return;
                }
            }
        }
        if (shaderprogram != null && ID != shaderprogram.getId()) {
            for (MyShaderProgram sp : Renderer.getInstance().getShaders()) {
                if (ID == sp.getId()) {
                    shaderprogram = sp;
                    return;
                }
            }
        }
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {

        // Re-resolves immediately so getShaderprogram reflects the new ID.
        ID = iD;

        getShaderProgramBYID();
    }

    @Override
    public double getScaledValue(float zoom) {
        return ID;
    }

    @Override
    public String getName() {
        return "Shader";
    }
}
