/*
 * Shows a dialog that collects a first name, last name, number and picture path for one contact,
 * then either adds a new Person to the shared ListSingleton list or replaces the entry at a given
 * index. The caller hides its main frame while the dialog is open, and each way out (Cancel, Save
 * or the window's close button) disposes the dialog and shows that frame again. Save stays enabled
 * only while all four text fields are non-empty, and document listeners recheck this on every
 * edit. A chosen picture is decoded, scaled with Scalr to a 150 by 150 target and shown in a
 * label. Each constructor must create the text fields before calling initialize, because
 * initialize places those fields in the layout and attaches their listeners.
 */
package se.privetia.tentaBackup.frames;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.imgscalr.Scalr;

import se.privetia.tentaBackup.list.ListSingleton;
import se.privetia.tentaBackup.person.Person;

/**
 * 
 * A JDialog window class for adding or editing a Person to the personList.
 *
 */
public class EditPerson extends JDialog {
	/**
	 * Holds the form panel in its center and the picture panel on its east side; the Save and
	 * Cancel row sits directly in the content pane instead.
	 */
	private final JPanel contentPanel = new JPanel();
	private JTextField textFieldFirstName;
	private JTextField textFieldLastName;
	private JTextField textFieldNumber;
	private JTextField textFieldPictureDir;
	/**
	 * The picture file last loaded, either from the edited person's stored path or from the file
	 * chooser.
	 */
	private File imageFile;
	BufferedImage normalImage;
	BufferedImage resizedImage;
	private final Action actionExit = new ActionExit();
	private final Action actionSave = new ActionSave();
	private final Action actionDir = new ActionDir();
	/**
	 * The frame that is hidden while the dialog is open; every exit path makes it visible again.
	 */
	private JFrame mw;
	private Person person;
	/**
	 * Decides in ActionSave whether the fields become a new entry or replace the entry at choice.
	 */
	private Boolean isNewPerson;
	/**
	 * Index of the edited person in the singleton list; set only by the edit constructor and read
	 * only when isNewPerson is false.
	 */
	private int choice;
	private JLabel lblPicture;
	private WindowListener wi;
	/**
	 * Created inside initialize, so no code may enable or disable it before initialize has run.
	 */
	private JButton saveButton;
	
