// Stand-in for Maid Restaurant's IRequest: an order (to cook or to serve).
package com.mastermarisa.maid_restaurant.api.request;

public interface IRequest {
}
