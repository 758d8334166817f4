// Stand-in for the GridWichterle settings screen (not on Maven Central): an empty activity; the grid
// has no settings here.
package eu.inmite.android.gridwichterle.core;

import android.app.Activity;

public class GridWichterleSetActivity extends Activity {
}
