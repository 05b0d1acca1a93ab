/*
 * A dialog that lists the names of resources that carry a model, preselecting the one whose id
 * equals currentID. OK only hides it; getSelected then turns the chosen name back into a Resource
 * by searching the shared Resources instance again.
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

public class FrameSelectModel extends JDialog{
	
	JButton btnOK = new JButton( "OK" );

	JList listModels = null;
	
	public FrameSelectModel( int currentID ){
		DefaultListModel model = new DefaultListModel();
		listModels = new JList ( model );
		
        listModels.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        listModels.setLayoutOrientation( JList.VERTICAL_WRAP );
        listModels.setVisibleRowCount( -1 );
        for( Resource r : Resources.getInstance().getResources() ){
        	if( r.getModel() != null  ){
	    	  // Only resources with a model are listed, so list indices do not line up with
	    	  // positions in the resource list.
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
	 * Matches by name over all resources, so if two resources share a name the earlier one is
	 * returned; null comes back when nothing is selected or the name is no longer in the list.
	 */
	public Resource getSelected(){
		  for( Resource r : Resources.getInstance().getResources() ){
			  if( r.getName().equals( listModels.getSelectedValue() ) )
				  return r;
		  }
		  return null;
	}
}
