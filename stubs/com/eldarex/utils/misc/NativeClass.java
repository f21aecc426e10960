// Stand-in for the app's native key library (a JNI class whose library is not among these
// sources): getMessage hands back the key that the run provides in the system property
// "standin.key" (standin.StandInServer.start() makes one at random when it is unset).
package com.eldarex.utils.misc;

public class NativeClass {

	public String getMessage() {
		return System.getProperty("standin.key", "");
	}
}
