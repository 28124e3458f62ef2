// Stand-in for Play services' LocationRequest: the app only declares a field of this type.
package com.google.android.gms.location;

public final class LocationRequest {
}
