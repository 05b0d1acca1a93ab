package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import model.Project;

import opengl.Renderer;

import scene.Camera;
import scene.CameraLookat;
import scene.Entity;
import scene.EntityModel;
import scene.EntityMultiply;
import scene.Group;
import scene.Light;
import scene.ParticleSystem;
import scene.Scene;

/**
 * The Scenes tab. A toolbar chooses or creates the scene and adds or deletes entities; the canvas
 * shows the scene's entities as labels at their editor positions (groups as boxes), where a press
 * selects and a drag moves. The selected entity's variables are edited in the PanProperties panel
 * beside it, and the viewport shows the scene through the chosen camera.
 */
public class ViewScene extends JPanel {

	/**
	 * Reference to this panel for use inside the anonymous listeners.
	 */
	ViewScene view = this;

	/**
	 * The scene being edited, or null when there is none.
	 */
	public Scene selected = null;

	/**
	 * The scenes to choose from; the project's list unless setScenes gives another.
	 */
	private ArrayList<Scene> scenes = Project.getInstance().getScenes();
	/**
	 * An entity of the scene in selected, or null when none is picked.
	 */
	private Entity selectedEntity = null;
	/**
	 * The camera the viewport shows the scene through; kept while non-cameras are selected.
	 */
	private Entity camera = null;
	/**
	 * The last mouse point of the current press. Each drag event resets it, so moves are applied
	 * as increments.
	 */
	private Point2D startDrag;

	private JComboBox<Scene> cbScenes = new JComboBox<Scene>();
	private ArrayList<JButton> entityButtons = new ArrayList<JButton>();
	/**
	 * view is declared above, so it is already set when this initializer runs.
	 */
	private PanProperties panProperties = new PanProperties(view, null);

	/**
	 * The label canvas; painting is done by paintScene.
	 */
	private JPanel canvas = new JPanel() {
		@Override
		protected void paintComponent(Graphics g) {
			paintScene(g);
		}
	};

