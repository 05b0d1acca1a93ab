/*
 * A general dialog that lists the given names in order and reports the chosen position. OK only
 * hides it; the caller reads getSelected afterwards.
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

public class FrameSelectList extends JDialog{
	
	JButton btnOK = new JButton( "OK" );

	JList listModels = null;
	
	public FrameSelectList( String [] names ){
		DefaultListModel model = new DefaultListModel();
		listModels = new JList ( model );
		
        listModels.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        listModels.setLayoutOrientation( JList.VERTICAL_WRAP );
        listModels.setVisibleRowCount( -1 );
        // List positions match array positions, so an index from getSelected can index names
        // directly; an empty array gives an empty list.
        for( String n : names ){
	    	  model.add( model.getSize(), n );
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
	 * Returns -1 when nothing is selected, and the lowest index when an interval is selected.
	 */
	public int getSelected(){
		  return listModels.getSelectedIndex();
	}
}
