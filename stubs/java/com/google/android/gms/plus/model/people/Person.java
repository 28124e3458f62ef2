// Stand-in for Play services' Plus Person: the signed-in user's profile, reduced to its name.
package com.google.android.gms.plus.model.people;

public interface Person {

    String getDisplayName();
}
