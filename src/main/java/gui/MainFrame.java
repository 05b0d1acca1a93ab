/*
 * The main editor window, with a Project menu to load and save projects and four tabs for
 * resources, shaders, scenes and the timeline. Loading replaces the project held by the Project
 * singleton, then pushes its scenes into the scene tab and refreshes every tab. Changing tabs can
 * switch what the Renderer draws and repaints the viewport window held in App.frame, so that field
 * must be set before this frame is built.
 */
package gui;

import gui.time.ViewTimeline;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import model.Project;
import model.Resources;

import opengl.Renderer;

import timeline.TimeLine;

public class MainFrame extends JFrame {

	/**
	 * Lets the anonymous listeners use this frame as the parent of their message dialogs.
	 */
	JFrame view = this;
	
	JTabbedPane tabbedpane = new JTabbedPane();
	Resources resources = new Resources();
	/**
	 * The resource tab is handed this freshly created Resources object.
	 */
	ViewResources panResources = new ViewResources( resources );
	ViewScene panScenes = new ViewScene();	
	ViewShaders panShaders;
	ViewTimeline panDemo = new ViewTimeline(); 

	private static MainFrame instance = null;

	/**
	 * Lazy singleton that is not thread-safe; App and HelloWorld show this instance.
	 */
	public static MainFrame getInstance(){
		if( instance == null )
			instance = new MainFrame();
		return instance;
	}
	
	public MainFrame(){
		
		panShaders = new ViewShaders(); 

		this.setSize( 800, 600 );
		JMenuBar menubar = new JMenuBar();
		JMenu mnu = new JMenu( "Project" );
		JMenuItem mniLoad = new JMenuItem( "Load" );
		JMenuItem mniSave = new JMenuItem( "Save" );
		mnu.add( mniLoad );
		mnu.add( mniSave );
		menubar.add( mnu );
		this.setJMenuBar(menubar);
		
		mniLoad.addActionListener ( new ActionListener() {
			
			@Override
			public void actionPerformed( ActionEvent arg0 ) {
				try {
					// Returns null when the chooser is cancelled, in which case nothing is loaded.
					String projectPath = MyFileSelector.getInstance().open( "project", "eXtrait project" );
					
					if( projectPath != null ){
						Project.getInstance().LoadProject( projectPath );
						panScenes.setScenes( Project.getInstance().getScenes() );
						// The first scene becomes the selection, or null for a project without
						// scenes, before the scene tab rebuilds itself.
						panScenes.selected = Project.getInstance().getScenes().isEmpty() ? null : Project.getInstance().getScenes().get( 0 );
						panScenes.init();
						panScenes.updateUI();
						panResources.updateUI();
						panShaders.refreshList();
						panDemo.updateUI();
					}

				} catch ( ClassNotFoundException e ) {
					// Both failure kinds leave the views as they were and report the error in a
					// dialog.
					e.printStackTrace();
					JOptionPane.showMessageDialog( view, "Could not load the project: " + e );
				} catch ( IOException e ) {
					e.printStackTrace();
					JOptionPane.showMessageDialog( view, "Could not load the project: " + e );
				}
			}
		} );

		mniSave.addActionListener ( new ActionListener() {
			
			@Override
			public void actionPerformed( ActionEvent arg0 ) {
				try {
					// The same open dialog picks the save target; a typed name does not need to
					// exist yet.
					String projectPath = MyFileSelector.getInstance().open( "project", "eXtrait project" );
					boolean overwrite = true;
					if( projectPath != null ){
						// "demo" becomes "demo.project", and the existence check below runs on the
						// completed name.
						if ( !projectPath.endsWith(".project") )
							projectPath += ".project";
						
						boolean exists = (new File( projectPath )).exists();
						
	                    if (exists) {
	                        int answer = JOptionPane.showConfirmDialog (
	                        		view, "File exists. Overwrite?", "Save project.", JOptionPane.YES_NO_OPTION );
	                        // Any answer but yes, including closing the dialog, cancels the save.
	                        if ( answer == JOptionPane.YES_OPTION )
	                            overwrite = true;
	                        else
	                            overwrite = false;
	                    }
	                    else
	                        overwrite = true;
	                    
	                    if( overwrite ){
	                    	// Writes only when the file is new or the user agreed to overwrite it.
	                    	Project.getInstance().SaveProject( projectPath );
	                    }
					}
				} catch ( IOException e ) {
					e.printStackTrace();
					JOptionPane.showMessageDialog( view, "Could not save the project: " + e );
				}
			}
		} );

		tabbedpane.addChangeListener( new ChangeListener() {
			
			@Override
			public void stateChanged( ChangeEvent arg0 ) {
				Component c = tabbedpane.getSelectedComponent();
				// Exact class match: only the Timeline tab changes the object the Renderer draws,
				// and other tabs leave the previous one in place.
				if( c.getClass().equals( ViewTimeline.class ) )
					Renderer.getInstance().setGLobjectToDraw( TimeLine.getInstance() );
				
				// Repaints the viewport window so the change shows at once; App.frame must already
				// exist, because adding the first tab below fires this listener.
				App.frame.paintAll( App.frame.getGraphics() );
			}
		} );
		
		tabbedpane.addTab("Resources", panResources );
		tabbedpane.addTab("Shaders", panShaders );
		tabbedpane.addTab("Scenes", panScenes );
		tabbedpane.addTab("Timeline", panDemo );
		this.add( tabbedpane );
		// Fills the shader list once the tabs are in place.
		panShaders.refreshList();
	}
}
