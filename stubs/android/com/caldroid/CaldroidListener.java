package com.caldroid;

/**
 * Stand-in for the early com.caldroid.CaldroidListener (Caldroid calendar library): the served
 * com.roomorama.caldroid 3.0.1 listener under its old name.
 */
public abstract class CaldroidListener extends com.roomorama.caldroid.CaldroidListener {
}
