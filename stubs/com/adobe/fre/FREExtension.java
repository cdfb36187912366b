// Stand-in for the Adobe AIR runtime: the entry point that AIR loads from a native extension.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
