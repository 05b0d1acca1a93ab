package gui.time;

import gui.App;
import gui.menus.PopupTimeline;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import timeline.TimeEntity;
import timeline.TimeEntityMasterAudio;
import timeline.TimeLine;

/**
 * Timeline view. Row 0 (y 0..16) is the header with the drag handles. Track n is drawn at y =
 * (n+1)*18, and the panel has 16 tracks. Only the x axis is scaled and panned.
 */
public class TimePanel extends JPanel
{
	TimePanel timePanel = this;

	private TimeEntity selected;
	/** The selected entity, as the last press left it (see checkLines). */
	public TimeEntity selectedEntity;
	private int drag = 0;
	/** Grid spacing set by ViewTimeline's slider. */
	public int grid;

	/** Value for scaling during mouse wheel move*/
	public final double scalingFactor = 1.2;
	/** Value for translation*/
	public static final double translateFactor = 10;
	/** Button that has been pressed*/
	private MouseEvent button;
	/** TimeLine instance */
	TimeLine timeLine = TimeLine.getInstance();

	JPanel panel = this;

	/** Current time position*/
	private double currentTime = 0;
	/** Access to parent object (ViewTimeline)*/
	ViewTimeline parent;

	private Point2D oldPosition;

	/** Graphics2D object for all timeline drawing*/
	public Graphics2D g2;

	/**
	 * Access method to parent object (ViewTimeline)
	 * @return Parent object as a reference to ViewTimeline
	 */
	public ViewTimeline getParent() {
		return parent;
	}

	/**
	 * Get current time position
	 * @return current time position
	 */
	public double getCurrentTime() {
		return currentTime;
	}

