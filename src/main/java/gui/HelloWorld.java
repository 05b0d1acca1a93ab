/*
 * Starts the program as App does but without setting a look and feel. It builds the
 * Renderer-driven GLViewport in an always-on-top window, maps the pointer's x position to scene
 * time, repaints from a 3 ms timer and then shows the MainFrame singleton. The window is also
 * stored in App.frame, because MainFrame repaints through that field.
 */
package gui;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLProfile;
import javax.swing.JFrame;
import javax.swing.Timer;

import opengl.GLViewport;
import opengl.Renderer;

public class HelloWorld {
	
	public static JFrame frame;
		
	public static void main(String[] args) {
		Toolkit 	toolkit = Toolkit.getDefaultToolkit ();
		GLProfile 	profile = GLProfile.getDefault();
		GLCapabilities capabilities = new GLCapabilities(profile);
		final GLViewport glViewport = new GLViewport(capabilities);

		glViewport.addGLEventListener(Renderer.getInstance());
		glViewport.setSize(300, 300);
		frame = new JFrame("viewport");
		// Must happen before MainFrame.getInstance below, because adding MainFrame's first tab
		// fires its change listener, which repaints App.frame.
		App.frame = frame;
		frame.setAlwaysOnTop( true );
		frame.add(glViewport);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				System.exit(0);
			}
		});
		glViewport.addMouseMotionListener(new MouseMotionListener() {
			
			@Override
			public void mouseMoved(MouseEvent event) {

				double w = frame.getWidth();
				double x = event.getX();
				// A pointer at half the window width gives 500 * 0.5 = 250.
				Renderer.getInstance().setSceneTime((float)(500. * x / w));
			}
			
			@Override
			public void mouseDragged(MouseEvent arg0) {
			}
		});
		frame.setSize(frame.getContentPane().getPreferredSize());
		
		frame.setSize(640, 360);
		frame.setVisible(true);
		// The window is shown first, then moved to the bottom-left using its 360-pixel height, and
		// painted once before the timer starts.
		frame.setLocation ( 0,(int) (toolkit.getScreenSize ().getHeight () - frame.getSize ().getHeight ()));
		frame.paintAll ( frame.getGraphics () );
		
		int delay = 3; //milliseconds
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed( ActionEvent arg0 ) {
				frame.paintAll ( frame.getGraphics () );
			}
		};
		
		new Timer ( delay, taskPerformer ).start();
		
		MainFrame  mf = MainFrame.getInstance();
		mf.setState(Frame.NORMAL);
		// The width is the full screen; the height leaves 128 pixels free.
		mf.setSize ( (int)(toolkit.getScreenSize ().getWidth ()), (int)(toolkit.getScreenSize ().getHeight ())-128);
		mf.show();
	}
}
