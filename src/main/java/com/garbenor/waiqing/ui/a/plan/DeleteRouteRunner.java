/*
 * Sends a route id to /Patrol/RouteDel under the "route_id" parameter key.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.core.http.impl.SimpleIdRunner;

public class DeleteRouteRunner extends SimpleIdRunner{

	public DeleteRouteRunner() {
		super("/Patrol/RouteDel");
		setIdHttpKey("route_id");
	}

}