	/**
	 * Constructor to add a startingWindow reference to this class.
	 * This constructor is to be used in case of a new person is 
	 * to be added.
	 * @param startingWindow
	 */
	public EditPerson(JFrame startingWindow) {
		mw = startingWindow;
		
		isNewPerson = true;
		textFieldFirstName = new JTextField();
		textFieldLastName = new JTextField();
		textFieldNumber = new JTextField();
		textFieldPictureDir = new JTextField();
		textFieldPictureDir.setEditable(false);
		initialize();
		
		// All four fields start empty and no document event has fired yet, so Save is disabled
		// directly to match the rule in setSaveButtonState.
		saveButton.setEnabled(false);
	}
	
	
	/**
	 * Constructor fields to add startingWindow(JFrame) and Person 
	 * reference to this class. This constructor is to be used when
	 * you want to edit a person.
	 * @param startingWindow
	 * @param person
	 * @param choice
	 */
	public EditPerson(JFrame startingWindow, Person person, int choice) {
		mw = startingWindow;
		this.person = person;
		this.choice = choice;
		isNewPerson = false;
		// The fields get their text at construction, before initialize attaches the document
		// listeners, so no listener runs while saveButton is still null.
		textFieldFirstName = new JTextField(person.getFirstName());
		textFieldLastName = new JTextField(person.getLastName());
		textFieldNumber = new JTextField(person.getNumber());
		textFieldPictureDir = new JTextField(person.getPictureDir());
		initialize();
		
		// Loads the stored picture; if reading fails, the stack trace is printed and the label
		// keeps its placeholder text, while the path field still holds the stored path.
		imageFile = new File(person.getPictureDir());
		try {
			normalImage = ImageIO.read(imageFile);
			// ImageIO.read returns null for a file it cannot decode, which counts as a failed read.
			if (normalImage == null) {
				throw new IOException("Can not read " + imageFile + " as a picture");
			}
			resizedImage = Scalr.resize(normalImage, 150, 150);
			lblPicture.setIcon(new ImageIcon(resizedImage));
			lblPicture.setText("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Enabled without checking the fields; the first edit to any field rechecks them through
		// setSaveButtonState.
		saveButton.setEnabled(true);
		
		
	}
	
	/**
	 * Sets properties and adds eventlisteners to the JDialog and it's components.
	 */
	private void initialize() {
		setVisible(true);
		setBounds(100, 100, 450, 300);
		
		// overrides the force close
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		// Because closing does nothing by default here, this listener is the window button's only
		// effect: it shows the main frame again and disposes the dialog without saving.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				mw.setVisible(true);
				dispose();
			}
		});
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			JPanel panel = new JPanel();
			contentPanel.add(panel, BorderLayout.CENTER);
			GridBagLayout gbl_panel = new GridBagLayout();
			// Column 1 holds the labels and the picture button, and column 2 holds the text
			// fields; only column 2 has weight, so it takes any extra width. Rows 1 to 3 hold the
			// name and number fields, row 5 holds the picture row, and rows 0 and 4 hold no
			// component.
			gbl_panel.columnWidths = new int[]{22, 83, 123, 0, 0};
			gbl_panel.rowHeights = new int[]{0, 24, 22, 0, 0, 0, 0};
			gbl_panel.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
			gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			panel.setLayout(gbl_panel);
			{
				JLabel lblFirstName = new JLabel("First name");
				GridBagConstraints gbc_lblFirstName = new GridBagConstraints();
				gbc_lblFirstName.insets = new Insets(0, 0, 5, 5);
				gbc_lblFirstName.anchor = GridBagConstraints.EAST;
				gbc_lblFirstName.gridx = 1;
				gbc_lblFirstName.gridy = 1;
				panel.add(lblFirstName, gbc_lblFirstName);
			}
			GridBagConstraints gbc_textFieldFirstName = new GridBagConstraints();
			gbc_textFieldFirstName.insets = new Insets(0, 0, 5, 5);
			gbc_textFieldFirstName.fill = GridBagConstraints.HORIZONTAL;
			gbc_textFieldFirstName.gridx = 2;
			gbc_textFieldFirstName.gridy = 1;
			panel.add(textFieldFirstName, gbc_textFieldFirstName);
			textFieldFirstName.setColumns(10);
			
