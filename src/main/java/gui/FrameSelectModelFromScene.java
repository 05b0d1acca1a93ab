/*
 * A dialog that lists the scene's EntityModel and EntityMultiply entities as "name - id" labels,
 * preselecting the entity whose id equals currentID. The scene is kept so that getSelected can
 * rebuild each entity's label and recover the chosen id after OK has hidden the dialog.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import scene.Entity;
import scene.EntityModel;
import scene.EntityMultiply;
import scene.Scene;

public class FrameSelectModelFromScene extends JDialog{
	
	JButton btnOK = new JButton( "OK" );

	JList listModels = null;
	
	/**
	 * Kept from construction; getSelected reads its entity list, so entities added or removed in
	 * the meantime affect the lookup.
	 */
	Scene scene;
	
	public FrameSelectModelFromScene( int currentID, Scene newScene ){
		scene = newScene;
		DefaultListModel model = new DefaultListModel();
		listModels = new JList ( model );
		
        listModels.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        listModels.setLayoutOrientation( JList.VERTICAL_WRAP );
        listModels.setVisibleRowCount( -1 );
        for( Entity e : newScene.entities ){
        	// Exact class comparison, so subclasses of these two types are not listed.
        	if( e.getClass().equals( EntityModel.class ) ){
        		// Adding the id keeps labels distinct when names repeat, e.g. "cube - 3" and "cube
        		// - 8".
        		model.add( model.getSize(), e.getName() + " - " + e.getId() );
        		if( e.getId() == currentID )
        			listModels.setSelectedIndex( model.getSize() - 1 );
        	}

        	if( e.getClass().equals( EntityMultiply.class ) ){
        		model.add( model.getSize(), e.getName() + " - " + e.getId() );
        		if( e.getId() == currentID )
        			listModels.setSelectedIndex( model.getSize() - 1 );
        	}
		  }
        JScrollPane listScroller = new JScrollPane( listModels );
        listScroller.setPreferredSize( new Dimension( 180, 220 ) );
        add ( listScroller, BorderLayout.NORTH );
		add( btnOK, BorderLayout.SOUTH );
		btnOK.addActionListener ( new ActionListener() {
			
			@Override
			public void actionPerformed( ActionEvent arg0) {
				show( false );
			}
		} );
        pack();
	}
	
	/**
	 * Resolves the selected label back to an entity id; with no selection nothing matches.
	 */
	public int getSelected(){
		  for( Entity e : scene.entities ){
			  // Searches every entity, not only the listed kinds; the first whose rebuilt label
			  // matches wins.
			  if( ( e.getName() + " - " + e.getId() ).equals( listModels.getSelectedValue() ) )
				  return e.getId();
		  }
		  return 0;
	}
}
