/*
 * Draws every resource as a labelled box at its stored position and lets the user drag the boxes
 * around. A press selects the box under the cursor and sends its texture or model to the Renderer
 * for preview. A right-button release then opens a PopupResource for that selection. Hit testing
 * reuses the Graphics2D saved by the most recent paintComponent call, so the two depend on the
 * same font metrics and on paint having run at least once.
 */
package gui;

import gui.menus.PopupResource;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.media.opengl.GL2;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import model.Resource;
import model.Resources;

import opengl.Renderer;

import scene.Camera;

/**
 * This view represents all the resources in the system wrapped in a tab. Each
 * resource appears as a label and when clicking on them more options appear. <br>
 * This is all handled via the mouselistener. 
 * 
 * <br>We override the paint method to actually paint the labels.
 * 
 */
public class ViewResources extends JPanel {

	ViewResources view;

	Resources resources; // The resources to show.

	float opacity = 0f;
	float opacityMax = 1f;

	public Image off;
	public Graphics2D g2;
	/**
	 * Selected resource.
	 */
	public Resource selected = null;
	private Point2D startDrag;

	/**
	 * Constructor
	 */
	public ViewResources(Resources initialResources) {
		view = this;
		// The constructor argument is not used; the list always comes from the Resources
		// singleton.
		resources = Resources.getInstance();

		this.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent arg0) {

			}

			@Override
			public void mouseDragged(MouseEvent arg0) {
				if (selected != null) {
					// Moves by the offset since the last drag event, then resets startDrag so
					// offsets do not build up: with startDrag (10,10), an event at (15,12) moves a
					// resource at (100,50) to (105,52).
					double x = selected.getPosition().getX()
							+ (arg0.getX() - startDrag.getX());
					double y = selected.getPosition().getY()
							+ (arg0.getY() - startDrag.getY());

					selected.setPosition(new Point2D.Double(x, y));

					view.updateUI();
					startDrag = arg0.getPoint();
				}
			}
		});

		this.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
					PopupResource popup = new PopupResource(view, selected);
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			@Override
			public void mousePressed(MouseEvent event) {
				selected = getElementAt(event.getPoint());
				startDrag = event.getPoint();
				if (selected != null) {
					if (selected.getTexture() != null) {
						// A texture is previewed without a camera under a freshly reset 45-degree
						// 16:9 projection.
						Renderer.getInstance().setCamera(null);
						GL2 gl = Renderer.getInstance().getGL2();
						gl.glMatrixMode(GL2.GL_PROJECTION);
						gl.glLoadIdentity();
						Renderer.getInstance()
								.getGlu()
								.gluPerspective(45, 16f / 9f, .11f, 10f);
						gl.glMatrixMode(GL2.GL_MODELVIEW);
						Renderer.getInstance().setGLobjectToDraw(
								selected.getTexture());

					}
					if (selected.getModel() != null) {
						// A model is previewed through a new Camera, with texturing off and
						// lighting and depth testing on.
						Renderer.getInstance().getGL2().getContext()
								.makeCurrent();
						Renderer.getInstance()
								.getGlu()
								.gluPerspective(45, 16f / 9f, .11f, 10f);
						Camera camModel = new Camera();
						Renderer.getInstance().setCamera(camModel);
						GL2 gl = Renderer.getInstance().getGL2();
						gl.glDisable(GL2.GL_TEXTURE_2D);
						gl.glEnable(GL2.GL_LIGHTING);
						gl.glEnable(GL2.GL_LIGHT0);
						gl.glEnable(GL2.GL_DEPTH_TEST);
						Renderer.getInstance()
								.setGLobjectToDraw(selected.getModel());

					}
					Graphics g = App.frame.getGraphics();
					App.frame.paintAll(g);
					g.dispose();
					// Selecting a resource restarts opacity at zero.
					opacity = 0;
				}
				view.updateUI();
			}

			@Override
			public void mouseExited(MouseEvent event) {
			}

			@Override
			public void mouseEntered(MouseEvent event) {
			}

			@Override
			public void mouseClicked(MouseEvent event) {
			}

		});

	}

	/**
	 * The hit area is the name's width by 32 pixels at the resource's position. Resources are
	 * checked in list order, so where boxes overlap the first one in the list wins, even though
	 * later ones are painted on top.
	 */
	private Resource getElementAt(Point point) {
		FontMetrics metrics = g2.getFontMetrics();

		for (Resource r : resources.getResources()) {
			Point2D p = r.getPosition();
			int width = metrics.stringWidth(r.getName());
			Shape s = new Rectangle2D.Double(p.getX(), p.getY(), width, 32.0);
			if (s.contains(point))
				return r;
		}
		return null;
	}

	/**
	 * See {@link JPanel#paintComponent(Graphics)}. We use this to know the
	 * positions of texts so the user can click on it.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		if (g != null) {

			Color backColor = Color.DARK_GRAY;
			g2 = (Graphics2D) g;
			g2.setBackground(backColor);
			g2.clearRect(0, 0, this.getWidth(), this.getHeight());
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			FontMetrics metrics = g.getFontMetrics();

			for (Resource r : resources.getResources()) {
				Point2D p = r.getPosition();
				int width = metrics.stringWidth(r.getName());

				Point2D startPoint = p;
				// The gradient fades to the panel background over twice the name's width, so most
				// of each box shows the tint.
				Point2D endPoint = new Point2D.Double(p.getX() + width * 2,
						p.getY() + 32.0);
				Color back = null;
				if (r.getModel() != null) {
					back = new Color(144, 188, 255);
				}
				// A resource with both a model and a texture gets the texture colour, because it
				// is assigned last.
				if (r.getTexture() != null) {
					back = new Color(144, 255, 188);
				}
				Paint gradientPaint = new GradientPaint(startPoint, back,
						endPoint, getBackground(), false);

				g2.setPaint(gradientPaint);
				// The filled box extends 3 pixels beyond the hit area on each side: a name 60 wide
				// at (100,50) fills (97,47) at 66x38, but is hit only within (100,50)-(160,82).
				g2.fillRect((int) p.getX() - 3, (int) p.getY() - 3,
						width + 6, 38);
				g2.setColor(Color.black);
				g2.drawRect((int) p.getX() - 2, (int) p.getY() - 2,
						width + 4, 36);
				g2.drawString(r.getName(), (int) p.getX(), (int) p.getY()
						+ metrics.getHeight());

			}

			// The red outline marks exactly the area that getElementAt tests.
			if (selected != null) {
				int width = metrics.stringWidth(selected.getName());
				g2.setColor(Color.red);
				g2.drawRect((int) selected.getPosition().getX(), (int) selected
						.getPosition().getY(), width, 32);
			}
		}
	}

	public Resources getResources() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}
}
