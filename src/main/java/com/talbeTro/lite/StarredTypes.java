package com.talbeTro.lite;

/**
 * Which item types can be starred, indexed by type code.
 */
public final class StarredTypes {

	/** Every type keeps its stars in the starred table. */
	public static final boolean[] supportsStar = {true, true, true, true, true, true, true, true};

	private StarredTypes() {
	}
}
