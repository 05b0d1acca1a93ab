package gui.menus;

import gui.MyFileSelector;
import gui.ViewResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import model.Resource;
import model.Resources;

/**
 * Popup menu of the Resources view: adds a texture or a model, and deletes the resource under the
 * mouse.
 */
public class PopupResource extends JPopupMenu {

	/**
	 * The view is refreshed and cleared of its selection after each change.
	 */
	ViewResources view;

	public PopupResource(ViewResources initialView, final Resource selected) {
		view = initialView;

		JMenuItem mniTexture = new JMenuItem("Add texture");
		mniTexture.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				addResource(MyFileSelector.getInstance().open("png", "Texture image"));
			}
		});
		add(mniTexture);

		JMenuItem mniModel = new JMenuItem("Add model");
		mniModel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				addResource(MyFileSelector.getInstance().open("obj", "Wavefront OBJ model"));
			}
		});
		add(mniModel);

		if (selected != null) {
			addSeparator();
			JMenuItem mniDelete = new JMenuItem("Delete " + selected.getName());
			mniDelete.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					Resources.getInstance().getResources().remove(selected);
					// Clears the view's selection, so the deleted resource is not kept selected
					// there.
					view.selected = null;
					view.updateUI();
				}
			});
			add(mniDelete);
		}
	}

	/**
	 * Loads the file as a resource named after it, below the labels already in the first column.
	 * A null filename (the dialog was cancelled) adds nothing.
	 */
	private void addResource(String filename) {
		if (filename == null)
			return;
		Resource r = new Resource(new File(filename).getName(), filename);
		// Loaded before it is listed.
		r.load();

		double y = 10;
		for (Resource other : Resources.getInstance().getResources()) {
			// Labels stand in 48-pixel rows. The new one goes below the lowest label in the column
			// left of x 200; for example, labels at y 10 and 58 put it at 106.
			if (other.getPosition().getX() < 200 && other.getPosition().getY() + 48 > y)
				y = other.getPosition().getY() + 48;
		}
		r.setPosition(new Point2D.Double(10, y));
		Resources.getInstance().getResources().add(r);
		view.updateUI();
	}
}
