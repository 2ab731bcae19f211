// Stand-in for Maid Restaurant's RequestHandler: a maid's queue of orders, oldest first.
package com.mastermarisa.maid_restaurant.api.request;

import java.util.LinkedList;

public class RequestHandler {
    private final LinkedList<IRequest> requests = new LinkedList<>();

    public LinkedList<IRequest> getRequests() { return requests; }

    public void add(IRequest request) { requests.add(request); }

    public void remove(IRequest request) { requests.remove(request); }

    public int size() { return requests.size(); }
}
