/*
 * Holds a named, optionally identified group of items plus an expanded flag.
 * UniversalExpandableListAdapter reads the items list as the children of the group.
 */
package be.cyvarix.app2bizz.adapters.expandable;

import java.util.ArrayList;

/**
 * A named group of items for UniversalExpandableListAdapter; sections sort by name.
 */
public class Section implements Comparable<Section> {

	private String name;
	private String id;
	private boolean expanded;
	private ArrayList<Object> items = new ArrayList<Object>();

	public Section(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<Object> getItems() {
		// Returns the live list, so adding to it changes the section directly.
		return items;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public int compareTo(Section other) {
		// Case-sensitive; a section with a null name throws when compared.
		return name.compareTo(other.name);
	}

	public void setItems(ArrayList<?> items) {
		// Copies the given list, so later changes to the caller's list do not reach the section.
		this.items = new ArrayList<Object>(items);
	}
}
