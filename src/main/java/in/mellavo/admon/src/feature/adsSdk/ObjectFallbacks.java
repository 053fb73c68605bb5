package in.mellavo.admon.src.feature.adsSdk;

import java.util.Objects;

public abstract class ObjectFallbacks {

	// Returns the first object if it is not null, otherwise the non-null default.
	public static Object firstNonNull(Object firstObj, Object defaultObj) {
		if (firstObj != null) return firstObj;
		// Throws NullPointerException with message "defaultObj" when both arguments are null.
		return Objects.requireNonNull(defaultObj, "defaultObj");
	}
}
