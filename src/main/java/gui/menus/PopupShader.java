/*
 * Builds a two-item popup for a shader editor: each item asks MyFileSelector for a file of one
 * extension and, when a name comes back, loads that file's text into the editor's vertex or
 * fragment source area.
 */
package gui.menus;

import gui.MyFileSelector;
import gui.PanelShaderEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu of the shader editor: loads the vertex or the fragment shader's source from a file.
 */
public class PopupShader extends JPopupMenu {

	public PopupShader(final PanelShaderEditor editor) {

		JMenuItem mniVert = new JMenuItem("Load vertex shader...");
		mniVert.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				String filename = MyFileSelector.getInstance().open("vert", "Vertex shader");
				// A null filename loads nothing, so the vertex source stays as it was.
				if (filename != null)
					editor.getEditVert().loadTextFile(filename);
			}
		});
		add(mniVert);

		JMenuItem mniFrag = new JMenuItem("Load fragment shader...");
		mniFrag.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				String filename = MyFileSelector.getInstance().open("frag", "Fragment shader");
				// As above, a null filename leaves the fragment source untouched.
				if (filename != null)
					editor.getEditFrag().loadTextFile(filename);
			}
		});
		add(mniFrag);
	}
}
