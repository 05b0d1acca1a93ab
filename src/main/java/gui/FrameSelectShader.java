/*
 * A dialog that lists the Renderer's shader programs after a leading "NONE" entry, preselecting
 * the program whose id equals currentID. The program objects themselves are the list elements, so
 * getSelected returns the chosen one directly after OK has hidden the dialog.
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

import model.MyShaderProgram;

import opengl.Renderer;

public class FrameSelectShader extends JDialog{
	
	JButton btnOK = new JButton( "OK" );

	JList listModels = null;

	DefaultListModel model = new DefaultListModel();
	
	public FrameSelectShader( int currentID ){
		DefaultListModel listModel = new DefaultListModel();
		listModels = new JList ( listModel );
		
        listModels.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        listModels.setLayoutOrientation( JList.VERTICAL_WRAP );
        listModels.setVisibleRowCount( -1 );
        // Index 0 holds the string "NONE", so each shader sits one index past its position in
        // getShaders; if no id matches, nothing is preselected.
        listModel.add( listModel.getSize(), "NONE" );
        for( MyShaderProgram r : Renderer.getInstance().getShaders() ){
        	// The program object itself is the list element, and JList shows it through its
        	// toString.
        	listModel.add( listModel.getSize(), r );
        	if( r.getId() == currentID )
        		listModels.setSelectedIndex( listModel.getSize() - 1 );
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
	
	public MyShaderProgram getSelected(){
		try {
			// Choosing "NONE" makes this cast throw ClassCastException, which is caught, so both
			// NONE and no selection yield null.
			return (MyShaderProgram) listModels.getSelectedValue();
		} catch ( Exception e ) {
			return null;
		}
	}
}
