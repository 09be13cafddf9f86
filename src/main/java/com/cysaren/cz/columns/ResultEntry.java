/*
 * Data holder pairing a title with a raw list of items.
 */
package com.cysaren.cz.columns;

import java.util.ArrayList;

public final class ResultEntry {

	public String title;
	public ArrayList items;
}
