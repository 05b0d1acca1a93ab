package gui.time;

import gui.App;
import gui.FrameSelectBlendType;
import gui.FrameSelectList;
import gui.FrameSelectShader;
import gui.MyFileSelector;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import model.MyShaderProgram;
import model.Project;
import model.Resource;
import model.Resources;

import opengl.Renderer;

import scene.Camera;
import scene.CameraLookat;
import scene.Entity;
import scene.Scene;

import timeline.TimeEntitiyScene;
import timeline.TimeEntity;
import timeline.TimeEntityMasterAudio;
import timeline.TimeLine;

import variables.BlendType;
import variables.CameraID;
import variables.FileNameVariable;
import variables.MyLine;
import variables.MyShaderVariable;
import variables.MyTexMap;
import variables.SceneID;
import variables.Toggle;
import variables.Uniform;
import variables.Variable;

/**
 * The panel under the timeline: lists the attributes of the selected time entity the way
 * PanProperties lists a scene entity's variables. Curves are edited in the timeline's line editor.
 */
public class PanAttributes extends JPanel {

	/** Sources of a MyTexMap, indexed by its tex_type. */
	private static final String[] TEX_TYPES = { "resource texture", "colour", "SSAO", "normal",
			"depth buffer", "current texture", "render texture" };

	private ViewTimeline viewTimeline;
	/** The entity shown, or null. */
	private TimeEntity entity;
	/**
	 * The curve last put into the line editor; its button stays selected when an edit rebuilds the
	 * panel.
	 */
	private MyLine line;
	/** Eight rows, as many columns as the attributes need. */
	private JPanel panButtons = new JPanel(new GridLayout(8, 0, 2, 1));
	/**
	 * Only one curve button is selected at a time. A new group is made on every rebuild.
	 */
	private ButtonGroup curves = new ButtonGroup();

