package gui.menus;

import gui.time.TimePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import timeline.TimeEntitiyScene;
import timeline.TimeEntity;
import timeline.TimeEntityBlur;
import timeline.TimeEntityBokehDOF;
import timeline.TimeEntityCopy2Texture;
import timeline.TimeEntityEndDemo;
import timeline.TimeEntityMasterAudio;
import timeline.TimeEntityShaderBlur;
import timeline.TimeEntityShaderEffect;
import timeline.TimeLine;

/**
 * The timeline's popup menu: adds each kind of time entity at the clicked time and track, and
 * deletes or locks the entity under the mouse.
 */
public class PopupTimeline extends JPopupMenu {

	/** Length of a new entity, the span of the default scenes. */
	private static final double LENGTH = 150;

	private TimePanel timePanel;
	/**
	 * The clicked point in timeline units, read again each time an Add item is chosen.
	 */
	private Point2D pnt;

	/**
	 * @param timePanel the timeline
	 * @param entity the entity under the mouse, or null
	 * @param pnt the clicked point in timeline units (x the time, track y/18 - 1)
	 */
	public PopupTimeline(TimePanel timePanel, final TimeEntity entity, Point2D pnt) {
		this.timePanel = timePanel;
		this.pnt = pnt;

		// Each kind is built by reflection, so it needs a no-argument constructor.
		addEntityItem("Scene", TimeEntitiyScene.class);
		addEntityItem("RadialBlur", TimeEntityBlur.class);
		addEntityItem("Blur [shader]", TimeEntityShaderBlur.class);
		addEntityItem("Shader Eff.", TimeEntityShaderEffect.class);
		addEntityItem("Bokeh DOF", TimeEntityBokehDOF.class);
		addEntityItem("Copy Scr. to Tex.", TimeEntityCopy2Texture.class);
		addEntityItem("End demo", TimeEntityEndDemo.class);
		addEntityItem("Master audio", TimeEntityMasterAudio.class);

		// With nothing under the mouse, only the Add items are offered.
		if (entity == null)
			return;
		addSeparator();

		JMenuItem itemDelete = new JMenuItem("Delete " + entity.getName());
		itemDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TimeLine.getInstance().getEntities().remove(entity);
				// The timeline must not keep a deleted entity as its master audio.
				if (TimeLine.getInstance().getMasterAudio() == entity)
					TimeLine.getInstance().setMasterAudio(null);
				changed();
			}
		});
		add(itemDelete);

		// Starts out showing the entity's current lock state.
		final JCheckBoxMenuItem itemLockEdit = new JCheckBoxMenuItem("Lock edit", entity.isLockEdit());
		itemLockEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				entity.setLockEdit(itemLockEdit.isSelected());
				changed();
			}
		});
		add(itemLockEdit);

		final JCheckBoxMenuItem itemLockPos = new JCheckBoxMenuItem("Lock position",
				entity.isLockPosition());
		itemLockPos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				entity.setLockPosition(itemLockPos.isSelected());
				changed();
			}
		});
		add(itemLockPos);
	}

	/**
	 * Adds an item that puts a new entity of the given kind on the clicked track, from the clicked
	 * time on.
	 */
	private void addEntityItem(String label, final Class<? extends TimeEntity> kind) {
		JMenuItem item = new JMenuItem("Add " + label);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TimeEntity te;
				try {
					te = kind.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException ex) {
					// A kind that cannot be built is reported and nothing is added.
					ex.printStackTrace();
					return;
				}
				te.setStartTime(pnt.getX());
				// For example, a click at time 300 gives an entity spanning 300 to 450.
				te.setEndTime(pnt.getX() + LENGTH);
				// The cast applies before the integer division. For example, y 50 gives 50 / 18 -
				// 1 = 1. y 10 gives -1, which is clamped to track 0. The range is 0 to 15.
				te.setLevel(Math.max(0, Math.min(15, (int) pnt.getY() / 18 - 1)));
				TimeLine.getInstance().getEntities().add(te);
				if (te instanceof TimeEntityMasterAudio)
					TimeLine.getInstance().setMasterAudio((TimeEntityMasterAudio) te);
				changed();
			}
		});
		add(item);
	}

	/** Redraws the timeline and hands its selection to the attribute panel again. */
	private void changed() {
		timePanel.checkLines();
		timePanel.repaint();
	}
}
