// Stand-in for the Adobe AIR runtime: a value passed between AIR and native code.
package com.adobe.fre;

public class FREObject {
}