	/**
	 * Set current time position (does not jump to new time)
	 * @param currentTime time position
	 */
	public void setCurrentTime(double currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * Constructor
	 * @param parent Access to parent object (ViewTimeline)
	 */
	public TimePanel(ViewTimeline parent) {
		this.parent=parent;

		MyMouseListener ml = new MyMouseListener();

		addMouseListener(ml);
		addMouseMotionListener(ml);

		addMouseWheelListener(new MouseWheelListener()
		{
			public void mouseWheelMoved(MouseWheelEvent e) {

				// One notch forward multiplies the scale by 1.2 and one notch back divides it by
				// 1.2. Two notches forward multiply it by 2.4, and a rotation of 0 keeps it. The
				// result is kept within 0.2..5.
				double newScaling = transformation.getScaleX();
				if(e.getWheelRotation()>0)
						newScaling *= e.getWheelRotation()*scalingFactor;
					else if(e.getWheelRotation()<0)
						newScaling /= -e.getWheelRotation()*scalingFactor;

				// Limit scaling:
				if(newScaling < 0.2)
					newScaling = 0.2;
				if(newScaling > 5)
					newScaling = 5;

				// The time under the cursor is taken before and after rescaling. The translation
				// by their difference keeps that time under the cursor. setToScale drops the
				// earlier pan, and this step restores it.
				Point2D oldPosition = e.getPoint();
				pointToUserSpace(oldPosition);
				// The y scale stays 1, so track rows keep 18 pixels.
				transformation.setToScale(newScaling,1);
				Point2D newPosition = e.getPoint();
				pointToUserSpace(newPosition);
				transformation.translate(newPosition.getX()-oldPosition.getX(),newPosition.getY()-oldPosition.getY());
				repaint();
			}

		});
	}

	/** Two-dimensional geometric transformation*/	
	public AffineTransform transformation = new AffineTransform();

	/**
	 * Called after a press: hands the selected entity to the attribute panel.
	 * @return true if an entity is selected
	 */
	public boolean checkLines() {
		selectedEntity = selected;
		parent.panAttributes.setEntity(selected);
		return selected != null;
	}

	/**
	 * Transform an input point into user space according to transformation
	 * @param deviceSpace 2D point to transform
	 */	
	public void pointToUserSpace(Point2D deviceSpace)
	{
		try {
			// The point is converted in place, so callers pass a copy they may overwrite.
			transformation.inverseTransform(deviceSpace, deviceSpace);
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Paints the time panel
	 * @param g Graphics object to draw to
	 */		
	protected void paintComponent(Graphics g) {

		// Handle width in user units, so that it stays about 14 pixels on screen. At scale 2 it is
		// 7 units.
		int draggerwidth=(int)(14 / transformation.getScaleX());

		if(g!=null) {

			g2 = (Graphics2D) g;
			g2.setBackground(new Color(55,55,55));
			g2.clearRect(0, 0, getWidth(), getHeight());
			g2.transform(transformation);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			Point2D startPoint = new Point2D.Float(0, 0);
			Point2D endPoint = new Point2D.Float(0, 16);
			Color back = new Color(77,120,159);

			Paint gradientPaint = new GradientPaint(startPoint, back, endPoint, getBackground(), false);
			g2.setPaint(gradientPaint);
			// 65536 units wide, so the bands reach past any visible range after zooming out.
			g2.fillRect(0, 0, 65536, 16);


			for(int i=0; i<16; i++) {
				if(i%2==0)
					back = Color.darkGray;
				else
					back = new Color(55,66,88);

				int x=0;
				int y=(i+1)*18;
				int width=65536;
				int height=18;

				g2.setPaint(back);
				g2.fillRect(x, y, width, height);
			}

			// Selektiertes Element hervorheben
			Font font = new Font("Arial", Font.PLAIN, 9);
			g2.setFont(font);

			for(TimeEntity e: timeLine.getEntities()) {
				int x=(int)e.getStartTime();
				int y=(e.getLevel()+1)*18;
				int width=(int)(e.getEndTime()-e.getStartTime());
				int height=16;

				startPoint = new Point2D.Float(x, y);
				endPoint = new Point2D.Float(x, y+16);

				// The colour depends only on the name hash, so equal names get equal colours. A
				// hash of 0 gives (128,178,128). Red and green always stay within 78..178.
				double angle = (e.getName().hashCode()/1280.0);

				back = new Color(128 + (int)(Math.sin(angle)*50),
								 128 + (int)(Math.cos(angle)*50),
								 128);

				gradientPaint = new GradientPaint(startPoint, back, endPoint, getBackground(), false);
				g2.setPaint(gradientPaint);
				g2.fillRect(x, y, width, height);
				g2.setColor(new Color(188,188,188));
				g2.drawRect(x, y, width, height);

				// The edit lock and position lock overlays can both be drawn and then stack.
				if(e.isLockEdit())
				{
					g2.setPaint(new Color(128,0,0,128));
					g2.fillRect(x, y, width, height);
				}
				if(e.isLockPosition())
				{
					g2.setPaint(new Color(0,0,0,128));
					g2.fillRect(x, y, width, height);
				}

				g2.setColor(Color.white);

				// Text clipping:
				Shape clip = g2.getClip();
				g2.setClip(x,y,width,height);
				g2.drawString(e.getName(), x, y+12);
				g2.setClip(clip);

				if(selected != null && selected.equals(e)) {
					g2.setColor(new Color(33,255,25,188));
					g2.drawRect(x-1, y-1, width+2, height+2);
					g2.setColor(Color.blue);
					g2.drawLine(x,y,x,0);
					g2.drawLine(x+width,y,x+width,0);

					// These triangles in the header are the areas getDragAt tests: left of the
					// start and right of the end, each draggerwidth wide.
					g2.drawLine(x,0, x-draggerwidth,8);
					g2.drawLine(x-draggerwidth,8, x,16);
					g2.drawLine(x,16, x,0);

					g2.drawLine(x+width,0, x+width+draggerwidth,8);
					g2.drawLine(x+width+draggerwidth,8, x+width,16);
					g2.drawLine(x+width,16, x+width,0);
					g2.setColor(Color.white);
				}
			}

			
			// draw master audio:
			// background: untere Ebene
			if(timeLine.getMasterAudio()!=null ) {

				TimeEntityMasterAudio audio = timeLine.getMasterAudio();

				int x=(int)audio.getStartTime();
				int y=(audio.getLevel()+1)*18;
				// The width comes from the audio length, not from the entity's end time.
				int width=(int)TimeEntityMasterAudio.getAudio().getLength();
				int height=16;

				startPoint = new Point2D.Float(x, y);
				endPoint = new Point2D.Float(x+width, y);
				int alpha=128;

				Color col1 = new Color(128,128,128,alpha);
				Color col2 = new Color(128,100,44,alpha);

				gradientPaint = new GradientPaint(startPoint, col1, endPoint, col2, false);
				g2.setPaint(gradientPaint);

				g2.fillRect(x-1, y-1, width+2, height+2);

				// Text clipping:
				Shape clip = g2.getClip();
				g2.setColor(Color.white);
				g2.setClip(x,y,width,height);
				g2.drawString("Master Audio", x, y+12);
				g2.setClip(clip);
			}

			// Grid:

			g2.setColor(new Color(188,188,188,44));
			if(parent.grid>0) {
				// A grid of 1 is drawn with a spacing of 2 and then set back.
				if(parent.grid==1) {
					parent.grid=2;
				}

				// calculate visible points:
				Point2D start= new Point2D.Double(-g2.getClipBounds().x, g2.getClipBounds().y);
				Point2D dim = new Point2D.Double(g2.getClipBounds().width, g2.getClipBounds().height);

				pointToUserSpace(start);
				pointToUserSpace(dim);

				for(float i=0; i<8192; i+=parent.grid) {
					g2.drawLine((int)i,0,(int)i,18*16);
				}
				if(parent.grid==2) {
					parent.grid=1;
				}
			}

			// currentTime:
			g2.setColor(Color.white);
			// A height of (16+1)*18 = 306 covers the header and all 16 tracks.
			g2.drawLine((int)currentTime, 0, (int)currentTime, (16+1)*18);
		}
	}

	/**
	 * Returns 1 for the start handle of the selected entity, 2 for its end handle, and 0 otherwise
	 * or with nothing selected.
	 */
	private int getDragAt(Point2D point)
	{
		int draggerwidth=(int)(14 / transformation.getScaleX());

		if(selected != null) {
			int x=(int)selected.getStartTime()-draggerwidth;
			int y=0;
			int width=draggerwidth;
			int height=16;

			Rectangle s = new Rectangle(x, y, width, height);
			if(s.contains(point))
				return 1;
			x=(int)selected.getEndTime();
			y=0;
			width=draggerwidth;
			height=16;
			s = new Rectangle(x, y, width, height);
			if(s.contains(point))
				return 2;
		}
		return 0;
	}

	/**
	 * Return time entity object under 2D point in timeline, null if no element is under point
	 * @param point 2D Point in timeline
	 * @return TimeEntity object if point is inside, null otherwise
	 */	
	public TimeEntity getElementAt(Point2D point)
	{
		for(TimeEntity e: timeLine.getEntities()) {
			int x=(int)e.getStartTime();
			int y=(e.getLevel()+1)*18;
			int width=(int)(e.getEndTime()-e.getStartTime());
			int height=16;

			Rectangle s = new Rectangle(x, y, width, height);
			if(s.contains(point))
				return e;
		}
		return null;
	}

	private class MyMouseListener implements MouseListener, MouseMotionListener {
		Point2D startDrag;
		public void mouseClicked(MouseEvent event) {
		}
		public void mouseEntered(MouseEvent event) {
		}
		public void mouseExited(MouseEvent event) {
		}
		public void mousePressed(MouseEvent e) {
			button = e;
			Point2D p = e.getPoint();
			pointToUserSpace(p);
			if(e.getButton()==MouseEvent.BUTTON1) {
				// The selection only changes when no handle was hit, so grabbing a handle keeps
				// the current entity.
				drag=getDragAt(p);
				startDrag=p;
				currentTime=p.getX();
				if(getElementAt(p)==null) {
					if(TimeLine.getInstance().getMasterAudio() != null)
					{
						// move master audio playback to the clicked time:
						TimeEntityMasterAudio.getAudio().setTime(currentTime-TimeLine.getInstance().getMasterAudio().getStartTime());
					}
				}
				TimeLine.getInstance().setCurrentTime(currentTime);
				Graphics g = App.frame.getGraphics();
				App.frame.paintAll(g);
				g.dispose();
				if(drag==0) {
					selected=getElementAt(p);
					panel.updateUI();
				}
			}
			if(e.getButton()==MouseEvent.BUTTON2) {
				// Stored in device space for panning.
				oldPosition = e.getPoint();
			}

		}

		public void mouseReleased(MouseEvent e) {
			// Correct Position!
			if(selected != null && parent.gridenabled) {
				if(drag==1)
					selected.setStartTime(selected.getStartTime()-(selected.getStartTime()+parent.grid/2)%parent.grid+parent.grid/2);
				if(drag==2)
					selected.setEndTime(selected.getEndTime()-(selected.getEndTime()+parent.grid/2)%parent.grid+parent.grid/2);
			}

			Point2D p = e.getPoint();
			pointToUserSpace(p);
			drag=0;

			// The popup opens on release, of the popup trigger or the right button (Linux reports
			// the trigger on the press).
			if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
				selected = getElementAt(p);
				Point2D pnt=(Point2D)e.getPoint().clone();
				pointToUserSpace(pnt);
				PopupTimeline popup = new PopupTimeline(timePanel, selected,pnt);
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
			oldPosition = null;
			updateUI();
		}
		public void mouseDragged(MouseEvent e) {
			// The button comes from the last press, because drag events do not carry it.
			if(button.getButton()==MouseEvent.BUTTON1) {
				// left click
				Point2D p = e.getPoint();
				pointToUserSpace(p);
				currentTime=p.getX();
				TimeLine.getInstance().setCurrentTime(currentTime);
				Graphics g = App.frame.getGraphics();
				App.frame.paintAll(g);
				g.dispose();
				
				updateUI();
				if(selected != null) {
					if(!selected.isLockPosition() && drag==0) {
						// The target track is y/18 - 1, not below 0. Tracks above 15 are clamped to 15.
						if(selected.getLevel()<(int)p.getY()/18-1)
							selected.setLevel((int)p.getY()/18-1);
						if(selected.getLevel()>(int)p.getY()/18-1 && selected.getLevel()>0)
							selected.setLevel(Math.max(0,(int)p.getY()/18-1));
						if(selected.getLevel()>15)
							selected.setLevel(15);
						// Start and end shift by the same delta, so the length is kept. The
						// position lock stops only whole-block moves, not handle drags.
						selected.setStartTime(selected.getStartTime()+p.getX()-startDrag.getX());
						selected.setEndTime(selected.getEndTime()+p.getX()-startDrag.getX());
					}
					if(drag==1)
						selected.setStartTime(selected.getStartTime()+p.getX()-startDrag.getX());
					if(drag==2)
						selected.setEndTime(selected.getEndTime()+p.getX()-startDrag.getX());
					if(drag>0) {
						// correct if flipped:
						if(selected.getStartTime()>selected.getEndTime()) {
							double t=selected.getStartTime();
							selected.setStartTime(selected.getEndTime());
							selected.setEndTime(t);
							// the dragged handle is now the other edge
							drag=3-drag;
						}
					}
					panel.updateUI();
					// Deltas are measured from the previous event, not from the press.
					startDrag=p;
				}
			}
			if(button.getButton()==MouseEvent.BUTTON2) {
				// mittlere Maustaste
				Point2D newPosition = e.getPoint();
				if(oldPosition != null)
				{
					// Panning is horizontal only. The vertical offset stays fixed. The device delta is
					// divided by the scale, so the content follows the mouse.
					Point2D p = new Point2D.Double(newPosition.getX() - oldPosition.getX(),0);
					transformation.translate(p.getX()/transformation.getScaleX(), 0);
				}
				oldPosition=newPosition;

				panel.updateUI();
			}
		}
		public void mouseMoved(MouseEvent event) {
		}
	}
}
