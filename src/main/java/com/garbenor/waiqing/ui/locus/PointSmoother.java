/*
 * Geometry helpers for track points. smooth turns a point sequence into a denser curve by fitting
 * a cubic Bézier between each consecutive pair, with control points derived from neighbouring
 * points and their distances. optimumPoints inserts evenly spaced points into long gaps, and
 * toLatLngs converts the result to XLatLng using x as the first argument and y as the second.
 */
package com.garbenor.waiqing.ui.locus;

import com.garbenor.map.XLatLng;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PointSmoother {
	private static final float Alpha = .5f;

	/**
	 * 平滑点
	 */
	public static List<PointD> smooth(List<PointD> pointps) {
		// Fewer than four points are returned as the same list, unsmoothed.
		if (pointps.size() < 4) {
			return pointps;
		}
		List<PointD> data = new ArrayList<PointD>(pointps);
		List<PointD> points = new ArrayList<PointD>();
		int plus = 1;
		int size = data.size();
		// i runs from 0 to size-2, so each consecutive pair p1-p2 gets one segment; neighbours
		// wrap, so for i = 0, p0 is the last point, and for i = size-2, p3 is the first point.
		for (int i = 0; i < size - 1; i += plus) {
			final int index = i - 1;
			// indices are safe
			PointD p0 = index < 0 ? data.get(size - 1) : data.get(index);
			PointD p1 = data.get(i);
			PointD p2 = data.get((i + 1) % size);
			PointD p3 = data.get((i + 2) % size);

			double d1 = ccpLength(ccpSub(p1, p0));
			double d2 = ccpLength(ccpSub(p2, p1));
			double d3 = ccpLength(ccpSub(p3, p2));

			// Catmull-Rom to Cubic Bezier conversion matrix
			//    0       1       0       0
			//  -1/(6*w1)  1    1/(6*w2)  0
			//    0     1/(6*w2)  1   -1/(6*w3)
			//    0       0       1       0

			PointD bcp1 = ccpAdd(
					ccpSub(ccpMult(p2, powf(d1, 1.0)), ccpMult(p0, powf(d2, 1.0))),
					ccpMult(p1, 2 * powf(d1, 1.0) + 3 * powf(d1, 0.5) * powf(d2, 0.5) + powf(d2, 1.0)));
			// A zero divisor, as when p0 and p1 coincide, leaves the control point unscaled
			// instead of dividing by zero.
			double dnum = 3 * powf(d1, 0.5) * (powf(d1, 0.5) + powf(d2, 0.5));
			bcp1 = ccpMult(bcp1, dnum == 0 ? 1 : 1.0 / dnum);
			// A control point with either coordinate exactly zero is replaced by p1 itself.
			if (bcp1.x == 0 || bcp1.y == 0) {
				bcp1.x = p1.x;
				bcp1.y = p1.y;
			}

			PointD bcp2 = ccpAdd(
					ccpSub(ccpMult(p1, powf(d3, 1.0)), ccpMult(p3, powf(d2, 1.0))),
					ccpMult(p2, 2 * powf(d3, 1.0) + 3 * powf(d3, 0.5) * powf(d2, 0.5) + powf(d2, 1.0)));
			dnum = 3 * powf(d3, 0.5) * (powf(d3, 0.5) + powf(d2, 0.5));
			bcp2 = ccpMult(bcp2, dnum == 0.0f ? 1 : (1.0f / dnum));
			if (bcp2.x == 0.f || bcp2.y == 0.f) {
				bcp2.x = p2.x;
				bcp2.y = p2.y;
			}

			// t advances in steps of 0.05, accumulated in BigDecimal and converted to float on
			// each pass, sampling the curve from t = 0 while t stays at most 1.
			BigDecimal cl = new BigDecimal(0);
			BigDecimal num = new BigDecimal(0.05f);
			float t = 0;
			while (t <= 1) {
				double x = Math.pow(1 - t, 3) * p1.x + 3 * t * Math.pow(1 - t, 2) * bcp1.x + 3 * Math.pow(t, 2) * (1 - t)
						* bcp2.x + Math.pow(t, 3) * p2.x;
				double y = Math.pow(1 - t, 3) * p1.y + 3 * t * Math.pow(1 - t, 2) * bcp1.y + 3 * Math.pow(t, 2) * (1 - t)
						* bcp2.y + Math.pow(t, 3) * p2.y;
				PointD p = new PointD(x, y);
				// Only samples taken exactly at t = 0 or t = 1 carry the source point's endId;
				// intermediate samples leave it null.
				if (t == 0) {
					p.endId = p1.endId;
				} else if (t == 1) {
					p.endId = p2.endId;
				}
				points.add(p);
				cl = cl.add(num);
				t = cl.floatValue();
			}

		}
		return points;
	}

	static List<XLatLng> toLatLngs(List<PointD> pointds) {
		List<XLatLng> points = new ArrayList<XLatLng>();
		for (PointD pointD : pointds) {
			points.add(new XLatLng(pointD.x, pointD.y));
		}
		return points;
	}

	/**
	 * 优化点，如果数据断开太多，则补插点
	 */
	protected static List<PointD> optimumPoints(List<PointD> pointds) {
		List<PointD> points = new ArrayList<PointD>();
		int size = pointds.size();
		for (int i = 0; i < size; i++) {
			PointD p = pointds.get(i);
			if (points.size() > 0) {
				// The last added point is the previous input point, because inserted points are
				// always added before the current one.
				PointD first = points.get(points.size() - 1);
				float dis = WUtils.calculateLocationDistance(p.x, p.y, first.x, first.y);
				// One point is inserted per full 1800 units of distance from
				// WUtils.calculateLocationDistance; for a distance of 4000, nums is 2 and points
				// go at 1/3 and 2/3 of the way. Inserted points have a null endId.
				int nums = (int) (dis / 1800);
				if (nums > 0) {
					for (int j = 1; j <= nums; j++) {
						double x = first.x + j * (p.x - first.x) / (nums + 1);
						double y = first.y + j * (p.y - first.y) / (nums + 1);
						points.add(new PointD(x, y));
					}
				}
			}
			points.add(p);
		}
		return points;
	}

	private static double powf(double v1, double v2) {
		return Math.pow(v1, v2);
	}

	private static PointD ccpSub(PointD p0, PointD p1) {
		return new PointD(p0.x - p1.x, p0.y - p1.y);
	}

	private static double ccpLength(PointD p) {
		return Math.sqrt(Math.pow(p.x, 2) + Math.pow(p.y, 2));
	}

	private static PointD ccpMult(PointD p, double k) {
		return new PointD(p.x * k, p.y * k);
	}

	private static PointD ccpAdd(PointD p0, PointD p1) {
		return new PointD(p0.x + p1.x, p0.y + p1.y);
	}

	/**
	 * 点
	 */
	static class PointD {
		public double x;
		public double y;
		public String endId;

		public PointD(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

}
