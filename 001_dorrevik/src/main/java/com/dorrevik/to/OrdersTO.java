/*
 * Carries a list of OrderTO entries as a list-style ResTO; getList copies them into a new ResTO
 * list, and returns an empty list when orderTOs is null.
 */
package com.dorrevik.to;

import java.util.ArrayList;
import java.util.List;

public class OrdersTO extends ResTO {

    public List<OrderTO> orderTOs;

    public boolean isList() {
        return true;
    }

    public List<ResTO> getList() {
        if (orderTOs == null) {
            return new ArrayList<ResTO>();
        }
        List<ResTO> array = new ArrayList<ResTO>(orderTOs.size());
        for (ResTO order : orderTOs) {
            array.add(order);
        }
        return array;
    }
}
