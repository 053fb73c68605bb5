package in.mellavo.admon.src.supplemental;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.ironSource.ImmutableListFactory;

import java.util.List;

public abstract class ListUtils {

	/**
	 * Wraps a single element into a list.
	 *
	 * @param element the element to put in the list
	 * @return the list holding the element
	 */
	public static List toList(Object element) {
		// Wraps the element in a one-slot array, the form ImmutableListFactory.immutableList
		// takes.
		return ImmutableListFactory.immutableList(new Object[]{element});
	}
}
