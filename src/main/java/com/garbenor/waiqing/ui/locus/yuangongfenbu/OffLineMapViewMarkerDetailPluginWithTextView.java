package com.garbenor.waiqing.ui.locus.yuangongfenbu;

/**
 * The user detail panel of the offline page (status "2" users: their last location and the
 * status text); the page gives it the red background.
 */
public class OffLineMapViewMarkerDetailPluginWithTextView extends MapViewMarkerDetailPluginWithTextView{
}
