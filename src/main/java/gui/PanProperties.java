/*
 * Builds a Swing property panel for a selected entity: one editing control per variable, a line
 * editor, and a list of shader uniforms. SetLines rebuilds all of it, choosing a control by each
 * variable's exact class. Every handler writes the user's choice straight into the variable
 * object, then refreshes the view and repaints App.frame. Moving the mouse over the line editor
 * reads a scene time from it and pushes that time, with the selected camera and scene, to the
 * Renderer singleton. The selected entity, scene and camera fields should be set before these
 * handlers run, because the handlers read them.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import model.MyShaderProgram;
import model.Resources;

import opengl.Renderer;

import scene.Entity;
import scene.Scene;

import variables.BlendType;
import variables.ModelID;
import variables.MyInteger;
import variables.MyLine;
import variables.MyShaderVariable;
import variables.TexGenMode;
import variables.TextureID;
import variables.Toggle;
import variables.Uniform;
import variables.Variable;

/**
 * The constructor only stores references, so nothing is shown until SetLines fills the panel.
 */
public class PanProperties extends JPanel {
	private JPanel panButtons = new JPanel();
	private MyLineEditorPanel panLineEditor = new MyLineEditorPanel();
	private ArrayList<String> attribnames = new ArrayList<String>();
	private ArrayList<Component> attribButtons = new ArrayList<Component>();
	private MyLine selectedLine = new MyLine();
	/**
	 * The grid has a fixed 32 rows and one column. With more components, GridLayout adds columns:
	 * for example, 40 components give (40+31)/32 = 2 columns.
	 */
	final JPanel panShaderUniforms = new JPanel(new GridLayout(32, 1));
	private JPanel view;
	private Entity selectedEntity;

	public PanProperties(JPanel view, Entity selectedEntity) {
		this.view = view;
		this.selectedEntity = selectedEntity;
	}

	/**
	 * Last scene time read from the line editor's marker. The mouse-move handler hands it to the
	 * renderer both before and after reading the new one.
	 */
	protected float scenetime;

	Entity selectedCamera;

	public Entity getSelectedCamera() {
		return selectedCamera;
	}

	public void setSelectedCamera(Entity selectedCamera) {
		this.selectedCamera = selectedCamera;
	}

	Scene selected;

	public Scene getSelected() {
		return selected;
	}

	public void setSelected(Scene selected) {
		this.selected = selected;
	}

	public Entity getSelectedEntity() {
		return selectedEntity;
	}

	public void setSelectedEntity(Entity selectedEntity) {
		this.selectedEntity = selectedEntity;
	}

