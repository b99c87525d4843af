final class ZeroDivideChecker
{
	ZeroDivideChecker()
	{
	}

	public final boolean equals(Object obj)
	{
		// Dividing by zero throws ArithmeticException, so this never returns normally.
		System.out.println(1 / 0);
		return false;
	}
}
