package com.garbenor.map;

import java.util.List;

/**
 * A latitude/longitude box from its southwest to its northeast corner (no crossing of the 180th
 * meridian).
 */
public class XLatLngBounds {
	public final XLatLng southwest;
	public final XLatLng northeast;

	public XLatLngBounds(XLatLng sw,XLatLng ne){
		southwest = sw;
		northeast = ne;
	}

	/**
	 * The smallest box holding every point; the list must not be empty.
	 */
	public XLatLngBounds(List<XLatLng> points){
		Builder b = new Builder();
		for(XLatLng ll : points){
			b.include(ll);
		}
		XLatLngBounds bounds = b.build();
		southwest = bounds.southwest;
		northeast = bounds.northeast;
	}

	public static Builder builder(){
		return new Builder();
	}

	public XLatLng getSouthwest() {
		return southwest;
	}

	public XLatLng getNortheast() {
		return northeast;
	}

	/**
	 * Both edges count as inside.
	 */
	public boolean contains(XLatLng ll){
		return ll != null && ll.latitude >= southwest.latitude && ll.latitude <= northeast.latitude
				&& ll.longitude >= southwest.longitude && ll.longitude <= northeast.longitude;
	}

	public boolean intersects(XLatLngBounds b){
		return b != null && b.southwest.latitude <= northeast.latitude && b.northeast.latitude >= southwest.latitude
				&& b.southwest.longitude <= northeast.longitude && b.northeast.longitude >= southwest.longitude;
	}

	/**
	 * A new box that also holds the point; this one is unchanged.
	 */
	public XLatLngBounds including(XLatLng ll){
		return new Builder().includePoint(southwest).includePoint(northeast).includePoint(ll).build();
	}

	@Override
	public String toString() {
		return "[" + southwest + " - " + northeast + "]";
	}

	public static class Builder{
		private double mSouth = Double.NaN;
		private double mNorth;
		private double mWest;
		private double mEast;

		public void include(XLatLng ll){
			includePoint(ll);
		}

		private Builder includePoint(XLatLng ll){
			if(ll == null){
				return this;
			}
			if(Double.isNaN(mSouth)){
				mSouth = mNorth = ll.latitude;
				mWest = mEast = ll.longitude;
			}else{
				mSouth = Math.min(mSouth, ll.latitude);
				mNorth = Math.max(mNorth, ll.latitude);
				mWest = Math.min(mWest, ll.longitude);
				mEast = Math.max(mEast, ll.longitude);
			}
			return this;
		}

		/**
		 * No point was included yet.
		 */
		public boolean empty(){
			return Double.isNaN(mSouth);
		}

		/**
		 * Throws IllegalStateException when no point was included.
		 */
		public XLatLngBounds build(){
			if(Double.isNaN(mSouth)){
				throw new IllegalStateException("no included points");
			}
			return new XLatLngBounds(new XLatLng(mSouth, mWest), new XLatLng(mNorth, mEast));
		}
	}
}
