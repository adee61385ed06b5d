/*
 * Runs the main contact-list window: a single-selection JList shows the person list held by
 * ListSingleton, with buttons and a menu to add, edit, remove, save, load and exit. Add and Edit
 * open an EditPerson dialog and hide this frame, and the dialog shows the frame again when it
 * closes. The list is stored by Java serialization of its DefaultListModel in phonebookModel.ser
 * in the working directory. On startup the constructor either creates that file empty or loads it
 * before building the window, so the JList can bind to the loaded model.
 */
package se.privetia.tentaBackup.frames;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import se.privetia.tentaBackup.list.ListSingleton;
import se.privetia.tentaBackup.person.Person;

/**
 * 
 * Main window class that will start when the program itself starts.
 *
 */
public class MainWindow implements Serializable{
	
	private static final long serialVersionUID = -7377832904737850118L;
	/**
	 * Receives the model read by loadFile before that model is handed to the singleton.
	 */
	private DefaultListModel<Person> personList;
	private JFrame frame;
	private final Action actionExit = new ActionExit();
	private final Action actionAddPerson = new ActionAddPerson();
	/**
	 * Its model is the singleton's list, so a selected index here is used directly as an index
	 * into the singleton list by edit and remove.
	 */
	private JList list;
	private final Action actionEditPerson = new ActionEditPerson();
	private final Action actionRemovePerson = new ActionRemovePerson();
	private final Action actionSave = new ActionSave();
	private final Action actionLoad = new ActionLoad();
			