	public ViewScene() {
		setLayout(new BorderLayout());
		// PanProperties places its parts with BorderLayout constraints.
		panProperties.setLayout(new BorderLayout());

		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.add(new JLabel("Scene: "));
		cbScenes.setMaximumSize(new Dimension(200, cbScenes.getPreferredSize().height));
		bar.add(cbScenes);
		JButton btnNewScene = new JButton("New scene");
		bar.add(btnNewScene);
		bar.addSeparator();
		bar.add(new JLabel("Add: "));
		ActionListener addListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				addEntity(event.getActionCommand());
			}
		};
		for (String type : new String[] { "Model", "Camera", "Look-at camera", "Light",
				"Particle system", "Multiply", "Group" }) {
			JButton btn = new JButton(type);
			btn.addActionListener(addListener);
			bar.add(btn);
			entityButtons.add(btn);
		}
		bar.addSeparator();
		JButton btnDelete = new JButton("Delete");
		bar.add(btnDelete);
		entityButtons.add(btnDelete);

		add(bar, BorderLayout.NORTH);
		add(canvas, BorderLayout.CENTER);
		// Beside the canvas, so the labels keep the full height, and at the top at its own height.
		JPanel panEast = new JPanel(new BorderLayout());
		panEast.add(panProperties, BorderLayout.NORTH);
		add(panEast, BorderLayout.EAST);

		// These run before the combo box listener is added, so filling the list fires nothing.
		setScenes(scenes);
		selectScene(null);

		cbScenes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Only a real change of scene resets the selection and the preview.
				if (cbScenes.getSelectedItem() != selected) {
					selectScene((Scene) cbScenes.getSelectedItem());
					showScene();
				}
			}
		});

		btnNewScene.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Numbered after the list size, skipping names already taken.
				int n = scenes.size() + 1;
				while (sceneNamed("Scene " + n))
					n++;
				Scene scene = new Scene();
				scene.setName("Scene " + n);
				scenes.add(scene);
				cbScenes.addItem(scene);
				// Fires the combo box listener, which selects the new scene and shows it.
				cbScenes.setSelectedItem(scene);
			}
		});

		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (selected == null || selectedEntity == null)
					return;
				// The id leaves every group first, since Group.glDraw expects its members to exist.
				for (Entity e : selected.entities)
					if (e instanceof Group)
						((Group) e).entities.remove(Integer.valueOf(selectedEntity.getId()));
				selected.entities.remove(selectedEntity);
				if (camera == selectedEntity)
					camera = selected.getCamera(0);
				selectEntity(null);
				showScene();
			}
		});

		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				if (selected == null)
					return;
				// Set even on empty space. The drag then moves nothing, because selectedEntity is
				// null.
				startDrag = event.getPoint();
				Entity e = getElementAt(event.getX(), event.getY());
				// Pressing the selected entity again keeps the properties panel as it is.
				if (e != selectedEntity) {
					selectEntity(e);
					// Only a newly picked entity triggers a viewport refresh. Pressing empty space
					// only clears the selection.
					if (e != null)
						showScene();
				}
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				// Groups never join groups. Membership is worked out again after every release,
				// even one without a move.
				if (selected != null && selectedEntity != null
						&& !(selectedEntity instanceof Group))
					updateMembership(selectedEntity);
				canvas.repaint();
			}
		});

		canvas.addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseDragged(MouseEvent event) {
				// Moves the selected label by the mouse delta since the previous event; a group
				// takes its members along so they stay inside its box.
				if (selectedEntity != null && startDrag != null) {
					double dx = event.getX() - startDrag.getX();
					double dy = event.getY() - startDrag.getY();
					move(selectedEntity, dx, dy);
					if (selectedEntity instanceof Group)
						for (Integer id : ((Group) selectedEntity).entities) {
							Entity member = selected.getEntityByID(id);
							if (member != null)
								move(member, dx, dy);
						}
					startDrag = event.getPoint();
					canvas.repaint();
				}
			}
		});
	}

	/**
	 * Sets the scenes to choose from. The chosen one is shown by init().
	 */
	public void setScenes(ArrayList<Scene> scenes) {
		this.scenes = scenes;
		DefaultComboBoxModel<Scene> model = new DefaultComboBoxModel<Scene>();
		for (Scene s : scenes)
			model.addElement(s);
		// The current scene stays chosen only if it is in the new list; otherwise nothing is
		// chosen.
		model.setSelectedItem(scenes.contains(selected) ? selected : null);
		cbScenes.setModel(model);
	}

	/**
	 * Shows the scene in selected (none when it is null) with nothing selected in it.
	 */
	public void init() {
		Scene scene = scenes.contains(selected) ? selected : null;
		// The listener acts only when the item differs from selected, so selecting and showing are
		// done directly below.
		cbScenes.setSelectedItem(scene);
		selectScene(scene);
		showScene();
	}

	/**
	 * Makes the scene the edited one: clears the entity selection and previews through its first
	 * camera.
	 */
	private void selectScene(Scene scene) {
		selected = scene;
		camera = scene != null ? scene.getCamera(0) : null;
		panProperties.setSelected(scene);
		for (JButton btn : entityButtons)
			btn.setEnabled(scene != null);
		selectEntity(null);
	}

	/**
	 * Selects the entity (or none) and rebuilds the properties panel for it.
	 */
	private void selectEntity(Entity e) {
		selectedEntity = e;
		// Picking a camera makes it the preview camera. Picking any other entity keeps the
		// previous one.
		if (e instanceof Camera || e instanceof CameraLookat)
			camera = e;
		// With no camera yet, the scene's first camera is used.
		if (camera == null && selected != null)
			camera = selected.getCamera(0);
		panProperties.setSelectedCamera(camera);
		panProperties.setSelectedEntity(e);
		if (e != null) {
			panProperties.SetLines(e.GetVariables());
			if (e.getShader() != null)
				panProperties.setUniformLines(e.getShader());
		} else {
			// With no entity, the properties panel is emptied entirely.
			panProperties.removeAll();
		}
		panProperties.revalidate();
		panProperties.repaint();
		canvas.repaint();
	}

	/**
	 * Shows the edited scene in the viewport through the preview camera.
	 */
	private void showScene() {
		Renderer.getInstance().setCamera(camera);
		Renderer.getInstance().setGLobjectToDraw(selected);
		// Paints the whole frame at once, so the viewport shows the change immediately.
		App.frame.paintAll(App.frame.getGraphics());
	}

	/**
	 * Adds a new entity of the given toolbar type at a free spot and selects it.
	 */
	private void addEntity(String type) {
		if (selected == null)
			return;
		Entity e;
		switch (type) {
		case "Model":
			e = new EntityModel();
			break;
		case "Camera":
			e = new Camera();
			break;
		case "Look-at camera":
			e = new CameraLookat(selected);
			break;
		case "Light":
			e = new Light();
			break;
		case "Particle system":
			e = new ParticleSystem();
			break;
		case "Multiply":
			e = new EntityMultiply(selected);
			break;
		// The only remaining toolbar label is "Group".
		default:
			Group g = new Group();
			// Group.glDraw looks its members up in the scene with this id.
			g.scene_id = selected.getId();
			e = g;
		}
		// Only the box's size is used here. Its position is replaced at once.
		Rectangle r = bounds(e);
		e.setPosition(freeSpot(r.width, r.height));
		selected.entities.add(e);
		selectEntity(e);
		showScene();
	}

	/**
	 * Returns the first spot of a 160 x 40 grid where a w x h box overlaps no entity and fits the
	 * canvas, or the top-left spot when there is none.
	 */
	private Point2D freeSpot(int w, int h) {
		// Columns lie 160 pixels apart and rows 40 apart, both starting at 40. At least a 200 ×
		// 100 area is tried, so a canvas not yet laid out still gets a spot. For example, on a
		// 500-wide canvas a 60-wide box tries x = 40, 200 and 360.
		for (int x = 40; x + w < Math.max(canvas.getWidth(), 200); x += 160)
			for (int y = 40; y + h < Math.max(canvas.getHeight(), 100); y += 40) {
				// Each spot needs a 5-pixel margin around the box.
				Rectangle spot = new Rectangle(x - 5, y - 5, w + 10, h + 10);
				boolean free = true;
				for (Entity e : selected.entities)
					if (bounds(e).intersects(spot))
						free = false;
				if (free)
					return new Point2D.Double(x, y);
			}
		// This fallback may overlap existing labels.
		return new Point2D.Double(40, 40);
	}

	/**
	 * An entity joins the first group whose box holds the centre of its label and leaves all
	 * others.
	 */
	private void updateMembership(Entity e) {
		Rectangle r = bounds(e);
		boolean joined = false;
		for (Entity g : selected.entities) {
			if (g instanceof Group) {
				ArrayList<Integer> members = ((Group) g).entities;
				// The id leaves every group before the first fitting group takes it, so an entity
				// belongs to at most one group. That group is the first in list order.
				members.remove(Integer.valueOf(e.getId()));
				if (!joined && bounds(g).contains(r.getCenterX(), r.getCenterY())) {
					members.add(e.getId());
					joined = true;
				}
			}
		}
	}

	private void move(Entity e, double dx, double dy) {
		Point2D p = e.getPosition();
		e.setPosition(new Point2D.Double(p.getX() + dx, p.getY() + dy));
	}

	private boolean sceneNamed(String name) {
		for (Scene s : scenes)
			if (name.equals(s.getName()))
				return true;
		return false;
	}

	/**
	 * The box of an entity on the canvas: its getSize() for a group, its name's label otherwise.
	 */
	private Rectangle bounds(Entity e) {
		Point2D p = e.getPosition();
		if (e instanceof Group) {
			Point2D size = ((Group) e).getSize();
			return new Rectangle((int) p.getX(), (int) p.getY(), (int) size.getX(),
					(int) size.getY());
		}
		FontMetrics metrics = canvas.getFontMetrics(canvas.getFont());
		return new Rectangle((int) p.getX(), (int) p.getY(),
				metrics.stringWidth(String.valueOf(e.getName())) + 8, metrics.getHeight() + 8);
	}

	/**
	 * Returns the topmost entity at the point: labels come before group boxes, which they are
	 * painted over.
	 */
	private Entity getElementAt(int x, int y) {
		ArrayList<Entity> entities = selected.entities;
		// Later entities are painted over earlier ones, so the list is searched from the end.
		for (int i = entities.size() - 1; i >= 0; i--)
			if (!(entities.get(i) instanceof Group) && bounds(entities.get(i)).contains(x, y))
				return entities.get(i);
		for (int i = entities.size() - 1; i >= 0; i--)
			if (entities.get(i) instanceof Group && bounds(entities.get(i)).contains(x, y))
				return entities.get(i);
		return null;
	}

	/**
	 * Paints the group boxes, then the labels, then a red outline around the selection.
	 */
	private void paintScene(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setBackground(Color.DARK_GRAY);
		g2.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (selected == null) {
			g2.setColor(Color.LIGHT_GRAY);
			g2.drawString("No scene: press \"New scene\" or choose one.", 20, 30);
			return;
		}
		FontMetrics metrics = g2.getFontMetrics(canvas.getFont());
		g2.setFont(canvas.getFont());
		for (Entity e : selected.entities) {
			if (e instanceof Group) {
				Rectangle r = bounds(e);
				g2.setColor(new Color(255, 255, 255, 40));
				g2.fill(r);
				g2.setColor(Color.LIGHT_GRAY);
				g2.draw(r);
				// Each group box shows its member count after its name.
				g2.drawString(e.getName() + " (" + ((Group) e).entities.size() + ")", r.x + 4,
						r.y + metrics.getAscent() + 2);
			}
		}
		for (Entity e : selected.entities) {
			if (!(e instanceof Group)) {
				Rectangle r = bounds(e);
				// The gradient spans twice the label's width, so the label only fades halfway to
				// dark gray.
				g2.setPaint(new GradientPaint(r.x, r.y, colorOf(e), r.x + r.width * 2, r.y
						+ r.height, Color.DARK_GRAY));
				g2.fill(r);
				g2.setColor(Color.black);
				g2.draw(r);
				g2.drawString(String.valueOf(e.getName()), r.x + 4, r.y + 4 + metrics.getAscent());
			}
		}
		if (selectedEntity != null) {
			// The outline is drawn last so it sits over everything else.
			Rectangle r = bounds(selectedEntity);
			g2.setColor(Color.red);
			g2.drawRect(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
		}
	}

	/**
	 * Label colour by entity type.
	 */
	private Color colorOf(Entity e) {
		if (e instanceof EntityModel)
			return new Color(144, 188, 255);
		if (e instanceof Camera || e instanceof CameraLookat)
			return new Color(255, 188, 144);
		if (e instanceof Light)
			return new Color(255, 240, 144);
		if (e instanceof ParticleSystem)
			return new Color(144, 255, 188);
		return new Color(220, 160, 255);
	}
}
