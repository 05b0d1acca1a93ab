/*
 * Edits and compiles one shader program's vertex and fragment source. Two TextEditor tabs sit
 * above a read-only output area in a vertical split. The shader comes from the Renderer's shader
 * list, either by index in the constructor or directly through SetShader. Clicking the compile
 * button writes both tabs' text back into the shader, compiles it and shows the resulting info log
 * below.
 */
package gui;

import gui.menus.PopupShader;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import model.MyShaderProgram;

import opengl.Renderer;

/**
 * This class represents the shader editor. When shaders need to be edited they
 * are edited here.
 */
public class PanelShaderEditor extends JPanel {

	private MyShaderProgram shader = null;
	/**
	 * Index in the Renderer's shader list: the constructor takes it from its argument, while
	 * SetShader recomputes it with indexOf, giving -1 when the shader is not in the list.
	 */
	private int shaderNum = -1;
	/**
	 * Lets TextEditor's mouse listener pass the outer panel to PopupShader, where a bare this
	 * would name the TextEditor.
	 */
	PanelShaderEditor panelShaderEditor = this;

	private JButton btnCompile = new JButton("Compile & Link");

	JMenuBar menubar = new JMenuBar();

	JTabbedPane tabs = new JTabbedPane();

	private TextEditor editFrag = new TextEditor();
	private TextEditor editVert = new TextEditor();
	JTextArea txtOutputMain = new JTextArea(18, 80);

	public void setInfoLog(String log) {

	}

	JPanel panel = new JPanel();

	/**
	 * Locks or unlocks both text areas and the compile button together; super.setEnabled is not
	 * called, so the panel's own enabled flag stays unchanged.
	 */
	public void setEnabled(boolean enabled) {
		editVert.txtEditor.setEnabled(enabled);
		getEditFrag().txtEditor.setEnabled(enabled);
		btnCompile.setEnabled(enabled);

	}

	public void SetShader(MyShaderProgram sp, int shaderNum) {
		shader = sp;
		// Both editors are cleared first so that a null shader leaves them empty instead of
		// keeping the previous shader's source.
		getEditFrag().txtEditor.setText("");
		editVert.txtEditor.setText("");
		if (shader != null) {
			getEditFrag().setText(shader.getFragString());
			editVert.setText(shader.getVertString());
		}

		shaderNum = Renderer.getInstance().getShaders().indexOf(sp);
	}

	/**
	 * Constructor
	 * 
	 * @param shaderNum
	 *            The shader you want to edit.
	 */
	public PanelShaderEditor(int shaderNum) {
		txtOutputMain.setEditable(false);
		this.shaderNum = shaderNum;
		// Any exception here, such as an index outside the shader list, is swallowed, leaving
		// shader null and both editors empty.
		try {
			shader = Renderer.getInstance().getShaders()
					.get(shaderNum);
			if (shader != null) { // take contents from the
									// shader
				getEditFrag().setText(shader.getFragString());
				editVert.setText(shader.getVertString());
			}
		} catch (Exception e1) { // there was no shader to
									// edit, fill with empty values
		}
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		int w = toolkit.getScreenSize().width;
		int h = toolkit.getScreenSize().height;
		// Half the screen in each direction, a quarter in from the left: on a 1920x1080 screen
		// that is 960x540 at (480, 0).
		setSize(w / 2, h / 2);
		setLocation(w / 4, 0);

		tabs.addTab("Vertex Shader", editVert);
		tabs.addTab("Fragment Shader", getEditFrag());

		JScrollPane spane = new JScrollPane(txtOutputMain);
		JSplitPane splitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, // vertical
																			// split
																			// pane
				tabs, // top
				spane); // bottom

		add(btnCompile, BorderLayout.NORTH);
		add(splitpane, BorderLayout.CENTER);

		btnCompile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				txtOutputMain.setText("Compiling...");
				try {
					// Edits reach the shader only on this click; any throw, including from a null
					// shader, replaces the log with the fixed error text.
					shader.setFragString(getEditFrag().getText());
					shader.setVertString(editVert.getText());
					shader.compile();
					txtOutputMain.setText(shader.getInfoLog());
				} catch (Exception e1) {
					txtOutputMain.setText("Error occured during compile...");
					e1.printStackTrace();
				}
			}
		});
	}

	/**
	 * A fixed-width text area in a scroll pane whose right-click menu acts on the enclosing
	 * PanelShaderEditor.
	 */
	public class TextEditor extends JPanel {
		JSplitPane splitpane;
		public JTextArea txtEditor = new JTextArea(18, 80);
		JScrollPane spEditor = new JScrollPane(); // text
		JScrollPane spOutput = new JScrollPane(); // log

		Font font = new Font("Courier", Font.PLAIN, 12);

		/**
		 * To load the contents of a file into the editor, can be used as long as
		 * the file is not to big.
		 * 
		 * @param name
		 *            The name and path to the file.
		 */
		public void loadTextFile(String name) {
			StringBuilder sb = new StringBuilder();
			try (BufferedReader br = new BufferedReader(new FileReader(name))) {
				String line;
				// Each line gets '\n' appended, so CRLF files load with plain newlines and a last
				// line without a terminator gains one. On any error the method returns before
				// setText, leaving the editor unchanged.
				while ((line = br.readLine()) != null) {
					sb.append(line);
					sb.append('\n');
				}
			} catch (Exception e) {
				return;
			}
			txtEditor.setText(sb.toString());
		}

		public void setText(String text) {
			txtEditor.setText(text);
		}

		public String getText() {
			return txtEditor.getText();
		}

		/**
		 * Constructor
		 */
		public TextEditor() {
			setLayout(new BorderLayout());

			txtEditor.setFont(font);
			spEditor = new JScrollPane(txtEditor);
			add(spEditor);
			txtEditor.addMouseListener(new MouseListener() {

				@Override
				public void mouseReleased(MouseEvent e) {
					// Also testing the right button opens the menu where the popup trigger fires
					// on press rather than on release.
					if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
						PopupShader popup = new PopupShader(panelShaderEditor);
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}

				@Override
				public void mousePressed(MouseEvent arg0) {
				}

				@Override
				public void mouseExited(MouseEvent arg0) {
				}

				@Override
				public void mouseEntered(MouseEvent arg0) {
				}

				@Override
				public void mouseClicked(MouseEvent arg0) {
				}

			});
		}
	}

	public void setEditFrag(TextEditor editFrag) {
		this.editFrag = editFrag;
	}

	public TextEditor getEditFrag() {
		return editFrag;
	}

	public TextEditor getEditVert() {
		return editVert;
	}

}
