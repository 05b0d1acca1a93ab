/*
 * Builds the timeline editor panel: a toolbar with play/stop buttons and a snap-to-grid checkbox
 * and slider above a TimePanel, with the attribute, line-editor and shader-uniform panels below.
 * The grid controls keep two values in step, this panel's grid as a fraction and the TimePanel's
 * grid as the raw slider step. Pressing on a timeline entity whose filename holds a
 * MyShaderVariable rebuilds the uniform toggle row, and each toggle adds or removes that uniform
 * on the selected entity's first plug. While music plays, a 40 ms Swing timer copies the
 * TimeLine's current time into the TimePanel.
 */
package gui.time;

import gui.MyLineEditorPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import timeline.Plug;
import timeline.TimeEntity;
import timeline.TimeEntityPlug;
import timeline.TimeLine;

import variables.MyShaderVariable;
import variables.Uniform;

public class ViewTimeline extends JPanel {

	/**
	 * The slider counts grid steps in eighths, from 1 to 7 with 4 as the start value.
	 */
	private int SL_MIN = 1;
	private int SL_INIT = 4;
	private int SL_MAX = 7;

	private ViewTimeline viewTimeline = this;

	private TimePanel timepanel = new TimePanel(this);

	MyLineEditorPanel lineEditorPanel = new MyLineEditorPanel();

	private JToolBar toolbar = new JToolBar();
	private JButton btnPlayMusic = new JButton("Play!");
	private JButton btnStopMusic = new JButton("Stop!");
	private JCheckBox cbGrid = new JCheckBox("Snap to grid");
	private JSlider slGrid = new JSlider(SwingConstants.HORIZONTAL, SL_MIN, SL_MAX, SL_INIT);

	private JPanel pan1 = new JPanel(new BorderLayout());
	private JPanel pan2 = new JPanel(new BorderLayout());

	TimeEntity selected = new TimeEntity();

	PanAttributes panAttributes = new PanAttributes(this);

	/**
	 * Static, so all instances share one field; each constructor assigns a new timer, and the play
	 * and stop handlers read this field when clicked.
	 */
	static Timer timer;
	
	/**
	 * Starts at 4 / 8 = 0.5, matching the slider's initial value, so both agree before the first
	 * slider change.
	 */
	public float grid = SL_INIT / 8f;
	public boolean gridenabled = false;
	
	JPanel panShaderUniforms = null;
	MyShaderVariable currentshader = null;
	
