/*
 * A dialog that lists the names of resources that carry a texture, preselecting the one whose id
 * equals currentID. OK only hides it; getSelected afterwards maps the chosen name back to a
 * Resource from the shared Resources instance.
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

import model.Resource;
import model.Resources;

public class FrameSelectTexture extends JDialog{
	
	JButton btnOK = new JButton( "OK" );

	JList listModels = null;
	
	public FrameSelectTexture( int currentID ){
		DefaultListModel model = new DefaultListModel();
		listModels = new JList ( model );
		
        listModels.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        listModels.setLayoutOrientation( JList.VERTICAL_WRAP );
        listModels.setVisibleRowCount( -1 );
        for( Resource r : Resources.getInstance().getResources() ){
        	// Resources without a texture are skipped, so list positions differ from resource
        	// positions.
        	if( r.getTexture() != null ){
	    		model.add( model.getSize(), r.getName() );
	    	}
	    	  if( r.getId() == currentID )
	    		  listModels.setSelectedIndex( model.getSize() - 1 );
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
	 * Linear search by name over every resource; the first match wins, and null comes back when
	 * nothing is selected.
	 */
	public Resource getSelected(){
		  for( Resource r : Resources.getInstance().getResources() ){
			  if( r.getName().equals( listModels.getSelectedValue() ) )
				  return r;
		  }
		  return null;
	}
}
