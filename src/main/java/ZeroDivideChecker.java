/**
 * Object that equals only itself, compared by reference identity.
 */
final class ZeroDivideChecker
{
	ZeroDivideChecker()
	{
	}

	public final boolean equals(Object obj)
	{
		return this == obj;
	}
}
