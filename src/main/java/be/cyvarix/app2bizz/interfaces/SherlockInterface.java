/*
 * Single-method contract: implementors report whether their title responds to clicks.
 */
package be.cyvarix.app2bizz.interfaces;

/**
 * Common contract of the screens built on the action bar frame.
 */
public interface SherlockInterface {

	boolean isTitleClickable();
}