	/**
	 * Launch the application.
	 * @param args str[]
	 */
	public static void main(String[] args) {
		// Builds and shows the window on the Swing event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MainWindow window = new MainWindow();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public MainWindow() {
		
		// local file for saving the phonebook on the system.
		File phonebookFile = new File("phonebookModel.ser");

		// check if file local exist
		if (!phonebookFile.exists()) {
			// if file doesnt exist be created.
			try {
				// A new empty file is not read, so on a first run the singleton keeps the list it
				// starts with.
				phonebookFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			// if file exist deserialize it into personList.
			loadFile();
		}
		
		// start the whole thing.
		initialize();
	}

	/**
	 * initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		frame.setBounds(100, 100, 800, 600);
		
		frame.setResizable(true);
			
		// The add and edit actions later switch this to DISPOSE_ON_CLOSE when they hide the frame.
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		frame.getContentPane().add(panel, BorderLayout.SOUTH);
		
		JButton btnAddPerson = new JButton("Add person");
		btnAddPerson.setAction(actionAddPerson);
		panel.add(btnAddPerson);
		
		JButton btnEditPerson = new JButton("Edit person");
		btnEditPerson.setAction(actionEditPerson);
		panel.add(btnEditPerson);
		
		JButton btnRemovePerson = new JButton("Remove person");
		btnRemovePerson.setAction(actionRemovePerson);
		panel.add(btnRemovePerson);
		

		JButton btnExit = new JButton("Exit");
		btnExit.setAction(actionExit);
		panel.add(btnExit);
		
		personList = new DefaultListModel<Person>();
		list = new JList();
		
		list.setModel(ListSingleton.getInstance().getPersonList());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		frame.getContentPane().add(list, BorderLayout.CENTER);
		

		
		JMenuBar menuBar = new JMenuBar();
		frame.setJMenuBar(menuBar);

		JMenu mnMenu = new JMenu("Menu");
		menuBar.add(mnMenu);
		
		JMenuItem mntmSaveList = new JMenuItem("Save List");
		mntmSaveList.setAction(actionSave);
		mnMenu.add(mntmSaveList);
		
		JMenuItem mntmLoadList = new JMenuItem("Load List");
		mntmLoadList.setAction(actionLoad);
		mnMenu.add(mntmLoadList);
		
		JMenuItem mntmExit = new JMenuItem("Exit");
		mntmExit.setAction(actionExit);
		mnMenu.add(mntmExit);
	}
	
	
	/**
	 * Load lists from local file.
	 */
	private void loadFile() {
		// The streams are closed even when reading fails, as it does on the empty file of a first run.
		try (FileInputStream phoneBookModel = new FileInputStream("phonebookModel.ser");
				ObjectInputStream oisModel = new ObjectInputStream(phoneBookModel)) {
			// The stream's whole object is cast to the model type and replaces the singleton's
			// list; if any caught exception occurs, the singleton keeps its current list.
			personList = (DefaultListModel<Person>) oisModel.readObject();
			ListSingleton.getInstance().setPersonList(personList);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Save lists to local file.
	 */
	private void saveFile() {
			// An empty list is never written, so an existing file keeps its previous contents and
			// a warning is shown instead.
			if(!(ListSingleton.getInstance().getPersonList().isEmpty())) {
				// Overwrites the existing file in the working directory. The streams are closed even
				// when writing fails, and the user is told that the list was not saved.
				try (FileOutputStream phonebookModel = new FileOutputStream("phonebookModel.ser");
						ObjectOutputStream oosModel = new ObjectOutputStream(phonebookModel)) {
					// Writes the singleton's model object as a whole, so loading it back restores
					// the entries in the same order.
					oosModel.writeObject(ListSingleton.getInstance().getPersonList());
					
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(frame, "Can not save file, " + e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
				}
			}
			else {
				JOptionPane.showMessageDialog(frame, "Can not save file, your contact list is empty.", "Warning", JOptionPane.WARNING_MESSAGE);
			}
	}

//////////***** START OF USER-METHODS *********//////////
	
	
	private class ActionExit extends AbstractAction {
		private static final long serialVersionUID = 4911769188064783316L;

		public ActionExit() {
			putValue(NAME, "Exit");
			putValue(SHORT_DESCRIPTION, "Exit.");
		}
		public void actionPerformed(ActionEvent e) {
			// Ends the program at once; changes since the last save are not written.
			System.exit(0);
		}
	}
	
	
	
	private class ActionAddPerson extends AbstractAction {
		private static final long serialVersionUID = -8322400591416439168L;

		public ActionAddPerson() {
			putValue(NAME, "Add person");
			putValue(SHORT_DESCRIPTION, "Add a person to your contact list.");
		}
		public void actionPerformed(ActionEvent e) { 
			new EditPerson(frame);
			// The frame stays hidden until the dialog's exit paths make it visible again.
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.setVisible(false);
		}
	}
	
	
	
	private class ActionEditPerson extends AbstractAction {
		private static final long serialVersionUID = 2005742734583948746L;

		public ActionEditPerson() {
			putValue(NAME, "Edit person");
			putValue(SHORT_DESCRIPTION, "Edit the selected person.");
		}
		
		public void actionPerformed(ActionEvent e) { 
			if (!list.isSelectionEmpty()) {
				// The index is captured here and passed along, so the dialog's save replaces the
				// entry at this same position.
				int choice = list.getSelectedIndex();
				new EditPerson(frame, ListSingleton.getInstance().getPerson(choice), choice);
				frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				frame.setVisible(false);
			}
			else{
				JOptionPane.showMessageDialog(frame, "Select a person from the list.", "Warning", JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
	
	
	private class ActionRemovePerson extends AbstractAction {
		private static final long serialVersionUID = -3478913457886087978L;

		public ActionRemovePerson() {
			putValue(NAME, "Remove person");
			putValue(SHORT_DESCRIPTION, "Remove the selected person.");
		}
		public void actionPerformed(ActionEvent e) {
			if (!list.isSelectionEmpty()) {
				int choice = list.getSelectedIndex();
				// Removes by the selected position in the singleton list; with nothing selected,
				// only a warning is shown.
				ListSingleton.getInstance().removePerson(choice);
			}
			else {
				JOptionPane.showMessageDialog(frame, "Select a person from the list.", "Warning", JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
	
	
	private class ActionSave extends AbstractAction {
		public ActionSave() {
			putValue(NAME, "Save");
			putValue(SHORT_DESCRIPTION, "Save your phonebook.");
		}
		public void actionPerformed(ActionEvent e) { 
			saveFile();
		}
	}
	
	
	private class ActionLoad extends AbstractAction {
		public ActionLoad() {
			putValue(NAME, "Load");
			putValue(SHORT_DESCRIPTION, "Load your local list.");
		}
		public void actionPerformed(ActionEvent e) {
			loadFile();
			// loadFile replaced the singleton's model, so the list view is pointed at it again.
			list.setModel(ListSingleton.getInstance().getPersonList());
		}
	}
}
