package gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import variables.MyLine;

/**
 * Curve editor for a MyLine. The line's 0..500 by 0..500 space is stretched over the whole panel:
 * x is time from left to right, y runs top to bottom with 250 as the zero line. Left press on a
 * point picks it for dragging, left press elsewhere adds a point, right press (or the popup
 * trigger) on a point removes it while more than one remains.
 */
public class MyLineEditorPanel extends JPanel {

	/** Size of the line's space on both axes. */
	private static final double SIZE = 500;
	/** Pick distance and handle half-size, in pixels. */
	private static final int HANDLE = 4;

	/** Reference to this panel for use inside the listeners. */
	public MyLineEditorPanel editor = this;

	/** The mouse's last place in line space; its x is the time being scrubbed. */
	public Point2D scenetimeP = new Point2D.Double(0, 0);

	/** The line being edited, null when none is held. */
	private MyLine line;
	/** The point being dragged, null when none is. */
	private Point2D selected;

	/**
	 * Built on the first call to getPanLineAttrib and null until then.
	 */
	private JPanel panLineAttrib;
	private JComboBox<String> cbType = new JComboBox<String>(new String[] { "Linear", "Lagrange",
			"Cosine" });
	private JTextField txtScale = new JTextField(5);
	private JTextField txtPlaytimes = new JTextField(5);
	/** Set while the attribute fields are filled from the line, so their listeners keep still. */
	private boolean updating = false;

