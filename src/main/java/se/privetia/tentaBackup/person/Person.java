package se.privetia.tentaBackup.person;

import java.io.Serializable;

/**
 * 
 * A contact in the phonebook. Serializable, since the list is saved with ObjectOutputStream.
 *
 */
public class Person implements Serializable {
	private static final long serialVersionUID = 1L;
	private String firstName;
	private String lastName;
	private String number;
	private String pictureDir;
	
	/**
	 * @param firstName
	 * @param lastName
	 * @param number
	 * @param pictureDir path to the person's picture
	 */
	public Person(String firstName, String lastName, String number, String pictureDir) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.number = number;
		this.pictureDir = pictureDir;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public String getNumber() {
		return number;
	}
	
	public String getPictureDir() {
		return pictureDir;
	}
	
	/**
	 * The text the main window's list shows for this person.
	 */
	@Override
	public String toString() {
		return firstName + " " + lastName + ", " + number;
	}
}
