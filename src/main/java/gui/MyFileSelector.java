/*
 * Shows a file chooser filtered to one extension and remembers, for each filter description, the
 * folder of the last approved file. The folders are kept in lastpaths as "description*folder"
 * strings. open reads the entry for its description to start the chooser there, and rewrites that
 * entry after the user approves a file.
 */
package gui;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MyFileSelector {

	/**
	 * Each entry is a description, an asterisk and then the folder.
	 */
	ArrayList<String> lastpaths = new ArrayList<String>();
	
	private static MyFileSelector instance = null;
	
	public static MyFileSelector getInstance(){
		if( instance == null )
			instance = new MyFileSelector();
		return instance;
	}

	private String getExtensionLastPath( String nameExt ){
		for( String s : lastpaths ){
			// Prefix match: the first entry that starts with the description is used, and
			// stripping "description*" leaves the folder.
			if( s.startsWith( nameExt ) ){
				return s.replace( nameExt + "*", "" );
			}
		}
		// With nothing remembered, starts in the location the classes were loaded from, such as
		// the jar or the classes folder.
		return new File( URI.create( MainFrame.class.getProtectionDomain().getCodeSource().getLocation().toString() ) ).getPath();
	}
	
	private void setExtensionLastPath( String nameExt, String path ){
		for( int i = 0; i < lastpaths.size(); i++ ){
			// Replaces an existing entry in place so each description keeps one folder; otherwise
			// a new entry is appended.
			if( lastpaths.get( i ).startsWith( nameExt ) ){
				lastpaths.set( i, nameExt + "*" + path );
				return;
			}
		}
		
		String newstr = nameExt + "*" + path;
		lastpaths.add( newstr );
	}
	
	@SuppressWarnings( "deprecation" )
	public String open( String extension, String extensionName ){
		if( extensionName.contains( "*" ) )
			extensionName.replace( "*", "" );
			
		String lastpath = getExtensionLastPath( extensionName );
		if( lastpath != null )
			lastpath.replace( "*", "" );

		// getExtensionLastPath always returns a path, so the chooser starts in a remembered folder
		// or the code-source folder.
		final JFileChooser jfc = new JFileChooser( lastpath );
		jfc.setFileFilter( new FileNameExtensionFilter( extensionName, extension ) );
		
		String fileName = null;
		// The chooser is parented to the MainFrame singleton, which is created if needed; on
		// cancel fileName stays null.
		if ( jfc.showOpenDialog( MainFrame.getInstance() ) == JFileChooser.APPROVE_OPTION ){
			
			// Only approved choices update the remembered folder.
			lastpath = jfc.getSelectedFile().getParent();
			fileName = jfc.getSelectedFile().getAbsolutePath();
			System.out.println( fileName );
			setExtensionLastPath( extensionName, lastpath );
			return fileName;
		}
		
		return fileName;
	}
}