	/**
	 * Rebuilds the uniform row for the given shader, replacing every earlier toggle; a toggle's
	 * initial state is not read from the plug, so all toggles start unselected.
	 */
	public void setUniformLines(MyShaderVariable shader) {
		if (panShaderUniforms == null)
			panShaderUniforms = new JPanel(new GridLayout(24, 1));
		panShaderUniforms.removeAll();
		panShaderUniforms.add(new JLabel("Shader uniforms:"));
		// One row with one column per uniform plus one for the label; for 3 uniforms this is a 1 x
		// 4 grid.
		panShaderUniforms.setLayout(new GridLayout(1, shader.getUniforms().size()+1));
		for (final Uniform uniform : shader.getUniforms()) {
			final JToggleButton btnUniform = new JToggleButton();
			btnUniform.setText(uniform.name);
			btnUniform.setToolTipText(uniform.name+" - type: "+uniform.type);
			btnUniform.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The toggle acts only when the selection is a TimeEntityPlug, and then only
					// on its first plug; any other selection is ignored.
					TimeEntity te = timepanel.selectedEntity;
					if (!(te instanceof TimeEntityPlug))
						return;
					TimeEntityPlug tplug = (TimeEntityPlug) te;
					Plug plug = tplug.plugs.get(0);
					
					if (btnUniform.isSelected()) {
						plug.addUniform(uniform);
					} else {
						plug.removeUniform(uniform);
					}
					
					// Called after every add or remove, and followed by the editor repaint.
					plug.entity.setGLPlug();
					lineEditorPanel.editor.repaint();
				}
			});
			panShaderUniforms.add(btnUniform);
		}
		// Same font family as the panel, forced to plain 11 pt, with a fixed 90 x 17 size for the
		// label and every toggle.
		Font font = new Font(panShaderUniforms.getFont().getName(),
                Font.PLAIN,
                11);
		for (Component c : panShaderUniforms.getComponents()) {
			c.setFont(font);
			c.setPreferredSize(new Dimension(90,17));
		}
		panShaderUniforms.revalidate();
	}

	public ViewTimeline() {

		setLayout(new BorderLayout());

		slGrid.setMajorTickSpacing(10);
		slGrid.setMinorTickSpacing(1);
		slGrid.setPaintTicks(true);
		slGrid.setMaximumSize(new Dimension(128, 64));
		
		// The checkbox starts unselected, so the slider starts disabled and snapping is off.
		gridenabled = cbGrid.isSelected();
		slGrid.setEnabled(gridenabled);

		cbGrid.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				gridenabled = cbGrid.isSelected();
				slGrid.setEnabled(gridenabled);

				viewTimeline.repaint();
			}
		});

		slGrid.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Slider value 6 gives grid 0.75 here, while the TimePanel receives the integer 6.
				viewTimeline.grid = slGrid.getValue() / 8f;
				viewTimeline.timepanel.grid = slGrid.getValue();
				viewTimeline.repaint();
			}
		});

		toolbar.add(btnPlayMusic);
		toolbar.add(btnStopMusic);
		toolbar.addSeparator();
		toolbar.add(cbGrid);
		toolbar.add(slGrid);

		add(toolbar, BorderLayout.NORTH);
		add(timepanel, BorderLayout.CENTER);

		pan2.add(lineEditorPanel, BorderLayout.CENTER);
		pan2.add(lineEditorPanel.getPanLineAttrib(), BorderLayout.NORTH);

		pan1.add(pan2, BorderLayout.EAST);
		pan1.add(panAttributes, BorderLayout.CENTER);
		GridLayout layoutPanShaders = new GridLayout(1, 24);
		// This is the only place the uniform panel is created; setUniformLines later reuses it and
		// replaces its layout.
		if (panShaderUniforms == null)
			panShaderUniforms = new JPanel();
		panShaderUniforms.setLayout(layoutPanShaders);
		
		pan1.add(panShaderUniforms, BorderLayout.NORTH);
		add(pan1, BorderLayout.SOUTH);

		// While the music plays, the time cursor follows the time the timeline is drawn at.
		timer = new Timer(40, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				timepanel.setCurrentTime(TimeLine.getInstance().getCurrentTime());
				timepanel.repaint();
			}
		});

		btnPlayMusic.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Nothing happens when no master audio is set, so the timer only runs alongside
				// music.
				if (TimeLine.getInstance().getMasterAudio() != null) {
					TimeLine.getInstance().getMasterAudio().playMusic();
					timer.start();
				}
			}
		});

		btnStopMusic.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (TimeLine.getInstance().getMasterAudio() != null) {
					TimeLine.getInstance().getMasterAudio().stopMusic();
					timer.stop();
					// Once more after the timer stops, so the cursor shows the time at which
					// playback ended.
					timepanel.setCurrentTime(TimeLine.getInstance().getCurrentTime());
					timepanel.repaint();
				}
			}
		});

		timepanel.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
				viewTimeline.repaint();
				
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// The uniform row and line editor are refreshed only when checkLines reports a
				// hit.
				if (timepanel.checkLines()) {
					if (timepanel.selectedEntity.filename instanceof MyShaderVariable) {
						setUniformLines((MyShaderVariable)timepanel.selectedEntity.filename);
					}
					lineEditorPanel.setEditor();
					viewTimeline.repaint();
				}
				viewTimeline.repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {

			}

			@Override
			public void mouseEntered(MouseEvent e) {

			}

			@Override
			public void mouseClicked(MouseEvent e) {
				viewTimeline.repaint();
			}
		});
	}

}
