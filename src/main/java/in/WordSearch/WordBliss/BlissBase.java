/*
 * An abstract class whose only member is a no-argument constructor.
 */
package in.WordSearch.WordBliss;

public abstract class BlissBase    {

	public BlissBase() {
		super();
	}

}
