package gui;

import java.awt.BorderLayout;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * 
 * The JFrame with a list of the available fullscreen modes to choose from
 * 
 */
public class ScreenSelector extends JFrame {

	ScreenSelector frame = this;

	/**
	 * Not assigned anywhere in this class. The choice is passed straight to Play.selectScreen.
	 */
	public DisplayMode newMode = null; // The selected screen mode

	private static final long serialVersionUID = 1L;
	private JList listSelect;
	private JButton btnStart = new JButton("Demo!");
	private JButton btnCancel = new JButton("Die!");
	private ImageIcon icon;

	private JCheckBox cbFullScreen = new JCheckBox("Fullscreen experience");

	/**
	 * -2 marks a cancel. -1 is the starting value.
	 */
	public int selected = -1;

	// The actual screen mode
	DisplayMode newmode = null;

	/**
	 * Constructor
	 */
	public ScreenSelector() {

		setIconImage(Toolkit.getDefaultToolkit().getImage("icon.PNG"));
		cbFullScreen.setSelected(false);
		cbFullScreen.setEnabled(false);
		ArrayList<String> screens = new ArrayList<>();

		GraphicsDevice dev = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice();
		DisplayMode dm = dev.getDisplayMode();
		DisplayMode[] modes = dev.getDisplayModes();
		// The checkbox is ticked but stays disabled, so the user cannot change it.
		cbFullScreen.setSelected(true);
		for (DisplayMode m : modes) {

			// Only 32-bit modes, and modes of several depths (Linux reports every mode so), are
			// listed, so list positions count those modes only.
			if (m.getBitDepth() == 32 || m.getBitDepth() == DisplayMode.BIT_DEPTH_MULTI) {
				String str = m.getWidth() + " x " + m.getHeight() + " "
						+ m.getBitDepth() + "bit - " + m.getRefreshRate()
						+ "hz";
				screens.add(str);
			}
		}
		icon = new ImageIcon("logo.png");
		// create the frame window
		setSize(266, 388);
		listSelect = new JList(screens.toArray());
		listSelect.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// -1 lets the list lay out as many rows as space allows.
		listSelect.setVisibleRowCount(-1);

		JScrollPane splist = new JScrollPane(listSelect);
		splist.setSize(200, 100);
		JButton imgbtn = new JButton(icon);
		imgbtn.setBorder(BorderFactory.createEmptyBorder());
		imgbtn.setBorderPainted(false);
		imgbtn.setEnabled(false);
		JPanel panStuff = new JPanel(new BorderLayout());
		JPanel panResolution = new JPanel(new BorderLayout());
		// The first mode is preselected. If no such mode exists, nothing is selected and Start
		// finds no match and leaves the selector open.
		listSelect.setSelectedIndex(0);
		panResolution.add(splist, BorderLayout.CENTER);
		panResolution.add(cbFullScreen, BorderLayout.SOUTH);

		JPanel panDemoDie = new JPanel();
		panDemoDie.add(btnStart, BorderLayout.EAST);
		panDemoDie.add(btnCancel, BorderLayout.WEST);
		panStuff.add(panResolution, BorderLayout.CENTER);
		panStuff.add(imgbtn, BorderLayout.WEST);
		panStuff.add(panDemoDie, BorderLayout.SOUTH);

		setResizable(false);
		setLocationRelativeTo(null);
		add(panStuff);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				System.exit(0);
			}
		});

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				frame.setVisible(false);
				// Record the cancel before selectScreen(null) exits the process.
				selected = -2;
				Play.selectScreen(null);
			}
		});

		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int i = 0;
				// Walks the modes again with the same filter so the list index maps back to
				// the DisplayMode. This filter must stay identical to the one used when building
				// the list.
				for (DisplayMode m : modes) {
					if (m.getBitDepth() == 32 || m.getBitDepth() == DisplayMode.BIT_DEPTH_MULTI) {
						if (i == listSelect.getSelectedIndex()) {
							frame.setVisible(false);
							Play.selectScreen(m);
							return;
						}
						i++;
					}
				}

			}
		});

	}
}
