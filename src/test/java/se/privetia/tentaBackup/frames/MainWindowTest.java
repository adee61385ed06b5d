/*
 * Each test starts from a deleted phonebookModel.ser and an empty shared list in ListSingleton,
 * launches MainWindow.main, and then finds components by their text or type. Most actions go
 * through onEdt, which runs them on the event dispatch thread and waits, so the asserts that
 * follow see the finished result. Clicks that open a modal chooser or warning are queued with
 * invokeLater instead, and await and waitFor poll until that dialog shows. After each test,
 * closeWindows disposes every window.
 */
package se.privetia.tentaBackup.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.privetia.tentaBackup.list.ListSingleton;
import se.privetia.tentaBackup.person.Person;

/**
 * Drives the program as a user does: MainWindow.main, its buttons and menu, and the EditPerson
 * dialog. Surefire runs it in target/test-run, so phonebookModel.ser is written there.
 */
class MainWindowTest {
	private static final String SELECT = "Select a person from the list.";
	/**
	 * The path is relative, so it resolves against the working directory, where the tests expect
	 * the program to create and read the file.
	 */
	private final File phonebookFile = new File("phonebookModel.ser");
	private JFrame frame;
	private JList<?> list;
	private File picture;
	private File notPicture;

	@BeforeEach
	void start(@TempDir File dir) throws Exception {
		picture = new File(dir, "wide.png");
		// The image is 300 by 150, a 2:1 ratio, so the dialog's preview of it is expected to be
		// 150 by 75.
		ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", picture);
		notPicture = new File(dir, "notes.txt");
		// This file can be chosen in the chooser but is not an image, so choosing it must leave
		// the picture field empty.
		Files.writeString(notPicture.toPath(), "not a picture");
		// Deleting the file first means startup sees no file, which
		// startWithNoFileCreatesAnEmptyOne depends on.
		phonebookFile.delete();
		startProgram();
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Dialogs are disposed too, so the next startProgram finds only its own frame showing.
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	@Test
	void startWithNoFileCreatesAnEmptyOne() {
		assertTrue(frame.isShowing());
		assertTrue(phonebookFile.exists());
		assertEquals(0, phonebookFile.length());
		assertEquals(0, list.getModel().getSize());
	}

	@Test
	void addPersonEnablesSaveOnlyWithAllFourFieldsAndAddsThePerson() throws Exception {
		click(button(frame, "Add person"));
		EditPerson dialog = dialog();
		// The main frame stays hidden while the dialog is open.
		assertFalse(frame.isVisible());
		List<JTextField> fields = find(dialog, JTextField.class);
		AbstractButton save = button(dialog, "Save");
		fill(fields.get(0), "Anna");
		fill(fields.get(1), "Svensson");
		fill(fields.get(2), "0701234567");
		// After the three text fields are filled, only the picture field is missing, so Save must
		// still be disabled.
		choosePicture(dialog, notPicture);
		assertEquals("", fields.get(3).getText());
		assertFalse(save.isEnabled());

		choosePicture(dialog, picture);
		assertEquals(picture.getAbsolutePath(), fields.get(3).getText());
		// The 300 pixel width halves to 150 and the 150 pixel height halves to 75.
		assertEquals(150, dialog.getLblPicture().getIcon().getIconWidth());
		assertEquals(75, dialog.getLblPicture().getIcon().getIconHeight());
		assertTrue(save.isEnabled());
		// Clearing any one of the four fields must disable Save again.
		fill(fields.get(0), "");
		assertFalse(save.isEnabled());
		fill(fields.get(0), "Anna");

		click(save);
		assertTrue(frame.isVisible());
		assertFalse(dialog.isDisplayable());
		assertEquals(1, list.getModel().getSize());
		Person added = (Person) list.getModel().getElementAt(0);
		assertEquals("Svensson", added.getLastName());
		assertEquals(picture.getAbsolutePath(), added.getPictureDir());
		assertTrue(added.toString().contains("Anna") && added.toString().contains("0701234567"));
	}

	@Test
	void cancelOrClosingTheDialogAddsNothing() throws Exception {
		click(button(frame, "Add person"));
		fill(find(dialog(), JTextField.class).get(0), "Anna");
		click(button(dialog(), "Cancel"));
		assertTrue(frame.isVisible());

		click(button(frame, "Add person"));
		EditPerson dialog = dialog();
		// This sends the same event as the title bar's close button.
		onEdt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		assertTrue(frame.isVisible());
		assertFalse(dialog.isDisplayable());
		assertEquals(0, list.getModel().getSize());
	}

	@Test
	void editPersonReplacesTheSelectedEntryInPlace() throws Exception {
		// The warning is checked before anyone is added, so nothing can be selected yet.
		assertEquals(SELECT, warningAfter(button(frame, "Edit person")));
		addPeople("Anna", "Bo");
		onEdt(() -> list.setSelectedIndex(1));
		click(button(frame, "Edit person"));
		EditPerson dialog = dialog();
		List<JTextField> fields = find(dialog, JTextField.class);
		assertEquals("Bo", fields.get(0).getText());
		assertEquals(picture.getAbsolutePath(), fields.get(3).getText());
		assertEquals(150, dialog.getLblPicture().getIcon().getIconWidth());

		fill(fields.get(2), "999");
		click(button(dialog, "Save"));
		assertEquals(2, list.getModel().getSize());
		assertEquals("Anna", ((Person) list.getModel().getElementAt(0)).getFirstName());
		assertEquals("999", ((Person) list.getModel().getElementAt(1)).getNumber());

		// Cecilia's picture path points to the text file, so the label keeps its text "Bild" and
		// shows no icon.
		onEdt(() -> ListSingleton.getInstance().addPersonList(new Person("Cecilia", "Svensson", "070", notPicture.getAbsolutePath())));
		onEdt(() -> list.setSelectedIndex(2));
		click(button(frame, "Edit person"));
		assertFalse(frame.isVisible());
		assertEquals("Bild", dialog().getLblPicture().getText());
	}

	@Test
	void removePersonRemovesTheSelectedOne() throws Exception {
		addPeople("Anna", "Bo");
		assertEquals(SELECT, warningAfter(button(frame, "Remove person")));
		onEdt(() -> list.setSelectedIndex(0));
		click(button(frame, "Remove person"));
		assertEquals(1, list.getModel().getSize());
		assertEquals("Bo", ((Person) list.getModel().getElementAt(0)).getFirstName());
	}

	@Test
	void saveRefusesAnEmptyListAndAWrittenListIsListedAtTheNextStart() throws Exception {
		assertEquals("Can not save file, your contact list is empty.", warningAfter(menuItem("Save")));
		assertEquals(0, phonebookFile.length());

		addPeople("Anna");
		click(menuItem("Save"));
		// The restart resets the shared list to empty, so the one entry seen afterwards can only
		// come from the file.
		closeWindows();
		startProgram();
		assertEquals(1, list.getModel().getSize());
		assertEquals("Anna", ((Person) list.getModel().getElementAt(0)).getFirstName());
	}

	@Test
	void loadShowsTheSavedListOnScreen() throws Exception {
		addPeople("Anna", "Bo");
		click(menuItem("Save"));
		onEdt(() -> list.setSelectedIndex(0));
		click(button(frame, "Remove person"));

		click(menuItem("Load"));
		// After Load, the list must show the very model that the singleton holds, not a copy of
		// it.
		assertSame(ListSingleton.getInstance().getPersonList(), list.getModel());
		assertEquals(2, list.getModel().getSize());
		assertEquals("Anna", ((Person) list.getModel().getElementAt(0)).getFirstName());
	}

	@Test
	void exitButtonAndMenuEndTheProgram() throws Exception {
		// The manager permits every other check but throws on exit with the status in its message,
		// so System.exit(0) becomes an exception that onEdt passes on to assertThrows.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertEquals("exit 0", assertThrows(SecurityException.class, () -> click(button(frame, "Exit"))).getMessage());
			assertEquals("exit 0", assertThrows(SecurityException.class, () -> click(menuItem("Exit"))).getMessage());
		} finally {
			// The manager is removed even if an assert fails, so the tests that follow can run
			// normally.
			System.setSecurityManager(null);
		}
	}

