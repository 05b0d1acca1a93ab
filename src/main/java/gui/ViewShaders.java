/*
 * Lists the renderer's enabled shader programs beside an editor for the one selected. The buttons
 * never create or drop shader objects: Add re-enables the first disabled entry under a new name,
 * Del disables the selected entry and renames it, and Rename changes the selected name when no
 * enabled shader uses it. Each change ends in refreshList, which rebuilds the model from the
 * renderer's list and selects the last entry. That selection then hands the shader to the editor
 * through the list's selection listener.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import model.MyShaderProgram;

import opengl.Renderer;

public class ViewShaders extends JPanel
{
	private JList listShaders;
	private DefaultListModel model = new DefaultListModel();
	/**
	 * Lets the anonymous listeners below pass this panel as the dialog parent, since inside them
	 * this would be the listener.
	 */
	ViewShaders dialog = this;

	private JButton btnAddShader= new JButton("Add");
	private JButton btnDelShader= new JButton("Del");
	private JButton btnRenameShader= new JButton("Rename");
	
	private BorderLayout layout = new BorderLayout();

	/**
	 * Built as a field, so it already exists when the constructor's first refreshList shows or
	 * hides it.
	 */
	private PanelShaderEditor panEditor = new PanelShaderEditor(0);

	public ViewShaders()
	{
		setLayout(new BorderLayout());

		// Liste von Shadern:
		refreshList();
		listShaders = new JList(model);

		// Erzeuge Liste Panel:
		JPanel panel1 = new JPanel(layout);
		JScrollPane spList = new JScrollPane(listShaders);
		panel1.add(spList,BorderLayout.CENTER);
		// Buttons zum Hinzufügen und Entfernen:
		Box boxAddRem = new Box(BoxLayout.X_AXIS);
		boxAddRem.add(btnAddShader);
		boxAddRem.add(btnDelShader);
		boxAddRem.add(btnRenameShader);
		panel1.add(boxAddRem,BorderLayout.SOUTH);

		// Add the ShaderEditorPane:
		add(panEditor,BorderLayout.CENTER);

		// Add the Shader Pane:
		add(panel1,BorderLayout.EAST);

		btnAddShader.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {

				// Enter name for shader:
				String oldName = "New Shader";
				String name = (String)JOptionPane.showInputDialog(
					dialog,
					"Enter a name for the new shader:\n",
					"Create a new shader",JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					oldName);

				// Reuse a deleted shader with that name, unless the name is already taken:
				if(!"".equals(name) && name != null) {
					// Any enabled shader with that name blocks it, also one listed after a disabled one.
					for(MyShaderProgram sp : Renderer.getInstance().getShaders()) {
						if(sp.enabled && sp.getName().equals(name)) {
							JOptionPane.showMessageDialog(dialog,"Shader with that name already exists!");
							return;
						}
					}
					// Takes the first disabled shader in renderer order, whatever its old name. If
					// no disabled entry is left, the loop falls through to the message below.
					Iterator<MyShaderProgram> iterator = Renderer.getInstance().getShaders().iterator();
					 while(iterator.hasNext()) {
						 MyShaderProgram sp = iterator.next();
						 if(!sp.enabled) {
							sp.enabled=true;
							sp.setName(name);
							refreshList();
							return;
						 }
					 }
					JOptionPane.showMessageDialog(dialog,"No free shader left!");
				 }
			}});

		btnDelShader.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				// Really delete?
				int answer = JOptionPane.showConfirmDialog(dialog, "Do you want to delete selected shader?","Delete shader",JOptionPane.YES_NO_OPTION);
				if(answer==JOptionPane.YES_OPTION) {
					// Null when nothing is selected, and then the identity match below finds
					// nothing and no shader changes.
					MyShaderProgram selected = (MyShaderProgram)listShaders.getSelectedValue();
					// Delete shader (only set to disabled and rename):
					Iterator<MyShaderProgram> iterator = Renderer.getInstance().getShaders().iterator();
					 while(iterator.hasNext()) {
						 MyShaderProgram sp = iterator.next();
						 if(sp==selected) {
							// TODO: Delete shader properly, wenn list of shader really necessary.
							sp.enabled=false;
							sp.setName("DELETED!");
							refreshList();
							return;
						 }
					}
				}
			}});

		listShaders.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent event) {
				// Skips the work when the list is empty, where there is no shader to hand to the
				// editor.
				if(listShaders.getModel().getSize()>0) {
					// indexOf counts disabled entries too, so this is the position in the renderer
					// list, not in this list. With renderer list A, B (disabled), C, selecting C
					// gives 2.
					int shaderNum=Renderer.getInstance().getShaders().indexOf(listShaders.getSelectedValue());
					panEditor.SetShader((MyShaderProgram)listShaders.getSelectedValue(),shaderNum);
				}
			}
		}
		);
		
		btnRenameShader.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				MyShaderProgram selected = (MyShaderProgram)listShaders.getSelectedValue();
				if(selected!=null) {
					String oldName = selected.getName();
					String name = (String)JOptionPane.showInputDialog(
					dialog,
					"Enter a name for the new shader:\n",
					"Rename",JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					oldName);
					if(name!=null && !name.equals("")) {
						boolean exists=false;
						Iterator<MyShaderProgram> iterator = Renderer.getInstance().getShaders().iterator();
						while(iterator.hasNext()) {
							MyShaderProgram sp = iterator.next();
							// The selected shader counts too, so keeping its current name is
							// refused as already taken.
							if(sp.getName().equals(name) && sp.enabled) {
								exists=true;
							}
						}
						if(!exists) {
							selected.setName(name);
							refreshList();
							return;
						}
						else {
							JOptionPane.showMessageDialog(dialog,"Shader with that name already exists!");
						}
					 }
				}
			}});
	}

	public void refreshList() {

		model.removeAllElements();
		int i=0;
		System.out.println("refreshList");
		for(MyShaderProgram sp: Renderer.getInstance().getShaders()) {
			if(sp.enabled) {
				// i counts only added entries, so each enabled shader is appended in renderer
				// order.
				model.add(i, sp);
				i++;
			}
		}
		if(model.size()==0) {
			panEditor.setEnabled(false);
			panEditor.setVisible(false);
		}
		else {
			panEditor.setEnabled(true);
			panEditor.setVisible(true);			
		}
		try {
			// Leaves the last enabled shader selected, which fires the selection listener and
			// loads that shader into the editor.
			listShaders.setSelectedIndex(model.getSize()-1);
		}
		catch(Exception e) {
			// unimportant
		}
	}

}
