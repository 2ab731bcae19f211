// Stand-in for Maid Restaurant's CookRequest: an order for a dish, with how many are still to cook.
package com.mastermarisa.maid_restaurant.request;

import com.mastermarisa.maid_restaurant.api.request.IRequest;

public class CookRequest implements IRequest {
    public int remain;

    public CookRequest(int remain) {
        this.remain = remain;
    }
}
