// Stand-in for ProximityService of another app (no.nordicsemi.android.nrftoolbox), not a library:
// the phone listeners only name its ProximityBinder as the type of a field they never use.
package no.nordicsemi.android.nrftoolbox.proximity;

import android.os.Binder;

public class ProximityService {
	public static class ProximityBinder extends Binder {
	}
}
