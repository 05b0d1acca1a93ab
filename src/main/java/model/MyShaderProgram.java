/*
 * Holds a GLSL program of one vertex and one fragment shader: the constructor creates and attaches
 * both shader objects and reads their source text from files, and compile uploads, compiles, links
 * and validates them. When linking fails, compile copies each shader's info log into infoLog;
 * otherwise it records success. Both paths then re-parse the uniform declarations from the sources
 * into the uniforms list, so that list reflects the last compile. bind switches the GL current
 * program between this program and 0.
 */
package model;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.media.opengl.GL2;

import opengl.Renderer;

import variables.Uniform;

/**
 * MyShaderProgram extends Resource
 * 
 * Implement GLSL shader program
 *
 */
public class MyShaderProgram extends Resource {

	private static final long serialVersionUID = -5758964977933249901L;

	public boolean enabled;

	public MyShaderProgram() {
		gl = Renderer.getInstance().getGL2();

		vertSH = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
		fragSH = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

		shaderprogram = gl.glCreateProgram();

		gl.glAttachShader(shaderprogram, vertSH);
		gl.glAttachShader(shaderprogram, fragSH);

		// The no-argument form reads the default simple.vert and simple.frag sources.
		vertString = loadShader("shaders/simple.vert");
		fragString = loadShader("shaders/simple.frag");
	}

	public MyShaderProgram(String vs, String fs) {
		gl = Renderer.getInstance().getGL2();

		vertSH = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
		fragSH = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

		shaderprogram = gl.glCreateProgram();

		gl.glAttachShader(shaderprogram, vertSH);
		gl.glAttachShader(shaderprogram, fragSH);

		vertString = loadShader(vs);
		fragString = loadShader(fs);
	}

	/**
	 * A missing or unreadable file only prints a stack trace; the text read so far, possibly
	 * empty, is returned and used as the source.
	 */
	private String loadShader(String name) {

		StringBuilder sb = new StringBuilder();
		String line;
		try (BufferedReader br = new BufferedReader(new FileReader(name))) {
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private int vertSH = 0;
	private int fragSH = 0;
	private int shaderprogram = 0;

	public int getProgramID() {
		return shaderprogram;
	}

	/**
	 * Not serialized, so it is null after deserialization; bind fetches it lazily and compile
	 * always reassigns it.
	 */
	transient GL2 gl = null;

	private String infoLog = "";

	public String toString() {
		return getName();
	}

	private ArrayList<Uniform> uniforms = new ArrayList<Uniform>();
	private String vertString;
	private String fragString;

	public ArrayList<Uniform> getUniforms() {
		return uniforms;
	}

	public void setUniforms(ArrayList<Uniform> uniforms) {
		this.uniforms = uniforms;
	}

	public String getInfoLog() {
		return infoLog;
	}

	/**
	 * For the statement "uniform vec3 a, b;" this adds two uniforms of type vec3, named a and b.
	 */
	private void readUniforms(String source) {

		// Comments and directives are no statements, so they are dropped before the split on ';'.
		source = source.replaceAll("\\s*(/\\*(?s:.*?)\\*/|//.*|#.*)", "");
		StringTokenizer st = new StringTokenizer(source, ";");

		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			StringTokenizer st2 = new StringTokenizer(line);
			// The delimiter switches to a single space, so newlines stay inside the token; this is
			// why the token is trimmed before comparing.
			String firstWord = st2.nextToken(" ");
			// Parsing stops at the first statement starting with void, so uniforms declared after
			// a function are not collected.
			if (firstWord.trim().equals("void"))
				break;

			if (firstWord.trim().equals("uniform")) {
				String type = st2.nextToken(" ");

				while (st2.hasMoreTokens()) {
					// Switching the delimiter to commas yields the rest of the statement one name
					// at a time, e.g. " a" and then " b".
					String name = st2.nextToken(",");
					Uniform var = new Uniform();
					var.type = type.trim();
					var.name = name.trim();
					uniforms.add(var);
				}
			}
		}

	}

	public void bind(boolean use) {
		if (gl == null) {
			gl = Renderer.getInstance().getGL2();
		}
		if (use) {
			gl.glUseProgram(shaderprogram);
		} else
			gl.glUseProgram(0);
	}

	public int compile() {
		infoLog = "";

		infoLog += "Compiling...\t";

		gl = Renderer.getInstance().getGL2();

		gl.glShaderSource(vertSH, 1, new String[] { vertString }, new int[] { vertString.length() }, 0);
		gl.glCompileShader(vertSH);
		gl.glShaderSource(fragSH, 1, new String[] { fragString }, new int[] { fragString.length() }, 0);
		gl.glCompileShader(fragSH);

		infoLog += "Done!\n";

		infoLog += "Linking...\t";

		gl.glLinkProgram(shaderprogram);
		gl.glValidateProgram(shaderprogram);

		IntBuffer intBuffer = IntBuffer.allocate(1);
		gl.glGetProgramiv(shaderprogram, GL2.GL_LINK_STATUS, intBuffer);

		// A link status other than 1 counts as failure.
		if (intBuffer.get(0) != 1) {

			gl.glGetShaderiv(vertSH, GL2.GL_INFO_LOG_LENGTH, intBuffer);
			int size = intBuffer.get(0);
			// The reported length includes the terminating zero, so a length of 1 means an empty
			// log.
			if (size > 1) {
				infoLog += "\n\nError occured in vertex shader:\n";
				IntBuffer charswritten = IntBuffer.allocate(1);
				ByteBuffer log = ByteBuffer.allocate(size);
				intBuffer = IntBuffer.allocate(size);
				gl.glGetShaderInfoLog(vertSH, size, charswritten, log);
				String content = "";
				for (byte b : log.array()) {
					// Dropping zero bytes removes the terminator and any unused space at the end
					// of the buffer.
					if (b != 0)
						content += (char) b;
				}
				infoLog += content;
			}

			gl.glGetShaderiv(fragSH, GL2.GL_INFO_LOG_LENGTH, intBuffer);
			size = intBuffer.get(0);
			if (size > 1) {
				infoLog += "\n\nError occured in fragment shader:\n";
				IntBuffer charswritten = IntBuffer.allocate(1);
				ByteBuffer log = ByteBuffer.allocate(size);
				intBuffer = IntBuffer.allocate(size);
				gl.glGetShaderInfoLog(fragSH, size, charswritten, log);
				String content = "";
				for (byte b : log.array()) {
					if (b != 0)
						content += (char) b;
				}
				infoLog += content;
			}
		} else {
			infoLog += "Done!\n";
			infoLog += "Shader is ready for use.\n\n";
		}

		// Cleared first so repeated compiles do not duplicate entries.
		uniforms.clear();

		readUniforms(vertString);

		readUniforms(fragString);

		// The result is 1 whether or not linking succeeded; callers must read infoLog to see
		// errors.
		return 1;
	}

	@Override
	public void load() {
		getExtension().equals("vert");
	}

	public String getVertString() {
		return vertString;
	}

	public void setVertString(String vertString) {
		this.vertString = vertString;
	}

	public String getFragString() {
		return fragString;
	}

	public void setFragString(String fragString) {
		this.fragString = fragString;
	}

}
