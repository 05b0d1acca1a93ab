/*
 * Starts the program through HelloWorld.main and checks that it opens the same frame as App. It
 * also checks that the four tabs can each be selected and that a left click in the time panel
 * selects the first timeline entity. The last test checks that cancelling a file dialog leaves
 * exactly one editor.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import gui.time.TimePanel;

import java.awt.Frame;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

import org.junit.BeforeClass;
import org.junit.Test;

import timeline.TimeLine;

public class HelloWorldTest {

	@BeforeClass
	public static void start() throws Exception {
		HelloWorld.main(new String[0]);
		Editor.waitForViewport();
	}

	@Test
	public void theEditorChangesTabsAndSelectsTimelineEntities() throws Exception {
		assertSame(HelloWorld.frame, App.frame);
		JTabbedPane tabs = Editor.find(MainFrame.getInstance().getContentPane(), JTabbedPane.class);
		for (int i = 0; i < 4; i++) {
			final int tab = i;
			Editor.onEdt(() -> tabs.setSelectedIndex(tab));
		}
		TimePanel timePanel = Editor.find((java.awt.Container) tabs.getComponentAt(3), TimePanel.class);
		Editor.onEdt(() -> {
			// A left press and release at the same point of the time panel. The check below
			// expects this to select the first timeline entity.
			Editor.mouse(timePanel, MouseEvent.MOUSE_PRESSED, 20, 18 + 8, 1);
			Editor.mouse(timePanel, MouseEvent.MOUSE_RELEASED, 20, 18 + 8, 1);
		});
		assertSame(TimeLine.getInstance().getEntities().get(0), timePanel.selectedEntity);
	}

	@Test
	public void theFirstFileDialogLeavesOneEditor() throws Exception {
		Editor.answerFileDialog(null);
		// chosen starts as a non-null string, so the null check proves that open returned null for
		// the cancelled dialog.
		final String[] chosen = { "" };
		Editor.onEdt(() -> chosen[0] = MyFileSelector.getInstance().open("project", "project"));
		assertNull(chosen[0]);
		int editors = 0;
		for (Frame f : Frame.getFrames())
			if (f instanceof MainFrame)
				editors++;
		assertEquals(1, editors);
		assertNotNull(MainFrame.getInstance());
	}
}