	/**
	 * Constructor. The listeners are added here so they run before any the callers add, and
	 * scenetimeP is already current when those read it.
	 */
	public MyLineEditorPanel() {
		setPreferredSize(new Dimension(300, 200));

		addMouseListener(new MouseListener() {

			public void mousePressed(MouseEvent e) {
				// The mouse's time is tracked even with no line held, so the time marker follows
				// every press.
				track(e);
				// Any earlier pick is dropped first. A right press, or a press with no line,
				// leaves nothing picked.
				selected = null;
				if (line == null) {
					return;
				}
				Point2D hit = getPointAt(e.getX(), e.getY());
				// Some platforms report the popup trigger only on release, so the right button is
				// tested too.
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
					// The last point is never removed, so a line that has points keeps at least
					// one.
					if (hit != null && line.points.size() > 1) {
						// Removal matches by coordinate equality, so of two points at the same
						// place the earlier one in the list goes.
						line.points.remove(hit);
					}
				} else if (SwingUtilities.isLeftMouseButton(e)) {
					if (hit != null) {
						selected = hit;
					} else {
						// The new point is picked at once, so the same press can drag it.
						selected = toLine(e.getX(), e.getY());
						line.insertPoint(selected);
						// resort also looks the new point up again, so the drag moves the point
						// that is now in the list.
						resort();
					}
				}
				editor.repaint();
			}

			public void mouseReleased(MouseEvent e) {
				selected = null;
				editor.repaint();
			}

			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}
		});

		addMouseMotionListener(new MouseMotionListener() {

			public void mouseMoved(MouseEvent e) {
				track(e);
				editor.repaint();
			}

			public void mouseDragged(MouseEvent e) {
				track(e);
				if (line != null && selected != null) {
					// The point is moved in place. It may pass a neighbour in x, so the list is
					// sorted again.
					selected.setLocation(toLine(e.getX(), e.getY()));
					resort();
				}
				editor.repaint();
			}
		});
	}

	/**
	 * Shows the given line and its values in the attribute panel.
	 */
	public void setLine(MyLine line) {
		this.line = line;
		// A point of the previous line must not stay picked for dragging.
		selected = null;
		showValues();
		repaint();
	}

	/**
	 * Readies the editor for a newly selected time entity: no line is shown until one is picked.
	 */
	public void setEditor() {
		setLine(null);
	}

	/**
	 * Panel editing the held line's type, scale and play times. It is built on the first call and
	 * the same panel is returned after that.
	 */
	public JPanel getPanLineAttrib() {
		if (panLineAttrib != null) {
			return panLineAttrib;
		}
		panLineAttrib = new JPanel(new GridLayout(2, 3));
		panLineAttrib.add(new JLabel("Type"));
		panLineAttrib.add(new JLabel("Scale"));
		panLineAttrib.add(new JLabel("Play times"));
		panLineAttrib.add(cbType);
		panLineAttrib.add(txtScale);
		panLineAttrib.add(txtPlaytimes);

		Font font = new Font(panLineAttrib.getFont().getName(), Font.PLAIN, 11);
		for (Component c : panLineAttrib.getComponents()) {
			c.setFont(font);
		}

		cbType.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The index is -1 when showValues found an unknown type, and that must not be
				// written back.
				if (!updating && line != null && cbType.getSelectedIndex() >= 0) {
					line.type = cbType.getSelectedIndex();
					editor.repaint();
				}
			}
		});

		// Valid text is applied as it is typed; anything else waits, and is replaced by the line's
		// own value once the field loses focus or Enter is pressed.
		DocumentListener docListener = new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				readValues();
			}

			public void removeUpdate(DocumentEvent e) {
				readValues();
			}

			public void changedUpdate(DocumentEvent e) {
				readValues();
			}
		};
		FocusAdapter focusListener = new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// Invalid text left in a field is replaced by the line's stored value.
				showValues();
			}
		};
		ActionListener enterListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				showValues();
			}
		};
		for (JTextField txt : new JTextField[] { txtScale, txtPlaytimes }) {
			txt.getDocument().addDocumentListener(docListener);
			txt.addFocusListener(focusListener);
			txt.addActionListener(enterListener);
		}

		// Fills the new fields from whatever line is already held.
		showValues();
		return panLineAttrib;
	}

	/**
	 * Fills the attribute fields from the held line, or clears and disables them without one.
	 */
	private void showValues() {
		// setText and setSelectedIndex fire the fields' listeners, so without this flag the fill
		// would be written back into the line.
		updating = true;
		boolean held = line != null;
		// An unknown type selects nothing.
		boolean known = held && line.type >= 0 && line.type < cbType.getItemCount();
		cbType.setSelectedIndex(known ? line.type : -1);
		txtScale.setText(held ? line.scale + "" : "");
		txtPlaytimes.setText(held ? line.playtimes + "" : "");
		cbType.setEnabled(held);
		txtScale.setEnabled(held);
		txtPlaytimes.setEnabled(held);
		updating = false;
	}

	/**
	 * Copies the fields that hold a finite number into the held line.
	 */
	private void readValues() {
		if (updating || line == null) {
			return;
		}
		// Each field is read on its own, so an invalid scale does not block a valid play count.
		Float scale = parse(txtScale.getText());
		if (scale != null) {
			line.scale = scale;
		}
		Float playtimes = parse(txtPlaytimes.getText());
		if (playtimes != null) {
			line.playtimes = playtimes;
		}
	}

	/**
	 * Returns the text as a finite float, or null if it is not one.
	 */
	private static Float parse(String text) {
		try {
			float f = Float.parseFloat(text.trim());
			// parseFloat accepts "NaN" and "Infinity", and "1e40" overflows to Infinity, so all of
			// these give null.
			return Float.isNaN(f) || Float.isInfinite(f) ? null : f;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Stores the mouse's place in line space in scenetimeP.
	 */
	private void track(MouseEvent e) {
		scenetimeP.setLocation(toLine(e.getX(), e.getY()));
	}

	/**
	 * Converts a panel pixel into line space, kept within 0..500 on both axes.
	 */
	private Point2D toLine(int px, int py) {
		// Math.max(1, …) avoids a division by zero before the panel has a size. For example, width
		// 250 and px 100 give x 200.
		double x = px * SIZE / Math.max(1, getWidth());
		double y = py * SIZE / Math.max(1, getHeight());
		// Clamped, so a drag past an edge pins the point at 0 or 500.
		return new Point2D.Double(Math.min(SIZE, Math.max(0, x)), Math.min(SIZE, Math.max(0, y)));
	}

	/**
	 * Returns the held line's point nearest the pixel within the pick distance, or null.
	 */
	private Point2D getPointAt(int px, int py) {
		Point2D best = null;
		// Points count as hit up to HANDLE + 1 = 5 pixels away. With <=, ties go to the later
		// point, whose handle is painted on top.
		double bestDist = HANDLE + 1;
		for (Point2D p : line.points) {
			double d = Math.hypot(p.getX() * getWidth() / SIZE - px, p.getY() * getHeight() / SIZE - py);
			if (d <= bestDist) {
				best = p;
				bestDist = d;
			}
		}
		return best;
	}

	/**
	 * Sorts the points by x. MyLine.sort swaps in clones, so the dragged point is looked up again
	 * by its coordinates.
	 */
	private void resort() {
		line.sort();
		if (selected != null) {
			// If two points share coordinates, the first of them in x order becomes the dragged
			// one.
			int i = line.points.indexOf(selected);
			selected = i >= 0 ? line.points.get(i) : null;
		}
	}

	/**
	 * The line's y at time x, as the line computes it for its type; an unknown type gives the zero
	 * line, as in MyLine.getScaledValue.
	 */
	private double valueAt(float x) {
		// The cases follow the order of cbType's items: Linear, Lagrange, Cosine.
		switch (line.type) {
		case 0:
			return line.getValueLin(x);
		case 1:
			return line.getValueLagrange(x);
		case 2:
			return line.getValueCos(x);
		default:
			return SIZE / 2;
		}
	}

	/**
	 * Paints the zero line, the curve sampled once per pixel column, the point handles and the
	 * mouse's time. Without a line only the background is painted.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		int w = getWidth();
		int h = getHeight();
		g2.setBackground(new Color(55, 55, 55));
		g2.clearRect(0, 0, w, h);
		if (line == null || line.points.isEmpty()) {
			return;
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		double sx = w / SIZE;
		double sy = h / SIZE;

		g2.setColor(Color.gray);
		g2.drawLine(0, (int) (SIZE / 2 * sy), w, (int) (SIZE / 2 * sy));

		// Lagrange curves can shoot far off the panel or divide by zero, so values are clamped and
		// gaps left where there is no number.
		Path2D path = new Path2D.Double();
		boolean open = false;
		// px runs up to w inclusive, so the curve reaches the right edge.
		for (int px = 0; px <= w; px++) {
			// Pixel column to line time. For example, w 300 gives sx 0.6, and px 150 maps to time
			// 250.
			double y = valueAt((float) (px / sx));
			if (Double.isNaN(y) || Double.isInfinite(y)) {
				open = false;
				continue;
			}
			// Kept within one panel height beyond each edge (-h to 2h), so the path's coordinates
			// stay bounded.
			y = Math.min(2 * h, Math.max(-h, y * sy));
			if (open) {
				path.lineTo(px, y);
			} else {
				path.moveTo(px, y);
				open = true;
			}
		}
		g2.setColor(new Color(120, 200, 120));
		g2.setStroke(new BasicStroke(1.5f));
		g2.draw(path);

		for (Point2D p : line.points) {
			int x = (int) (p.getX() * sx);
			int y = (int) (p.getY() * sy);
			// Compared by identity, so only the dragged instance is highlighted.
			g2.setColor(p == selected ? Color.orange : Color.white);
			g2.fillRect(x - HANDLE, y - HANDLE, 2 * HANDLE, 2 * HANDLE);
		}

		g2.setColor(new Color(77, 120, 159));
		int t = (int) (scenetimeP.getX() * sx);
		g2.drawLine(t, 0, t, h);
	}
}