	/**
	 * Lists the uniforms of the selected entity's shader, not of the given variable, as toggle
	 * buttons. Clicking one loads its line into the line editor. selectedEntity and its shader
	 * must be set before this runs.
	 */
	public void setUniformLines(MyShaderVariable variable) {
		panShaderUniforms.removeAll();
		panShaderUniforms.add(new JLabel("Shader uniforms:"));
		for (final Uniform eu : selectedEntity.getShader().getUniforms()) {

			final JToggleButton btnUniform = new JToggleButton();
			btnUniform.setText(eu.name);
			btnUniform.setToolTipText(eu.name + " - type: " + eu.type);

			btnUniform.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {

					panLineEditor.setLine(eu.line);
					panLineEditor.updateUI();

					// Only exact JToggleButton instances are touched, so the heading label is
					// skipped. The clicked button ends up as the only selected uniform.
					for (Component comp : panShaderUniforms.getComponents()) {
						if (comp.getClass().equals(JToggleButton.class)) {
							if (!comp.equals(btnUniform)) {
								((JToggleButton) comp).setSelected(false);
							} else {
								((JToggleButton) comp).setSelected(true);
							}
						}

					}

				}
			});
			panShaderUniforms.add(btnUniform);
		}

		// The font and the 90x17 size are applied to every child, the heading label included,
		// after all buttons have been added.
		Font font = new Font(panButtons.getFont().getName(), Font.PLAIN, 11);

		Component[] arrComp = panShaderUniforms.getComponents();

		for (Component c : arrComp) {
			c.setFont(font);
			c.setPreferredSize(new Dimension(90, 17));
		}

	}

	/**
	 * Throws away and rebuilds the whole panel: the uniform list, the button column and a new line
	 * editor. A reference to the old editor held elsewhere no longer shows on screen. An empty
	 * list is allowed, since GridLayout(0, 1) means any number of rows.
	 */
	public void SetLines(ArrayList<Variable> lines) {
		panShaderUniforms.removeAll();
		this.removeAll();
		attribButtons.clear();
		panButtons = new JPanel();
		GridLayout layout = new GridLayout(lines.size(), 1);
		panLineEditor = new MyLineEditorPanel();
		// The editor ends up showing the last line among the variables
		for (Variable v : lines) {
			if (v.getClass().equals(MyLine.class)) {
				panLineEditor.setLine((MyLine) v);
			}
		}
		int i = 0;
		for (final Variable l : lines) {
			final JToggleButton btn = new JToggleButton(l.getName());
			// Width is fixed at 72 and height scaled by 0.65; a default height of 26 gives 16.9.
			// Buttons added directly to panButtons are resized again to 120x17 after the loop.
			double K = 0.65;
			Dimension d = btn.getPreferredSize();
			d.setSize(72, d.getHeight() * K);
			btn.setPreferredSize(d);
			Font font = new Font(btn.getFont().getName(), Font.PLAIN, 11);
			btn.setFont(font);
			btn.setText(l.getName());
			// The label shows the texture's resource name. If the lookup throws for any reason, it
			// falls back to a " - select" prompt.
			if (l.getClass().equals(TextureID.class)) {
				try {
					btn.setText(l.getName() + ": "
							+ Resources.getInstance().getByID(((TextureID) l).ID).getName());
				} catch (Exception e) {
					btn.setText(l.getName() + " - select");
				}
				btn.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent arg0) {
						// The toggle is used as a push button here, so it is cleared at once and
						// never stays selected.
						btn.setSelected(false);
						FrameSelectTexture frameSelTex = new FrameSelectTexture(((TextureID) l).ID);
						// Centres the dialog on the mouse pointer. With the pointer at (500, 300)
						// and a 200x100 dialog, it opens at (400, 250).
						frameSelTex.setLocation(MouseInfo.getPointerInfo().getLocation().x
								- ((int) frameSelTex.getSize().getWidth()) / 2, MouseInfo.getPointerInfo()
								.getLocation().y - ((int) frameSelTex.getSize().getHeight()) / 2);
						// Because the dialog is modal, show() returns only after it closes, so
						// getSelected reflects the user's choice.
						frameSelTex.setModal(true);
						frameSelTex.show();
						if (frameSelTex.getSelected() != null) {
							((TextureID) l).ID = frameSelTex.getSelected().getId();
							btn.setText(l.getName()
									+ ": "
									+ Resources.getInstance().getByID(((TextureID) l).ID)
											.getName());
							view.updateUI();
							App.frame.paintAll(App.frame.getGraphics());
						}
					}
				});
				attribButtons.add(btn);
			}
			if (l.getClass().equals(TexGenMode.class)) {
				final JButton btnTexGen = new JButton(l.getName());
				btnTexGen.setPreferredSize(new Dimension(64, (int) btn.getPreferredSize()
						.getHeight()));
				btnTexGen.setToolTipText(((TexGenMode) l).getName());
				btnTexGen.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent arg0) {
						FrameSelectList frameSel = new FrameSelectList(((TexGenMode) l).names);
						frameSel.setLocation(MouseInfo.getPointerInfo().getLocation().x
								- ((int) frameSel.getSize().getWidth()) / 2, MouseInfo.getPointerInfo()
								.getLocation().y - ((int) frameSel.getSize().getHeight()) / 2);
						frameSel.setModal(true);
						frameSel.show();
						// A negative index means nothing was chosen; the variable is left
						// unchanged.
						if (frameSel.getSelected() >= 0) {
							((TexGenMode) l).mode = frameSel.getSelected();
							// The label becomes the variable name followed directly by the index,
							// e.g. "mode" and 2 give "mode2".
							btnTexGen.setText(l.getName() + frameSel.getSelected());
							btnTexGen.setToolTipText(((TexGenMode) l).getName());
							view.updateUI();
							App.frame.paintAll(App.frame.getGraphics());
						}
					}
				});
				attribButtons.add(btnTexGen);
			}
			// The button label and tooltip show the current blend type. After a choice, they
			// switch to the chosen constant's name.
			if (l.getClass().equals(BlendType.class)) {
				final JButton btnBlend = new JButton(l.getName() + ": "
						+ ((BlendType) l).getBlendtype());
				btnBlend.setPreferredSize(new Dimension(64, (int) btn.getPreferredSize()
						.getHeight()));
				btnBlend.setToolTipText(((BlendType) l).getBlendtype() + "");
				btnBlend.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent arg0) {
						FrameSelectBlendType frameSelBlend = new FrameSelectBlendType(
								((BlendType) l).getBlendtype());
						frameSelBlend.setLocation(MouseInfo.getPointerInfo().getLocation().x
								- ((int) frameSelBlend.getSize().getWidth()) / 2,
								MouseInfo.getPointerInfo().getLocation().y
										- ((int) frameSelBlend.getSize().getHeight()) / 2);
						frameSelBlend.setModal(true);
						frameSelBlend.show();
						if (frameSelBlend.getSelected() != null) {
							((BlendType) l).setBlendtype(frameSelBlend.getSelected());
							btnBlend.setText(l.getName() + ": " + frameSelBlend.getSelected().name());
							btnBlend.setToolTipText(frameSelBlend.getSelected().name());
							view.updateUI();
							App.frame.paintAll(App.frame.getGraphics());
						}
					}
				});
				attribButtons.add(btnBlend);
			}

			// A label in the centre shows the model name, and a small, initially blank button on
			// the east side opens the chooser.
			if (l.getClass().equals(ModelID.class)) {
				JPanel panStuff = new JPanel(new BorderLayout());
				final JButton btnSel = new JButton("");
				btnSel.setPreferredSize(new Dimension(32, 12));
				final JLabel lblName = new JLabel();
				try {
					lblName.setText(l.getName() + ": "
							+ Resources.getInstance().getByID(((ModelID) l).ID).getName());
				} catch (Exception e) {
					lblName.setText("Select a model");
				}
				btnSel.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// Mode 0 picks a model from the resources and renames the selected entity
						// after it. Any other mode picks from the selected scene, where a result
						// of 0 means nothing was chosen.
						if (((ModelID) l).mode == 0) {
							FrameSelectModel frameSelModel = new FrameSelectModel(((ModelID) l).ID);
							frameSelModel.setLocation(MouseInfo.getPointerInfo().getLocation().x
									- ((int) frameSelModel.getSize().getWidth()) / 2, MouseInfo
									.getPointerInfo().getLocation().y
									- ((int) frameSelModel.getSize().getHeight()) / 2);
							frameSelModel.setModal(true);
							frameSelModel.show();
							if (frameSelModel.getSelected() != null) {
								((ModelID) l).ID = frameSelModel.getSelected().getId();
								btnSel.setText(l.getName()
										+ ": "
										+ Resources.getInstance().getByID(((ModelID) l).ID)
												.getName());
								// The entity takes the model's resource name, and the label then
								// shows that entity name rather than "name: model".
								selectedEntity.setName(Resources.getInstance()
										.getByID(((ModelID) l).ID).getName());
								lblName.setText(selectedEntity.getName());
								view.updateUI();
								App.frame.paintAll(App.frame.getGraphics());
							}
						} else {
							FrameSelectModelFromScene frameSelModel = new FrameSelectModelFromScene(
									((ModelID) l).ID, selected);
							frameSelModel.setLocation(MouseInfo.getPointerInfo().getLocation().x
									- ((int) frameSelModel.getSize().getWidth()) / 2, MouseInfo
									.getPointerInfo().getLocation().y
									- ((int) frameSelModel.getSize().getHeight()) / 2);
							frameSelModel.setModal(true);
							frameSelModel.show();
							if (frameSelModel.getSelected() != 0) {
								((ModelID) l).ID = frameSelModel.getSelected();
								view.updateUI();
								App.frame.paintAll(App.frame.getGraphics());

							}

						}
					}
				});

				panStuff.add(btnSel, BorderLayout.EAST);
				panStuff.add(lblName, BorderLayout.CENTER);

				attribButtons.add(panStuff);
			}
			// Line variables open in the line editor; this control is also what the later grid
			// sizing resizes.
			if (l.getClass().equals(MyLine.class)) {
				btn.setMinimumSize(new Dimension(96, 12));

				btn.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						if (l.getClass().equals(MyLine.class)) {
							panLineEditor.setLine((MyLine) l);
						}
						panLineEditor.updateUI();

						// Buttons are matched by label text, so every toggle with the same text as
						// the clicked one stays selected and all others are cleared.
						for (Component bb : attribButtons) {
							if (bb.getClass().equals(JToggleButton.class)) {
								JToggleButton b = (JToggleButton) bb;

								if (!b.getText().equals(btn.getText())) {
									b.setSelected(false);
								} else {
									b.setSelected(true);
								}
							}
						}
						view.updateUI();
						App.frame.paintAll(App.frame.getGraphics());
					}
				});
				attribButtons.add(btn);
			}

			// An integer variable becomes a label on the west side and a six-column text field on
			// the east side, filled with the current value.
			if (l.getClass().equals(MyInteger.class)) {
				JPanel panStuff = new JPanel(new BorderLayout());
				JLabel lblVarName = new JLabel(l.getName());
				final JTextField txtVar = new JTextField(6);
				txtVar.setText(((MyInteger) l).getInteger() + "");
				panStuff.add(lblVarName, BorderLayout.WEST);
				panStuff.add(txtVar, BorderLayout.EAST);
				txtVar.addKeyListener(new KeyListener() {

					public void keyReleased(KeyEvent arg0) {
						try {
							// keyReleased fires once the typed character is in the field. If
							// parsing fails, the field is reset to the stored integer.
							int value = Integer.parseInt(txtVar.getText());
							((MyInteger) l).setInteger(value);
						} catch (Exception e) {
							txtVar.setText(((MyInteger) l).getInteger() + "");
						}

					}

					public void keyTyped(KeyEvent arg0) {
					}

					public void keyPressed(KeyEvent arg0) {

					}
				});
				attribButtons.add(panStuff);
			} else if (l.getClass().equals(MyShaderVariable.class)) {
				JPanel panStuff = new JPanel(new BorderLayout());
				JLabel lblVarName = new JLabel(l.getName());
				btn.setText("...");
				btn.setPreferredSize(new Dimension(32, 12));
				panStuff.add(lblVarName, BorderLayout.CENTER);
				panStuff.add(btn, BorderLayout.EAST);
				try {
					btn.setToolTipText(Resources.getInstance().getByID(
							((MyShaderVariable) l).getID()).getName());
				} catch (Exception e) {
					btn.setToolTipText("Nothing selected");
				}
				btn.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent arg0) {

						FrameSelectShader frameSel = new FrameSelectShader(
								((MyShaderVariable) l).getID());
						frameSel.setLocation(MouseInfo.getPointerInfo().getLocation().x
								- ((int) frameSel.getSize().getWidth()) / 2, MouseInfo.getPointerInfo()
								.getLocation().y - ((int) frameSel.getSize().getHeight()) / 2);
						frameSel.setModal(true);
						frameSel.show();
						// After a choice, the variable takes the program's id, its uniforms are
						// regenerated and the uniform list is rebuilt and redrawn.
						if (frameSel.getSelected() != null) {
							MyShaderProgram shaderprogram = frameSel.getSelected();
							((MyShaderVariable) l).setID(shaderprogram.getId());
							((MyShaderVariable) l).generateUniforms(shaderprogram);
							setUniformLines(((MyShaderVariable) l));
							PanProperties.this.updateUI();
							btn.setToolTipText(l.getName() + ": " + shaderprogram.getName());
							view.updateUI();
							App.frame.paintAll(App.frame.getGraphics());

						} else {

							// With no choice, the id is set to 0 and uniforms are regenerated from
							// the null selection before the list is rebuilt.
							MyShaderProgram shaderprogram = frameSel.getSelected();
							((MyShaderVariable) l).setID(0);
							((MyShaderVariable) l).generateUniforms(shaderprogram);
							setUniformLines(((MyShaderVariable) l));
							PanProperties.this.updateUI();
							btn.setToolTipText(l.getName() + ": ");
							view.updateUI();
							App.frame.paintAll(App.frame.getGraphics());
						}
					}
				});
				attribButtons.add(panStuff);
			} else if (l.getClass().equals(Toggle.class)) {

				// A Toggle becomes a label plus a checkbox. Unlike the other branches, it is put
				// into attribButtons before its listener is wired.
				JPanel panstuff = new JPanel(new BorderLayout());
				final JCheckBox cbToggle = new JCheckBox();
				JLabel label = new JLabel(l.getName());
				label.setFont(btn.getFont());
				panstuff.add(label, BorderLayout.CENTER);
				panstuff.add(cbToggle, BorderLayout.EAST);
				attribButtons.add(panstuff);
				// The checkbox starts out matching the stored boolean; each click copies its state
				// back.
				cbToggle.setSelected(((Toggle) l).getBool());
				cbToggle.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent arg0) {
						Toggle t = (Toggle) l;
						t.setBool(cbToggle.isSelected());
						view.updateUI();
						App.frame.paintAll(App.frame.getGraphics());

					}
				});
			}
			// Adds whatever component was appended last. If this variable matched no branch, the
			// previous component is added again, which Swing treats as a move. If nothing has been
			// appended yet, get(-1) throws and only the variable name is printed.
			try {
				panButtons.add(attribButtons.get(attribButtons.size() - 1));
			} catch (Exception e) {
				System.out.println("exception " + l.getName());
			}
		}

		Font font = new Font(panButtons.getFont().getName(), Font.PLAIN, 11);

		Component[] arrComp = panButtons.getComponents();

		// Overrides the earlier per-branch sizes for every direct child of panButtons, giving a
		// uniform 120x17 with an 11-point plain font.
		for (Component c : arrComp) {
			c.setFont(font);
			c.setPreferredSize(new Dimension(120, 17));
		}
		// One column with a row per variable; fewer components than variables simply leave empty
		// rows.
		panButtons.setLayout(layout);
		// Hovering or dragging over the editor scrubs scene time: the x coordinate of the editor's
		// scenetimeP becomes the time the renderer draws.
		panLineEditor.addMouseMotionListener(new MouseMotionListener() {

			public void mouseMoved(MouseEvent arg0) {
				Renderer.getInstance().setSceneTime(scenetime);
				panLineEditor.updateUI();
				scenetime = (float) panLineEditor.scenetimeP.getX();
				Renderer.getInstance().clear();
				Renderer.getInstance().setSceneTime(scenetime);
				Renderer.getInstance().setCamera(selectedCamera);
				Renderer.getInstance().setGLobjectToDraw(selected);
				Graphics g = App.frame.getGraphics();
				App.frame.paintAll(g);
				g.dispose();
			}

			// The drag path updates time and scene but leaves the renderer's camera as the hover
			// path last set it.
			public void mouseDragged(MouseEvent arg0) {
				panLineEditor.updateUI();
				scenetime = (float) panLineEditor.scenetimeP.getX();
				Renderer.getInstance().clear();
				Renderer.getInstance().setSceneTime(scenetime);

				Renderer.getInstance().setGLobjectToDraw(selected);
				App.frame.paintAll(App.frame.getGraphics());
			}
		});

		// The line's attribute panel sits above the editor, in the west area of this panel.
		JPanel panLine = new JPanel(new BorderLayout());

		panLine.add(panLineEditor, BorderLayout.SOUTH);
		panLine.add(panLineEditor.getPanLineAttrib(), BorderLayout.NORTH);

		// The variable controls go to the east, shader uniforms to the centre and the line editor
		// to the west.
		add(panButtons, BorderLayout.EAST);

		add(panShaderUniforms, BorderLayout.CENTER);
		add(panLine, BorderLayout.WEST);
		updateUI();
	}

	public MyLine getSelectedLine() {
		return selectedLine;
	}

	/**
	 * Pushes the line into the current editor only. Calling SetLines afterwards replaces that
	 * editor with one showing the last line in its list.
	 */
	public void setSelectedLine(MyLine selectedLine) {
		this.selectedLine = selectedLine;
		panLineEditor.setLine(selectedLine);
		panLineEditor.updateUI();
	}

}
