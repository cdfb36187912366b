// Stand-in for the Adobe AIR runtime: an extension context and the functions it offers AIR.
package com.adobe.fre;

import java.util.Map;

public abstract class FREContext {
	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
