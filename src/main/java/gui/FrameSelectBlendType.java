/*
 * A dialog that lists every BlendType.TYPE name, with the caller's current type preselected. The
 * OK button only hides the dialog, so the caller reads the choice afterwards through getSelected,
 * which maps the chosen name back to its enum constant.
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

import variables.BlendType;

public class FrameSelectBlendType extends JDialog{
	
	JButton btnOK = new JButton( "OK" );

	JList listModels = null;
	
	public FrameSelectBlendType( BlendType.TYPE currentTYPE ){
		DefaultListModel model = new DefaultListModel();
		listModels = new JList ( model );
		
        // Vertical wrap with a visible row count of -1 fills columns downward and then across to
        // fit the 180x220 scroller.
        listModels.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        listModels.setLayoutOrientation( JList.VERTICAL_WRAP );
        listModels.setVisibleRowCount( -1 );
        for( BlendType.TYPE t : BlendType.TYPE.values() ){
	    	  model.add( model.getSize(), t.name() );
	    	  // Entries follow enum order, so the matching entry is always the last one added, at
	    	  // index size - 1.
	    	  if( t.equals( currentTYPE ) )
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
	 * Compares each enum name against the selected string; with no selection getSelectedValue is
	 * null, nothing matches and null is returned.
	 */
	public BlendType.TYPE getSelected(){
		  for( BlendType.TYPE t : BlendType.TYPE.values() ){
			  if( t.name().equals( listModels.getSelectedValue() ) )
				  return t;
		  }
		  return null;
	}
}