			// documentListener for textfield
			textFieldFirstName.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent event) {
					setSaveButtonState();
				}

				@Override
				public void insertUpdate(DocumentEvent event) {
					setSaveButtonState();
				}

				@Override
				public void removeUpdate(DocumentEvent event) {
					setSaveButtonState();
				}
			});
			
			JLabel lblLastName = new JLabel("Last name");
			{
				GridBagConstraints gbc_lblLastName = new GridBagConstraints();
				gbc_lblLastName.anchor = GridBagConstraints.EAST;
				gbc_lblLastName.insets = new Insets(0, 0, 5, 5);
				gbc_lblLastName.gridx = 1;
				gbc_lblLastName.gridy = 2;
				panel.add(lblLastName, gbc_lblLastName);
			}
			{
				GridBagConstraints gbc_textFieldLastName = new GridBagConstraints();
				gbc_textFieldLastName.insets = new Insets(0, 0, 5, 5);
				gbc_textFieldLastName.fill = GridBagConstraints.HORIZONTAL;
				gbc_textFieldLastName.gridx = 2;
				gbc_textFieldLastName.gridy = 2;
				panel.add(textFieldLastName, gbc_textFieldLastName);
				textFieldLastName.setColumns(10);
			}
			
			// documentListener for textfield
			textFieldLastName.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent event) {
					setSaveButtonState();
				}

				@Override
				public void insertUpdate(DocumentEvent event) {
					setSaveButtonState();
				}

				@Override
				public void removeUpdate(DocumentEvent event) {
					setSaveButtonState();
				}
			});
			
			JLabel lblNumber = new JLabel("Number");
			{
				GridBagConstraints gbc_lblNumber = new GridBagConstraints();
				gbc_lblNumber.anchor = GridBagConstraints.EAST;
				gbc_lblNumber.insets = new Insets(0, 0, 5, 5);
				gbc_lblNumber.gridx = 1;
				gbc_lblNumber.gridy = 3;
				panel.add(lblNumber, gbc_lblNumber);
			}
			{
				GridBagConstraints gbc_textFieldNumber = new GridBagConstraints();
				gbc_textFieldNumber.insets = new Insets(0, 0, 5, 5);
				gbc_textFieldNumber.fill = GridBagConstraints.HORIZONTAL;
				gbc_textFieldNumber.gridx = 2;
				gbc_textFieldNumber.gridy = 3;
				panel.add(textFieldNumber, gbc_textFieldNumber);
				textFieldNumber.setColumns(10);
			}
			
			// documentListener for textfield
			textFieldNumber.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent event) {
					setSaveButtonState();
				}

				@Override
				public void insertUpdate(DocumentEvent event) {
					setSaveButtonState();
				}

				@Override
				public void removeUpdate(DocumentEvent event) {
					setSaveButtonState();
				}
			});
			
			JButton btnChangePicture = new JButton("Picture");
			// setAction replaces the button text with the action's name, so the button reads
			// "Dir", not "Picture".
			btnChangePicture.setAction(actionDir);
			GridBagConstraints gbc_btnChangePicture = new GridBagConstraints();
			gbc_btnChangePicture.insets = new Insets(0, 0, 0, 5);
			gbc_btnChangePicture.gridx = 1;
			gbc_btnChangePicture.gridy = 5;
			panel.add(btnChangePicture, gbc_btnChangePicture);
			{
				GridBagConstraints gbc_textFieldPictureDir = new GridBagConstraints();
				gbc_textFieldPictureDir.insets = new Insets(0, 0, 0, 5);
				gbc_textFieldPictureDir.fill = GridBagConstraints.HORIZONTAL;
				gbc_textFieldPictureDir.gridx = 2;
				gbc_textFieldPictureDir.gridy = 5;
				panel.add(textFieldPictureDir, gbc_textFieldPictureDir);
				// Read-only, so inside the dialog only ActionDir can change the picture path.
				textFieldPictureDir.setEditable(false);
				textFieldPictureDir.setColumns(10);
			}
			
			// documentListener for textfield
			textFieldPictureDir.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent event) {
					setSaveButtonState();
				}

				@Override
				public void insertUpdate(DocumentEvent event) {
					setSaveButtonState();
				}

				@Override
				public void removeUpdate(DocumentEvent event) {
					setSaveButtonState();
				}
			});
		}
		{
			JPanel panel = new JPanel();
			contentPanel.add(panel, BorderLayout.EAST);
			GridBagLayout gbl_panel1 = new GridBagLayout();
			// A single fixed-width column; the picture row is taller, which leaves room for the
			// scaled image.
			gbl_panel1.columnWidths = new int[]{195, 0};
			gbl_panel1.rowHeights = new int[]{57, 115, 0};
			gbl_panel1.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panel1.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			panel.setLayout(gbl_panel1);
			{
				JLabel lblPictureText = new JLabel("Picture");
				GridBagConstraints gbc_lblPictureText = new GridBagConstraints();
				gbc_lblPictureText.insets = new Insets(0, 0, 5, 0);
				gbc_lblPictureText.gridx = 0;
				gbc_lblPictureText.gridy = 0;
				panel.add(lblPictureText, gbc_lblPictureText);
			}
			{
				// The placeholder text stays until a picture loads; each loader then sets the icon
				// and clears the text.
				lblPicture = new JLabel("Bild");
				GridBagConstraints gbc_lblPicture = new GridBagConstraints();
				gbc_lblPicture.gridx = 0;
				gbc_lblPicture.gridy = 1;
				panel.add(lblPicture, gbc_lblPicture);
			}
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				saveButton = new JButton("Save");
				// Like the other buttons, its text comes from the action's name.
				saveButton.setAction(actionSave);
				saveButton.setActionCommand("OK");
				buttonPane.add(saveButton);
				// Pressing Enter in the dialog clicks Save, but only while the button is enabled.
				getRootPane().setDefaultButton(saveButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.setAction(actionExit);
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}
	
	
	/**
	 * Checks the textfields where user shall input when adding or editing a
	 * person and check if any is empty or not. To see if the save button shall 
	 * be enabled or not.
	 */
	public void setSaveButtonState() {
		// Whitespace counts as content. For example, with first "Ann", last "Berg", a chosen
		// picture and an empty number, Save is disabled; typing "1" fires insertUpdate, every
		// field is then non-empty and Save becomes enabled.
		if (textFieldFirstName.getText().isEmpty() || 
				textFieldLastName.getText().isEmpty() || 
				textFieldNumber.getText().isEmpty() || 
				textFieldPictureDir.getText().isEmpty()) {
			
			saveButton.setEnabled(false);	
		} else {
			saveButton.setEnabled(true);
		}
	}


	public JLabel getLblPicture() {
		return lblPicture;
	}


	/**
	 * Shows the given image at its own size, with no scaling, and clears the placeholder text.
	 */
	public void setLblPicture(BufferedImage bi) {
		lblPicture.setIcon(new ImageIcon(bi));
		lblPicture.setText("");
	}
	
	
///////////*********** START OF USER-METHODS - ActionListeners ***********///////////
	
	private class ActionExit extends AbstractAction {
		public ActionExit() {
			putValue(NAME, "Cancel");
			putValue(SHORT_DESCRIPTION, "Cancel and go back.");
		}
		/**
		 * Discards all edits: nothing is written to the singleton list.
		 */
		public void actionPerformed(ActionEvent e) {
			dispose();
			mw.setVisible(true);
		}
	}
	
	private class ActionSave extends AbstractAction {
		public ActionSave() {
			putValue(NAME, "Save");
			putValue(SHORT_DESCRIPTION, "Save this person to your contact list.");
		}
		/**
		 * Builds a fresh Person from the current field text instead of changing the Person passed
		 * to the constructor. A new entry is appended; an edit replaces the entry at the index
		 * captured when the dialog opened.
		 */
		public void actionPerformed(ActionEvent e) { 
			// save
			if (isNewPerson == true) {
				ListSingleton.getInstance().addPersonList((new Person(textFieldFirstName.getText(),
						textFieldLastName.getText(), textFieldNumber.getText(), textFieldPictureDir.getText())));
			}
			else {
				ListSingleton.getInstance().updatePerson(choice, new Person(textFieldFirstName.getText(),
						textFieldLastName.getText(), textFieldNumber.getText(), textFieldPictureDir.getText()));
			}
			dispose();
			mw.setVisible(true);
		}
	}
	
	private class ActionDir extends AbstractAction {
		public ActionDir() {
			putValue(NAME, "Dir");
			putValue(SHORT_DESCRIPTION, "Click here to choose a picture");
		}
		
		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = new JFileChooser();
			// The filter only limits what the chooser lists by extension; a matching file may
			// still fail to decode, which is why the null check follows.
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
					"PNG, JPG, JPEG and gif", "png", "gif", "jpg", "jpeg");
			chooser.setFileFilter(filter);
			// Cancel or an error leaves the current picture and path as they are.
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Stores the absolute path, so the saved picture path does not depend on the
				// working directory.
				imageFile = new File(chooser.getSelectedFile().getAbsolutePath());
				try {
					normalImage = ImageIO.read(imageFile);
					if (normalImage == null) {
						throw new IOException("Can not read " + imageFile + " as a picture");
					}
					resizedImage = Scalr.resize(normalImage, 150, 150);
					lblPicture.setIcon(new ImageIcon(resizedImage));
					lblPicture.setText("");
					// The path is stored only once the picture is read, so a file that fails leaves
					// the current picture and path as they are.
					textFieldPictureDir.setText(imageFile.getAbsolutePath());
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