	/**
	 * Starts the program through its main method with an empty shared list, as a new run has.
	 */
	private void startProgram() throws Exception {
		// The singleton outlives the windows between tests in the same JVM, so its list is reset
		// here.
		ListSingleton.getInstance().setPersonList(new DefaultListModel<>());
		MainWindow.main(new String[0]);
		// This empty task runs only after the events that main has already queued, so the frame
		// exists once it returns.
		onEdt(() -> {
		});
		// Disposed frames from earlier tests are still listed but are not showing, so only the new
		// frame is picked.
		for (Frame shown : Frame.getFrames()) {
			if (shown.isShowing()) {
				frame = (JFrame) shown;
			}
		}
		list = find(frame, JList.class).get(0);
	}

	private void addPeople(String... firstNames) throws Exception {
		onEdt(() -> {
			for (String firstName : firstNames) {
				ListSingleton.getInstance().addPersonList(new Person(firstName, "Svensson", "070", picture.getAbsolutePath()));
			}
		});
	}

	/**
	 * Picks the file in the chooser that Dir opens, and waits until Dir has handled it.
	 */
	private void choosePicture(EditPerson dialog, File file) throws Exception {
		// The chooser is modal, so a click made with invokeAndWait would not return while the
		// chooser is open; queuing the click lets this thread go on and find the chooser.
		SwingUtilities.invokeLater(button(dialog, "Dir")::doClick);
		JDialog chooserDialog = await(JFileChooser.class);
		JFileChooser chooser = find(chooserDialog, JFileChooser.class).get(0);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> !chooserDialog.isDisplayable());
		// This empty task lets the rest of Dir's handler, such as the preview and the field
		// update, finish before the caller asserts.
		onEdt(() -> {
		});
	}

	/**
	 * Clicks the button later, reads the warning it raises, and closes it with OK.
	 */
	private String warningAfter(AbstractButton button) throws Exception {
		// The warning is modal, so the click is queued for the same reason as in choosePicture.
		SwingUtilities.invokeLater(button::doClick);
		JDialog warning = await(JOptionPane.class);
		String message = (String) find(warning, JOptionPane.class).get(0).getMessage();
		click(button(warning, "OK"));
		return message;
	}

	private EditPerson dialog() {
		for (Window window : Window.getWindows()) {
			if (window instanceof EditPerson && window.isShowing()) {
				return (EditPerson) window;
			}
		}
		throw new AssertionError("no EditPerson dialog is showing");
	}

	/**
	 * Waits for a showing dialog that holds a component of the given type.
	 */
	private JDialog await(Class<? extends Component> content) throws Exception {
		// A one-element array holds the result because the lambda cannot assign a local variable.
		JDialog[] found = new JDialog[1];
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				// If several dialogs match, the last one listed wins.
				if (window instanceof JDialog && window.isShowing() && !find(window, content).isEmpty()) {
					found[0] = (JDialog) window;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private void waitFor(BooleanSupplier condition) throws Exception {
		// It polls up to 100 times, 50 ms apart, which is about 5 seconds, then checks once more
		// so that a timeout fails with "timed out".
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	private JMenuItem menuItem(String text) {
		for (Component item : frame.getJMenuBar().getMenu(0).getMenuComponents()) {
			if (((JMenuItem) item).getText().equals(text)) {
				return (JMenuItem) item;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	private AbstractButton button(Container root, String text) {
		// Only JButtons are searched and the first one whose text matches is returned; the OK
		// button in a warning is found the same way.
		for (JButton button : find(root, JButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * All components of a type below root, in the order they were added.
	 */
	private <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// The search is depth-first, so each match comes before any matches nested inside it.
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	private void fill(JTextField field, String text) throws Exception {
		onEdt(() -> field.setText(text));
	}

	private void click(AbstractButton button) throws Exception {
		onEdt(button::doClick);
	}

	private void onEdt(Runnable task) throws Exception {
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InvocationTargetException e) {
			// The runtime cause is rethrown unwrapped, so a SecurityException from exit reaches
			// assertThrows with its own type and message.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw e;
		}
	}
}