	public PanAttributes(ViewTimeline viewTimeline) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.viewTimeline = viewTimeline;
		add(panButtons);
	}

	/**
	 * Rebuilds the panel for the given entity; null, or an entity no longer on the timeline,
	 * leaves it empty. While the entity's edit lock is on, nothing is editable.
	 */
	public void setEntity(TimeEntity entity) {
		// ViewTimeline empties the line editor for a new selection.
		line = null;
		build(entity);
	}

	private void build(TimeEntity entity) {
		// An entity deleted from the timeline is shown as none.
		if (entity != null && !TimeLine.getInstance().getEntities().contains(entity))
			entity = null;
		this.entity = entity;
		panButtons.removeAll();
		curves = new ButtonGroup();

		if (entity != null) {
			for (Variable v : entity.getAttributes())
				addVariable(entity, v);

			Font font = new Font(panButtons.getFont().getName(), Font.PLAIN, 11);
			for (Component c : panButtons.getComponents()) {
				c.setFont(font);
				c.setPreferredSize(new Dimension(120, 17));
				((AbstractButton) c).setMargin(new Insets(0, 2, 0, 2));
				// The edit lock disables every component, curve buttons included.
				c.setEnabled(!entity.isLockEdit());
			}
		}
		revalidate();
		repaint();
	}

	/** Adds the component that edits one attribute of the entity. */
	private void addVariable(final TimeEntity te, Variable v) {
		if (v instanceof MyLine) {
			addCurve((MyLine) v, v.getName());

		} else if (v instanceof Toggle) {
			final Toggle t = (Toggle) v;
			final JCheckBox cbToggle = new JCheckBox(t.getName(), t.getBool());
			cbToggle.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					t.setBool(cbToggle.isSelected());
					changed();
				}
			});
			panButtons.add(cbToggle);

		} else if (v instanceof BlendType) {
			final BlendType b = (BlendType) v;
			addButton(b.getName() + ": " + b.getBlendtype(), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					FrameSelectBlendType frameSel = new FrameSelectBlendType(b.getBlendtype());
					showAtMouse(frameSel);
					// The dialog is modal, so its choice is read after it closes. null means it
					// was cancelled.
					if (frameSel.getSelected() != null) {
						b.setBlendtype(frameSel.getSelected());
						changed();
					}
				}
			});

		} else if (v instanceof MyTexMap) {
			final MyTexMap m = (MyTexMap) v;
			String text = m.getName() + ": " + TEX_TYPES[m.tex_type];
			// Only resource and render textures show their number.
			if (m.tex_type == 0 || m.tex_type == 6)
				text += " " + m.tex_num;
			addButton(text, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int type = choose(Arrays.asList(TEX_TYPES));
					if (type < 0)
						return;
					// The type is kept even when the number pick below is cancelled, which leaves
					// the old tex_num.
					m.tex_type = type;
					if (m.tex_type == 0 || m.tex_type == 6) {
						// Resource textures are picked by name, render textures by number.
						ArrayList<String> names = new ArrayList<String>();
						if (m.tex_type == 0) {
							for (Resource r : Resources.getInstance().getResources())
								if (r.getTexture() != null)
									names.add(names.size() + ": " + r.getName());
						} else {
							for (int i = 0; i < Renderer.getInstance().renderTextures.length; i++)
								names.add(i + "");
						}
						int num = choose(names);
						if (num >= 0)
							m.tex_num = num;
					}
					changed();
				}
			});

		} else if (v instanceof SceneID) {
			final SceneID s = (SceneID) v;
			// A missing scene shows "select".
			Scene scene = Project.getInstance().getSceneByID(s.ID);
			addButton("Scene: " + (scene == null ? "select" : scene.getName()), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ArrayList<Scene> scenes = Project.getInstance().getScenes();
					int i = choose(scenes);
					if (i >= 0) {
						s.ID = scenes.get(i).getId();
						((TimeEntitiyScene) te).setSceneID(s);
						changed();
					}
				}
			});

		} else if (v instanceof CameraID) {
			final CameraID c = (CameraID) v;
			// The scene is looked up once per rebuild. A scene change calls changed(), which
			// rebuilds this button.
			final Scene scene = Project.getInstance().getSceneByID(
					((TimeEntitiyScene) te).getSceneID().ID);
			Entity cam = scene == null ? null : scene.getEntityByID(c.ID);
			addButton("Camera: " + (cam == null ? "select" : cam.getName()), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Without a scene there are no cameras to offer.
					if (scene == null)
						return;
					ArrayList<Entity> cams = new ArrayList<Entity>();
					for (Entity en : scene.entities)
						if (en instanceof Camera || en instanceof CameraLookat)
							cams.add(en);
					int i = choose(cams);
					if (i >= 0) {
						c.ID = cams.get(i).getId();
						((TimeEntitiyScene) te).setCameraID(c);
						changed();
					}
				}
			});

		} else if (v instanceof MyShaderVariable) {
			final MyShaderVariable s = (MyShaderVariable) v;
			MyShaderProgram program = s.getShaderprogram();
			addButton("Shader: " + (program == null ? "select" : program.getName()),
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							FrameSelectShader frameSel = new FrameSelectShader(s.getID());
							showAtMouse(frameSel);
							// As in PanProperties: no shader ("NONE") resets the ID and uniforms.
							MyShaderProgram shaderprogram = frameSel.getSelected();
							// No shader stores 0.
							s.setID(shaderprogram == null ? 0 : shaderprogram.getId());
							s.generateUniforms(shaderprogram);
							// The old uniforms' curves are gone: empty the line editor.
							line = null;
							viewTimeline.lineEditorPanel.setEditor();
							changed();
						}
					});
			// TimeEntityShaderEffect draws with the uniforms' curves.
			for (Uniform u : s.getUniforms())
				addCurve(u.line, u.name);

		} else if (v instanceof FileNameVariable) {
			final FileNameVariable f = (FileNameVariable) v;
			JButton btn = addButton(f.getName() + ": "
					+ (f.getFilename().isEmpty() ? "select" : new File(f.getFilename()).getName()),
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							String filename = MyFileSelector.getInstance().open("wav", "Audio");
							if (filename != null) {
								f.setFilename(filename);
								// Loads the music, so its length shows on the timeline.
								if (te instanceof TimeEntityMasterAudio)
									((TimeEntityMasterAudio) te).reloadMusic();
								changed();
							}
						}
					});
			// The tooltip holds the full path; the label shows only the file name.
			btn.setToolTipText(f.getFilename());
		}
	}

	/** Adds a toggle button that puts the curve into the timeline's line editor. */
	private void addCurve(final MyLine l, String name) {
		JToggleButton btn = new JToggleButton(name);
		// Compared by identity, so the curve in the editor keeps its button selected after a
		// rebuild.
		btn.setSelected(l == line);
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				line = l;
				viewTimeline.lineEditorPanel.setLine(l);
				viewTimeline.lineEditorPanel.repaint();
				App.frame.paintAll(App.frame.getGraphics());
			}
		});
		panButtons.add(btn);
		curves.add(btn);
	}

	private JButton addButton(String text, ActionListener action) {
		JButton btn = new JButton(text);
		// Buttons are 120 pixels wide, so the tooltip carries the full text.
		btn.setToolTipText(text);
		btn.addActionListener(action);
		panButtons.add(btn);
		return btn;
	}

	/**
	 * Lets the user pick one of the items, shown by their names (toString), in a FrameSelectList.
	 * Returns its index, or -1 when none was picked.
	 */
	private int choose(List<?> items) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = String.valueOf(items.get(i));
		FrameSelectList frameSel = new FrameSelectList(names);
		showAtMouse(frameSel);
		return frameSel.getSelected();
	}

	/** Shows a modal dialog centred on the mouse pointer, as PanProperties does, kept on screen. */
	private void showAtMouse(JDialog dialog) {
		Point p = MouseInfo.getPointerInfo().getLocation();
		// The top-left corner is kept at 0 or above, on both axes.
		dialog.setLocation(Math.max(0, p.x - dialog.getWidth() / 2),
				Math.max(0, p.y - dialog.getHeight() / 2));
		dialog.setModal(true);
		// Being modal, this blocks until the dialog closes, so callers read its result afterwards.
		dialog.setVisible(true);
	}

	/** After an edit: rebuilds the panel's labels, redraws the timeline and the viewport. */
	private void changed() {
		// line is kept, so the curve in the line editor stays selected after the rebuild.
		build(entity);
		viewTimeline.repaint();
		App.frame.paintAll(App.frame.getGraphics());
	}
}
