/*
 * Pairs a conference with the divisions listed under it.
 */
package com.melrera.fan360;

import java.util.List;

public class ConferenceFull {

	public Conference conference;

	public List<Division> divisions;
}
