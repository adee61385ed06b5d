/*
 * Holds one shared, lazily created Swing list model of Person objects that callers read and edit
 * by zero-based index; each change notifies views registered on the model.
 */
package se.privetia.tentaBackup.list;

import java.io.Serializable;

import javax.swing.DefaultListModel;

import se.privetia.tentaBackup.person.Person;

public class ListSingleton implements Serializable{
	private static final long serialVersionUID = -276285094212740281L;
	private static ListSingleton instance = null;
	private DefaultListModel<Person> personList;
	
	
	private ListSingleton(){
		personList = new DefaultListModel<>();
	}
	
	public static ListSingleton getInstance(){
		if(instance == null){
			instance = new ListSingleton();
		}
		
		return instance;
	}
	
	public DefaultListModel<Person> getPersonList() {
		return personList;
	}

	/**
	 * References previously returned by getPersonList still point at the replaced model.
	 */
	public void setPersonList(DefaultListModel<Person> personList) {
		this.personList = personList;
	}
	
	public void addPersonList(Person person){
		personList.addElement(person);
	}
	
	/**
	 * Out-of-range indexes make DefaultListModel throw ArrayIndexOutOfBoundsException.
	 */
	public Person getPerson(int choice){
		return personList.getElementAt(choice);
	}
	
	public void updatePerson(int choice, Person person){
		personList.set(choice, person);
	}
	
	/**
	 * Later elements shift down one, so saved indexes above choice go stale.
	 */
	public void removePerson(int choice){
		personList.removeElementAt(choice);
	}
	
	
}
