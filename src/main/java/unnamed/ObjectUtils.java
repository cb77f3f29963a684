package unnamed;

import java.util.Arrays;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class ObjectUtils extends BaseUtils
{
	/**
	 * A wrapper around {@link java.lang.Object#equals} that allows the left side to be {@code null}.
	 */
	public static boolean equal(@NullableDecl Object a, @NullableDecl Object b)
	{
		// Identity check also covers both null; a null left side with a non-null right side yields
		// false without calling equals.
		return a == b || (a != null && a.equals(b));
	}

	/**
	 * Generates a hash code for multiple values. The hash generation uses the same algorithm as
	 * {@link java.util.Arrays#hashCode(Object[] a)}.
	 */
	public static int hash(@NullableDecl Object... objects)
	{
		return Arrays.hashCode(objects);
	}
}
